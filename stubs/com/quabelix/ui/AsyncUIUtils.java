/*
 * Small replacement of the toolbox's background task helper, a stand-in for outside code.
 */
package com.quabelix.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

public final class AsyncUIUtils {

	/** Calls the task off the event thread, then hands its result or its error on on the event thread. */
	public static <T> void processInBackground(Callable<T> task, Consumer<T> onResult, Consumer<Throwable> onError) {
		new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				return task.call();
			}

			@Override
			protected void done() {
				try {
					onResult.accept(get());
				} catch (ExecutionException e) {
					onError.accept(e.getCause());
				} catch (InterruptedException e) {
					onError.accept(e);
				}
			}
		}.execute();
	}

}
