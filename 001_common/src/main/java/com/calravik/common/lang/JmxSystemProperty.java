package com.calravik.common.lang;

/**
 * Holds the listener type of the JMX properties in {@link com.calravik.common.lang.types}.
 */
public final class JmxSystemProperty {

    private JmxSystemProperty() {
    }

    /**
     * Told of every value set on a property over JMX or from code.
     */
    public interface JMXPropertyListener {
        void onValueChanged(Object value);
    }
}
