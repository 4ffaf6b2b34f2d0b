/*
 * Runs the game as a MIDlet. The constructor shows the splash screen, starts the fishing canvas's
 * timer on a separate thread and arms a demo timer. destroyApp stops the timers of this class,
 * FishingCanvas and GameState before exiting.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MathFishingMIDlet extends MIDlet 
{
    public Display display = Display.getDisplay(this);
    public static MathFishingMIDlet curInstance;
    public Timer timer = new Timer();
    /**
     * First fires 30 seconds after construction; it cancels its own Timer so the period never
     * repeats, shows a 3-second info alert and ends the MIDlet.
     */
    public TimerTask demoTask = new TimerTask() { 
    	
    	public final void run()
    	{
    		
    		timer.cancel();
    				
    		Alert alert;
			(alert = new Alert("Demo ended: 1 Mins")).setType(
					AlertType.INFO);
			alert.setTimeout(3000);
			curInstance.display.setCurrent(alert);
			notifyDestroyed();
		
    	}
    	};
    
    public MathFishingMIDlet()
    {
    	timer.schedule(demoTask, 30*1000L, 30*1000L);
        curInstance = this;
        display.setCurrent(SplashCanvas.getInstance());
      
        (new Thread() {
			public final void run() {
				FishingCanvas.getInstance().startTimer();
			}
		}).start();
    }

    public void startApp() {
    }
    
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Null checks let this run before the other canvases exist or a second time; clearing the
        // fields afterwards makes a repeat call skip the cancels.
        if (timer != null)
			timer.cancel();
        if (demoTask != null)
        	demoTask.cancel();
        timer = null;
		demoTask = null;
		
		if(FishingCanvas.instance != null)
		{
			if(FishingCanvas.instance.timer != null)
			{
				FishingCanvas.instance.timer.cancel();
			}
			if(FishingCanvas.instance.timerTask != null)
			{
				FishingCanvas.instance.timerTask.cancel();
			}
			
			FishingCanvas.instance.timer = null;
			FishingCanvas.instance.timerTask = null;
		}
		
		if(GameState.instance != null)
		{
			if(GameState.instance.timer != null)
				GameState.instance.timer.cancel();
			if(GameState.instance.tickTask != null)
				GameState.instance.tickTask.cancel();
			
			GameState.instance.timer = null;
			GameState.instance.tickTask = null;
			
		}
        display = null;
        	    
        curInstance = null;
        System.gc();
        
        notifyDestroyed();
    }
    
}
