package com.norvilia.moraba;

final class NumberAction extends Task {
    private final MorrisGame game;

    NumberAction(final MorrisGame game) {
        super(game);
        this.game = game;
    }

    /**
     * Places the player's next piece, numbered player in-hand count plus 1, at the cursor and
     * records it as move type 0.
     */
    public final void reset() {
        final int number = MorrisGame.getPlayerInHand(game) + 1;
        MorrisGame.getBoard(game)[MorrisGame.getCursorPos(game)][MorrisGame.getCursorLevel(game)] = number;

        MorrisGame.setState(game, MorrisGame.nextStateAfterCursor(game));
        // The last push argument is true only when the new state is 10.
        final boolean filledBoard = (MorrisGame.getState(game) == 10);

        MorrisGame.getAi(game).push(0, number,
                MorrisGame.getCursorPos(game), MorrisGame.getCursorLevel(game),
                -1, -1, filledBoard);

    }
}
