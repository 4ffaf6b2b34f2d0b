/*
 * Plays level 1 and loses it three ways: repeated wrong keys, the gauge held at the screen width,
 * and an expired clock. After each loss, FIRE on the first option restarts level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LossTest extends GameHarness
{
    @Test
    public void faultsTheLineOrTheClockLoseAndFireReplaysTheSameLevel() throws Exception
    {
        startGame();
        playLevel(1);
        GameState game = GameState.instance;
        EquationGenerator eq = EquationGenerator.instance;
        waitForEquation();
        for (int i = 0; i < 15 && game.gameState == 1; i++)
            round('0' + (eq.digits[0] + 1) % 10);
        lost(game);
        assertEquals(0, game.mistakes);
        assertTrue(game.timeLeft > 0 && game.gaugeValue < game.screenWidth);

        replay(game);
        waitFor(() -> {
            // Writes the full gauge again on every poll, so the game cannot lower it before the
            // loss.
            game.gaugeValue = game.screenWidth;
            return game.gameState == 3;
        });
        lost(game);
        assertTrue(game.timeLeft > 0);

        replay(game);
        // Moves the round's start two minutes back, so its clock runs out at once.
        game.startTime -= 120000;
        lost(game);
        assertTrue(game.timeLeft <= 0);
        leaveRound();
    }

    private static void lost(GameState game) throws InterruptedException
    {
        waitFor(() -> game.gameState == 3);
        assertFalse(game.won);
        assertEquals(0, game.selectedOption);
    }

    private static void replay(GameState game) throws InterruptedException
    {
        round(action(Canvas.FIRE));
        waitFor(() -> game.gameState == 1);
        assertEquals(1, game.level);
    }
}
