package com.norvilia.moraba;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.GameScreen;
import unnamed.Label;
import unnamed.Ninegrid;
import unnamed.Point;
import unnamed.ScoreScreen;
import unnamed.SoundPlayer;
import unnamed.TextField;

/**
 * The MIDlet the phone starts: loads the save, the sounds, the font and the screens, and shows the
 * main menu.
 */
public final class CcMIDlet extends MIDlet {

    /**
     * The MIDlet attribute holding the score server's address.
     */
    static final String SCORE_SERVER_URL = "Score-Server-URL";

    private static final String GAME_ID = "morrisquiz";

    // The glyph sheet holds '!' to '~' in one row of cells this size.
    private static final int CELL_WIDTH = 9;
    private static final int CELL_HEIGHT = 17;

    static CcMIDlet instance;

    BitmapFont largeFont;

    public CcMIDlet() {
        instance = this;
    }

    /**
     * Queues the sound in the slot and starts it; count -1 loops.
     */
    static void playSound(int slot, int count, boolean priority) {
        SoundPlayer.queue(SoundPlayer.getSound(slot), count, priority);
        SoundPlayer.playPending();
    }

    /**
     * Runs once; the phone calls it again after a pause, and then the game goes on as it was.
     */
    protected void startApp() throws MIDletStateChangeException {
        if (null != largeFont) {
            return;
        }

        new SaveData();

        SoundPlayer.init(2);
        SoundPlayer.setEnabled(true);
        SoundPlayer.loadSound(0, "/menu");
        SoundPlayer.loadSound(1, "/game");

        final int glyphCount = '~' - '!' + 1;
        final int[][] glyphs = new int[glyphCount][];
        final int[] indices = new int[glyphCount];
        for (int i = 0; i < glyphCount; i++) {
            // The vertical offset cancels the font's baseline offset.
            glyphs[i] = new int[] { i * CELL_WIDTH, 0, CELL_WIDTH, CELL_HEIGHT, 3 };
            indices[i] = i;
        }
        largeFont = new BitmapFont("/font.png", glyphs, indices, CELL_WIDTH, CELL_HEIGHT, 1, ' ',
                0);

        try {
            final Ninegrid normal = new Ninegrid(Image.createImage("/button.png"),
                    new Point(0, 0), new Point(7, 7), new Point(15, 15), new Point(22, 22), true);
            final Ninegrid highlight = new Ninegrid(Image.createImage("/button_highlight.png"),
                    new Point(0, 0), new Point(7, 7), new Point(15, 15), new Point(22, 22), true);
            final Label button = new Label(largeFont, "", normal, highlight, highlight);
            final Button text = new Button(largeFont, "");

            new GameScreen(0);
            new GameScene(button, new ScoreScreen(getAppProperty(SCORE_SERVER_URL), GAME_ID,
                    new Label(largeFont, "", highlight, highlight, highlight), button, button, text,
                    text, new TextField(largeFont, "", normal, highlight, highlight),
                    new Sprite(Image.createImage("/hand.png"))));
        } catch (IOException e) {
            throw new MIDletStateChangeException(e.getMessage());
        }

        GameScreen.instance.setScreen(GameScene.instance, 0);
        Display.getDisplay(this).setCurrent(GameScreen.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        SoundPlayer.setEnabled(false);
    }
}
