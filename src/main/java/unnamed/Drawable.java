package unnamed;

/**
 * Listener of a Dialog: a Button confirmed with fire, and the soft keys (0 left, 1 right).
 */
public interface Drawable {
    void onCommand(MenuItem item);

    void softKey(int code);
}
