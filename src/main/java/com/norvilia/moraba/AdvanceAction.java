/*
 * Runs as a Task that calls postIncAiPlaced on the game, sets its state to what nextAiStateOf
 * returns, then updates the selection.
 */
package com.norvilia.moraba;

final class AdvanceAction extends Task {
    private final MorrisGame game;

    AdvanceAction(final MorrisGame game) {
        super(game);
        this.game = game;
    }

    public final void run() {
        MorrisGame.postIncAiPlaced(game);
        MorrisGame.setState(game, MorrisGame.nextAiStateOf(game));
        MorrisGame.updateSelectionOf(game);
    }
}
