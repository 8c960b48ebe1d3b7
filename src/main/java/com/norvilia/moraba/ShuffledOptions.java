package com.norvilia.moraba;

import unnamed.Utils;

/**
 * One quiz question: the three answers in file order (labels, the first one is right) and in the
 * order shown (answers); rightIndex is the shown position of the right one and id the line.
 */
final class ShuffledOptions {
    public String question;
    public final String[] labels = new String[3];
    public final String[] answers = new String[3];
    public String explanation;
    public byte id;
    public byte rightIndex;
    // order[shown position] is the file index of the answer shown there.
    private final int[] order = { 0, 1, 2 };

    ShuffledOptions(final Quiz quiz) {
    }

    final void shuffle() {
        for (int i = order.length - 1; 0 < i; i--) {
            final int j = Utils.getRandom().nextInt(i + 1);
            final int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        for (int i = 0; i < order.length; i++) {
            answers[i] = labels[order[i]];
            if (0 == order[i]) {
                rightIndex = (byte) i;
            }
        }
    }

    static int[] getOrder(final ShuffledOptions q) {
        return q.order;
    }
}
