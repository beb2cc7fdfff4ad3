/*
 * Small replacement of the toolbox's log manager, a stand-in for outside code.
 */
package com.quabelix.io;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogManager {

	public static void logError(Throwable error) {
		Logger.getLogger("com.quabelix").log(Level.SEVERE, error.getMessage(), error);
	}

}
