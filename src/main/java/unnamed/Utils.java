/*
 * Static helpers used across the program: a lazily created Random and Timer, an integer square
 * root, clamping, centred offsets, string splitting, drawing an image grid against an anchor, and
 * writing a single record to a record store. The only state kept is the Random and the Timer.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Utils {
    private static Random random;
    private static Timer timer;

    private Utils() {
    }

    /**
     * Both getters create their object on the first call and return that same object afterwards,
     * so every caller shares one Random and one Timer thread.
     */
    public static final Random getRandom() {
        if (null == random) {
            random = new Random();
        }

        return random;
    }

    public static final Timer getTimer() {
        if (null == timer) {
            timer = new Timer();
        }

        return timer;
    }

    /**
     * Integer square root from Newton steps starting at (base+1)/2, taken while they fall. For 100
     * the steps go 50, 26, 14, 10, and it returns 10.
     */
    public static final int sqrt(final int base) {
        // Zero is handled first because the loop divides base by n, and n would start at (0+1)>>1,
        // which is 0.
        if (0 == base) {
            return 0;
        }
        int n = (base + 1) >> 1;
        while (n > base / n) {
            n = (n + (base / n)) >> 1;
        }
        return n;
    }

    public static final int clamp(int value, int min, int max) {
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Measures width from row 0 and height from each row's first image, shifts the origin by the
     * anchor, then draws row by row with each image placed left to right; returns the total
     * height.
     */
    public static final int drawGrid(final Graphics g, final Image[][] glyphs,
            int x, int y, int anchor) {
        final int n = glyphs.length;
        int w = 0;
        int h = 0;

        for (int column = 0; column < glyphs[0].length; column++) {
            w += glyphs[0][column].getWidth();
        }

        for (int row = 0; row < n; row++) {
            h += glyphs[row][0].getHeight();
        }

        // With HCENTER, a grid 60 wide shifts left by 30.
        if (0 != (anchor & Graphics.RIGHT)) {
            x -= w;
        } else if (0 != (anchor & Graphics.HCENTER)) {
            x -= w >> 1;
        }

        if (0 != (anchor & Graphics.BOTTOM)) {
            y -= h;
        } else if (0 != (anchor & Graphics.VCENTER)) {
            // With VCENTER, a grid 40 high moves up by 20.
            y -= h >> 1;
        }

        // Paint the table
        for (int row = 0; row < n; row++) {
            int row_x = x;
            int row_y = y;

            for (int column = 0; column < glyphs[row].length; column++) {
                final Image glyph = glyphs[row][column];

                g.drawImage(glyph, row_x, row_y, Graphics.TOP | Graphics.LEFT);
                row_x += glyph.getWidth();
            }

            // Each row moves y down by its first image's height, so all images in a row are laid
            // out against that height.
            y += glyphs[row][0].getHeight();
        }

        return h;
    }

    /**
     * When total exceeds with, the window is centred on offset and kept inside: with 40, total 100
     * and offset 10 give 10-20, held at 0, and offset 90 gives 70, held at 60. Otherwise the
     * result is half the difference, negative when total is smaller: total 60 with 100 gives -20.
     */
    public static final int centerOffset(int with, int total, int offset) {
        if (total > with) {
            return clamp(offset - (with >> 1), 0, total - with);
        } else {
            return (total >> 1) - (with >> 1);
        }
    }

    /**
     * start should sit on a delimiter or one before the text, since the loop steps past it before
     * searching: "a|b" from -1 to 3 yields "a" then "b". end is capped at the string length, and
     * an empty range yields an empty Vector.
     */
    public static final Vector split(String source, char ch, int start, int end) {

        Vector result = new Vector();
        end = Math.min(end, source.length());

        while (start < end) {
            start++;
            int position = source.indexOf(ch, start);

            if (-1 != position && position < end) {
                result.addElement(source.substring(start, position));
            } else {
                result.addElement(source.substring(start, end));
                break;
            }

            start = position;
        }

        return result;
    }

    /**
     * Writes the record as record 1 of the named store, replacing it when the store has records and
     * adding it otherwise. Errors are ignored.
     */
    public static final void putRecord(final String storeName, final byte[] record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (0 == store.getNumRecords()) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
            // skip
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // skip
            }
        }
    }
}
