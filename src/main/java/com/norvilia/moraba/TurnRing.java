package com.norvilia.moraba;

/**
 * The recent finished turns, newest last: type (the MorrisGame state of a player put, player move,
 * AI put or AI move), the piece, the level it went to and whether it formed a mill. Only the latest turn of each type
 * is ever asked about, so a few turns are kept.
 */
final class TurnRing {
    private static final int SIZE = 8;

    private final int[] types = new int[SIZE];
    private final int[] values = new int[SIZE];
    private final int[] levels = new int[SIZE];
    private final boolean[] mills = new boolean[SIZE];
    private int count;
    private int next;

    /**
     * pos, fromPos and fromLevel describe the turn too (-1, -1 where there is no source) but no
     * rule reads them.
     */
    final void push(int type, int value, int pos, int level, int fromPos, int fromLevel,
            boolean formedMill) {
        types[next] = type;
        values[next] = value;
        levels[next] = level;
        mills[next] = formedMill;
        next = (next + 1) % SIZE;
        if (count < SIZE) {
            count++;
        }
    }

    private int latest(int type) {
        for (int i = 1; i <= count; i++) {
            final int at = (next - i + SIZE) % SIZE;
            if (types[at] == type) {
                return at;
            }
        }
        return -1;
    }

    /**
     * True when a placement of this type may go there: it is refused only when it would form a
     * mill and the latest turn of the type formed one too.
     */
    final boolean isBlocked(int type, boolean wouldFormMill) {
        if (!wouldFormMill) {
            return true;
        }
        final int at = latest(type);
        return -1 == at || !mills[at];
    }

    /**
     * True when moving piece value is refused: it would form a mill and the latest turn of the
     * type moved this same piece onto level and formed a mill.
     */
    final boolean matches(int type, int value, int level, boolean wouldFormMill) {
        if (!wouldFormMill) {
            return false;
        }
        final int at = latest(type);
        return -1 != at && mills[at] && values[at] == value && levels[at] == level;
    }
}
