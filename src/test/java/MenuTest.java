/*
 * Starts one MIDlet for all three tests, which share its menu state, so two of them first walk
 * RIGHT back to item 0. Checks the start-up screen and the level record, the wrapping of the four
 * menu items under the arrows and the 4 and 6 keys, and the bounds and locks of the level list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameHarness
{
    @BeforeClass
    public static void start() throws Exception
    {
        startGame();
    }

    @Test
    public void startRunsTheLoadingBarToTheMenuAndMakesTheLevelRecord() throws Exception
    {
        assertTrue(SplashCanvas.progress >= 100);
        assertEquals(FishingCanvas.instance, current());
        assertEquals(0, menuField("screen"));
        assertEquals(1, storedLevel());
        assertEquals(1, menuField("maxLevel"));
    }

    @Test
    public void leftRightFourAndSixCycleTheMenuAndWrap() throws Exception
    {
        while (menuField("menuItem") != 0)
            menu(action(Canvas.RIGHT));
        // 52 and 54 are the codes of '4' and '6'. From item 0, LEFT gives 3 then 2, each 4 moves
        // one down with 0 wrapping to 3, and each 6 or RIGHT moves one up.
        int[] keys = {action(Canvas.LEFT), action(Canvas.LEFT), 52, 52, 52, action(Canvas.RIGHT), 54, 54, action(Canvas.RIGHT)};
        int[] items = {3, 2, 1, 0, 3, 0, 1, 2, 3};
        for (int i = 0; i < keys.length; i++)
        {
            menu(keys[i]);
            assertEquals(items[i], menuField("menuItem"));
        }
    }

    @Test
    public void levelListMovesWithinOneToTenAndALockedLevelStartsNothing() throws Exception
    {
        while (menuField("menuItem") != 0)
            menu(action(Canvas.RIGHT));
        menu(action(Canvas.FIRE));
        // Screen 1 shows right after FIRE, and the list, screen 2, follows later.
        assertEquals(1, menuField("screen"));
        waitFor(() -> menuField("screen") == 2);
        menu(action(Canvas.DOWN));
        assertEquals(2, menuField("selectedLevel"));
        assertEquals(1, menuField("selectedRow"));
        assertEquals(1, menuField("fishLevel"));
        // 56 is '8', pressed more often than the list has room for, so the selection stops at 10;
        // below, 50, the '2' key, stops it at 1.
        for (int i = 0; i < 10; i++)
            menu(56);
        assertEquals(10, menuField("selectedLevel"));
        assertEquals(9, menuField("fishLevel"));
        menu(action(Canvas.UP));
        assertEquals(9, menuField("selectedLevel"));
        assertEquals(0, menuField("selectedRow"));
        assertEquals(9, menuField("fishLevel"));
        for (int i = 0; i < 10; i++)
            menu(50);
        assertEquals(1, menuField("selectedLevel"));
        assertEquals(1, menuField("fishLevel"));
        menu(action(Canvas.DOWN), action(Canvas.FIRE));
        Thread.sleep(300);
        // Level 2 is locked while maxLevel is 1, so FIRE leaves squareGrowing at 0.
        assertEquals(0, menuField("squareGrowing"));
        assertEquals(FishingCanvas.instance, current());
        menu(SOFT_RIGHT);
        assertEquals(0, menuField("screen"));
    }
}
