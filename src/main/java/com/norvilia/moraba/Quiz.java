/*
 * Runs one shared quiz: questions parsed from the questions.txt resource are shuffled, handed out
 * in turn through nextQuestion, and answered through answer, which scores them and logs each
 * answer in fixed-size history arrays. The position of the next question is written to the
 * LAST_QUESTION record store on every advance and read back at construction. current stays null
 * until nextQuestion has run once, so getCurrent depends on that call. Score grows with the
 * current streak of correct answers.
 */
package com.norvilia.moraba;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Utils;

public final class Quiz {

    /**
     * Created when the class is initialised, so the resource parse and record store reads happen
     * on first use of Quiz.
     */
    public static Quiz instance = new Quiz();

    /**
     * Index of the next question to hand out, kept in one byte and saved on every advance.
     */
    private byte currentIndex;

    private ShuffledOptions current;
    private int score;
    private int streak;
    /**
     * answerIds and answerValues are parallel: entry i holds the question id and the original
     * label index of the i-th answer.
     */
    private byte[] answerIds;
    private byte[] answerValues;
    private byte answerCount;

    public String message;

    private ShuffledOptions[] questions;

    /**
     * Makes room for 40 answers; answer writes at answerCount with no bound, so a history holds at
     * most 40 answers before it is reset.
     */
    public final void resetHistory() {
        answerCount = 0;
        answerIds = new byte[40];
        answerValues = new byte[40];
    }

    public final int getScore() {
        return score;
    }

    public static void deleteSave() {
        try {
            RecordStore.deleteRecordStore("LAST_QUESTION");
        } catch (Exception e) { }
    }

    /**
     * Pairs are written as id then value, all joined by '|': ids 3 and 7 with values 0 and 2 give
     * "3|0|7|2", and an empty history gives an empty string.
     */
    public static String historyString() {
        final Quiz q = instance;
        StringBuffer buf = new StringBuffer();
        for (byte i = 0; i < q.answerCount; i++) {
            buf.append(q.answerIds[i]);
            buf.append('|');
            buf.append(q.answerValues[i]);
            if (i != q.answerCount - 1) {
                buf.append('|');
            }
        }
        return buf.toString();

    }

    /**
     * choice is the position shown on screen: getOrder maps it to the label's original index for
     * the history, while correctness compares choice itself with current.rightIndex. Three correct
     * answers in a row add 100, 200 and 300 for 600; a wrong one adds nothing and resets the
     * streak to 0.
     */
    public static boolean answer(byte choice) {
        final Quiz q = instance;
        final int realIdx = ShuffledOptions.getOrder(q.current)[choice];
        q.answerValues[q.answerCount] = (byte) realIdx;
        q.answerIds[q.answerCount] = q.current.id;
        q.answerCount++;
        boolean isCorrect = (choice == q.current.rightIndex);
        if (isCorrect) {
            q.streak++;
            q.score += (q.streak * 100);
        } else {
            q.streak = 0;
        }
        return isCorrect;
    }

    public final void resetScore() {
        score = 0;
        streak = 0;
    }

    /**
     * Takes the question at currentIndex, then advances and wraps to 0 at the end, so the saved
     * index already points at the question after the one now current.
     */
    public static void nextQuestion() {
        final ShuffledOptions q = instance.questions[instance.currentIndex];
        instance.currentIndex++;
        if (instance.currentIndex >= instance.questions.length) {
            instance.currentIndex = 0;
        }
        saveIndex(instance.currentIndex);
        instance.current = q;
    }

    public static ShuffledOptions getCurrent() {
        return instance.current;
    }

    /**
     * Adds a new one-byte record on each call instead of replacing one; the constructor reads the
     * newest. Store errors are ignored.
     */
    private static void saveIndex(byte idx) {

        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("LAST_QUESTION", true);
            byte[] buffer = {idx};
            rs.addRecord(buffer, 0, buffer.length);
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Each line is question|label1|label2|label3|explanation followed by '\n'. The text after the
     * last '|' becomes the explanation, and id is the 0-based line number. Bytes are cast
     * straight to chars.
     */
    private void loadQuestions() {
        InputStream is = this.getClass().getResourceAsStream("questions.txt");
        int ch, inField;
        ShuffledOptions current;
        StringBuffer buf = new StringBuffer();
        Vector vQuestions = new Vector();

        byte index=0;

        try {
            current=null;
            inField = 0;
            while ((ch = is.read()) != -1) {
                // inField counts the '|' seen on this line: the first closes the question, the
                // next three close labels 0 to 2, and a fifth or later '|' is dropped from the
                // text without clearing it.
                if (ch == '|') {
                    switch (inField) {
                        case 0:
                            current = new ShuffledOptions(this);
                            current.question = buf.toString();
                            buf.delete(0, buf.length());
                            break;
                        case 1:
                        case 2:
                        case 3:
                            current.labels[inField - 1] = buf.toString();
                            buf.delete(0, buf.length());
                            break;
                    }
                    inField++;
                    continue;
                }
                // The newline closes the record: the remaining text becomes the explanation and
                // the running line index its id. A '\r' before it would stay in the explanation.
                if (ch == '\n') {
                    current.explanation = buf.toString();
                    current.id = index;
                    buf.delete(0, buf.length());
                    vQuestions.addElement(current);
                    inField = 0;
                    index++;
                    continue;
                }
                buf.append((char) ch);
            }
            is.close();
        } catch (Exception e) {
        }

        // Exceptions during reading are swallowed, so every line completed before the failure
        // still becomes a question, each given its own shuffle.
        questions = new ShuffledOptions[index];
        for (int i = 0; i < index; i++) {
            questions[i] = (ShuffledOptions) vQuestions.elementAt(i);
            questions[i].shuffle();
        }
    }

    /**
     * Swaps questions.length random pairs drawn from the shared Random; for 10 questions that is
     * 10 swaps, and a pair may name the same slot.
     */
    private void shuffle() {
        for (int i = 0; i < questions.length; i++) {
            int numberX = Utils.getRandom().nextInt(questions.length);
            int numberY = Utils.getRandom().nextInt(questions.length);
            ShuffledOptions temp = questions[numberX];
            questions[numberX] = questions[numberY];
            questions[numberY] = temp;
        }
    }

    private Quiz() {
        this.resetHistory();
        message = "";
        try {
            loadQuestions();
            shuffle();

            final RecordStore rs = RecordStore.openRecordStore("LAST_QUESTION", true);
            // An empty store means no index was ever saved: the order is shuffled once more and 0
            // is stored; otherwise currentIndex is restored from the newest record.
            if (rs.getNumRecords() == 0) {
                shuffle();
                saveIndex((byte) 0);
            } else {
                try {
                    final RecordStore rs2 = RecordStore.openRecordStore("LAST_QUESTION", false);
                    final RecordEnumeration re = rs2.enumerateRecords(null, null, false);
                    if (re.hasNextElement()) {
                        // saveIndex only adds records, so the newest one has the highest ID.
                        currentIndex = (rs2.getRecord(rs2.getNextRecordID() - 1)[0]);
                    } else {
                        currentIndex = 0;
                    }
                    rs2.closeRecordStore();
                } catch (RecordStoreException ex) {
                }

            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
