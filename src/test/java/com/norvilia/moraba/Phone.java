/*
 * Boots the game once per JVM in the headless MicroEmulator and lets tests reach into it through
 * the singletons CcMIDlet, GameScreen and GameScene. start picks a free port, launches the score
 * server process, writes a temporary JAD whose localhost URLs point at that port, and runs the
 * MIDlet. Time moves only when a test calls frame: it ticks the shown Painter and repaints the one
 * shared 240×320 Image that rgb reads. The reflection helpers reach private fields and methods.
 */
package com.norvilia.moraba;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.Painter;
import unnamed.Utils;

/**
 * Starts the MIDlet once in MicroEmulator's headless mode, with the score server stand-in on a free
 * port named by the MIDlet attribute, and drives it: keys through GameScreen, time through tick,
 * frames painted on an Image.
 */
final class Phone {
    /**
     * Codes for the non-digit keys. Digit keys are sent as their character codes through key and
     * keys.
     */
    static final int KEY_UP = -1;
    static final int KEY_DOWN = -2;
    static final int KEY_FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /**
     * Filled by a background reader thread while tests read it, which is why it is a StringBuffer.
     * It holds every line the server prints after its first.
     */
    static final StringBuffer serverLog = new StringBuffer();
    private static int port;
    private static Process server;
    private static Image frame;

    private Phone() {
    }

    static synchronized void start() throws Exception {
        // Returns at once when CcMIDlet.instance is already set, so every test can call start
        // first.
        if (null != CcMIDlet.instance) {
            return;
        }
        // Binding port 0 lets the OS choose a free port. The socket is then closed so that the
        // server process can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        serve(true);
        // The hook reads the field when the JVM exits, so it destroys whichever process serve
        // started last.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));

        final File jad = File.createTempFile("midlet", ".jad");
        jad.deleteOnExit();
        // Copies the manifest into a temporary JAD, replacing each "localhost:" followed by digits
        // with "localhost:" and the chosen port.
        Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("src/main/midlet/MANIFEST.MF")))
                .replaceAll("localhost:\\d+", "localhost:" + port).getBytes());
        // The in-memory record store keeps saves out of the disk. The system class loader lets the
        // test code and the MIDlet share classes and statics such as CcMIDlet.instance.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(),
                CcMIDlet.class.getName() });
        // The tests give the time themselves.
        Utils.getTimer().cancel();
        // One off-screen frame, matching the 240×320 device size above, reused by every frame call
        // and read by rgb.
        frame = Image.createImage(240, 320);
    }

    /**
     * Starts or stops the score server stand-in.
     */
    static void serve(boolean on) throws Exception {
        // Stopping waits for the process to exit, so a following serve(true) can bind the same
        // port again.
        if (!on) {
            server.destroy();
            server.waitFor();
            return;
        }
        // Runs the server source file directly on the port chosen in start, with stderr merged
        // into stdout.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The server prints its first line only after it starts listening, so waiting for that
        // line means requests sent after serve returns find it ready. That line is not logged.
        out.readLine();
        // Drains the rest of the output into serverLog until the stream ends, which also keeps the
        // process from blocking on a full output pipe.
        new Thread(() -> {
            try {
                for (String line; null != (line = out.readLine());) {
                    serverLog.append(line).append('\n');
                }
            } catch (Exception e) {
                // the server stopped
            }
        }).start();
    }

    /**
     * Invokes the protected handlers directly, press then release, on the calling thread and
     * outside the emulator's event queue.
     */
    static void key(int keyCode) throws Exception {
        final Method pressed = GameScreen.class.getDeclaredMethod("keyPressed", int.class);
        final Method released = GameScreen.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(GameScreen.instance, keyCode);
        released.invoke(GameScreen.instance, keyCode);
    }

    static void keys(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // Each character goes as its char code, so '5' arrives as 53, the MIDP code for the 5
            // key.
            key(digits.charAt(i));
        }
    }

    static Painter shown() throws Exception {
        return (Painter) get(GameScreen.instance, "current");
    }

    /**
     * One tick of the given time and one painted frame.
     */
    static void frame(long millis) throws Exception {
        // The tick runs before the paint, so the painted frame already shows the state after
        // millis of time.
        shown().tick(millis);
        GameScreen.instance.paint(frame.getGraphics());
    }

    /**
     * Runs frames until no animation is under way and the AI has nothing left to do.
     */
    static void settle() throws Exception {
        // A fixed count of twenty one-second frames. The game must come to rest within that time
        // for settle to do its job.
        for (int i = 0; i < 20; i++) {
            frame(1000);
        }
    }

    static int rgb(int x, int y) {
        final int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    static Object get(Object target, String name) throws Exception {
        // Looks in the object's class first, then up through its superclasses. A name found
        // nowhere ends in a NullPointerException once getSuperclass returns null above Object.
        Class<?> type = target.getClass();
        while (true) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Unlike get, this looks only at the object's own class, not its superclasses.
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // Takes the first declared method with that name and argument count, in reflection order,
        // without checking parameter types. Only the object's own class is searched.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Back on the main menu with level and difficulty 0 and no game.
     */
    static void toMainMenu() throws Exception {
        start();
        // Resets the saved choices and drops any game before the menu scene is shown.
        SaveData.instance.level = 0;
        SaveData.instance.difficulty = 0;
        MorrisGame.release();
        GameScene.instance.setState(GameScene.STATE_MAIN);
        GameScreen.instance.setScreen(GameScene.instance, 0);
    }

    /**
     * A new game started from the main menu's Play.
     */
    static MorrisGame play() throws Exception {
        toMainMenu();
        // Sent right after the menu is reset, so it acts on the entry selected by default.
        key('5');
        return MorrisGame.instance;
    }
}
