/*
 * Abstract base for items placed in a Container: subclasses report the height they need for a
 * given width and paint themselves, while the base keeps focus and highlight as bits of flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {

	protected Container owner;
	protected boolean focusable;

	/**
	 * Bit 0 is set by default, bit 1 marks focused and bit 2 highlighted.
	 */
	protected int flags;

	public MenuItem() {
		this.owner = null;
		this.focusable = false;
		this.flags = 0x01;
	}

	protected boolean handleKey(int keyCode) {
		return false;
	}

	/**
	 * Returns true only when bit 1 actually changes; e.g. flags 0x01 becomes 0x03 and returns
	 * true, and a second call with true returns false.
	 */
	public final boolean setFocused(boolean focused) {
		final boolean b;
		if (focused) {
			if (0 == (this.flags & (1 << 1))) {
				this.flags |= (1 << 1);
				b = true;
			} else {
				b = false;
			}
		} else if (0 != (this.flags & (1 << 1))) {
			this.flags &= ~(1 << 1);
			b = true;
		} else {
			b = false;
		}

		return b;
	}

	/**
	 * Same change test as setFocused, applied to bit 2.
	 */
	protected final boolean setHighlighted(boolean highlighted) {
		final boolean b;
		if (highlighted) {
			if (0 == (this.flags & (1 << 2))) {
				this.flags |= (1 << 2);
				b = true;
			} else {
				b = false;
			}
		} else if (0 != (this.flags & (1 << 2))) {
			this.flags &= ~(1 << 2);
			b = true;
		} else {
			b = false;
		}

		return b;
	}

	public abstract int preferredHeight(int width);

	public abstract int paint(Graphics g, int tx, int ty, int tw, int th,
			int alignment);

}
