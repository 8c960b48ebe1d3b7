/*
 * Menu item that draws a grid of images inside an optional style box. The style follows the flags
 * bits, bit 4 choosing the highlighted style, then bit 2 the second style passed in, else the
 * normal one; paint and preferredHeight choose it the same way, so the height paint returns equals
 * preferredHeight for the same flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBlock extends MenuItem {
    // Style to apply on.

    private Style baseStyle;
    private Style focusStyle;
    private Style activeStyle;
    // Define a grid of images (W x H).
    private final Image[][] frames;
    // Alignment of the block's content.
    private int align;
    // Total grid height.
    private final int totalHeight;

    public ImageBlock(final Image[][] grid, final int columns, final int rows,
            final Style normal, final Style muted, final Style highlighted,
            final boolean focusable) {
        this.align = Graphics.HCENTER | Graphics.VCENTER;

        this.baseStyle = normal;
        this.focusStyle = muted;
        this.activeStyle = highlighted;

        this.frames = grid;
        this.focusable = focusable;

        // totalHeight adds the height of the first image in each of the first columns rows of
        // grid.
        int totalH = 0;
        for (int row = 0; row < columns; row++) {
            totalH += grid[row][0].getHeight();
        }

        this.totalHeight = totalH;
        int totalW = 0;
        for (int column = 0; column < rows; column++) {
            totalW += grid[0][column].getWidth();
        }
    }

    public final int paint(Graphics g, int x, int y, int w, int h, int anchor) {
        Style style;

        if (0 != (flags & 4)) {
            style = activeStyle;
        } else if (0 != (flags & 2)) {
            style = focusStyle;
        } else {
            style = baseStyle;
        }

        int actualH = preferredHeight(w);

        // The anchor places the box: with VCENTER and a 40-high box y moves up by 20, and with
        // RIGHT x moves left by the full width w.
        if (0 != (anchor & Graphics.BOTTOM)) {
            y -= actualH;
        } else if (0 != (anchor & Graphics.VCENTER)) {
            y -= actualH >> 1;
        }

        if (0 != (anchor & Graphics.RIGHT)) {
            x -= w;
        } else if (0 != (anchor & Graphics.HCENTER)) {
            x -= w >> 1;
        }

        // Paint style box and update anchor for glyphname.
        if (null != style) {
            // After the box, x and y move in by the margin only; padding is counted in the height
            // but not in this offset.
            style.paint(g, x, y, w, actualH, Graphics.TOP | Graphics.LEFT);
            y += style.margin.y;
            x += style.margin.x;
        }

        // With the default centre alignment, x moves right by w/2 and y down by half of
        // totalHeight, and drawGrid shifts back by half the grid's own size, so the grid is
        // centred across w with its top at the margin-adjusted y.
        if (0 != (align & Graphics.BOTTOM)) {
            y += totalHeight;
        } else if (0 != (align & Graphics.VCENTER)) {
            y += totalHeight >> 1;
        }

        if (0 != (align & Graphics.RIGHT)) {
            x += w;
        } else if (0 != (align & Graphics.HCENTER)) {
            x += w >> 1;
        }

        Utils.drawGrid(g, this.frames, x, y, this.align);

        return actualH;
    }

    /**
     * Height is the chosen style's margin.y plus padding.y plus totalHeight, and width is ignored:
     * margin 2, padding 4 and a 30-high grid give 36.
     */
    public final int preferredHeight(int width) {
        Style style;

        if (0 != (flags & 4)) {
            style = activeStyle;
        } else if (0 != (flags & 2)) {
            style = focusStyle;
        } else {
            style = baseStyle;
        }

        int min = 0;

        if (null != style) {
            min = style.margin.y + style.padding.y;
        }

        return min + totalHeight;
    }
}
