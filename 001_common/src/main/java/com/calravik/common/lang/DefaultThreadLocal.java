package com.calravik.common.lang;

import java.lang.reflect.Constructor;

/**
 * @deprecated avoid using.
 */
@Deprecated
public final class DefaultThreadLocal<Type> extends ThreadLocal<Type> {

    private final Constructor<? extends Type> constructor;

    /**
     * The raw Class skips the type check, so a mismatched class only fails with a
     * ClassCastException where get() is used.
     */
    public static <Type> DefaultThreadLocal<Type> create(Class type) {
        return new DefaultThreadLocal<>(type);
    }

    /**
     * Prefer {@link #create(Class)}, which accepts a raw class
     * without any coercion at the call site
     */
    @SuppressWarnings("unchecked")
    public DefaultThreadLocal(Class<? extends Type> type) {
        try {
            //Initial values are created through the default constructor,
            //as opposed to an anonymous sub-class overriding initialValue()
            constructor = type.getConstructor();
        } catch (NoSuchMethodException ignored) {
            throw new IllegalArgumentException("type " + type.getName() + " does not declare default c-tor");
        }
    }

    @Override
    protected Type initialValue() {
        try {
            // Called once per thread on first get, or after remove, so each thread gets its own
            // new instance.
            return constructor.newInstance();
        } catch (Exception e) {
            //Thread-local initializer can't throw checked-exceptions,
            //thus reflective instantiation failures
            //are wrapped by ISE.
            throw new IllegalStateException("can not create " + constructor.getDeclaringClass().getName(), e);
        }
    }
}
