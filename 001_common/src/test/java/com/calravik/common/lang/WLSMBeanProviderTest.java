package com.calravik.common.lang;

import com.calravik.common.lang.types.FloatJmxProperty;
import org.junit.jupiter.api.Test;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;

import static org.junit.jupiter.api.Assertions.*;

class WLSMBeanProviderTest {

	@Test
	void defersRegistrationUntilJndiAnswers() throws Exception {
		System.setProperty("weblogic.Name", "server1");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName deferred = new ObjectName("com.calravik.jmx:type=property,name=deferred-server1");
		ObjectName cancelled = new ObjectName("com.calravik.jmx:type=property,name=cancelled-server1");
		WLSMBeanProvider provider = new WLSMBeanProvider();
		assertFalse(provider.canWork());

		provider.register(new FloatJmxProperty("deferred", 1f), "property", "deferred");
		provider.register(new FloatJmxProperty("cancelled", 1f), "property", "cancelled");
		provider.unregister("property", "cancelled");
		// Lets the registering thread find JNDI missing once, so the bean comes through its poll.
		Thread.sleep(500);
		assertFalse(server.isRegistered(deferred));

		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.calravik.common.stubs.WebLogicJndiContextFactory");
		try {
			assertTrue(provider.canWork());
			for (int i = 0; i < 100 && !server.isRegistered(deferred); i++) {
				Thread.sleep(100);
			}
			assertTrue(server.isRegistered(deferred));
			assertFalse(server.isRegistered(cancelled));
			provider.unregister("property", "deferred");
			assertFalse(server.isRegistered(deferred));
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
