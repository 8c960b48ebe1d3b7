package com.norvilia.moraba;

final class ApplyAction extends Task {
    private final int value;
    private final int pos;
    private final int level;
    private final int fromPos;
    private final int fromLevel;
    private final MorrisGame game;

    ApplyAction(final MorrisGame game, final int value, final int pos,
                final int level, final int fromPos, final int fromLevel) {
        super(game);
        this.game = game;

        this.value = value;
        this.pos = pos;
        this.level = level;
        this.fromPos = fromPos;
        this.fromLevel = fromLevel;
    }

    /**
     * The board write goes to the last-move position. pos, level, fromPos and fromLevel reach only
     * the history push.
     */
    public final void run() {
        MorrisGame.getBoard(game)[MorrisGame.getLastMovePos(game)][MorrisGame.getLastMoveLevel(game)] = value;

        MorrisGame.setState(game, MorrisGame.chooseNextStateOf(game));
        // Here STATE_AI_TAKE, not STATE_MENU, sets the last push argument.
        final boolean formedMill = (MorrisGame.getState(game) == MorrisGame.STATE_AI_TAKE);

        MorrisGame.getTurns(game).push(MorrisGame.STATE_AI_SELECT_SPOT, value, pos, level, fromPos,
                fromLevel, formedMill);
        MorrisGame.updateSelectionOf(game);
    }
}
