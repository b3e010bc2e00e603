/*
 * Pairs a Comparable object with display text and orders wrappers only by the object, so they sort
 * by value while showing text. The text is either given directly or built by a Formatter on the
 * first toString call and cached.
 */
package com.calravik.common.lang;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Wrapper which implements {@link Comparable} by delegating compareTo() to underlying
 * wrapped object
 *
 * @param <T> type of wrapped object
 */
@Deprecated
public class SortableWrapper<T extends Comparable<T>> implements Comparable<SortableWrapper<T>> {
    @Nullable
    private volatile String text;

    private final T object;
    @Nullable
    private final Formatter<T> formatter;

    public SortableWrapper(@Nullable String text, T object) {
        this.text = text;
        this.object = Objects.requireNonNull(object, "object");
        this.formatter = null;
    }

    /**
     * With a null formatter the text stays null, so toString returns null.
     */
    public SortableWrapper(@Nullable Formatter<T> formatter, T object) {
        this.formatter = formatter;
        this.object = Objects.requireNonNull(object, "object");
    }

    @Override
    public int compareTo(SortableWrapper<T> o) {
        // The text is ignored, so wrappers with different text can compare as 0.
        return object.compareTo(o.object);
    }

    @Override
    @Nullable
    public String toString() {
        // Concurrent first calls may each run the formatter; the volatile field makes the cached
        // text visible to other threads.
        if (text == null && formatter != null) {
            text = formatter.format(object);
        }
        return text;
    }

    public static <T extends Comparable<T>> SortableWrapper
    sortableWrapper(String text, T object) {
        return new SortableWrapper<>(text, object);
    }

    public static <T extends Comparable<T>> SortableWrapper
    sortableWrapper(Formatter<T> formatter, T object) {
        return new SortableWrapper<>(formatter, object);
    }
}
