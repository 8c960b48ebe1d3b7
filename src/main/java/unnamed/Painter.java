package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Elements advance through tick, draw through paint with the screen size and take the keys.
 */
public interface Painter {
	 boolean tick(long time);
	 void paint(Graphics g, Point size);
	 void keyPressed(int keyCode);
	 void keyReleased(int keyCode);
}
