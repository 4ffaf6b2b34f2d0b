/*
 * Presses LEFT then FIRE in the main menu and checks that the MIDlet ends, with its instance, its
 * timer and the canvas' timer and task all set to null.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness
{
    @Test
    public void fireOnExitEndsTheMidletAndCancelsItsTimers() throws Exception
    {
        startGame();
        MathFishingMIDlet game = MathFishingMIDlet.curInstance;
        // From item 0 after start, LEFT wraps to item 3, which FIRE then runs.
        menu(action(Canvas.LEFT), action(Canvas.FIRE));
        assertNull(MathFishingMIDlet.curInstance);
        assertNull(game.timer);
        assertNull(FishingCanvas.instance.timer);
        assertNull(FishingCanvas.instance.timerTask);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
