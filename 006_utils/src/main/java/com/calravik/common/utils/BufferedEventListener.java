/*
 * Holds back events for a listener until flush(). The constructor registers a dynamic proxy with
 * the target, and the proxy queues each call under a shared monitor. flush() replays the queue in
 * arrival order on the real recipient, then swaps the recipient in for the proxy on the target.
 * The proxy and flush() take the same lock, so a call that arrives during flush waits and then
 * goes straight to the recipient, after the queued ones.
 */
package com.calravik.common.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BufferedEventListener<ListenerType> {

  private final List<MethodWithArguments<ListenerType>> missedMethods = new ArrayList<>();
  private boolean flushed = false;
  private final ListenerType recipient;
  private final Object eventMonitor = new Object();
  private final Target<ListenerType> target;
  private final ListenerType listenerProxy;

  public interface Target<LT> {
    void addListener(LT listener);
    void removeListener(LT listener);
  }

  public static <T> BufferedEventListener<T> create(T recipient, Target<T> target) {
    return new BufferedEventListener<>(recipient, target);
  }

  public BufferedEventListener(ListenerType recipient, Target<ListenerType> target) {
    this.target = target;
    this.recipient = recipient;
    // The proxy implements only the interfaces the recipient's class declares directly, not those
    // inherited from its superclasses.
    listenerProxy = getListenerProxy(recipient.getClass().getInterfaces());
    this.target.addListener(listenerProxy);
  }

  private ListenerType getListenerProxy(Class<?>[] listenerClass) {
    //noinspection unchecked
    return (ListenerType)Proxy.newProxyInstance(recipient.getClass().getClassLoader(), listenerClass, new InvocationHandler() {
      @Override
      public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // equals is answered by identity rather than buffered, because the buffering branch
        // returns null, and null cannot be unboxed to the boolean that equals must return.
        if (method.getName().equals("equals")){
          return proxy == args[0];
        }
        // calls made before flush() are queued and replayed on flush
        synchronized (eventMonitor) {
          if (flushed) {
            method.invoke(recipient, args);
          } else {
            missedMethods.add(new MethodWithArguments<>(method, args));
          }
        }
        return null;
      }
    });
  }

  public void flush() {
    synchronized (eventMonitor) {
      final Iterator<MethodWithArguments<ListenerType>> iterator = missedMethods.iterator();
      while (iterator.hasNext()) {
        final MethodWithArguments<ListenerType> missedEvent = iterator.next();
        // A replayed call that throws is printed and skipped, so the remaining queued calls still
        // run.
        try {
          missedEvent.call(recipient);
        } catch (IllegalAccessException e) {
          //noinspection CallToPrintStackTrace
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          //noinspection CallToPrintStackTrace
          e.printStackTrace();
        }
      }
      flushed = true;
      // flushed is set before the swap, so any call that still reaches the proxy afterwards is
      // forwarded directly rather than queued.
      target.addListener(recipient);
      target.removeListener(listenerProxy);
    }
  }

  private static class MethodWithArguments<ListenerType> {
    private final Method method;
    private final Object[] args;

    private MethodWithArguments(Method method, Object[] args) {
      this.method = method;
      this.args = args;
    }

    public void call(final ListenerType listener)
        throws InvocationTargetException, IllegalAccessException {
      method.invoke(listener, args);
    }
  }

}
