/*
 * Turns one listener interface into a broadcaster. A dynamic proxy built in the constructor
 * forwards each call to the registered listeners, highest priority first and then in order of
 * registration. Registration methods are synchronized, and they tell ListenerSupportListeners when
 * the set goes from empty to one listener and back to empty. getFireable picks between the
 * broadcasting proxy and a no-op proxy at the moment it is called.
 */
package com.calravik.common.listeners;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches calls on a listener interface to all registered listeners, ordered by priority.
 * @param <Listener> interface of the listener
 */
public class ListenerSupport<Listener> {

    private static final Logger logger = LoggerFactory.getLogger(ListenerSupport.class);

    public interface ListenerSupportListener {
        void onFirstListenerAdded();
        void onLastListenerRemoved();
    }

    /**
     * Pairs a listener with its priority and a registration number, which fixes its place in the
     * sorted set.
     */
    private static class Holder<T> implements Comparable<Holder<T>> {

        private final int priority;
        private final T listener;
        private final int count;

        public Holder(int priority, T listener, int count) {
            this.priority = priority;
            this.listener = listener;
            this.count = count;
        }

        @Override
        public int compareTo(Holder<T> o) {
            // The operands are swapped so that higher priorities sort first, and ties fall back to
            // the lower registration number. For example, priority 5 against priority 0 gives
            // compare(0, 5) = -1, so the priority-5 holder comes first.
            int compare = Integer.compare(o.priority, priority);
            if (compare == 0) {
                compare = Integer.compare(count, o.count);
            }
            return compare;
        }
    }

    /**
     * The set sorts and deduplicates by compareTo, and each registration number is unique.
     * Distinct adds therefore never collide, and iterating the set yields call order.
     */
    private final ConcurrentSkipListSet<Holder<Listener>> listeners = new ConcurrentSkipListSet<>();
    /**
     * Only ever increments, so every registration gets a new, larger number.
     */
    private final AtomicInteger listenersCount = new AtomicInteger(0);
    /**
     * A copy-on-write list, so the loops in the synchronized methods iterate over a snapshot while
     * add and remove run without the lock.
     */
    private final List<ListenerSupportListener> listenerSupportListeners = new CopyOnWriteArrayList<>();

    public static <T> ListenerSupport<T> create(Class<T> listenerClass) {
        return new ListenerSupport<>(listenerClass);
    }

    /**
     * it is recommended to use {@link com.calravik.common.listeners.ListenerSupport#create(Class)}
     */
    public ListenerSupport(Class<Listener> listenerClass) {
        // Both proxies implement the given interface. The first dispatches to the current
        // listeners; the second ignores every call.
        fireable = (Listener) Proxy.newProxyInstance(
                listenerClass.getClassLoader(),
                new Class[] {listenerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The set is iterated at the moment of the call, so listeners added or
                        // removed earlier are reflected.
                        invokeListenerMethod(method, args, listeners);
                        return null;
                    }
                });

        dummyFireable = (Listener) Proxy.newProxyInstance(
                listenerClass.getClassLoader(),
                new Class[] {listenerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return null;
                    }
                });

    }

    /**
     * Listeners are called one after another in sorted order. An exception from one stops the
     * loop, so the listeners after it are not called for that event.
     */
    private void invokeListenerMethod(Method method, Object[] args, Set<Holder<Listener>> listeners) throws Throwable {
        for (Holder<Listener> holder : listeners) {
            try {
                method.invoke(holder.listener, args);
            }
            catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the caller of the proxy sees the listener's
                // own exception.
                throw e.getTargetException();
            }
            catch (UndeclaredThrowableException e) {
                throw e.getUndeclaredThrowable();
            }
        }
    }

    public synchronized void addListener(Listener listener) {
        addListener(listener, 0);
    }

    public synchronized void addListener(Listener listener, int priority) {
        // A null listener throws NullPointerException. A listener already present by identity is
        // not added twice; a warning with the current call stack is logged instead.
        if(containsListener(Preconditions.checkNotNull(listener, "listener"))) {
            logger.warn("listener {} is already added", listener.getClass(), new Throwable("call stack"));
        } else {
            listeners.add(new Holder<>(priority, listener, listenersCount.incrementAndGet()));
            // The size is checked after the add, so onFirstListenerAdded fires only on the change
            // from empty to one listener.
            if (isOnlyListener()) {
                for (ListenerSupportListener listenerSupportListener : listenerSupportListeners)
                    listenerSupportListener.onFirstListenerAdded();
            }
        }
    }

    private boolean isOnlyListener() {
        return listeners.size() == 1;
    }

    public synchronized void removeListener(Listener listener) {
        Preconditions.checkNotNull(listener, "listener");
        Iterator<Holder<Listener>> iter = listeners.iterator();
        while(iter.hasNext()) {
            Holder<Listener> holder = iter.next();
            // Matches by identity and removes at most one holder. An unknown listener leaves the
            // set and the callbacks untouched.
            if (holder.listener != listener) continue;
            iter.remove();
            if (isEmpty()) {
                for (ListenerSupportListener listenerSupportListener : listenerSupportListeners)
                    listenerSupportListener.onLastListenerRemoved();
            }
            break;
        }
    }

    private boolean isEmpty() {
        return listeners.isEmpty();
    }

    public synchronized void removeAllListeners() {
        // Skipping an empty set means onLastListenerRemoved fires only when listeners actually
        // went away.
        if (!isEmpty()) {
            listeners.clear();
            for (ListenerSupportListener listenerSupportListener : listenerSupportListeners)
                listenerSupportListener.onLastListenerRemoved();
        }
    }

    public synchronized boolean containsListener(Listener listener) {
        for (Holder<Listener> listenersHolder : listeners) {
            if (listenersHolder.listener == listener) return true;
        }
        return false;
    }

    /**
     * Both fields are assigned once in the constructor and never replaced.
     */
    private final Listener fireable;
    private final Listener dummyFireable;

    /**
     * use this method to access listeners as you'd use singleton instance instead of listeners
     */
    public Listener getFireable() {
        if (isEmpty())  // no listeners: calls go to a no-op proxy
            return dummyFireable;
        return fireable;
    }

    public void addListenerSupportListener(ListenerSupportListener listener) {
        listenerSupportListeners.add(listener);
    }

    public void removeListenerSupportListener(ListenerSupportListener listener) {
        listenerSupportListeners.remove(listener);
    }

}
