package com.calravik.common.lang;

/**
 * A setting that is read from a system property and can be changed over JMX.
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
