/*
 * Checks the quiz through its static API in the running MIDlet: loading the questions, the shuffle
 * that maps shown answer slots back to their order in the file, the history string, and streak
 * scoring.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuizTest {

    @Test
    public void questionsLoadAndTheShownAnswersMapBackToFileOrder() throws Exception {
        Phone.start();
        assertEquals(6, ((Object[]) Phone.get(Quiz.instance, "questions")).length);
        Quiz.instance.resetHistory();
        Quiz.nextQuestion();
        final ShuffledOptions q = Quiz.getCurrent();
        final int[] order = ShuffledOptions.getOrder(q);

        // order[shown] is the file index of the answer shown in slot shown. File index 0 is the
        // right answer, so rightIndex is the slot where label 0 landed.
        for (int shown = 0; shown < 3; shown++) {
            assertEquals(q.labels[order[shown]], q.answers[shown]);
        }
        assertEquals(q.labels[0], q.answers[q.rightIndex]);
        assertTrue(q.question.endsWith("?"));

        // One slot past the right one, modulo 3, is always wrong. The history records the question
        // id and the file index of the chosen answer.
        final int wrong = (q.rightIndex + 1) % 3;
        assertFalse(Quiz.answer((byte) wrong));
        assertEquals(q.id + "|" + order[wrong], Quiz.historyString());
    }

    @Test
    public void rightAnswersInARowScoreByTheStreakAndAWrongOneEndsIt() throws Exception {
        Phone.start();
        Quiz.instance.resetScore();
        Quiz.instance.resetHistory();
        final boolean[] right = { true, true, false, true };
        final StringBuffer history = new StringBuffer();
        for (int i = 0; i < right.length; i++) {
            Quiz.nextQuestion();
            final ShuffledOptions q = Quiz.getCurrent();
            // (rightIndex + 2) % 3 picks a wrong slot.
            final int shown = right[i] ? q.rightIndex : (q.rightIndex + 2) % 3;
            assertEquals(right[i], Quiz.answer((byte) shown));
            history.append(0 == i ? "" : "|").append(q.id).append('|')
                    .append(ShuffledOptions.getOrder(q)[shown]);
        }
        // Expected streak scoring: 100 for a first right answer, 200 for a second in a row,
        // nothing for the wrong one, then 100 again.
        assertEquals(100 + 200 + 100, Quiz.instance.getScore());
        assertEquals(history.toString(), Quiz.historyString());
    }
}
