package com.calravik.common.java8;

import java.util.Optional;

public final class Optionals {

    private Optionals() {
    }

    /**
     * Converts a Guava optional to a JDK one; an absent value gives {@link Optional#empty()}.
     */
    public static <T> Optional<T> fromGuava(com.google.common.base.Optional<T> optional) {
        return Optional.ofNullable(optional.orNull());
    }
}
