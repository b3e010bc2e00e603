package com.calravik.common.lang;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

class ThreadLocalsTest {

    @Test
    void defaultThreadLocalGivesEachThreadItsOwnInstance() throws Exception {
        DefaultThreadLocal<ArrayList<String>> local = DefaultThreadLocal.create(ArrayList.class);
        ArrayList<String> mine = local.get();
        assertSame(mine, local.get());
        assertNotSame(mine, CompletableFuture.supplyAsync(local::get).get());
        assertThrows(IllegalArgumentException.class, () -> DefaultThreadLocal.create(Integer.class));
    }

    @Test
    void simpleThreadLocalSharesItsConstant() throws Exception {
        Object constant = new Object();
        SimpleThreadLocal<Object> local = SimpleThreadLocal.create(constant);
        assertSame(constant, local.get());
        assertSame(constant, CompletableFuture.supplyAsync(local::get).get());
        assertThrows(NullPointerException.class, () -> SimpleThreadLocal.create(null));
    }
}
