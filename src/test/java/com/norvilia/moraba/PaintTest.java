/*
 * Paints library widgets onto off-screen Images inside the emulator that Phone starts, then reads
 * pixels back to check where frames, cells and text land, and checks the heights that paint
 * returns. It also checks how BitmapFont wraps lines. Each test calls Phone.start first, because
 * the large font belongs to the running MIDlet's instance.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.BitmapFont;
import unnamed.ImageBlock;
import unnamed.Label;
import unnamed.Ninegrid;
import unnamed.Point;
import unnamed.RowList;

public class PaintTest {

    /**
     * The colour the tests expect in the frame of a box built from button.png, in the same RGB
     * form that rgb returns.
     */
    static final int BOX = 0x1F3F6F;

    /**
     * Image.getRGB yields ARGB, so the mask drops the alpha byte and the result compares directly
     * with plain RGB constants such as BOX.
     */
    static int rgb(Image image, int x, int y) {
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /**
     * Builds a new Ninegrid on each call. The tests count 7 pixels of frame on every side of the
     * content, which matches the offset of the second point.
     */
    static Ninegrid box() throws Exception {
        return new Ninegrid(Image.createImage("/button.png"), new Point(0, 0), new Point(7, 7),
                new Point(15, 15), new Point(22, 22), true);
    }

    @Test
    public void anImageBlockDrawsItsGridInsideItsStyleBox() throws Exception {
        Phone.start();
        final Image piece = Image.createImage("/white_piece.png");
        final ImageBlock block = new ImageBlock(new Image[][] { { piece } }, 1, 1, box(), box(),
                box(), true);
        final Image image = Image.createImage(100, 60);

        // The returned height is the row's content plus 7 pixels of frame above it and 7 below.
        // The test takes the one-piece row to be 20 pixels high, so it expects 34.
        assertEquals(7 + 20 + 7, block.paint(image.getGraphics(), 0, 0, 100, 60,
                Graphics.TOP | Graphics.LEFT));
        // (1,1) and (98,32) fall on the frame. On the content's middle line, y 17, x 50 is
        // expected to show the piece and x 30 the box colour, so the grid is not drawn against the
        // box's left inner edge.
        assertEquals(BOX, rgb(image, 1, 1));
        assertEquals(BOX, rgb(image, 98, 32));
        assertEquals(0xF0F0F0, rgb(image, 50, 7 + 10));
        assertEquals(BOX, rgb(image, 30, 7 + 10));
    }

    @Test
    public void aRowListPaintsEachRowsCellsInTheirBoxes() throws Exception {
        Phone.start();
        final BitmapFont font = CcMIDlet.instance.largeFont;
        final RowList list = new RowList(new Label(font, "", box(), box(), box()));
        list.addRow(new String[] { "1", "ann", "300" }, new int[] { 4, 1, 8 },
                new int[] { 10, 60, 40 });
        list.addRow(new String[] { "2", "bo", "100" }, new int[] { 4, 1, 8 },
                new int[] { 10, 60, 40 });
        final Image image = Image.createImage(240, 100);

        // Two rows, each one font line with 7 pixels of frame above and below. The pixel at
        // (1,35), below the first row, is also expected to show frame colour.
        assertEquals(2 * (7 + font.lineHeight + 7), list.paint(image.getGraphics(), 0, 0, 240,
                100, Graphics.TOP | Graphics.LEFT));
        assertEquals(BOX, rgb(image, 1, 1));
        assertEquals(BOX, rgb(image, 1, 35));
        // Scans the first row's content band, x 24 to 167 and y 7 to 26, for one light pixel whose
        // red and blue both exceed 0xC0, as evidence that some cell text was drawn. The check does
        // not say which cell.
        boolean text = false;
        for (int x = 24; x < 168; x++) {
            for (int y = 7; y < 27; y++) {
                text |= 0xC0 < (rgb(image, x, y) & 0xFF) && 0xC0 < (rgb(image, x, y) >> 16);
            }
        }
        assertTrue(text);

        // At x 20 with a bottom anchor, the row ends at the anchor and its last cell at x + w.
        final RowList shifted = new RowList(new Label(font, "", box(), box(), box()));
        shifted.addRow(new String[] { "1", "a b", "300" }, new int[] { 4, 1, 8 },
                new int[] { 10, 60, 40 });
        final Image bottom = Image.createImage(240, 100);
        // With a BOTTOM anchor at y 100, the single row ends at y 100 and starts at 100 minus its
        // height. y 60 lies above the row and keeps the white of a new mutable image. x 219 is the
        // last column inside 20 + 200.
        shifted.paint(bottom.getGraphics(), 20, 100, 200, 100, Graphics.BOTTOM | Graphics.LEFT);
        assertEquals(BOX, rgb(bottom, 21, 100 - (7 + font.lineHeight + 7)));
        assertEquals(0xFFFFFF, rgb(bottom, 21, 60));
        assertEquals(BOX, rgb(bottom, 219, 99));
    }

    @Test
    public void aLabelWithNoStyleForItsFlagsDrawsJustItsText() throws Exception {
        Phone.start();
        // With null styles no frame is drawn, so the returned height is exactly one font line.
        final Label label = new Label(CcMIDlet.instance.largeFont, "ab", null, null, null);
        final Graphics g = Image.createImage(100, 40).getGraphics();
        assertEquals(CcMIDlet.instance.largeFont.lineHeight,
                label.paint(g, 0, 0, 100, 40, Graphics.TOP | Graphics.LEFT));
    }

    @Test
    public void wrapTextBreaksAtSpacesAndKeepsALongWordWhole() throws Exception {
        Phone.start();
        final BitmapFont font = CcMIDlet.instance.largeFont;
        // At width 40, "aaa " fits but "aaa bbb" does not, and the first line keeps its trailing
        // space. A single word stays whole even when 40 cannot hold it. A newline forces a break
        // even at width 200, and null text gives one empty line.
        assertArrayEquals(new String[] { "aaa ", "bbb" }, font.wrapText("aaa bbb", 40));
        assertArrayEquals(new String[] { "aaaaaaaaaa" }, font.wrapText("aaaaaaaaaa", 40));
        assertArrayEquals(new String[] { "ab", "cd" }, font.wrapText("ab\ncd", 200));
        assertArrayEquals(new String[] { "" }, font.wrapText(null, 40));
        // Without glyph data the system font measures the text.
        assertArrayEquals(new String[] { "aaa bbb" },
                new BitmapFont(null, null, null, 0, 0, 0, ' ', 0).wrapText("aaa bbb", 200));
    }
}
