/*
 * Stand-in for WebLogic's JNDI tree, which only a running WebLogic server answers. Its context
 * answers the one name that WLSMBeanProvider looks up, "java:comp/env/jmx/runtime", with the JDK's
 * platform MBeanServer, and no other. Switch it on with the system property
 * java.naming.factory.initial=com.calravik.common.stubs.WebLogicJndiContextFactory.
 */
package com.calravik.common.stubs;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WebLogicJndiContextFactory implements InitialContextFactory {

    static final String RUNTIME_MBEAN_SERVER = "java:comp/env/jmx/runtime";

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lookup":
                            if (RUNTIME_MBEAN_SERVER.equals(String.valueOf(args[0]))) {
                                return ManagementFactory.getPlatformMBeanServer();
                            }
                            throw new NameNotFoundException(String.valueOf(args[0]));
                        case "close":
                            return null;
                        default:
                            throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
