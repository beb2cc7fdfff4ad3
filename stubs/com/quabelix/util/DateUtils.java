/*
 * Small replacement of the toolbox's date helpers, a stand-in for outside code.
 */
package com.quabelix.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class DateUtils {

	/** Turns epoch milliseconds into the local date and time. */
	public static LocalDateTime toDateTime(long time) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault());
	}

}
