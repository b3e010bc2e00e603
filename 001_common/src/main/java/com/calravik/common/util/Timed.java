package com.calravik.common.util;

/**
 * A value with an associated time stamp. Time stamp is useful when various time-dependent procedure is
 * applied to a value (validation, TTL-based cache, etc)
 * @param <T> the type of associated value
 */
public class Timed<T> implements Comparable<Timed<T>> {
	/** Hard link to value. */
	private final T value;
	/** Time stamp in millis or nanos. */
	private final long timestamp;

	public Timed(long timestamp, T value) {
		this.value = value;
		this.timestamp = timestamp;
	}

	/**
	 * @param value value
	 * @param <T>   value type
	 * @return value with current timestamp
	 * @deprecated use {@link #withCurrentTimeMillis}
	 */
	@Deprecated
	public static <T> Timed<T> withCurrentTime(T value) {
		return new Timed<>(System.currentTimeMillis(), value);
	}

	/**
	 * @param value value
	 * @param <T>   value type
	 * @return value with current timestamp
	 * @see {@link System#currentTimeMillis()}
	 */
	public static <T> Timed<T> withCurrentTimeMillis(T value) {
		return new Timed<>(System.currentTimeMillis(), value);
	}

	/**
	 * @param value value
	 * @param <T>   value type
	 * @return value with current timestamp
	 * @see {@link System#nanoTime()}
	 */
	public static <T> Timed<T> withCurrentNanoTime(T value) {
		return new Timed<>(System.nanoTime(), value);
	}

	/**
	 * Provide time and value explicitly
	 * @param time  timestamp (ms, ns, etc)
	 * @param value value
	 * @param <T>   value type
	 * @return value with specified timestamp
	 */
	public static <T> Timed<T> withTime(long time, T value) {
		return new Timed<>(time, value);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Equality and hashCode use only the value, ignoring the timestamp.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Timed<?> timed = (Timed<?>) o;
		//noinspection SimplifiableIfStatement,ObjectEquality
		if (value != null ? !value.equals(timed.value) : timed.value != null) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "[" + timestamp + " -> " + value + "]";
	}

	/**
	 * Ordering uses only the timestamp, so equal instances may compare nonzero and sorted
	 * collections follow this order rather than equals.
	 */
	@Override
	public int compareTo(Timed<T> o) {
		return Long.compare(this.timestamp, o.timestamp);
	}
}
