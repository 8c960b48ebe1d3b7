/*
 * Runs the menus on the game screen. setState picks the title and the choices for a state, the
 * keys move a wrapping selection, and choose acts on the selected row for the current state. Play,
 * Resume and Restart hand the screen to the MorrisGame, while toMain releases the game and
 * rebuilds the main menu. The ScoreScreen is shared: while it is not idle, paint and both key
 * methods go to it instead. Submit score opens a TextBox, and commandAction puts the GameScreen
 * back when it closes.
 */
package com.norvilia.moraba;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.GameScreen;
import unnamed.KeyMapper;
import unnamed.Label;
import unnamed.Painter;
import unnamed.Point;
import unnamed.ScoreScreen;

/**
 * The menus: 0 main menu, 4 paused, 7 the AI won, 8 the player won. While the ScoreScreen shows a
 * dialog, it is painted here and takes the keys.
 */
final class GameScene implements Painter, CommandListener {

    static final int STATE_MAIN = 0;
    static final int STATE_PAUSED = 4;
    static final int STATE_AI_WON = 7;
    static final int STATE_PLAYER_WON = 8;

    static GameScene instance;

    private final Label style;
    private final ScoreScreen scores;
    int state;
    private int selected;
    private Label header;
    private Label[] items;
    private TextBox nameBox;

    GameScene(final Label style, final ScoreScreen scores) {
        instance = this;
        this.style = style;
        this.scores = scores;
        setState(STATE_MAIN);
    }

    /**
     * Every state change puts the selection back on the first row. Any state other than 4, 7 and 8
     * builds the main menu and restarts the menu sound.
     */
    final void setState(int state) {
        this.state = state;
        this.selected = 0;

        switch (state) {
        case STATE_PAUSED:
            show("PAUSED", new String[] { "Resume", "Restart", "Menu" });
            break;
        case STATE_AI_WON:
        case STATE_PLAYER_WON:
            // The score is read here, so the label keeps this value until the state is set again.
            show((STATE_PLAYER_WON == state ? "YOU WIN" : "YOU LOSE") + " - SCORE: "
                    + Quiz.instance.getScore(), new String[] { "Submit score", "Menu" });
            break;
        default:
            CcMIDlet.playSound(0, 0, true);
            showMain();
            break;
        }
    }

    /**
     * Also called on its own after a Level or Difficulty change, so the labels show the new value
     * while the selection stays on that row.
     */
    private void showMain() {
        show("MORRIS QUIZ", new String[] { "Play", "Level: " + (SaveData.instance.level + 1),
                "Difficulty: " + SaveData.instance.difficulty, "High scores", "Exit" });
    }

    private void show(final String title, final String[] choices) {
        header = new Label(style, title);
        items = new Label[choices.length];
        for (int i = 0; i < choices.length; i++) {
            items[i] = new Label(style, choices[i]);
        }
    }

    /**
     * The menus do not change over time, and every tick returns true.
     */
    public final boolean tick(long time) {
        return true;
    }

    public final void paint(final Graphics g, final Point size) {
        g.setColor(0x0032659A);
        g.fillRect(0, 0, size.x, size.y);

        // While a score dialog is up, it covers the whole menu.
        if (!scores.isIdle()) {
            scores.paint(g, size.x, size.y);
            return;
        }

        // Rows are 40 pixels apart starting at y 90, so the fifth row, Exit, spans 250 to 290.
        header.paint(g, 0, 20, size.x, 60, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < items.length; i++) {
            // Focus is set again on every paint, so it always follows selected.
            items[i].setFocused(selected == i);
            items[i].paint(g, 0, 90 + i * 40, size.x, 40, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        if (!scores.isIdle()) {
            scores.keyPressed(keyCode);
            return;
        }

        // 2 and UP move up, 8 and DOWN move down, 5 and FIRE choose, and other keys do nothing.
        switch (KeyMapper.translate(keyCode)) {
        case 202:
        case 221:
            // Adding the length before the modulo keeps the index positive: from row 0 of five, (0
            // + 5 - 1) % 5 gives 4.
            selected = (selected + items.length - 1) % items.length;
            break;
        case 208:
        case 222:
            selected = (selected + 1) % items.length;
            break;
        case 205:
        case 225:
            choose();
            break;
        }
    }

    public final void keyReleased(int keyCode) {
        if (!scores.isIdle()) {
            scores.keyReleased(keyCode);
        }
    }

    private void choose() {
        switch (state) {
        case STATE_PAUSED:
            if (2 == selected) {
                toMain();
                return;
            }
            // Restart then falls through to the resume steps below, with a new board and an empty
            // answer history.
            if (1 == selected) {
                MorrisGame.restart();
                Quiz.instance.resetHistory();
            }
            MorrisGame.instance.paused = false;
            GameScreen.instance.setScreen(MorrisGame.instance, 0);
            break;
        case STATE_AI_WON:
        case STATE_PLAYER_WON:
            if (0 == selected) {
                // The name is limited to 16 characters and is submitted in commandAction.
                nameBox = new TextBox("Your name", "", 16, TextField.ANY);
                nameBox.addCommand(new Command("Ok", Command.OK, 1));
                nameBox.addCommand(new Command("Cancel", Command.CANCEL, 2));
                nameBox.setCommandListener(this);
                Display.getDisplay(CcMIDlet.instance).setCurrent(nameBox);
            } else {
                toMain();
            }
            break;
        default:
            chooseMain();
            break;
        }
    }

    private void chooseMain() {
        switch (selected) {
        case 0:
            // The history holds 40 answers, so every game starts a fresh one.
            Quiz.instance.resetHistory();
            // When no game is created, the main menu stays up.
            final MorrisGame game = MorrisGame.create(SaveData.instance.level);
            if (null != game) {
                GameScreen.instance.setScreen(game, 0);
            }
            break;
        case 1:
            // Cycles 0 to 3 and is shown one higher: from 3, (3 + 1) % 4 gives 0, shown as Level:
            // 1.
            SaveData.instance.level = (byte) ((SaveData.instance.level + 1) % 4);
            SaveData.instance.save();
            showMain();
            break;
        case 2:
            // Switches between 0 and 1.
            SaveData.instance.difficulty = (byte) (1 - SaveData.instance.difficulty);
            SaveData.instance.save();
            showMain();
            break;
        case 3:
            scores.fetchScores(10);
            break;
        default:
            // Sound is turned off before the MIDlet tells the phone it is done.
            CcMIDlet.instance.destroyApp(true);
            CcMIDlet.instance.notifyDestroyed();
            break;
        }
    }

    /**
     * The game is released before the main state is set, and setting that state restarts the menu
     * sound.
     */
    private void toMain() {
        MorrisGame.release();
        setState(STATE_MAIN);
    }

    /**
     * The name box of Submit score: Ok submits the score under the name, both go back to the game
     * screen.
     */
    public final void commandAction(final Command c, final Displayable d) {
        if (Command.OK == c.getCommandType()) {
            scores.submitScore(Quiz.instance.getScore(), nameBox.getString());
        }
        Display.getDisplay(CcMIDlet.instance).setCurrent(GameScreen.instance);
    }
}
