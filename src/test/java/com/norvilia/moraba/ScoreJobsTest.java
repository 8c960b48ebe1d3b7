/*
 * Drives whole score flows in the emulator against the score server process that Phone runs. A won
 * game's score goes through the TextBox name prompt, and the high-score dialog is opened from the
 * menu and read through reflection on ScoreScreen's private fields. Network work runs apart from
 * the test thread, so tests poll ScoreScreen's state field and read Phone.serverLog to see what
 * was sent. The last test uses its own in-process HttpServer with canned replies to check
 * ScoreClient's parsing.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.Button;
import unnamed.Callback;
import unnamed.Container;
import unnamed.ScoreClient;
import unnamed.ScoreScreen;

/**
 * Submitting and fetching scores through GameScene and ScoreScreen, against the stand-in server.
 */
public class ScoreJobsTest {

    static ScoreScreen scores() throws Exception {
        return (ScoreScreen) Phone.get(GameScene.instance, "scores");
    }

    static int screenState() throws Exception {
        return (Integer) Phone.get(scores(), "state");
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, then asserts, so a state never reached
     * fails and reports the last value seen.
     */
    static void await(int state) throws Exception {
        for (int i = 0; i < 100 && state != screenState(); i++) {
            Thread.sleep(100);
        }
        assertEquals(state, screenState());
    }

    static String text(Object item) {
        return ((Button) item).getText();
    }

    /**
     * head is the first Container node of the list held in the named dialog field, and value is
     * that node's content.
     */
    static Object firstItem(String dialogField) throws Exception {
        final Object dialog = Phone.get(scores(), "dialog");
        return ((Container) Phone.get(Phone.get(dialog, dialogField), "head")).value;
    }

    /**
     * Finishes a game with one right answer and submits its score under the name, as a new user or
     * under the saved one.
     */
    static void submit(String name, boolean newUser) throws Exception {
        Phone.toMainMenu();
        // Clearing the saved user id is what the first test relies on when it expects a REGISTER
        // request in the log.
        if (newUser) {
            ScoreClient.clearUserId();
        }
        Quiz.instance.resetScore();
        Quiz.instance.resetHistory();
        Quiz.nextQuestion();
        // One right answer gives a score of 100 and a one-entry history, which the submit request
        // is checked against.
        Quiz.answer(Quiz.getCurrent().rightIndex);
        GameScene.instance.setState(GameScene.STATE_PLAYER_WON);

        // Fire on the won state opens the name prompt. The loop waits up to about a second, 50 ×
        // 20 ms, for the TextBox to become current.
        Phone.key('5');
        final Display display = Display.getDisplay(CcMIDlet.instance);
        for (int i = 0; i < 50 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(20);
        }
        final TextBox box = (TextBox) display.getCurrent();
        box.setString(name);
        // Ok is pressed by calling the scene's command handler directly with a new OK Command.
        GameScene.instance.commandAction(new Command("Ok", Command.OK, 1), box);
    }

    /**
     * A listener that hands each table answer on as { sent and ok, table, message }.
     */
    static Callback tablesTo(BlockingQueue<Object[]> tables) {
        return new Callback() {
            public void onTable(boolean sent, boolean ok, String[][] table, String message) {
                // add on a full capacity-1 queue throws IllegalStateException, so each answer must
                // be taken before the next arrives.
                tables.add(new Object[] { sent && ok, table, message });
            }

            public void onRegister(boolean sent, boolean ok, String message) {
            }

            public void onSubmit(boolean sent, boolean ok, String message) {
            }
        };
    }

    @Test
    public void aSubmittedScoreComesBackInTheTopTableAndPlayerAsksForOwnRows() throws Exception {
        submit("ann", true);
        // State 0 is treated as the end of the submit flow, so the log is read only after it.
        await(0);
        assertTrue(Phone.serverLog.toString()
                .contains("gamecom=REGISTER&gameID=morrisquiz&gcversion=2\n"));
        // The user id comes from the server as "U" plus a counter. The answers field must equal
        // Quiz.historyString().
        assertTrue(Phone.serverLog.toString().contains("gamecom=SUBMITSCORE&userID=U")
                && Phone.serverLog.toString().contains("&name=ann&gameID=morrisquiz&score=100"
                        + "&cheated=false&gcversion=2&answers=" + Quiz.historyString() + "\n"));

        // The next start's client asks for the player's rows under the accepted name.
        final BlockingQueue<Object[]> tables = new ArrayBlockingQueue<>(1);
        // A new client built from the same JAD property asks for 10 of the player's rows. Cell 1
        // of the first row, the name, is expected back.
        new ScoreClient(tablesTo(tables), CcMIDlet.instance.getAppProperty(CcMIDlet.SCORE_SERVER_URL),
                "morrisquiz").requestPlayerScores(10);
        assertEquals("ann", ((String[][]) tables.poll(10, TimeUnit.SECONDS)[1])[0][1]);

        Phone.toMainMenu();
        // Three downs and fire open the high scores from the menu. State 12 is awaited as the
        // table being shown.
        Phone.keys("8885");
        await(12);
        boolean found = false;
        for (Container row = (Container) Phone.get(Phone.get(firstItem("items"), "rows"), "head");
                null != row; row = row.next) {
            final Object[] cells = (Object[]) Phone.get(row.value, "cells");
            found |= "ann".equals(text(cells[1])) && "100".equals(text(cells[2]));
        }
        assertTrue(found);

        // The right soft key asks again, passing through state 10 before 12. The request must
        // carry numScores=10 and the user name.
        Phone.key(Phone.SOFT_RIGHT);
        await(10);
        await(12);
        assertTrue(Phone.serverLog.toString().contains("numScores=10&user=ann&"));
        Phone.key(Phone.SOFT_LEFT);
        assertTrue(scores().isIdle());
    }

    @Test
    public void aFailedRequestShowsTheErrorOkOpensUserDetailsAndAClosedDialogHandsTheKeysBack()
            throws Exception {
        Phone.start();
        // Stops the server so that requests fail. The finally restarts it even when an assertion
        // fails.
        Phone.serve(false);
        try {
            Phone.toMainMenu();
            Phone.keys("8885");
            // State 11 ends the failed fetch. Closing it with the left soft key hands keys back to
            // the menu, so down moves the selection to 4.
            await(11);
            Phone.key(Phone.SOFT_LEFT);
            Phone.key(Phone.KEY_DOWN);
            assertEquals(4, Phone.get(GameScene.instance, "selected"));

            submit("bo", true);
            // With the server down, the submit ends in state 4, an ERROR dialog whose first item
            // starts with the exception text.
            await(4);
            assertEquals("ERROR", text(Phone.get(Phone.get(scores(), "dialog"), "title")));
            assertTrue(text(firstItem("items")).startsWith("Exception"));
        } finally {
            Phone.serve(true);
        }

        // The name typed in USER DETAILS is the one submitted.
        Phone.key(Phone.SOFT_LEFT);
        // Ok on the error leads to state 2, the user details form. Two 7 presses end the name
        // field's text, and that text is what the next submission must send.
        assertEquals(2, screenState());
        Phone.keys("77");
        final String typed = text(Phone.get(scores(), "nameField"));
        assertTrue(typed.endsWith("77"));
        Phone.key(Phone.SOFT_LEFT);
        await(0);
        assertTrue(Phone.serverLog.toString().contains("&name=" + typed + "&"));

        // The restarted stand-in no longer knows the saved user and refuses the next score.
        Phone.serve(false);
        // The restarted process has empty in-memory users, so the saved id is unknown. The refusal
        // text is shown in state 9.
        Phone.serve(true);
        submit("bo", false);
        await(9);
        assertEquals("no such user is registered", text(firstItem("items")));
        // Closing the dialog returns the keys to the menu, where down is expected to select entry
        // 1.
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.KEY_DOWN);
        assertEquals(1, Phone.get(GameScene.instance, "selected"));
    }

