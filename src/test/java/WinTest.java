/*
 * Wins level 1 after more than a second, checks the seconds shown against the wall clock, and
 * checks that FIRE moves through state 4 to level 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WinTest extends GameHarness
{
    @Test
    public void theGaugeAtZeroWinsShowsTheSecondsUsedAndFirePlaysTheNextLevel() throws Exception
    {
        startGame();
        playLevel(1);
        long clockStart = System.currentTimeMillis();
        GameState game = GameState.instance;
        Thread.sleep(1100);
        game.gaugeValue = 1;
        waitForEquation();
        answer();
        waitFor(() -> game.gameState == 3);
        long used = (System.currentTimeMillis() - clockStart) / 1000;
        assertTrue(game.won);
        assertEquals(0, game.gaugeValue);
        // After a win, timeLeft holds the seconds used: at least 1 after the sleep, and at most
        // one above the measured count.
        assertTrue(game.timeLeft >= 1 && game.timeLeft <= used + 1);
        // Characters 11 to 13 of timeLeftText show that count padded to three digits, e.g. 7 as
        // 007.
        assertEquals(String.format("%03d", game.timeLeft), new String(game.timeLeftText, 11, 3));
        round(action(Canvas.FIRE));
        assertEquals(4, game.gameState);
        waitFor(() -> game.gameState == 0);
        assertEquals(2, game.level);
        assertEquals(5, game.equation.maxOperand);
        leaveRound();
    }
}
