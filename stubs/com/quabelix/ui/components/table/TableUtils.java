/*
 * Small replacement of the toolbox's table helpers, a stand-in for outside code.
 */
package com.quabelix.ui.components.table;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public final class TableUtils {

	/** Widens each column to fit its header and its cells. */
	public static void adjustColumnSizes(JTable table) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			int width = table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
			for (int r = 0; r < table.getRowCount(); r++) {
				width = Math.max(width, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
			}
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}

}
