package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Elements advance through tick and draw through paint with a GameContext.
 */
public interface GameElement {
	 boolean tick(long time);
	 void paint(Graphics g, GameContext p);
	 void setPriority(int priority);
	 void setLevel(int level);
}
