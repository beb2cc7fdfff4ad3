/*
 * Small replacement of the toolbox's data transfer helpers, a stand-in for outside code: a
 * transfer handler taking dropped files by extension, and the clipboard's text.
 */
package com.quabelix.io;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.TransferHandler;

public final class TransferableUtils {

	/**
	 * Hands each dropped file ending with one of the extensions to the consumer; a drop of other
	 * files, or of several when multipleFiles is false, is refused.
	 */
	public static TransferHandler createFileTransferHandler(Consumer<Object> consumer, boolean multipleFiles, String[] extensions) {
		return new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					if (files.isEmpty() || (!multipleFiles && files.size() > 1)
							|| !files.stream().allMatch(f -> List.of(extensions).stream().anyMatch(f.getName().toLowerCase()::endsWith))) {
						return false;
					}
					files.forEach(consumer);
					return true;
				} catch (Exception e) {
					LogManager.logError(e);
					return false;
				}
			}
		};
	}

	/** The system clipboard's text, or null when it holds none. */
	public static String getStringClipboardContent() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}

}
