package unnamed;

/**
 * A Label whose text the keys edit: a typed character is appended, the clear key deletes the last
 * one.
 */
public final class TextField extends Label {

    private static final int KEY_CLEAR = -8;

    public TextField(final BitmapFont font, final String text, final Style normal,
            final Style focus, final Style active) {
        super(font, text, normal, focus, active);
    }

    /**
     * A null text, such as a user name not known yet, starts empty.
     */
    public TextField(final TextField base, final String text) {
        super(base, null == text ? "" : text);
    }

    protected final boolean handleKey(int keyCode) {
        if (KEY_CLEAR == keyCode) {
            if (0 < text.length()) {
                text = text.substring(0, text.length() - 1);
            }
            return true;
        }
        if (' ' <= keyCode && keyCode <= '~') {
            text = text + (char) keyCode;
            return true;
        }
        return false;
    }
}
