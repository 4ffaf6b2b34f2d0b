/*
 * Presses '#' twice in the main menu and twice in a round. Each press must flip soundOn and show a
 * Sound OFF or Sound ON alert, and then the same screen must return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class SoundTest extends GameHarness
{
    @Test
    public void poundTurnsSoundOffAndOnInTheMenuAndInARound() throws Exception
    {
        startGame();
        toggle(() -> menu(POUND), FishingCanvas.instance);
        playLevel(1);
        toggle(() -> round(POUND), GameState.instance);
        // The alert hid the round, which paused it.
        assertEquals(2, GameState.instance.gameState);
    }

    /**
     * Lets the key-press lambdas throw InterruptedException, which Runnable cannot.
     */
    interface Press
    {
        void run() throws Exception;
    }

    private static void toggle(Press pound, Displayable under) throws Exception
    {
        pound.run();
        assertFalse(FishingCanvas.instance.soundOn);
        waitFor(() -> current() instanceof Alert);
        assertEquals("Sound OFF", ((Alert) current()).getString());
        // The alert ends by itself, and its own screen returns without a key.
        waitFor(() -> current() == under);
        pound.run();
        assertTrue(FishingCanvas.instance.soundOn);
        waitFor(() -> current() instanceof Alert);
        assertEquals("Sound ON", ((Alert) current()).getString());
        waitFor(() -> current() == under);
    }
}
