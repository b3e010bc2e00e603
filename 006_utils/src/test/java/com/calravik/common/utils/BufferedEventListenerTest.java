/*
 * Checks ReceiveAndSubscribeOperation. Events fired during longReceive must be held back, then
 * delivered to the recipient in firing order once the receive ends. Events fired later must go
 * straight to the recipient. Operation is a minimal event source: its longReceive fires two events
 * and asserts that none has arrived yet. After the call, the only subscribed listener must be the
 * recipient itself.
 */
package com.calravik.common.utils;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BufferedEventListenerTest {

  interface Events {
    void event(String name);
  }

  private final List<String> heard = new ArrayList<>();

  private class Operation extends ReceiveAndSubscribeOperation<Events> {
    final List<Events> listeners = new ArrayList<>();

    @Override
    public void addListener(Events listener) {
      listeners.add(listener);
    }

    @Override
    public void removeListener(Events listener) {
      listeners.remove(listener);
    }

    void fire(String name) {
      // Iterating over a copy lets a listener add or remove listeners while an event is delivered,
      // without a ConcurrentModificationException on the live list.
      for (Events listener : new ArrayList<>(listeners)) {
        listener.event(name);
      }
    }

    @Override
    protected void longReceive() {
      fire("a");
      fire("b");
      // Proves the events are held back rather than passed through while the receive is still
      // running.
      assertTrue(heard.isEmpty());
    }
  }

  @Test
  void eventsDuringTheReceiveArriveAfterItInOrder() {
    Operation operation = new Operation();
    Events recipient = heard::add;
    operation.receiveAndSubscribe(recipient);
    assertEquals("[a, b]", heard.toString());
    operation.fire("c");
    assertEquals("[a, b, c]", heard.toString());
    // Whatever collected the early events must be unsubscribed by now, leaving exactly the
    // recipient object registered.
    assertEquals(1, operation.listeners.size());
    assertSame(recipient, operation.listeners.get(0));
  }
}
