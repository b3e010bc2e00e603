/*
 * Subscribes a listener through a BufferedEventListener, runs longReceive, then flushes, so events
 * fired during the receive reach the listener after it finishes.
 */
package com.calravik.common.utils;

public abstract class ReceiveAndSubscribeOperation<ListenerInterface>
      implements BufferedEventListener.Target<ListenerInterface> {

  abstract protected void longReceive();

  public void receiveAndSubscribe(final ListenerInterface listener) {
    BufferedEventListener<ListenerInterface> bufferListener = BufferedEventListener.create(listener, this);
    longReceive();
    bufferListener.flush();
  }

}
