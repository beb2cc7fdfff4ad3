/*
 * Small replacement of the toolbox's file helpers, a stand-in for outside code: watches one file
 * through a WatchService on its folder.
 */
package com.quabelix.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import javax.swing.SwingUtilities;

public final class IOUtils {

	/** Runs onChange on the event thread after each change of the file, until closed. */
	public static AutoReload monitorFile(File file, Runnable onChange) throws IOException {
		Path path = file.toPath().toAbsolutePath();
		WatchService watcher = path.getFileSystem().newWatchService();
		path.getParent().register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					WatchKey key = watcher.take();
					// Lets a writer finish, so the events of one save give one run.
					Thread.sleep(200);
					boolean changed = false;
					for (WatchEvent<?> event : key.pollEvents()) {
						changed |= path.getFileName().equals(event.context());
					}
					key.reset();
					if (changed) {
						SwingUtilities.invokeLater(onChange);
					}
				}
			} catch (InterruptedException | ClosedWatchServiceException e) {
				// Closed: the watching ends
			}
		}, "Monitor " + path);
		thread.setDaemon(true);
		thread.start();
		return new AutoReload(watcher);
	}

	public static final class AutoReload {

		private final WatchService watcher;

		private AutoReload(WatchService watcher) {
			this.watcher = watcher;
		}

		public void close() {
			try {
				watcher.close();
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}

	}

}
