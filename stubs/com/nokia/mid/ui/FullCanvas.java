package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no package registry serves. A MIDP
 * 2.0 Canvas in full-screen mode: the whole screen is the game's, and the soft keys reach
 * keyPressed.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        // Commands still work here, unlike Nokia's FullCanvas, whose addCommand throws
        // IllegalStateException.
        setFullScreenMode(true);
    }
}
