/*
 * Generic linear search by equals; every element must be non-null, since equals is called on each
 * one.
 */
package com.solsavio.game.sdk.utils;

public class GRArrays {

	/** 数组中是否有与value相等(equals)的元素 */
	public static <T> boolean contain(T[] arr, T value) {
		for (T t : arr) {
			if (t.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
