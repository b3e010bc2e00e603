package com.calravik.common.lang;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;

/**
 * Registers MBeans on the platform MBeanServer under "com.calravik.jmx:type=&lt;type&gt;,name=&lt;name&gt;".
 * Subclasses find another server or build other names.
 */
public class MBeanProvider {

    /**
     * @throws IllegalStateException carrying the JMX or naming failure, e.g. a name already
     *                               registered
     */
    public void register(Object object, String type, String name) {
        try {
            findMBeanServer().registerMBean(object, constructMBeanName(type, name));
        } catch (JMException | NamingException e) {
            throw new IllegalStateException("Can not register MBean type=" + type + ", name=" + name, e);
        }
    }

    /**
     * @throws IllegalStateException carrying the JMX or naming failure, e.g. a name not registered
     */
    public void unregister(String type, String name) {
        try {
            findMBeanServer().unregisterMBean(constructMBeanName(type, name));
        } catch (JMException | NamingException e) {
            throw new IllegalStateException("Can not unregister MBean type=" + type + ", name=" + name, e);
        }
    }

    /** @return true when the MBeanServer can be found */
    public boolean canWork() {
        try {
            return findMBeanServer() != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    protected MBeanServer findMBeanServer() throws NamingException {
        return ManagementFactory.getPlatformMBeanServer();
    }

    protected ObjectName constructMBeanName(String type, String name) throws MalformedObjectNameException {
        return new ObjectName("com.calravik.jmx:type=" + type + ",name=" + name);
    }
}
