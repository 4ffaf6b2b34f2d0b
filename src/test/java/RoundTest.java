/*
 * Two tests share one MIDlet. One follows FIRE on level 1 from the growing square through the cast
 * to the first equation; the other types an answer and then a wrong key. Each returns to the main
 * menu through leaveRound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoundTest extends GameHarness
{
    @BeforeClass
    public static void start() throws Exception
    {
        startGame();
    }

    @Test
    public void fireOnAnUnlockedLevelGrowsTheSquareThenCastsAndShowsAnEquation() throws Exception
    {
        // Relies on item 0 being selected, so FIRE opens the level list.
        menu(action(Canvas.FIRE));
        waitFor(() -> menuField("screen") == 2);
        menu(action(Canvas.FIRE));
        assertEquals(1, menuField("squareGrowing"));
        waitFor(() -> menuField("squareSize") > 0);
        int size = menuField("squareSize");
        // A second, larger size shows that the square grows over time.
        waitFor(() -> menuField("squareSize") > size);
        waitFor(() -> GameState.instance != null && current() == GameState.instance);
        GameState game = GameState.instance;
        assertEquals(1, game.level);
        assertEquals(0, game.gameState);
        waitFor(() -> game.gameState == 1);
        // After the cast the rod sits at least a third of the way across the screen.
        assertTrue(game.rodX >= game.screenWidth / 3);
        EquationGenerator eq = EquationGenerator.instance;
        assertEquals(eq, game.equation);
        assertEquals(4, eq.maxOperand);
        assertTrue(eq.digitCount > 0);
        leaveRound();
    }

    @Test
    public void theTypedAnswerStartsAPullAndAWrongKeyCountsAFault() throws Exception
    {
        playLevel(1);
        GameState game = GameState.instance;
        EquationGenerator eq = EquationGenerator.instance;
        waitForEquation();
        // A '-' first digit is typed with the star key, anything else with its digit key.
        round(eq.digits[0] == '-' ? STAR : '0' + eq.digits[0]);
        assertEquals(1, eq.digitIndex);
        answer();
        waitFor(() -> game.reeling && !game.pullPending);
        int gauge = game.gaugeValue;
        waitFor(() -> game.gaugeValue < gauge);
        waitForEquation();
        // (digits[0] + 1) % 10 differs from the first digit, so this key counts a fault, stops the
        // reeling and resets the typed digits to 0.
        round('0' + (eq.digits[0] + 1) % 10);
        assertEquals(1, game.mistakes);
        assertFalse(game.reeling);
        assertEquals(0, eq.digitIndex);
        leaveRound();
    }
}
