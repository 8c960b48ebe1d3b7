/*
 * Menu item that lays out rows of Button cells as a table. Each addRow wraps a new Row in a
 * container from the shared Pool and appends it to this list's own Pool, which keeps the rows in
 * order. paint walks the rows top to bottom, splitting the width by each row's percent weights,
 * and preferredHeight sums each row's tallest cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RowList extends MenuItem {
    private final Button host;

    private final Pool rows = new Pool();

    public RowList(final Button host) {
        this.host = host;
    }

    public final void addRow(final String[] glyphs, final int[] anchors,
            final int[] weights) {
        final Row row = new Row(glyphs, anchors, weights, host);
        final Container container = Pool.obtain(row);

        if (null != row && null != container) {
            rows.recycle(container);
        }
    }

    public final int paint(Graphics g, int x, int y, int w, int h, int anchor) {
        if (0 != (anchor & Graphics.BOTTOM)) {
            y -= preferredHeight(w);
        } else if (0 != (anchor & Graphics.VCENTER)) {
            y -= preferredHeight(w) >> 1;
        }

        int count = 0;
        // Painting stops once the drawn rows reach h in total height; the row that crosses h is
        // still drawn whole and counted in the returned height.
        for (Container it = rows.head; null != it && count < h;
                it = it.next) {
            int elemHeight = 0;
            final Row row = (Row) it.value;

            for (int column = 0, origin = x; column < row.cells.length; column++) {
                final int cellAnchor = row.aligns[column];
                int cellWidth;

                // Cells take their weight as a percent of w and the last one takes what is left: w
                // 100 with weights 30 and 45 across three cells gives 30, 45 and 25.
                if (1 == row.cells.length - column) {
                    cellWidth = x + w - origin;
                } else {
                    cellWidth = (w * row.widths[column]) / 100;
                }

                int cellX = origin;

                // HCENTER rounds an odd width up to even and moves x to the cell's middle, so 31
                // becomes 32 with x at +16; RIGHT moves x to the right edge. The rounded width
                // also advances origin.
                switch (cellAnchor) {
                    case Graphics.HCENTER:
                        cellWidth += cellWidth % 2;
                        cellX += cellWidth >> 1;
                        break;

                    case Graphics.RIGHT:
                        cellX += cellWidth;
                        break;
                }

                elemHeight = Math.max(elemHeight, row.cells[column].paint(g, cellX, y, cellWidth, h, Graphics.TOP | cellAnchor));
                origin += cellWidth;
            }

            y += elemHeight;
            count += elemHeight;
        }

        return count;
    }

    public final int preferredHeight(int width) {
        int result = 0;

        for (Container it = rows.head; null != it; it = it.next) {
            int minimum = 0;
            final Row row = (Row) it.value;
            // Heights are measured with the width split evenly over the row's cells rather than by
            // the weights paint uses, so the two can differ when a cell's height depends on its
            // width.
            final int cellWidth = width / row.cells.length;

            for (int column = 0; column < row.cells.length; column++) {
                final Button cell = row.cells[column];
                minimum = Math.max(minimum, cell.preferredHeight(cellWidth));
            }

            result += minimum;
        }

        return result;
    }
}
