/*
 * Small replacement of the toolbox's string helpers, a stand-in for outside code.
 */
package com.quabelix.util;

public final class StringUtils {

	public static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}

}
