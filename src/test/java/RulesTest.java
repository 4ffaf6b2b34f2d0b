/*
 * Checks the game's rules directly on its classes within one running MIDlet. It covers equation
 * operands, operators and answer digits on levels 1 to 20, digit entry with the star key for a
 * minus, the approach step, and the stored level record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest extends GameHarness
{
    @BeforeClass
    public static void start() throws Exception
    {
        startGame();
    }

    @Test
    public void equationsKeepTheirLevelsOperandRangeOperatorsAndAnswerDigits() throws Exception
    {
        // Indexed by level - 1; a '+' in minus marks a level whose answers may go negative.
        int[] maxOperand = {4, 5, 6, 7, 7, 8, 9, 9, 12, 12, 12, 12, 12, 20, 25, 10, 15, 15, 20, 30};
        String minus = "----+--+++--+++--+++";
        boolean negative = false, twoDigits = false, divided = false;
        for (int level = 1; level <= 20; level++)
        {
            EquationGenerator eq = EquationGenerator.getInstance(level);
            assertEquals(maxOperand[level - 1], eq.maxOperand);
            assertEquals(minus.charAt(level - 1) == '+', eq.minusEnabled);
            for (int n = 0; n < 40; n++)
            {
                Thread.sleep(1);
                eq.generate();
                int first = eq.operands[0], second = eq.operands[1];
                char op = eq.operators[0];
                assertTrue(first >= 1 && first <= eq.maxOperand && second <= eq.maxOperand);
                // Without minusEnabled, '-' appears only with a first operand above 3.
                assertTrue(op != '-' || eq.minusEnabled || first > 3);
                if (op == '/')
                {
                    // Division appears only with a first operand above 14 and always divides
                    // evenly, e.g. 18 / 6.
                    assertTrue(first > 14);
                    assertEquals(0, first % second);
                    divided = true;
                }
                assertTrue(eq.minusEnabled || eq.currentValue >= 0);
                int value = 0;
                // Rebuilds the answer from its digits, skipping a leading '-': digits 1 and 2 give
                // 12, and with the '-' in front, -12.
                for (int i = eq.digits[0] == '-' ? 1 : 0; i < eq.digitCount; i++)
                    value = value * 10 + eq.digits[i];
                assertEquals(eq.currentValue, eq.digits[0] == '-' ? -value : value);
                negative |= eq.currentValue < 0;
                twoDigits |= eq.currentValue >= 10;
            }
        }
        // The 800 equations must include a negative, a two-digit and a divided answer.
        assertTrue(negative && twoDigits && divided);
    }

    @Test
    public void checkDigitTakesStarForTheMinusAndTheWholeAnswerStartsAPull() throws Exception
    {
        GameState game = GameState.getInstance();
        EquationGenerator eq = EquationGenerator.getInstance(5);
        do
        {
            Thread.sleep(1);
            eq.generate();
        }
        while (eq.currentValue >= 0);
        game.pullPending = false;
        // digits[1], typed before the star, is a wrong key and leaves digitIndex at 0.
        assertFalse(eq.checkDigit('0' + eq.digits[1]));
        assertEquals(0, eq.digitIndex);
        assertTrue(eq.checkDigit(STAR));
        assertFalse(game.pullPending);
        // pullPending is set only once the whole answer has been typed.
        assertTrue(eq.checkDigit('0' + eq.digits[1]));
        assertTrue(game.pullPending);
    }

    @Test
    public void approachStepsTowardTheTargetAndMayPassIt()
    {
        // 48 toward 50 by 5 gives 53, past the target; at the target the value stays; 10 toward 0
        // by 4 gives 6; with a third argument of 2, the value 7 comes back unchanged.
        assertEquals(53, GameState.approach(48, 50, 0, 5));
        assertEquals(50, GameState.approach(50, 50, 0, 5));
        assertEquals(6, GameState.approach(10, 0, 1, 4));
        assertEquals(0, GameState.approach(0, 0, 1, 4));
        assertEquals(7, GameState.approach(7, 0, 2, 4));
    }

    @Test
    public void saveLevelRecordUnlocksTheNextLevelUpToTenAndNeedsTheStore() throws Exception
    {
        GameState game = GameState.getInstance();
        // Pairs of beaten level and stored level: beating 3 stores 4, a later 1 keeps 4, and from
        // 9 up the record stays at 10.
        int[][] beatenAndStored = {{3, 4}, {1, 4}, {9, 10}, {10, 10}, {11, 10}};
        for (int[] step : beatenAndStored)
        {
            game.level = step[0];
            game.saveLevelRecord();
            assertEquals(step[1], storedLevel());
        }
        // With the store deleted, saving creates no new store.
        RecordStore.deleteRecordStore("xlevel");
        game.saveLevelRecord();
        assertNull(RecordStore.listRecordStores());
    }
}
