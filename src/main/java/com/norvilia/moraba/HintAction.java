package com.norvilia.moraba;

final class HintAction extends Task {
    private final int row;
    private final int col;
    private final MorrisGame game;

    HintAction(final MorrisGame game, final int row, final int col) {
        super(game);
        this.game = game;
        this.row = row;
        this.col = col;
    }

    public final void reset() {
        // AI pieces are numbered above 40: an AI in-hand count of 0 gives 41, and 2 gives 43.
        final int number = MorrisGame.getAiInHand(game) + 40 + 1;
        MorrisGame.getBoard(game)[MorrisGame.getLastMovePos(game)][MorrisGame.getLastMoveLevel(game)] = number;

        MorrisGame.setState(game, MorrisGame.chooseNextStateOf(game));
        final boolean filledBoard = (MorrisGame.getState(game) == 6);

        // Hint moves are recorded as type 5 with no selected position (-1, -1).
        MorrisGame.getAi(game).push(5, number, row,
                col, -1, -1, filledBoard);

        MorrisGame.updateSelectionOf(game);
    }
}
