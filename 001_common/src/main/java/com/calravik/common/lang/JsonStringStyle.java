package com.calravik.common.lang;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class JsonStringStyle {

    private JsonStringStyle() {
    }

    /**
     * Renders the fields of the object, those of its superclasses included, as a JSON object,
     * e.g. {"name":"speed","value":2.5,"listeners":[]}.
     */
    public static String format(Object object) {
        return ReflectionToStringBuilder.toString(object, ToStringStyle.JSON_STYLE);
    }
}
