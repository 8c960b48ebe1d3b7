/*
 * Task that writes a numbered AI piece at the game's last-move position, picks the next state, and
 * records the move in the turn history under the pos and level it was built with.
 */
package com.norvilia.moraba;

final class HintAction extends Task {
    private final int pos;
    private final int level;
    private final MorrisGame game;

    HintAction(final MorrisGame game, final int pos, final int level) {
        super(game);
        this.game = game;
        this.pos = pos;
        this.level = level;
    }

    public final void run() {
        // The piece number is the AI in-hand count plus 41, so with 3 in hand it writes 44.
        final int number = MorrisGame.getAiInHand(game) + 40 + 1;
        MorrisGame.getBoard(game)[MorrisGame.getLastMovePos(game)][MorrisGame.getLastMoveLevel(game)] = number;

        MorrisGame.setState(game, MorrisGame.chooseNextStateOf(game));
        // The mill flag pushed with the turn is true only when the chosen state is STATE_AI_TAKE.
        final boolean formedMill = (MorrisGame.getState(game) == MorrisGame.STATE_AI_TAKE);

        // Hint moves are recorded as AI puts with no selected position (-1, -1).
        MorrisGame.getTurns(game).push(MorrisGame.STATE_AI_PUT, number, pos,
                level, -1, -1, formedMill);

        MorrisGame.updateSelectionOf(game);
    }
}
