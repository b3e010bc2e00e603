package com.calravik.common.lang.types;

import com.calravik.common.lang.MBeanProvider;
import org.junit.jupiter.api.Test;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import static org.junit.jupiter.api.Assertions.*;

class FloatJmxPropertyTest {

	@Test
	void startsFromSystemPropertyAndChangesOverJmx() throws Exception {
		System.setProperty("test.speed", "2.5");
		System.setProperty("test.unparsable", "fast");
		assertEquals(1f, new FloatJmxProperty("test.unparsable", 1f).getValue());
		FloatJmxProperty property = new FloatJmxProperty("test.speed", 1f);
		assertEquals("{\"name\":\"test.speed\",\"value\":2.5,\"listeners\":[]}", property.toString());
		List<Object> heard = new ArrayList<>();
		property.addListener(heard::add);

		MBeanProvider provider = new MBeanProvider();
		provider.register(property, "property", "test.speed");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.calravik.jmx:type=property,name=test.speed");
		assertEquals(2.5f, server.getAttribute(name, "Value"));
		server.setAttribute(name, new Attribute("Value", 4f));
		assertEquals(4f, property.getValue());
		assertEquals(4f, heard.get(0));
		assertThrows(IllegalStateException.class, () -> provider.register(property, "property", "test.speed"));

		provider.unregister("property", "test.speed");
		assertFalse(server.isRegistered(name));
		assertThrows(IllegalStateException.class, () -> provider.unregister("property", "test.speed"));
	}
}
