/*
 * Runs as a Task that calls postIncPlayerPlaced on the game, then sets its state to what
 * nextPlayerStateOf returns.
 */
package com.norvilia.moraba;

final class RefreshAction extends Task {
    private final MorrisGame game;

    RefreshAction(final MorrisGame game) {
        super(game);
        this.game = game;
    }

    public final void run() {
        MorrisGame.postIncPlayerPlaced(game);
        MorrisGame.setState(game, MorrisGame.nextPlayerStateOf(game));
    }
}
