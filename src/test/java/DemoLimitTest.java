/*
 * Checks that the started MIDlet is still the current one 29 seconds after its start and that
 * another MIDlet replaces it within 32 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DemoLimitTest extends GameHarness
{
    @Test
    public void theDemoEndsTheMidletThirtySecondsAfterItsStart() throws Exception
    {
        startGame();
        MathFishingMIDlet game = MathFishingMIDlet.curInstance;
        // Sleeps whatever part of the 29 seconds startup left unused.
        Thread.sleep(29000 - (System.currentTimeMillis() - startedAt));
        assertEquals(game, MIDletBridge.getCurrentMIDlet());
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertTrue(System.currentTimeMillis() - startedAt < 32000);
    }
}
