package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text item drawn with a BitmapFont, wrapped to the width it is given.
 */
public class Button extends MenuItem {

    protected final BitmapFont font;
    protected String text;

    public Button(final BitmapFont font, final String text) {
        this.font = font;
        this.text = text;
    }

    public Button(final Button base, final String text) {
        this(base.font, text);
    }

    public final String getText() {
        return text;
    }

    public Button derive(final String text) {
        return new Button(this, text);
    }

    /**
     * Returns the height of the text wrapped to the width.
     */
    public int preferredHeight(int width) {
        return font.wrapText(text, width).length * font.lineHeight;
    }

    /**
     * x, y is the anchor point of the whole block of wrapped lines. Returns the height drawn.
     */
    public int paint(Graphics g, int x, int y, int w, int h, int anchor) {
        final String[] lines = font.wrapText(text, w);
        final int height = lines.length * font.lineHeight;

        if (0 != (anchor & Graphics.BOTTOM)) {
            y -= height;
        } else if (0 != (anchor & Graphics.VCENTER)) {
            y -= height >> 1;
        }

        final int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        for (int i = 0; i < lines.length; i++) {
            font.drawString(g, lines[i], x, y, Graphics.TOP | horizontal);
            y += font.lineHeight;
        }

        return height;
    }
}
