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
     * Writes value at the cursor and records move type 3 with both the cursor and the selected
     * positions.
     */
    public final void reset() {
        MorrisGame.getBoard(game)[MorrisGame.getCursorPos(game)][MorrisGame.getCursorLevel(game)] = value;

        MorrisGame.setState(game, MorrisGame.nextStateAfterCursor(game));
        final boolean filledBoard = (MorrisGame.getState(game) == 10);

        // The push and the mill flag both use the state that nextStateAfterCursor chose.
        MorrisGame.getAi(game).push(3, value,
                MorrisGame.getCursorPos(game), MorrisGame.getCursorLevel(game),
                MorrisGame.getSelectedPos(game), MorrisGame.getSelectedLevel(game),
                filledBoard);

        // The mill flag is set exactly when that state is STATE_MENU (10), the quiz of a new mill.
        if (MorrisGame.getState(game) == 10) {
            MorrisGame.setMillFormed(game, true);
        } else {
            MorrisGame.setMillFormed(game, false);
        }
    }
}
