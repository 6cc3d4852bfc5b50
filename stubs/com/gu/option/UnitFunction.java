/*
 * Stand-in for com.gu:option's UnitFunction, which Maven Central does not serve. The dirchooser
 * library (net.rdrei.android.dirchooser) implements it to run code on the value of an Option; its
 * bytecode only needs apply(T).
 */
package com.gu.option;

/**
 * A function that takes one value and returns nothing.
 * @param <T> type of the value
 */
public interface UnitFunction<T> {

	void apply(T value);

}
