/*
 * Sets up positions by writing directly into the board array of a game started from the menu. It
 * then checks mill detection, the AI's choices when placing and taking, cursor moves, moving and
 * flying, and TurnRing on its own. Cells are indexed [position][level]. 0 is empty, the player's
 * pieces hold 1 to 3, and the AI's hold values above 40. Even positions are corners and odd
 * positions are midpoints, with lines wrapping from 6 through 7 to 0.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the jobs rest on: mills, the AI's choices, moving and TurnRing's refusals.
 */
public class RulesTest {

    /**
     * Invokes a private rule by name as (side, position, level). As the asserts show, side 1
     * matches cells holding 1 to 3 and side 2 matches cells above 40.
     */
    static boolean rule(MorrisGame game, String name, int side, int position, int level)
            throws Exception {
        return (Boolean) Phone.call(game, name, side, position, level);
    }

    @Test
    public void millsStandOnColumnsAndSidesAndWrapAtSixSevenZero() throws Exception {
        final MorrisGame game = Phone.play();
        final int[][] board = MorrisGame.getBoard(game);
        board[3][0] = board[3][1] = board[3][2] = 1;
        board[4][2] = board[5][2] = board[6][2] = 41;
        board[6][1] = board[7][1] = board[0][1] = 2;
        board[1][1] = 3;

        // Level lines such as 6, 7, 0 on level 1 count, and so do lines across the three levels at
        // one position, as at position 3.
        assertTrue(rule(game, "isInMill", 1, 3, 1));
        assertTrue(rule(game, "isInMill", 2, 5, 2));
        assertTrue(rule(game, "isInMill", 2, 6, 2));
        assertTrue(rule(game, "isInMill", 1, 7, 1));
        assertTrue(rule(game, "isInMill", 1, 0, 1));
        // 1/1 is not in a mill because 2/1 is empty. Position 3 fails for side 2 because it holds
        // the player's pieces.
        assertFalse(rule(game, "isInMill", 1, 1, 1));
        assertFalse(rule(game, "isInMill", 2, 3, 1));
    }

    @Test
    public void wouldFormMillNeedsAnEmptySpotAndTwoOfTheSideOnALine() throws Exception {
        final MorrisGame game = Phone.play();
        final int[][] board = MorrisGame.getBoard(game);
        board[2][0] = 1;
        board[2][1] = 2;
        board[6][2] = 41;
        board[7][2] = 42;
        board[4][1] = 3;

        // 2/2 would complete the line across levels at position 2, where 2/0 and 2/1 are side 1's.
        // The same spot does nothing for side 2. 2/1 itself is refused because it is taken.
        assertTrue(rule(game, "wouldFormMill", 1, 2, 2));
        assertFalse(rule(game, "wouldFormMill", 2, 2, 2));
        assertFalse(rule(game, "wouldFormMill", 1, 2, 1));
        // 0/2 closes the AI's 6/2 and 7/2 line through the wrap. 3/1 sits between the player's 2/1
        // and 4/1, which hold different values, 2 and 3.
        assertTrue(rule(game, "wouldFormMill", 2, 0, 2));
        assertTrue(rule(game, "wouldFormMill", 1, 3, 1));
        assertFalse(rule(game, "wouldFormMill", 1, 5, 1));
    }

    @Test
    public void theAiCompletesItsOwnMillBeforeBlockingAndBlocksBeforeBuilding() throws Exception {
        // With own 1, the AI holds 3/0 and 4/0, so 2/0 completes its mill, while the player's 0/2
        // and 1/2 threaten 2/2. With own 0, 4/0 becomes 41 * 0, which is empty, so only the block
        // at 2/2 is left.
        for (int own = 1; own >= 0; own--) {
            final MorrisGame game = Phone.play();
            final int[][] board = MorrisGame.getBoard(game);
            board[0][2] = 1;
            board[1][2] = 2;
            board[3][0] = 41;
            board[4][0] = 41 * own;
            board[7][1] = 42;
            MorrisGame.setState(game, MorrisGame.STATE_AI_PUT);

            // A frame at 0 and then one at 1000 give the AI a second of time before the board is
            // read.
            Phone.frame(0);
            Phone.frame(1000);
            assertEquals(1 == own, board[2][0] > 40);
            assertEquals(1 != own, board[2][2] > 40);
        }
    }

    @Test
    public void theAiTakesAPieceOutsideMillsFirstAndFromAMillOnlyWhenAllAreInOne() throws Exception {
        // With single 1, the player has a lone piece at 5/2 besides the mill on 0, 1 and 2 of
        // level 0, and the AI must take 5/2. With single 0, every player piece is in the mill and
        // 0/0 is expected to go.
        for (int single = 1; single >= 0; single--) {
            final MorrisGame game = Phone.play();
            final int[][] board = MorrisGame.getBoard(game);
            board[0][0] = board[1][0] = board[2][0] = 1;
            board[5][2] = single;
            MorrisGame.setState(game, MorrisGame.STATE_AI_TAKE);

            Phone.frame(0);
            assertEquals(1 == single ? 1 : 0, board[0][0]);
            assertEquals(0, board[5][2]);
        }
    }

