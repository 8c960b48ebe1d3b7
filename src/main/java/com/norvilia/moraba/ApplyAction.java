package com.norvilia.moraba;

final class ApplyAction extends Task {
    private final int value;
    private final int row;
    private final int col;
    private final int extra;
    private final int flag;
    private final MorrisGame game;

    ApplyAction(final MorrisGame game, final int value, final int row,
                final int col, final int extra, final int flag) {
        super(game);
        this.game = game;

        this.value = value;
        this.row = row;
        this.col = col;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * The board write goes to the last-move position. row, col, extra and flag reach only the move
     * type 8 history push.
     */
    public final void reset() {
        MorrisGame.getBoard(game)[MorrisGame.getLastMovePos(game)][MorrisGame.getLastMoveLevel(game)] = value;

        MorrisGame.setState(game, MorrisGame.chooseNextStateOf(game));
        // Here state 6, not 10, sets the last push argument.
        final boolean filledBoard = (MorrisGame.getState(game) == 6);

        MorrisGame.getAi(game).push(8, value, row, col, extra, flag, filledBoard);
        MorrisGame.updateSelectionOf(game);
    }
}
