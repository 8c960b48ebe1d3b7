/*
 * Full-screen canvas that shows one Painter at a time: key presses and releases go to it, and
 * paint delegates drawing to it along with the current size. The constructor stores itself in the
 * static instance and schedules a Ticker built on this screen on the shared Utils timer, first
 * after 250 ms and then every 50 ms. The dirty flag links setScreen and sizeChanged to paint,
 * which then clears the whole screen once with the transition colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {

    protected Painter current;
    protected final Point size;

    public static GameScreen instance;

    private final Ticker ticker;
    private boolean dirty;
    private int transition;

    public GameScreen(int loadingResource) {
        super(false);
        this.transition = 0;

        instance = this;

        this.setFullScreenMode(true);

        // Initialize screen
        this.size = new Point(this.getWidth(), this.getHeight());
        this.dirty = true;

        // Initialize timer.
        this.ticker = new Ticker(this);
        Utils.getTimer().schedule(this.ticker, 250, 50);
    }

    /**
     * Setting the current painter again does nothing; a new one is ticked with 0 before its first
     * paint, and null leaves only the cleared colour on screen.
     */
    public final void setScreen(Painter painter, int transition) {
        if (painter != current) {
            current = painter;
            dirty = true;
            this.transition = transition;

            if (null != painter) {
                painter.tick(0);
            }
        }
    }

    /**
     * size is changed in place, so the Point returned by getSize and handed to painters shows the
     * new dimensions without being replaced.
     */
    protected final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);

        // Correct size information.
        if (w != size.x || h != size.y) {
            size.x = w;
            size.y = h;

            // Force ticker refresh
            ticker.refresh();

            // Force repaint.
            dirty = true;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (null != current) {
            current.keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (null != current) {
            current.keyReleased(keyCode);
        }
    }

    /**
     * After a change of painter or size the screen is first cleared with the transition colour.
     */
    public final void paint(Graphics g) {
        if (dirty) {
            dirty = false;
            g.setColor(transition);
            g.fillRect(0, 0, size.x, size.y);
        }

        if (null != current) {
            current.paint(g, size);
        }
    }

    public final Point getSize() {
        return size;
    }

}
