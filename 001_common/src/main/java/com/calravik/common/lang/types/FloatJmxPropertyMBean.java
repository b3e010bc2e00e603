package com.calravik.common.lang.types;

/**
 * Standard MBean interface of {@link FloatJmxProperty}: Name is read-only, Value is read-write.
 */
public interface FloatJmxPropertyMBean {
	String getName();

	float getValue();

	void setValue(float value);
}
