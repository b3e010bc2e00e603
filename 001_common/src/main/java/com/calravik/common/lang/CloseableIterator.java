package com.calravik.common.lang;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/**
 * @deprecated see {@link Iterator} and {@link java.io.Closeable}
 */
@Deprecated
public interface CloseableIterator<T> extends Closeable, Iterator<T> {

    /**
     * Same IOException as Closeable; implementations may drop the throws clause.
     */
    @Override
    void close() throws IOException;
}
