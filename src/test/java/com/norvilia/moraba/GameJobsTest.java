/*
 * Drives the whole game through the Phone helper the way a player would: key presses go through
 * GameScene and MorrisGame, and Phone.frame and Phone.settle let time pass before the board, state
 * and score are checked. Most tests start from Phone.play and then edit the board directly.
 * board[position][level] holds 0 for empty, a value above 40 for an AI piece and any other value
 * for a player piece, so a single key can set up a mill or a capture.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game's jobs, played with keys from the main menu.
 */
public class GameJobsTest {

    /**
     * Counts AI pieces when ai is true and player pieces otherwise, skipping empty cells.
     */
    static int count(int[][] board, boolean ai) {
        int n = 0;
        for (int[] position : board) {
            for (int piece : position) {
                if (0 != piece && ai == (piece > 40)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Picks the shown answer with its number key, 1 to 3.
     */
    static void choose(int shown) throws Exception {
        // Shown position 0 gives key 1, and position 2 gives key 3.
        Phone.key('1' + shown);
        Phone.key(Phone.KEY_FIRE);
    }

    @Test
    public void startsOnTheMainMenuAndPlayTakesTheChosenLevelAndDifficulty() throws Exception {
        Phone.toMainMenu();
        assertSame(GameScene.instance, Phone.shown());

        // DOWN reaches Level and 5 advances it, then DOWN reaches Difficulty and 5 switches it.
        // The selection stays on its row across these changes, so two UPs return to Play.
        Phone.key(Phone.KEY_DOWN);
        Phone.key('5');
        Phone.key(Phone.KEY_DOWN);
        Phone.key('5');
        Phone.key(Phone.KEY_UP);
        Phone.key(Phone.KEY_UP);
        Phone.key(Phone.KEY_FIRE);

        final MorrisGame game = MorrisGame.instance;
        assertSame(game, Phone.shown());
        // The started game is checked through one of its fields and, after a first frame, through
        // the colour of the pixel at (230, 150).
        assertNotNull(Phone.get(game, "rightImageNal"));
        Phone.frame(0);
        assertEquals(0x6B4E2E, Phone.rgb(230, 150));
    }

    @Test
    public void placingPutsAPieceAtTheCursorRefusesAnOccupiedSpotAndTheAiPlaces() throws Exception {
        final MorrisGame game = Phone.play();
        final int[][] board = MorrisGame.getBoard(game);

        Phone.key('5');
        Phone.settle();
        // The first press places a piece at the starting cursor, position 0 of level 0, and after
        // settling exactly one AI piece is on the board.
        assertEquals(12, board[0][0]);
        assertEquals(1, count(board, true));
        assertEquals(MorrisGame.STATE_PLAYER_PUT, MorrisGame.getState(game));

        // A second press on the same, now occupied spot starts no animation and leaves 11 of the
        // 12 pieces in hand.
        Phone.key('5');
        assertFalse((Boolean) Phone.get(game, "animating"));
        assertEquals(11, MorrisGame.getPlayerInHand(game));
    }

    @Test
    public void aPlayerMillAsksAQuestionWhoseAnswerDecidesTheCapture() throws Exception {
        for (int right = 1; right >= 0; right--) {
            final MorrisGame game = Phone.play();
            final int[][] board = MorrisGame.getBoard(game);
            // Player pieces at positions 1 and 2 make the put at position 0 form a mill, and
            // position 7 holds an AI piece to take.
            board[1][0] = 5;
            board[2][0] = 6;
            board[7][0] = 41;

            Phone.key('5');
            Phone.frame(1000);
            assertEquals(MorrisGame.STATE_MENU, MorrisGame.getState(game));

            final int shown = Quiz.getCurrent().rightIndex;
            // (shown + 1) % 3 is always a different shown position, so the second round answers
            // wrongly.
            choose(1 == right ? shown : (shown + 1) % 3);
            assertEquals(
                    1 == right ? MorrisGame.STATE_RIGHT_ANSWER : MorrisGame.STATE_WRONG_ANSWER,
                    MorrisGame.getState(game));
            assertEquals(100 * right, Quiz.instance.getScore());

            Phone.key(Phone.KEY_FIRE);
            if (1 == right) {
                assertEquals(MorrisGame.STATE_PLAYER_TAKE, MorrisGame.getState(game));
                // Down from the corner reaches the AI piece at position 7.
                Phone.key('8');
                Phone.key('5');
                Phone.frame(1000);
                assertEquals(0, board[7][0]);
            } else {
                assertEquals(41, board[7][0]);
            }
            assertEquals(MorrisGame.STATE_AI_PUT, MorrisGame.getState(game));
        }
    }

    @Test
    public void anAiMillTakesAPlayerPiece() throws Exception {
        final MorrisGame game = Phone.play();
        final int[][] board = MorrisGame.getBoard(game);
        // With AI pieces at 3 and 4, the AI's put at position 2 forms a mill, and the only player
        // piece, on level 2, is the one it takes.
        board[3][0] = 41;
        board[4][0] = 42;
        board[0][2] = 1;
        MorrisGame.setState(game, MorrisGame.STATE_AI_PUT);

        Phone.settle();
        assertTrue(board[2][0] > 40);
        assertEquals(0, count(board, false));
        assertEquals(MorrisGame.STATE_PLAYER_PUT, MorrisGame.getState(game));
    }

    static MorrisGame movingGame() throws Exception {
        final MorrisGame game = Phone.play();
        // Empty hands put the game in its moving phase, with one piece on each side.
        Phone.set(game, "playerInHand", 0);
        Phone.set(game, "aiInHand", 0);
        MorrisGame.getBoard(game)[0][0] = 1;
        MorrisGame.getBoard(game)[4][2] = 41;
        MorrisGame.setState(game, MorrisGame.STATE_PLAYER_SELECT_PIECE);
        MorrisGame.updateSelectionOf(game);
        return game;
    }

    @Test
    public void movingTakesAPieceToAnAdjacentSpotTheBackKeyCancelsAndTheAiMoves() throws Exception {
        final MorrisGame game = movingGame();
        final int[][] board = MorrisGame.getBoard(game);

        Phone.key('5');
        assertEquals(MorrisGame.STATE_PLAYER_SELECT_SPOT, MorrisGame.getState(game));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(MorrisGame.STATE_PLAYER_SELECT_PIECE, MorrisGame.getState(game));

        Phone.key('5');
        // 5 picks the piece, 6 moves the cursor to position 1, and 5 moves the piece there.
        Phone.key('6');
        Phone.key('5');
        Phone.frame(1000);
        assertEquals(0, board[0][0]);
        assertEquals(1, board[1][0]);
        assertEquals(MorrisGame.STATE_AI_SELECT_SPOT, MorrisGame.getState(game));

        Phone.settle();
        assertEquals(0, board[4][2]);
        assertEquals(1, count(board, true));
        assertEquals(MorrisGame.STATE_PLAYER_SELECT_PIECE, MorrisGame.getState(game));
    }

    @Test
    public void theGameEndsOnGameScenesLossScreen() throws Exception {
        final MorrisGame game = movingGame();
        // With these counts, the AI's capture ends the game, shown as GameScene state 7.
        Phone.set(game, "aiPlaced", 9);
        MorrisGame.setState(game, MorrisGame.STATE_AI_TAKE);

        Phone.settle();
        assertSame(GameScene.instance, Phone.shown());
        assertEquals(GameScene.STATE_AI_WON, GameScene.instance.state);
    }

    @Test
    public void pauseOffersResumeRestartAndMenu() throws Exception {
        final MorrisGame game = Phone.play();

        Phone.key('#');
        Phone.frame(50);
        assertSame(GameScene.instance, Phone.shown());
        assertEquals(GameScene.STATE_PAUSED, GameScene.instance.state);
        // The pause menu opens on Resume, so 5 resumes the same game.
        Phone.key('5');
        assertSame(game, Phone.shown());
        assertFalse(game.paused);

        Phone.key('5');
        Phone.frame(1000);
        Phone.key('#');
        Phone.frame(50);
        // 8 then 5 picks Restart: the same game comes back with no player pieces on the board and
        // 12 in hand.
        Phone.keys("85");
        assertSame(game, Phone.shown());
        assertEquals(0, count(MorrisGame.getBoard(game), false));
        assertEquals(12, MorrisGame.getPlayerInHand(game));

        Phone.key('#');
        Phone.frame(50);
        // 8, 8, 5 picks Menu, which releases the game and returns to the main menu.
        Phone.keys("885");
        assertNull(MorrisGame.instance);
        assertEquals(GameScene.STATE_MAIN, GameScene.instance.state);
    }
}
