package com.norvilia.moraba;

final class NumberAction extends Task {
    private final MorrisGame game;

    NumberAction(final MorrisGame game) {
        super(game);
        this.game = game;
    }

    /**
     * Places the player's next piece, numbered player in-hand count plus 1, at the cursor and
     * records it as a player put.
     */
    public final void run() {
        final int number = MorrisGame.getPlayerInHand(game) + 1;
        MorrisGame.getBoard(game)[MorrisGame.getCursorPos(game)][MorrisGame.getCursorLevel(game)] = number;

        MorrisGame.setState(game, MorrisGame.nextStateAfterCursor(game));
        // The last push argument is true only when the new state is STATE_MENU.
        final boolean formedMill = (MorrisGame.getState(game) == MorrisGame.STATE_MENU);

        MorrisGame.getTurns(game).push(MorrisGame.STATE_PLAYER_PUT, number,
                MorrisGame.getCursorPos(game), MorrisGame.getCursorLevel(game),
                -1, -1, formedMill);

    }
}
