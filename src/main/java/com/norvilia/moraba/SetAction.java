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

        // The push uses the state from nextStateAfterCursor, before the mill check overwrites it
        // below.
        MorrisGame.getAi(game).push(3, value,
                MorrisGame.getCursorPos(game), MorrisGame.getCursorLevel(game),
                MorrisGame.getSelectedPos(game), MorrisGame.getSelectedLevel(game),
                filledBoard);

        MorrisGame.setState(game, MorrisGame.isMillFormed(game));

        // The mill flag is set exactly when the isMillFormed result is state 10.
        if (MorrisGame.getState(game) == 10) {
            MorrisGame.setMillFormed(game, true);
        } else {
            MorrisGame.setMillFormed(game, false);
        }
    }
}
