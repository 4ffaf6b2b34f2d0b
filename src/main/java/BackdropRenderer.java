/*
 * Draws a tiled, animated backdrop from small images, choosing one of several fixed layouts by the
 * public styleIndex and one of two image sets by the mode argument. A single renderer is shared
 * through the static instance field: getInstance builds it once with the given arrays and
 * afterwards returns that same object. Callers set styleIndex and call draw each frame with a
 * changing animState, which shifts every sprite sideways and vertically so the pattern appears to
 * move.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackdropRenderer 
{
	/**
	 * Image set used when draw gets mode 0; its layouts read indices 0 to 3, so it needs at least
	 * four entries.
	 */
	private Image[] mainImages;
	
	/**
	 * Image set used for any nonzero mode; its layouts also read indices 0 to 3.
	 */
	private Image[] altImages;
	
	/**
	 * Picks the layout inside draw. Mode 0 has layouts for 1 to 7 and 10, other modes for 1 to 6;
	 * any other value makes draw paint nothing. The field is public and draw does not range-check
	 * it.
	 */
	public int styleIndex;
	
	/**
	 * Private, so renderers come only through getInstance; the constructor itself records the
	 * object in instance, which is what makes later getInstance calls return it.
	 */
	private BackdropRenderer(Image[] alt, Image[] main)
	{
		instance = this;
		
		styleIndex = 1; // Start from first backdrop pattern.
		altImages = alt;
		mainImages = main;
	}
	
    /**
     * Draws the current backdrop pattern, repeated four times at 100 pixel
     * intervals.
     * @param g Image graphics
     * @param mode 0 draws with the main images, any other value with the alternate images
     * @param x Backdrop base x position
     * @param y Backdrop base y position
     * @param animState Current backdrop animation state
     */
    public final void draw(Graphics g, int mode, int x, int y, int animState)
    {
    	// Anchor 36 in every call below is Graphics.BOTTOM | Graphics.LEFT, so each computed point
    	// is the bottom-left corner of its image.
    	switch(mode)
    	{
    	case 0:
    	{
    		switch(styleIndex)
    		{
    		case 1:
    		{
    			// Each pass places one group of sprites shifted right by i*100, so the group
    			// repeats at x, x+100, x+200 and x+300. For example, with x = 0, y = 50, animState
    			// = 3 and i = 2, the next sprite lands at (197, 37).
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[2], i*100+x-animState, y-16+animState, 36);
    				// Offsets that add animState and those that subtract it move in opposite
    				// directions, so neighbouring sprites drift apart and back together as
    				// animState changes.
    				g.drawImage(mainImages[2], i*100+x-25-animState, y-16-animState, 36);
    				g.drawImage(mainImages[2], i*100+x-50+animState, y-10+animState, 36);
    				g.drawImage(mainImages[2], i*100+x-65+animState, y-12-animState, 36);
    			}
    		}
    		break;
    		case 2:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[3], i*100+x-animState, y-16+animState, 36);
    				g.drawImage(mainImages[3], i*100+x-25-animState, y-16-animState, 36);
    				g.drawImage(mainImages[3], i*100+x-50+animState, y-10+animState, 36);
    				g.drawImage(mainImages[3], i*100+x-65+animState, y-12-animState, 36);
    			}
    		}
    		break;
    		case 3:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[1], i*100-52+x+animState, y-7-animState, 36);
    				g.drawImage(mainImages[2], i*100-42+x-animState, y-10+animState, 36);
    				g.drawImage(mainImages[1], i*100-35+x+animState, y-7-animState, 36);
    			}
    		}
    		break;
    		case 4:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[0], i*100+x-animState, y-15-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-25-animState, y-10+animState, 36);
    				g.drawImage(mainImages[0], i*100+x-50+animState, y-5-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-65+animState, y-10+animState, 36);
    			}
    		}
    		break;
    		case 5:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[3], i*100+x-10+animState, y-17-animState, 36);
    				g.drawImage(mainImages[0], i*100+x-animState, y-15-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-15-animState, y-10+animState, 36);
    				g.drawImage(mainImages[3], i*100+x-35-animState, y-10+animState, 36);
    				g.drawImage(mainImages[1], i*100+x-40+animState, y-15+animState, 36);
    			}
    		}
    		break;
    		case 6:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				// The densest layout: 20 sprites per pass from three images, each with its own
    				// fixed offset and its own sign of animState.
    				g.drawImage(mainImages[3], i*100+x-animState, y-17-animState, 36);
    				g.drawImage(mainImages[3], i*100+x-15-animState, y-15-animState, 36);
    				g.drawImage(mainImages[3], i*100+x-30+animState, y-13+animState, 36);
    				g.drawImage(mainImages[3], i*100+x-45-animState, y-16-animState, 36);
    				g.drawImage(mainImages[3], i*100+x-60+animState, y-15+animState, 36);
    				g.drawImage(mainImages[3], i*100+x-75-animState, y-10-animState, 36);
    				g.drawImage(mainImages[0], i*100+x-5-animState, y-17-animState, 36);
    				g.drawImage(mainImages[0], i*100+x-20+animState, y-15+animState, 36);
    				g.drawImage(mainImages[0], i*100+x-32-animState, y-13-animState, 36);
    				g.drawImage(mainImages[0], i*100+x-49+animState, y-16+animState, 36);
    				g.drawImage(mainImages[0], i*100+x-62-animState, y-15-animState, 36);
    				g.drawImage(mainImages[0], i*100+x-73+animState, y-10+animState, 36);
    				g.drawImage(mainImages[0], i*100+x-83-animState, y-10-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-5+animState, y-17+animState, 36);
    				g.drawImage(mainImages[1], i*100+x-20-animState, y-15-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-32+animState, y-13+animState, 36);
    				g.drawImage(mainImages[1], i*100+x-49-animState, y-16-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-62+animState, y-15+animState, 36);
    				g.drawImage(mainImages[1], i*100+x-73-animState, y-10-animState, 36);
    				g.drawImage(mainImages[1], i*100+x-83+animState, y-10+animState, 36);
    			}
    		}
    		break;
    		case 7:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[0], i*100+x+animState, y-5-animState, 36);
    				g.drawImage(mainImages[0], i*100-5+x-animState, y-10+animState, 36);
    				g.drawImage(mainImages[0], i*100-15+x+animState, y-3-animState, 36);
    			}
    		}
    		break;
    		// No case exists for 8 or 9, so those styleIndex values draw nothing in mode 0.
    		case 10:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(mainImages[3], i*100+x+animState, y-7-animState, 36);
    				g.drawImage(mainImages[3], i*100-5+x-animState, y-10+animState, 36);
    				g.drawImage(mainImages[3], i*100-15+x-animState, y-7-animState, 36);
    				g.drawImage(mainImages[1], i*100-30+x-animState, y-7+animState, 36);
    				g.drawImage(mainImages[1], i*100-35+x+animState, y-10-animState, 36);
    				g.drawImage(mainImages[1], i*100-45+x-animState, y-7+animState, 36);
    			}
    		}
    	}
    	}
    	// Ends the mode 0 branch; without it control would fall into default and draw the
    	// alternate layout on top.
    	break;
    	default:
    	{
    		// Same style numbers as the mode 0 branch but separate layouts drawn from altImages;
    		// styles 7 and 10 have no entry here.
    		switch(styleIndex)
    		{
    		case 1:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(altImages[2], i*100+x-animState, y-10+animState, 36);
    				g.drawImage(altImages[2], i*100+x+animState-20, y-5-animState, 36);
    				// Some offsets have no constant part, such as y+animState, so these sprites
    				// sit exactly at the base y when animState is 0.
    				g.drawImage(altImages[2], i*100+x-animState-50, y+animState, 36);
    				g.drawImage(altImages[2], i*100+x+animState-75, y-2-animState, 36);
    			}
    		}
    		break;
    		case 2:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				// Only two sprites per pass, 50 pixels apart plus the animState shift, giving
    				// the sparsest alternate layout.
    				g.drawImage(altImages[3], i*100+x+animState, y-16+animState, 36);
    				g.drawImage(altImages[3], i*100+x-animState-50, y-animState, 36);
    			}
    		}
    		break;
    		case 3:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(altImages[1], i*100+x-animState-50, y+animState, 36);
    				g.drawImage(altImages[2], i*100+x+animState-30, y-animState, 36);
    				g.drawImage(altImages[1], i*100+x-animState-10, y+animState-15, 36);
    			}
    		}
    		break;
    		case 4:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(altImages[0], i*100+x-animState, y-10+animState, 36);
    				g.drawImage(altImages[1], i*100+x+animState-20, y-5-animState, 36);
    				g.drawImage(altImages[0], i*100+x-animState-50, y+animState, 36);
    				g.drawImage(altImages[1], i*100+x+animState-75, y-2-animState, 36);
    			}
    		}
    		break;
    		case 5:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(altImages[3], i*100+x-10+animState, y-17+animState, 36);
    				g.drawImage(altImages[0], i*100+x-animState, y-15+animState, 36);
    				g.drawImage(altImages[1], i*100+x-15+animState, y-10+animState, 36);
    				g.drawImage(altImages[0], i*100+x-30-animState, y-5+animState, 36);
    				g.drawImage(altImages[3], i*100+x-70-animState, y+2-animState, 36);
    				g.drawImage(altImages[1], i*100+x-55+animState, y+5-animState, 36);
    				g.drawImage(altImages[2], i*100+x-40-animState, y-5+animState, 36);
    			}
    		}
    		break;
    		case 6:
    		{
    			for(int i = 0; i < 4; ++i)
    			{
    				g.drawImage(altImages[1], i*100+x-10+animState, y-17+animState, 36);
    				g.drawImage(altImages[1], i*100+x-animState, y-15+animState, 36);
    				g.drawImage(altImages[1], i*100+x-15+animState, y-10+animState, 36);
    				g.drawImage(altImages[1], i*100+x-30-animState, y-5+animState, 36);
    				g.drawImage(altImages[1], i*100+x-70-animState, y+2-animState, 36);
    				g.drawImage(altImages[1], i*100+x-55+animState, y+5-animState, 36);
    				g.drawImage(altImages[1], i*100+x-40-animState, y-5+animState, 36);
    			}
    		}
    		}
    	}
    	}
    }
    
    /**
     * Shared renderer; the constructor assigns it, so it is non-null after the first getInstance
     * call.
     */
    public static BackdropRenderer instance;
	
    /**
     * Returns the one shared renderer. Once an instance exists, the arguments are ignored, so
     * images passed in later calls never replace the first ones.
     */
    public static BackdropRenderer getInstance(Image[] alt, Image[] main)
    {
        // A null instance means no renderer exists yet; the new object stores itself in instance
        // inside the constructor, so this method does not assign it here.
        if(instance != null){return instance;}
        else {return new BackdropRenderer(alt, main);}
    }
}
