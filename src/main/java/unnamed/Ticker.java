package unnamed;

import java.util.TimerTask;

/**
 * Ticks the screen's current Painter with the milliseconds since the last run, then repaints.
 */
final class Ticker extends TimerTask {

    private final GameScreen screen;
    private long last;

    Ticker(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        final long now = System.currentTimeMillis();
        final Painter painter = screen.current;

        if (null != painter) {
            painter.tick(0 == last ? 0 : now - last);
        }
        last = now;

        screen.repaint();
    }

    /**
     * After a size change the current Painter is ticked at once with no elapsed time, so its
     * layout follows the new size before the next frame.
     */
    final void refresh() {
        final Painter painter = screen.current;

        if (null != painter) {
            painter.tick(0);
        }
    }
}
