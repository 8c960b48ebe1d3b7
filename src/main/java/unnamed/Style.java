package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The box behind a Label or ImageBlock. margin is the top-left inset of the content and padding
 * the rest, so margin plus padding is the whole inset.
 */
public abstract class Style {
    public final Point margin;
    public final Point padding;

    protected Style(Point margin, Point padding) {
        this.margin = margin;
        this.padding = padding;
    }

    public abstract void paint(Graphics g, int x, int y, int w, int h, int anchor);
}
