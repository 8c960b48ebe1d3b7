package com.norvilia.moraba;

final class SetAction extends Task {
    private final int value;
    private final MorrisGame game;

    SetAction(final MorrisGame game, final int value) {
        super(game);
        this.game = game;
        this.value = value;
    }

    /**
     * Writes value at the cursor and records a player move with both the cursor and the selected
     * positions.
     */
    public final void run() {
        MorrisGame.getBoard(game)[MorrisGame.getCursorPos(game)][MorrisGame.getCursorLevel(game)] = value;

        MorrisGame.setState(game, MorrisGame.nextStateAfterCursor(game));
        final boolean formedMill = (MorrisGame.getState(game) == MorrisGame.STATE_MENU);

        // The push and the mill flag both use the state that nextStateAfterCursor chose.
        MorrisGame.getTurns(game).push(MorrisGame.STATE_PLAYER_SELECT_SPOT, value,
                MorrisGame.getCursorPos(game), MorrisGame.getCursorLevel(game),
                MorrisGame.getSelectedPos(game), MorrisGame.getSelectedLevel(game),
                formedMill);

        // The mill flag is set exactly when that state is STATE_MENU, the quiz of a new mill.
        if (MorrisGame.getState(game) == MorrisGame.STATE_MENU) {
            MorrisGame.setMillFormed(game, true);
        } else {
            MorrisGame.setMillFormed(game, false);
        }
    }
}
