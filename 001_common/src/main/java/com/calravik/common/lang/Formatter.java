package com.calravik.common.lang;

/**
 * @deprecated use JDK8 internal                                             <br/>
 * {@link java.util.function.Function<T,R>},                                <br/>
 * {@link java.util.function.Function#apply(Object)},                       <br/>
 * {@link Object#toString()},                                               <br/>
 * {@link java.util.function.Function#identity()},                          <br/>
 * {@link java.util.function.Function#compose(java.util.function.Function)} <br/>
 */
@FunctionalInterface
@Deprecated
public interface Formatter<Type> {

    /**
     * The single abstract method lets a lambda or a method reference such as Object::toString
     * implement it.
     */
    String format(Type toFormat);
}
