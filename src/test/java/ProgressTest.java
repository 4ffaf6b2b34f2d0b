/*
 * Wins level 1. Checks that the stored level becomes 2, that the menu's maxLevel follows, and that
 * level 2 then plays.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProgressTest extends GameHarness
{
    @Test
    public void aWinStoresTheNextLevelAndTheListShowsItUnlocked() throws Exception
    {
        startGame();
        assertEquals(1, storedLevel());
        playLevel(1);
        GameState game = GameState.instance;
        // With the gauge at 1, a single answered equation's pull wins the round.
        game.gaugeValue = 1;
        waitForEquation();
        answer();
        waitFor(() -> game.scoreSaved);
        assertEquals(2, storedLevel());
        leaveRound();
        assertEquals(2, menuField("maxLevel"));
        playLevel(2);
        assertEquals(2, game.level);
        leaveRound();
    }
}
