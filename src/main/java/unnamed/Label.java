/*
 * Text button drawn inside a style box, with separate styles for the normal, focused and active
 * states chosen by flags bits 2 and 4. paint sizes the box, insets it by the style's margin and
 * padding, moves to the alignment point and lets Button draw the text there; preferredHeight adds
 * the same insets to Button's own height. derive makes a copy that shares font, styles and
 * alignment but has new text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Label extends Button {

    protected Style normalStyle = null;
    protected Style focusStyle = null;
    private Style activeStyle = null;
    // Alignment of the button's content.
    private int alignment;
    public boolean fixedHeight;

    public Label(final BitmapFont font, final String text,
            final Style normal, final Style focus, final Style active) {
        super(font, text);
        this.alignment = Graphics.HCENTER | Graphics.VCENTER;
        // Every label can take the focus.
        this.focusable = true;

        this.normalStyle = normal;
        this.focusStyle = focus;
        this.activeStyle = active;
    }

    public Label(final Label base, final String text) {
        super(base.font, text);
        this.alignment = Graphics.HCENTER | Graphics.VCENTER;
        this.focusable = true;

        this.normalStyle = base.normalStyle;
        this.focusStyle = base.focusStyle;
        this.activeStyle = base.activeStyle;
        // Overrides the default alignment set above, so the copy keeps the base alignment.
        // fixedHeight always starts false for a copy.
        this.alignment = base.alignment;
        this.fixedHeight = false;
    }

    public final void setAlignment(int anchor) {
        alignment = anchor;
    }

    public int paint(Graphics g, int x, int y, int w, int h, int anchor) {
        Style style;
        int actualH;

        // Bit 4 is tested first, so an item with both bits set uses activeStyle.
        if (0 != (flags & 4)) {
            style = activeStyle;
        } else if (0 != (flags & 2)) {
            style = focusStyle;
        } else {
            style = normalStyle;
        }

        // Compute actual height
        if (fixedHeight) {
            actualH = h;
        } else {
            actualH = this.preferredHeight(w);
        }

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
            style.paint(g, x, y, w, actualH, Graphics.TOP | Graphics.LEFT);
            y += style.margin.y;
            x += style.margin.x;
        }

        // The inner size drops margin plus padding: a 30-high box with margin.y 4 and padding.y 6
        // leaves 20, so VCENTER puts the text anchor 10 below the margin-adjusted top.
        int innerH = actualH - (null == style ? 0 : style.margin.y + style.padding.y);
        w -= (null == style ? 0 : style.margin.x + style.padding.x);

        // Determine glyphs coord vertically.
        if (0 != (alignment & Graphics.BOTTOM)) {
            y += innerH;
        } else if (0 != (alignment & Graphics.VCENTER)) {
            y += innerH >> 1;
        }

        // Determine its alignment horizontally.
        if (0 != (alignment & Graphics.RIGHT)) {
            x += w;
        } else if (0 != (alignment & Graphics.HCENTER)) {
            x += w >> 1;
        }

        // Button gets the reduced width and the text alignment as its anchor, but the original h.
        super.paint(g, x, y, w, h, alignment);

        return actualH;
    }

    /**
     * Button measures with the width minus margin.x and padding.x, the same width paint hands it.
     */
    public final int preferredHeight(int width) {
        Style style;

        if (0 != (flags & 4)) {
            style = activeStyle;
        } else if (0 != (flags & 2)) {
            style = focusStyle;
        } else {
            style = normalStyle;
        }

        int min = 0;
        if (null != style) {
            min = style.margin.y + style.padding.y;
            width -= (style.margin.x + style.padding.x);
        }

        return min + super.preferredHeight(width);
    }

    public Button derive(final String text) {
        return new Label(this, text);
    }
}
