import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MathFishingMIDlet in MicroEmulator inside the test's JVM, as the phone would, and presses
 * its keys. One MIDlet a JVM: the demo timer ends it 30 seconds after its start.
 */
public abstract class GameHarness
{
    /**
     * SOFT_RIGHT is the right soft key's code; STAR and POUND are the codes of '*' and '#'.
     */
    static final int SOFT_RIGHT = -7, STAR = 42, POUND = 35;
    /**
     * Wall-clock time of the launch; DemoLimitTest counts the 30-second limit from it.
     */
    static long startedAt;

    static void startGame() throws Exception
    {
        startGame("");
    }

    /** deviceArgs: MicroEmulator's device options, each followed by a space. */
    static void startGame(final String deviceArgs) throws Exception
    {
        // The game's threads inherit the MIDlet context, so they find its images.
        Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        // This has to happen before the host thread starts, or the threads it creates would not
        // inherit the context.
        contexts.set(null, new InheritableThreadLocal());
        startedAt = System.currentTimeMillis();
        Thread host = new Thread() {
            public void run() {
                // The system class loader makes the statics the tests read the game's own; a
                // memory store starts empty in each JVM.
                Headless.main((deviceArgs + "--usesystemclassloader --rms memory MathFishingMIDlet").split(" "));
            }
        };
        // Daemon, so the emulator's thread never keeps the test JVM alive.
        host.setDaemon(true);
        host.start();
        // Ready only once the splash has handed the display to the main menu.
        waitFor(() -> MathFishingMIDlet.curInstance != null && FishingCanvas.instance != null
                && current() == FishingCanvas.instance);
        // The test thread needs the context too, for the record store calls made from here, as in
        // storedLevel.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(MathFishingMIDlet.curInstance));
    }

    static Displayable current()
    {
        return MathFishingMIDlet.curInstance.display.getCurrent();
    }

    static int action(int gameAction)
    {
        // The key code for a game action depends on the device.
        return FishingCanvas.instance.getKeyCode(gameAction);
    }

    static void menu(int... keys) throws InterruptedException
    {
        for (int key : keys)
            onEventThread(() -> FishingCanvas.instance.keyPressed(key));
    }

    static void round(int... keys) throws InterruptedException
    {
        for (int key : keys)
            onEventThread(() -> GameState.instance.keyPressed(key));
    }

    /** Runs a key press where the phone runs it, on the display's event thread, between paints. */
    static void onEventThread(Runnable press) throws InterruptedException
    {
        // An array, since the lambda can capture only effectively final locals.
        final boolean[] done = {false};
        // callSerially queues the press behind pending paints, so state read after waitFor follows
        // a finished key handler.
        MathFishingMIDlet.curInstance.display.callSerially(() -> {
            press.run();
            done[0] = true;
        });
        waitFor(() -> done[0]);
    }

    /** A field of FishingCanvas' as an int (a char's code, a boolean's 0 or 1). */
    static int menuField(String name)
    {
        try
        {
            Field f = FishingCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(FishingCanvas.instance);
            if (v instanceof Boolean)
                return ((Boolean) v) ? 1 : 0;
            // Any other type must be a Number, or the cast throws.
            return v instanceof Character ? (Character) v : ((Number) v).intValue();
        }
        catch (ReflectiveOperationException e)
        {
            // A renamed or missing field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    static int storedLevel() throws Exception
    {
        // false: the store must already exist. The level is the first int of record 1.
        RecordStore rs = RecordStore.openRecordStore("xlevel", false);
        int level = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
        rs.closeRecordStore();
        return level;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Ten seconds at most, polled every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    /** From the main menu: Play, the level list down to the level, FIRE, and the cast. */
    static void playLevel(int level) throws InterruptedException
    {
        // RIGHT cycles and wraps, so this always reaches item 0, Play.
        while (menuField("menuItem") != 0)
            menu(action(Canvas.RIGHT));
        menu(action(Canvas.FIRE));
        // Screen 1 comes right after FIRE; the level list is screen 2.
        waitFor(() -> menuField("screen") == 2);
        // The list opens on level 1, and each DOWN moves one level.
        for (int i = 1; i < level; i++)
            menu(action(Canvas.DOWN));
        menu(action(Canvas.FIRE));
        // State 0 is the cast; state 1 takes answers.
        waitFor(() -> current() == GameState.instance && GameState.instance.gameState == 1);
    }

    /** Types the rest of the current equation's answer, '*' for its minus. */
    static void answer() throws InterruptedException
    {
        EquationGenerator eq = EquationGenerator.instance;
        // Starts at digitIndex, so digits already typed are kept. For -3, digits holds '-' then 3,
        // and the keys are STAR then '3'.
        while (eq.digitIndex < eq.digitCount)
            round(eq.digits[eq.digitIndex] == '-' ? STAR : '0' + eq.digits[eq.digitIndex]);
    }

    /** A fresh equation: the last answer's pull has passed its hint and generated a new one. */
    static void waitForEquation() throws InterruptedException
    {
        waitFor(() -> GameState.instance.hintTimer < 0 && EquationGenerator.instance.digitIndex == 0);
    }

    /** The round's menu, its second option, FIRE: back to the main menu. */
    static void leaveRound() throws InterruptedException
    {
        waitFor(() -> GameState.instance.gameState != 0);
        // Only state 1 needs the soft key to open the menu; the other states already show it.
        if (GameState.instance.gameState == 1)
            round(SOFT_RIGHT);
        // Option 0 continues or replays; RIGHT moves to option 1, which leaves.
        if (GameState.instance.selectedOption == 0)
            round(action(Canvas.RIGHT));
        round(action(Canvas.FIRE));
        waitFor(() -> current() == FishingCanvas.instance && menuField("screen") == 0);
    }
}
