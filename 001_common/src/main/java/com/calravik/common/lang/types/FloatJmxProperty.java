/*
 * A float property read at construction from the system property of the same name, and updated
 * through setValue, which notifies listeners.
 */
package com.calravik.common.lang.types;

import com.calravik.common.lang.JsonStringStyle;

public class FloatJmxProperty extends AbstractJmxProperty implements FloatJmxPropertyMBean {
	private final String name;
	private float value;

	public FloatJmxProperty(String name, float defaultValue) {
		this.name = name;
		float value;
		// A missing property makes parseFloat throw NullPointerException, which is caught like bad
		// text, so the default is used.
		try {
			value = Float.parseFloat(System.getProperty(name));
		} catch (Exception ignored) {
			value = defaultValue;
		}
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public float getValue() {
		return value;
	}

	@Override
	public void setValue(float value) {
		this.value = value;
		// Listeners run after the field update and receive the value boxed as a Float.
		fireNewValue(value);
	}

	@Override
	public String toString() {
		return JsonStringStyle.format(this);
	}
}
