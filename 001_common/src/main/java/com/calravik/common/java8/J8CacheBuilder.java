package com.calravik.common.java8;

import com.google.common.annotations.Beta;
import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheBuilderSpec;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * @deprecated see {@link com.google.common.cache.CacheBuilder};
 *             this class is a Java8 version of CacheBuilder
 */
@Deprecated
public final class J8CacheBuilder<K, V> {

    /**
     * Every setter forwards to this one Guava builder and returns this wrapper, so settings
     * accumulate in one place. Guava rejects setting most options twice, so repeating a call here
     * throws too.
     */
    private final CacheBuilder<K, V> builder;

    /**
     * See {@link CacheBuilder} docs
     */
    private J8CacheBuilder(CacheBuilder cacheBuilder) {
        // The raw parameter lets the Guava builder, typed as Object keys and values, be taken on
        // as K and V without a cast at each factory; the assignment is unchecked.
        this.builder = cacheBuilder;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public static <K, V> J8CacheBuilder<K, V> newBuilder() {
        return new J8CacheBuilder<>(CacheBuilder.newBuilder());
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @Beta
    @GwtIncompatible("To be supported")
    public static <K, V> J8CacheBuilder<K, V> from(CacheBuilderSpec spec) {
        return new J8CacheBuilder<>(CacheBuilder.from(spec));
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @Beta
    @GwtIncompatible("To be supported")
    public static <K, V> J8CacheBuilder<K, V> from(String spec) {
        return new J8CacheBuilder<>(CacheBuilder.from(spec));
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> initialCapacity(int initialCapacity) {
        builder.initialCapacity(initialCapacity);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> concurrencyLevel(int concurrencyLevel) {
        builder.concurrencyLevel(concurrencyLevel);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> maximumSize(long size) {
        builder.maximumSize(size);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @GwtIncompatible("To be supported")
    public J8CacheBuilder<K, V> maximumWeight(long weight) {
        builder.maximumWeight(weight);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @GwtIncompatible("java.lang.ref.WeakReference")
    public J8CacheBuilder<K, V> weakKeys() {
        builder.weakKeys();
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @GwtIncompatible("java.lang.ref.WeakReference")
    public J8CacheBuilder<K, V> weakValues() {
        builder.weakValues();
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @GwtIncompatible("java.lang.ref.SoftReference")
    public J8CacheBuilder<K, V> softValues() {
        builder.softValues();
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> expireAfterWrite(long duration, TimeUnit unit) {
        builder.expireAfterWrite(duration, unit);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> expireAfterAccess(long duration, TimeUnit unit) {
        builder.expireAfterAccess(duration, unit);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    @Beta
    @GwtIncompatible("To be supported (synchronously).")
    public J8CacheBuilder<K, V> refreshAfterWrite(long duration, TimeUnit unit) {
        builder.refreshAfterWrite(duration, unit);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> ticker(Ticker ticker) {
        builder.ticker(ticker);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public <K1 extends K, V1 extends V> J8CacheBuilder<K, V> removalListener(RemovalListener<? super K1, ? super V1> listener) {
        // Guava keeps a single removal listener per builder, so a second call here fails rather
        // than adding another listener.
        builder.removalListener(listener);
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public J8CacheBuilder<K, V> recordStats() {
        builder.recordStats();
        return this;
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public <K1 extends K, V1 extends V> LoadingCache<K1, V1> build(CacheLoader<? super K1, V1> loader) {
        return builder.build(loader);
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public <K1 extends K, V1 extends V> LoadingCache<K1, V1> build(Function<K1, V1> loader) {
        // Adapts a java.util.function.Function to a CacheLoader. Only load is overridden, so bulk
        // loading keeps CacheLoader's default behaviour.
        return build(new CacheLoader<K1, V1>() {
            @Override
            public V1 load(K1 key) throws Exception {
                // A null returned by the function is not cached; Guava reports it as an invalid
                // load. Runtime exceptions from the function surface through the cache's get
                // methods.
                return loader.apply(key);
            }
        });
    }

    /**
     * See {@link CacheBuilder} docs
     */
    public <K1 extends K, V1 extends V> Cache<K1, V1> build() {
        // Without a loader the cache is filled only by explicit puts or get with a Callable.
        return builder.build();
    }

}
