/*
 * Opens menu items 1 and 2 on a screen 128 pixels high. DOWN must scroll the text 15 pixels a
 * press while it runs below two thirds of the height, UP must stop at the starting offset of 15,
 * and the right soft key must return to the same menu item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAndCreditsTest extends GameHarness
{
    /** A 128x128 screen, where both texts run past two thirds of its height. */
    @Test
    public void fireOpensThePageDownAndUpScrollItSoftKeyGoesBack() throws Exception
    {
        startGame("--resizableDevice 128 128 ");
        for (int item = 1; item <= 2; item++)
        {
            while (menuField("menuItem") != item)
                menu(action(Canvas.RIGHT));
            menu(action(Canvas.FIRE));
            waitFor(() -> menuField("screen") == 2);
            // Lets a paint run first, so lineCount holds the page's full count.
            Thread.sleep(200);
            int steps = 0;
            while (runsPastTwoThirds())
            {
                menu(action(Canvas.DOWN));
                assertEquals(15 - 15 * ++steps, menuField("scrollY"));
            }
            assertTrue(steps > 0);
            menu(action(Canvas.DOWN));
            assertEquals(15 - 15 * steps, menuField("scrollY"));
            // Presses UP steps + 1 times, one more than needed, so the last press checks that
            // scrolling stops at 15; with 2 steps, scrollY goes -15, 0, 15 and stays 15.
            for (int i = 0; i <= steps; i++)
                menu(action(Canvas.UP));
            assertEquals(15, menuField("scrollY"));
            menu(SOFT_RIGHT);
            assertEquals(0, menuField("screen"));
            assertEquals(item, menuField("menuItem"));
        }
    }

    /** Read between paints: paint counts the text's lines again from 0. */
    private static boolean runsPastTwoThirds() throws InterruptedException
    {
        final boolean[] past = {false};
        onEventThread(() -> past[0] = menuField("lineHeight") * menuField("lineCount") + menuField("scrollY") > 128 / 3 * 2);
        return past[0];
    }
}
