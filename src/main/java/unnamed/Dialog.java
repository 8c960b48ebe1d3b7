package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A title, a list of items and up to two commands at the bottom, over the soft keys. Focusable
 * items (Labels, and ImageBlocks made so) take the focus in turn; the cursor Sprite marks it.
 */
public final class Dialog {
    private final Label title;
    private final MenuItem[] commands;
    private final Drawable listener;
    private final Sprite cursor;
    private final Pool items = new Pool();
    private Container focus;

    public Dialog(Label title, MenuItem[] commands, Drawable listener, Sprite cursor) {
        this.title = title;
        this.commands = commands;
        this.listener = listener;
        this.cursor = cursor;
    }

    public final void add(MenuItem item) {
        final Container container = Pool.obtain(item);
        item.owner = container;
        items.recycle(container);

        if (null == focus && item.focusable) {
            moveFocus(container);
        }
    }

    private void moveFocus(Container container) {
        if (null != focus) {
            ((MenuItem) focus.value).setFocused(false);
        }
        focus = container;
        ((MenuItem) focus.value).setFocused(true);
    }

    /**
     * x, y is the top-left corner of the w by h area.
     */
    public final void paint(Graphics g, int x, int y, int w, int h, int anchor) {
        final int bottom = y + h;
        y += title.paint(g, x, y, w, h, Graphics.TOP | Graphics.LEFT);

        for (Container it = items.head; null != it; it = it.next) {
            final int height = ((MenuItem) it.value).paint(g, x, y, w, bottom - y,
                    Graphics.TOP | Graphics.LEFT);
            if (it == focus) {
                cursor.setPosition(x, y + ((height - cursor.getHeight()) >> 1));
                cursor.paint(g);
            }
            y += height;
        }

        if (null != commands) {
            final int half = w >> 1;
            commands[0].paint(g, x, bottom, half, h, Graphics.BOTTOM | Graphics.LEFT);
            commands[1].paint(g, x + w, bottom, half, h, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Soft keys go to the listener when there are commands, up and down move the focus, fire on a
     * Button goes to the listener, and other keys go to the focused item.
     */
    public final void keyPressed(int keyCode) {
        final int key = KeyMapper.translate(keyCode);

        if (null != commands && (-201 == key || -202 == key)) {
            listener.softKey(-201 == key ? 0 : 1);
        } else if (null == focus) {
            return;
        } else if (221 == key || 222 == key) {
            Container next = focus;
            do {
                next = 221 == key ? next.prev : next.next;
            } while (null != next && !((MenuItem) next.value).focusable);
            if (null != next) {
                moveFocus(next);
            }
        } else if (225 == key && focus.value instanceof Button) {
            listener.onCommand((MenuItem) focus.value);
        } else {
            ((MenuItem) focus.value).handleKey(keyCode);
        }
    }

    /**
     * Everything happens on the press.
     */
    public final void keyReleased(int keyCode) {
    }
}
