/*
 * Gives every thread the same non-null constant as its first value; a thread may still set its own
 * value later.
 */
package com.calravik.common.lang;

import java.util.Objects;

@Deprecated
public final class SimpleThreadLocal<Type> extends ThreadLocal<Type> {
    private final Type constant;

    public static <Type> SimpleThreadLocal<Type> create(Type constant) {
        return new SimpleThreadLocal<>(constant);
    }

    public SimpleThreadLocal(Type constant) {
        this.constant = Objects.requireNonNull(constant, "constant");
    }

    @Override
    protected Type initialValue() {
        return constant;
    }
}
