package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Elements advance through tick and draw through paint with the screen size.
 */
public interface Painter {
	 boolean tick(long time);
	 void paint(Graphics g, Point size);
	 void setPriority(int priority);
	 void setLevel(int level);
}
