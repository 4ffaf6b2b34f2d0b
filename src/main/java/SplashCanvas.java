/*
 * Shows a full-screen loading screen with two fixed lines of text, a progress bar and a
 * percentage. Callers push progress through setProgressValue or incrementProgress, and paint
 * clamps it to 0-100 before drawing.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends FullCanvas
{
    public static SplashCanvas instance = null;
    public Font font;
    public static int progress;
    public final static char[] buyText = {'B','u','y',' ','a','t',}; 
    private final static char[] siteText = {'H','a','n','d','a','n','g','o','.','c','o','m'}; 
    /**
     * Shared buffer rewritten on every paint: hundreds, tens and units digits, then '%'.
     */
    private static char perc[] = {' ',' ','0','%',};
    
    private SplashCanvas()
    {
        progress=0;
      
        
        font = Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD, Font.SIZE_LARGE);
		
		instance = this;
    }
    
    public final void setProgressValue(int p) {
        // Flushes any pending paint first, so the previous value finishes drawing before the new
        // repaint is queued.
        this.serviceRepaints();
        progress= p;
        this.repaint();
    }
    
    public final void incrementProgress(){
        this.serviceRepaints();
        progress++;
        this.repaint();
    }
    
    public final void paint(Graphics g)
    {
    	g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
        
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawChars(buyText,0,buyText.length,getWidth()/2,getHeight()/2-20,Graphics.HCENTER|Graphics.BOTTOM);
		g.drawChars(siteText,0,siteText.length,getWidth()/2,getHeight()/2-20+80,Graphics.HCENTER|Graphics.BOTTOM);
		
		if(progress < 0)
			progress = 0;
		if(progress > 100)
			progress = 100;
		
		//percentage number
		if(progress>99){
		    perc[0] = (char) ('0'+(progress/100));    
		}else{
		    perc[0] = ' ';    
		}
	    if(progress>9){
	        perc[1] = (char) ('0'+((progress%100)/10));  
	    }else{
	        perc[1] = ' ';  
	    }
	    perc[2] =(char)  ('0'+(progress%10)); 
		
		// Colour brightens with progress, from RGB (0,0,54) at 0 to (100,200,254) at 100; the bar
		// covers that share of getWidth() - 20, so 50% on a 200-wide screen is 90 pixels.
		g.setColor(progress,progress*2,progress*2+54);
		g.fillRect(10, getHeight()/2, (getWidth()-20)*progress/100, 10);
		
		g.drawChars(perc,0,perc.length,getWidth()/2,getHeight()/2+20,Graphics.HCENTER|Graphics.TOP);
    }
    
    /**
     * Creates the single instance lazily; its constructor also resets progress to 0.
     */
    public final static SplashCanvas getInstance()
    {
	    if(instance != null)
	    {
	        return instance;
	    }
	    instance = new SplashCanvas();
	    return instance;
    }
}
