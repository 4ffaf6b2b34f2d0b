/*
 * Plays level 1. The right soft key must pause the round and stop its clock, FIRE or 5 must resume
 * it, and 6 then FIRE must return to the main menu. An alert shown during the cast must neither
 * pause the round nor cost clock time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest extends GameHarness
{
    @Test
    public void softKeyPausesTheClockFireOrFiveContinuesTheOtherOptionLeaves() throws Exception
    {
        startGame();
        playLevel(1);
        GameState game = GameState.instance;
        round(SOFT_RIGHT);
        assertEquals(2, game.gameState);
        long left = game.timeLeft;
        Thread.sleep(1500);
        assertEquals(left, game.timeLeft);
        round(action(Canvas.FIRE));
        assertEquals(1, game.gameState);
        Thread.sleep(300);
        // Allows a one-second drop, for a tick boundary passed after resuming.
        assertTrue(game.timeLeft >= left - 1);
        // 53 is the '5' key; below, 54, the '6' key, moves to the second option, which FIRE takes.
        round(SOFT_RIGHT, 53);
        assertEquals(1, game.gameState);
        round(SOFT_RIGHT, 54, action(Canvas.FIRE));
        assertEquals(FishingCanvas.instance, current());
        assertEquals(0, menuField("screen"));

        // Hidden during the cast (a call's alert), the round goes on with the cast and a full clock.
        menu(action(Canvas.FIRE));
        waitFor(() -> menuField("screen") == 2);
        menu(action(Canvas.FIRE));
        waitFor(() -> current() == game);
        Alert call = new Alert("call");
        call.setTimeout(Alert.FOREVER);
        onEventThread(() -> MathFishingMIDlet.curInstance.display.setCurrent(call));
        Thread.sleep(300);
        assertTrue(game.gameState != 2);
        onEventThread(() -> MathFishingMIDlet.curInstance.display.setCurrent(game));
        waitFor(() -> game.gameState == 1);
        assertTrue(game.timeLeft >= 119);
    }
}
