/*
 * Keeps listeners for a property and calls each one when a subclass fires a new value. The
 * copy-on-write list lets listeners be added or removed during a notification, which iterates over
 * a snapshot.
 */
package com.calravik.common.lang.types;

import com.calravik.common.lang.JmxSystemProperty;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractJmxProperty {
	private final List<JmxSystemProperty.JMXPropertyListener> listeners = new CopyOnWriteArrayList<>();

	/** @return {@code true} if listener was added */
	public boolean addListener(JmxSystemProperty.JMXPropertyListener jmxPropertyListener) {
		// A null listener is rejected; duplicates are kept and each copy is notified.
		return listeners.add(Objects.requireNonNull(jmxPropertyListener, "jmxPropertyListener"));
	}

	/** @return {@code true} if listener was found and removed */
	public boolean removeListener(JmxSystemProperty.JMXPropertyListener jmxPropertyListener) {
		return listeners.remove(jmxPropertyListener);
	}

	protected void fireNewValue(Object value) {
		for (JmxSystemProperty.JMXPropertyListener listener : listeners) {
			listener.onValueChanged(value);
		}
	}
}
