/*
 * Small replacement of the toolbox's collection helpers, a stand-in for outside code.
 */
package com.quabelix.util;

import java.util.Arrays;

public final class CollectionUtils {

	/** Joins two arrays into a new one of the first array's runtime type. */
	public static <T> T[] addToArray(T[] array, T[] added) {
		T[] result = Arrays.copyOf(array, array.length + added.length);
		System.arraycopy(added, 0, result, array.length, added.length);
		return result;
	}

}
