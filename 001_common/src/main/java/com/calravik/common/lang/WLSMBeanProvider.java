package com.calravik.common.lang;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * MBean provider implementation for working inside WebLogic 'server' application.
 * Looks up runtime MBeanServer from the WebLogic JNDI context.
 */
public class WLSMBeanProvider extends MBeanProvider {
	/**
	 * Keyed by name only, so a second deferral with the same name replaces the first, whatever its
	 * type.
	 */
	private static final Map<String, DeferredBean> deferredRegistration = new HashMap<>();

	private static Thread registerDeferredThread = new Thread(WLSMBeanProvider::registerDeferred);

	/**
	 * Register new MBean. <br />
	 * MBean registration might start early in WebLogic lifecycle, thus JMX services aren't available yet.
	 * So such bean becomes a candidate for deferred registration (after JMX services become available).
	 *
	 * @param object     MBean
	 */
	@Override
	public void register(Object object, String type, String name) {
		// When JMX is not ready, the bean is queued and registered later by the background thread.
		if (canWork()) {
			super.register(object, type, name);
		} else {
			deferRegistration(name, type, object);
		}
	}

	/** Check if JMX context becomes available and registers deferred MBeans. */
	private static void registerDeferred() {
		WLSMBeanProvider beanProvider = new WLSMBeanProvider();
		// Polls every 3 seconds; an interrupt ends polling and leaves queued beans unregistered.
		while (!beanProvider.canWork()) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ignored) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		// The same lock as the static synchronized deferRegistration, so no bean is queued or
		// cancelled while the queue is drained.
		synchronized (WLSMBeanProvider.class) {
			for (Map.Entry<String, DeferredBean> deferred : deferredRegistration.entrySet()) {
				String name = deferred.getKey();
				DeferredBean deferredBean = deferred.getValue();
				// canWork() is true here, so this goes straight to super.register.
				beanProvider.register(deferredBean.bean, deferredBean.type, name);
			}
			deferredRegistration.clear();
		}
	}

	/** Start deferred registration thread. */
	private static synchronized void deferRegistration(String name, String type, Object mBean) {
		deferredRegistration.put(name, new DeferredBean(type, mBean));
		if (!registerDeferredThread.isAlive()) {
			// A thread that has ended can't start again, so each round of polling gets a new one.
			registerDeferredThread = new Thread(WLSMBeanProvider::registerDeferred);
			// Daemon, so polling never keeps the JVM alive.
			registerDeferredThread.setDaemon(true);
			registerDeferredThread.start();
		}
	}

	/** Unregisters MBean and prevents possible deferred registration. */
	@Override
	public void unregister(String type, String name) {
		synchronized (WLSMBeanProvider.class) {
			//if deferred registration was found and canceled, no unregistration needed
			if (deferredRegistration.remove(name) == null) {
				super.unregister(type, name);
			}
		}
	}

	@Override
	protected MBeanServer findMBeanServer() throws NamingException {
		InitialContext ctx = new InitialContext();
		return MBeanServer.class.cast(ctx.lookup("java:comp/env/jmx/runtime"));
	}

	@Override
	protected ObjectName constructMBeanName(String type, String name) throws MalformedObjectNameException {
		// The server name suffix keeps names distinct per server; an unset property appends
		// "null".
		return new ObjectName("com.calravik.jmx:type=" + type + ",name=" + name + "-" + System.getProperty("weblogic.Name"));
	}

	private static class DeferredBean {
		private final String type;
		private final Object bean;

		DeferredBean(String type, Object bean) {
			this.type = type;
			this.bean = bean;
		}
	}
}
