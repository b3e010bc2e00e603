package com.calravik.common.concurrent.jmx;

/**
 * Thread-safe running figures of long samples. Every figure is 0 before the first sample.
 */
class StatValueBox {

    private long count;
    private long sum;
    private long max;
    private long min;

    public synchronized void update(long value) {
        if (count == 0 || value > max) {
            max = value;
        }
        if (count == 0 || value < min) {
            min = value;
        }
        count++;
        sum += value;
    }

    public synchronized long getMax() {
        return max;
    }

    public synchronized long getMin() {
        return min;
    }

    /** Truncated to a whole number. */
    public synchronized long getAverage() {
        return count == 0 ? 0 : sum / count;
    }

    @Override
    public synchronized String toString() {
        return "StatValueBox{" +
                "count=" + count +
                ", max=" + max +
                ", min=" + min +
                ", average=" + getAverage() +
                '}';
    }
}