    /**
     * The client's reading of the score table and of error answers, against canned answers.
     */
    @Test
    public void theClientParsesTheTableAndTheErrorTexts() throws Exception {
        Phone.start();
        final BlockingQueue<Object[]> tables = new ArrayBlockingQueue<>(1);
        final String[] reply = new String[1];
        // A loopback server on a free port that answers every request with reply[0], which is set
        // before each call.
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            final byte[] body = reply[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            // The body comes in two parts, as over a slow network.
            try (OutputStream out = exchange.getResponseBody()) {
                // Because of the pause after the first 5 bytes, the client must keep reading until
                // the whole body has arrived rather than parse its first read.
                out.write(body, 0, 5);
                out.flush();
                Thread.sleep(100);
                out.write(body, 5, body.length - 5);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        try {
            final ScoreClient client = new ScoreClient(tablesTo(tables), "http://localhost:" + server.getAddress().getPort() + "/", "parse");

            // A table reply is "GCOK:", a count, then rank, name and score for each row. Count 2
            // gives two rows of three strings.
            reply[0] = "GCOK:|2|1|ann|300|2|bo|100";
            client.requestTopScores(2);
            Object[] answer = tables.poll(10, TimeUnit.SECONDS);
            assertEquals(true, answer[0]);
            assertArrayEquals(new String[][] { { "1", "ann", "300" }, { "2", "bo", "100" } },
                    (String[][]) answer[1]);

            // A count of 3 with only one row's fields gives no table, though the answer still
            // counts as ok.
            reply[0] = "GCOK:|3|1|ann";
            client.requestTopScores(3);
            answer = tables.poll(10, TimeUnit.SECONDS);
            assertEquals(true, answer[0]);
            assertNull(answer[1]);

            // A known error text after "GCERR:" is passed on as it stands, and any other text is
            // reported as "Unknown error".
            reply[0] = "GCERR:Game ID invalid";
            client.requestTopScores(3);
            assertEquals("Game ID invalid", tables.poll(10, TimeUnit.SECONDS)[2]);

            reply[0] = "GCERR:server on fire";
            client.requestTopScores(3);
            assertEquals("Unknown error", tables.poll(10, TimeUnit.SECONDS)[2]);
        } finally {
            server.stop(0);
        }
    }
}
