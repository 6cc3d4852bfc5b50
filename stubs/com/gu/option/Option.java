/*
 * Stand-in for com.gu:option's Option, which Maven Central does not serve. The dirchooser library
 * (net.rdrei.android.dirchooser) keeps its listener in one; its bytecode calls only none(),
 * some(Object), option(Object), get() and foreach(UnitFunction), so only those are here.
 */
package com.gu.option;

import java.util.NoSuchElementException;

/**
 * A value that may be absent: either "some" value or "none".
 * @param <T> type of the value
 */
public final class Option<T> {

	private static final Option<Object> NONE = new Option<Object>(null, false);

	private final T value;
	private final boolean defined;

	private Option(T value, boolean defined) {
		this.value = value;
		this.defined = defined;
	}

	/**
	 * Returns the absent value.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Option<T> none() {
		return (Option<T>) NONE;
	}

	/**
	 * Returns a present value.
	 * @param value the value; cannot be null (use option(value) for a value that may be null)
	 */
	public static <T> Option<T> some(T value) {
		if (value == null) {
			throw new NullPointerException("Option.some(null); use Option.option for a value that may be null");
		}
		return new Option<T>(value, true);
	}

	/**
	 * Returns none() for null, some(value) otherwise.
	 */
	public static <T> Option<T> option(T value) {
		if (value == null) {
			return none();
		}
		return some(value);
	}

	/**
	 * Returns the value.
	 * @throws NoSuchElementException when this is none()
	 */
	public T get() {
		if (!defined) {
			throw new NoSuchElementException("Option.none() has no value");
		}
		return value;
	}

	/**
	 * Calls the function with the value when there is one; does nothing for none().
	 */
	public void foreach(UnitFunction<? super T> function) {
		if (defined) {
			function.apply(value);
		}
	}

}