    @Test
    public void theDiagonalKeysLeaveTheCursorOnASideMidpointAndFollowTheDiagonalsFromCorners()
            throws Exception {
        final MorrisGame game = Phone.play();

        // After "61379" the cursor is expected on midpoint 1 of level 0. From there, 4 then 9
        // reach corner 0 of level 1.
        Phone.keys("61379");
        assertEquals(1, MorrisGame.getCursorPos(game));
        assertEquals(0, MorrisGame.getCursorLevel(game));
        Phone.keys("49");
        assertEquals(0, MorrisGame.getCursorPos(game));
        assertEquals(1, MorrisGame.getCursorLevel(game));
    }

    @Test
    public void aPieceMovesOneStepUntilThreeAreLeftAndThenFlies() throws Exception {
        final MorrisGame game = GameJobsTest.movingGame();
        final int[][] board = MorrisGame.getBoard(game);

        Phone.keys("566");
        assertFalse((Boolean) Phone.get(game, "selectionActive"));
        Phone.key('5');
        assertEquals(MorrisGame.STATE_PLAYER_SELECT_SPOT, MorrisGame.getState(game));

        // After aiPlaced is set to 9, the piece at 0/0 is expected to land on 2/0. That is two
        // positions away on the same level, which a one-step move could not reach.
        Phone.set(game, "aiPlaced", 9);
        Phone.key('4');
        Phone.key('6');
        Phone.key('5');
        Phone.frame(1000);
        assertEquals(1, board[2][0]);
        assertEquals(0, board[0][0]);
    }

    /**
     * A moving game with three pieces at 1/0, 5/0 and 3/2 (position/level), boxed in by ten of the
     * other side.
     */
    static MorrisGame boxedInThree(int three, int ten) throws Exception {
        // Every neighbour of the three is filled: 1/0 by 0/0, 2/0 and 1/1, 5/0 by 4/0, 6/0 and
        // 5/1, and 3/2 by 2/2, 4/2 and 3/1. 7/2 brings the count to ten.
        final MorrisGame game = GameJobsTest.movingGame();
        final int[][] board = MorrisGame.getBoard(game);
        // Sets the placed counter of the side holding the ten: aiPlaced when the player holds the
        // three, playerPlaced otherwise.
        Phone.set(game, 1 == three ? "aiPlaced" : "playerPlaced", 9);
        board[1][0] = board[5][0] = board[3][2] = three;
        board[0][0] = board[2][0] = board[1][1] = board[4][0] = board[6][0] = ten;
        board[5][1] = board[2][2] = board[4][2] = board[3][1] = board[7][2] = ten;
        return game;
    }

    @Test
    public void aSideDownToThreeBoxedInPiecesFliesAndDoesNotLose() throws Exception {
        MorrisGame game = boxedInThree(41, 1);
        final int[][] board = MorrisGame.getBoard(game);

        Phone.keys("866545");
        Phone.settle();
        // 0/1 is not next to 1/0, so the AI's piece flew there. The count stays three against ten
        // and the turn returns to the player's selection.
        assertEquals(0, board[1][0]);
        assertTrue(board[0][1] > 40);
        assertEquals(3, GameJobsTest.count(board, true));
        assertEquals(10, GameJobsTest.count(board, false));
        assertEquals(MorrisGame.STATE_PLAYER_SELECT_PIECE, MorrisGame.getState(game));

        game = boxedInThree(1, 41);
        // nextAiStateOf gives the player's selection state rather than an end, even though each of
        // the player's three pieces is boxed in.
        assertEquals(MorrisGame.STATE_PLAYER_SELECT_PIECE, MorrisGame.nextAiStateOf(game));
        // Flying picks up only the player's own pieces: not the AI's at 0/0 nor the empty 7/0.
        MorrisGame.updateSelectionOf(game);
        assertFalse((Boolean) Phone.get(game, "selectionActive"));
        Phone.key('8');
        assertFalse((Boolean) Phone.get(game, "selectionActive"));
        Phone.keys("26");
        assertTrue((Boolean) Phone.get(game, "selectionActive"));
    }

    @Test
    public void turnRingRefusesASecondMillOfTheSameKindInARow() {
        final TurnRing ring = new TurnRing();
        // An empty ring reports every query as blocked. After a push whose first value is 0 with
        // flag true, only (0, true) is accepted, not (0, false) and not (5, true).
        assertTrue(ring.isBlocked(0, true));

        ring.push(0, 7, 1, 0, -1, -1, true);
        assertFalse(ring.isBlocked(0, true));
        assertTrue(ring.isBlocked(0, false));
        assertTrue(ring.isBlocked(5, true));

        ring.push(3, 7, 2, 1, 1, 0, true);
        // After this push, matches holds for (3, 7, 1, true) and fails when the second value, the
        // third value or the flag differs.
        assertTrue(ring.matches(3, 7, 1, true));
        assertFalse(ring.matches(3, 8, 1, true));
        assertFalse(ring.matches(3, 7, 2, true));
        assertFalse(ring.matches(3, 7, 1, false));

        ring.push(3, 8, 2, 1, 1, 0, false);
        // After the next push, with 8 and flag false, the earlier match no longer holds, while (0,
        // true) stays unblocked.
        assertFalse(ring.matches(3, 7, 1, true));
        assertFalse(ring.isBlocked(0, true));
    }
}
