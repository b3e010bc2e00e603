package com.calravik.common.java8;

import com.google.common.cache.Cache;
import com.google.common.cache.LoadingCache;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class J8CacheBuilderTest {

    @Test
    void functionLoaderLoadsOnceAndEvictsBySize() {
        AtomicInteger loads = new AtomicInteger();
        List<String> removed = new ArrayList<>();
        LoadingCache<String, Integer> cache = J8CacheBuilder.<String, Integer>newBuilder()
                .maximumSize(1)
                .removalListener(n -> removed.add((String) n.getKey()))
                .build((String key) -> {
                    loads.incrementAndGet();
                    return key.length();
                });

        assertEquals(3, (int) cache.getUnchecked("abc"));
        assertEquals(3, (int) cache.getUnchecked("abc"));
        assertEquals(1, loads.get());
        cache.getUnchecked("de");
        assertEquals(1, cache.size());
        assertEquals("abc", removed.get(0));
    }

    @Test
    void specAndCacheWithoutLoader() {
        Cache<String, String> cache = J8CacheBuilder.<String, String>from("maximumSize=2").build();
        assertNull(cache.getIfPresent("a"));
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");
        assertEquals(2, cache.size());
        assertEquals("3", cache.getIfPresent("c"));
    }
}
