/*
 * Drives the menu side of the game on a Nokia FullCanvas: an animated underwater main menu, a
 * slide-in transition, a three-slot level picker and scrolling help and credits pages. paint draws
 * each frame into an off-screen buffer and then copies it to the display. A java.util.Timer task
 * started by startTimer ticks every 80 ms. Each tick moves the fish, bubbles and weeds, runs the
 * transition from screen 1 to screen 2 and grows the black square that hands an unlocked level to
 * GameState. keyPressed and the tick share the screen, menuItem, level-list and pause fields that
 * paint reads, and pause makes keys ignored during the transition and after stopTimer. The
 * constructor loads images before loadRecords, which resets this state and reads the highest
 * unlocked level from a record store, and it reads the tones that playSound plays.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * getInstance returns the canvas the constructor stored in instance, and builds one only while
 * none exists.
 */
public final class FishingCanvas extends FullCanvas {
    /**
     * Width of each level slot rectangle. It starts at 0 in loadRecords and grows by 16 per
     * transition tick until it reaches screenWidth-30, so it can end up to 15 pixels past that
     * target.
     */
    private int gap;
    /**
     * Height of each slot rectangle; it grows from 0 by 4 per transition tick until it reaches
     * screenHeight/5.
     */
    private int linH;
    /**
     * Top y of the first slot. It starts at screenHeight/5 and shrinks by 2 per transition tick
     * until it is no more than screenHeight/10; the level digits and the pointer arrow are placed
     * from twice this value.
     */
    private int text_sx;
    /**
     * Left x of the slots. It starts at the screen centre and moves 8 pixels left per tick until
     * it is 15 or less, so together with gap the slots widen outward from the middle.
     */
    private int text_cx;
    /**
     * Vertical anchor of the title, whose clip window sits at py-30. As the transition subtracts 5
     * per tick the title slides up, and the transition ends on the first tick that finds py no
     * longer positive.
     */
    private int py;
    private char fishLevel;
    private char selectedRow;
    private char selectedLevel;
    /**
     * Highest unlocked level, read from record 1 of the xlevel store. Levels above it show a
     * question mark, and fire on them does nothing.
     */
    private char maxLevel;
    /**
     * Baseline of the second bubble group; it rises 2 pixels per tick and restarts at
     * screenHeight+40 once it is no longer above -130.
     */
    private int py2;
    private int verticalSpeed;
    /**
     * Baseline of the first bubble group; it rises 2 pixels per tick and restarts at
     * screenHeight+80 once it is no longer above -50, so the two groups loop on different cycles.
     */
    private int py1;
    private int bubbleSpeed;
    /**
     * x of the foreground fish school; it moves 1 pixel left per tick and jumps back to one and a
     * half screen widths once it passes -120.
     */
    private int fx;
    private int screenWidth;
    /**
     * x of the background fish school drawn behind the menu; it wraps the same way once it is
     * below -20.
     */
    private int backX;
    /**
     * frameReady is cleared by each tick and set again only at the end of paint, so a tick that
     * fires before the last frame is drawn does nothing. cRoll flips every tick, which halves the
     * wobble speed of tx and makes the selection rectangle blink.
     */
    private boolean frameReady = true,cRoll=true;
    private int screenHeight;
    /**
     * While true, keyPressed ignores every key; it is set for the whole transition and by
     * stopTimer.
     */
    private boolean pause=false;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Set by fire on an unlocked level; while it is true each tick grows the black square by 15
     * pixels.
     */
    private boolean squareGrowing = false;
    /**
     * y of the weed row; the transition adds 5 per tick so the weeds sink off the bottom.
     */
    private int distY;
    /**
     * y of the bottom bar; the stones, the sand fill, the side arrows and the menu labels are all
     * placed relative to it.
     */
    private int axisY;
    /**
     * Number of weed columns, drawn 50 pixels apart and computed in loadRecords from the screen
     * width.
     */
    private char nori;
    private int squareSize;
    // 1 while the bubbles drift right, 0 while they drift left
    private int txDirection;
    // text page layout: lines drawn, estimated chars per line, start of the current line, line height, vertical scroll
    private int lineCount;
    private int charsPerLine;
    private int startIndex;
    private int lineHeight;
    private int scrollY = 15;
    public Image bigTextImage;
    // 0 main menu, 1 opening animation, 2 level list or text page
    private char screen;
    // anchor used for most images (BOTTOM | LEFT)
    private char vSquare;
    
    /**
     * The same font is set on the buffer in loadImages and used by drawText and keyPressed to
     * measure text, so measured widths match drawn widths.
     */
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Image textImage;
	public Image rokImage;
	public Image goldCupImage;
	public Image windowImage;
	public Image islandImage;
	public Image waveImage;
	public Image bubbleImage;
	public Image smallBubbleImage;
	public Image numberImage;
	public Image fishbackImage;
	public Image questionImage;
	public Image arrowImage;
	public Image stoneImage;
	public Image waterImage;
	public Image trueImage;
	public Image faultImage;
	/**
	 * Sprite sheet for the title and menu labels. Each label is shown by clipping a small window
	 * and offsetting the sheet so the wanted part lands in it.
	 */
	public Image retro;
    /**
     * Screen-sized frame that paint fills through bufferGraphics before copying it to the display
     * in one call.
     */
    public Image bufferImage;
	public Image fishImages[]=new Image[11];
	public Image noriImages[]=new Image[4];
    public Image noriSelImages[]=new Image[4];
	public Graphics bufferGraphics;
    /**
     * Text is kept as char arrays so drawChars and charsWidth can work on index ranges; a '\n'
     * forces a line break in drawText.
     */
    private final char helpText[] = {'T','r','y',' ','t','o',' ','a','n','s','w','e','r',' ','t','h','e',' ','q','u','e','s','t','i','o','n','s',' ','q','u','i','c','k','l','y',' ','a','n','d',' ','c','o','r','r','e','c','t','l','y',' ','b','e','f','o','r','e',' ','t','h','e',' ','s','t','r','i','n','g',' ','t','e','a','r','s','!','\n','\n','P','r','e','s','s',' ','t','h','e',' ','*',' ','k','e','y',' ','f','o','r',' ','-',' ','(','n','e','g','a','t','i','v','e',' ','r','e','s','u','l','t','s',')'};
    private final char backText[] = {'B','a','c','k'};
    private final char soundText[] = {'P','r','e','s','s',' ','#',' ','T','u','r','n',' ','S','o','u','n','d',' ','O','N','/','O','F','F'};
    private final char creditsText[] = {'P','r','a','c','t','i','c','e',' ','m','a','t','h',' ','b','y',' ','f','i','s','h','i','n','g',' ','t','h','e',' ','M','a','t','h','-','F','i','s','h','e','s','!','\n','C','o','p','y','r','i','g','h','t',' ','(','c',')',' ','2','0','0','6',' ','S','a','m','p','l','e',' ','S','t','u','d','i','o',' ','C','o','.','\n','C','R','E','D','I','T','S',':','\n','A','l','e','x',' ','S','m','i','t','h','\n','J','o','r','d','a','n',' ','D','o','e','\n','C','a','s','e','y',' ','R','o','e'};
    private char menuItem;
    private int tx;
    static public FishingCanvas instance;
    
    /**
     * Created on the first playSound call and reused after that.
     */
    private Sound player = null;
    public boolean soundOn=true;
    /**
     * Tone buffers filled once from the /sound resources in the constructor; each array's length
     * fixes how many bytes are asked for from its file.
     */
    public static byte soundRing1[]=new byte[68];
    public static byte soundRing2[]=new byte[41];
    public static byte soundRing3[]=new byte[43];
    public static byte soundRing4[]=new byte[61];
    public static byte soundRing5[]=new byte[41];
    public static byte soundRing6[]=new byte[61];
    public static byte soundRing7[]=new byte[41];
    
    /**
     * Stores the setting that playSound checks and shows a one-second info alert. After the
     * timeout, MIDP returns the display to the screen that was current before.
     */
    public final void setSoundEnabled(boolean enabled)
    {
        this.soundOn=enabled;
        if(soundOn)
        {
            Alert a = new Alert("");
            a.setString("Sound ON");
            a.setType(AlertType.INFO);
            a.setTimeout(1000);
            MathFishingMIDlet.curInstance.display.setCurrent(a);
        }
        else
        {
            Alert a = new Alert("");
            a.setString("Sound OFF");
            a.setType(AlertType.INFO);
            a.setTimeout(1000);
            MathFishingMIDlet.curInstance.display.setCurrent(a);
        }
    }

    /**
     * The splash screen is obtained first because loadImages and loadRecords report progress
     * through SplashCanvas.instance. loadImages runs before loadRecords because the weed count
     * reads noriImages[2].
     */
    public FishingCanvas()
    {
    	SplashCanvas.getInstance();
    	instance=this;
    	this.screenWidth = getWidth();
    	this.screenHeight = getHeight();        
    	loadImages();
    	loadRecords();
        // Most drawImage calls in paint use this anchor, so those images are placed by their
        // bottom-left corner.
        this.vSquare = Graphics.BOTTOM | Graphics.LEFT;
    	// Each tone file is read with one read call into its static array; an exception at any
    	// step skips the remaining files.
    	InputStream fis=this.getClass().getResourceAsStream("/sound/ring1.rng");
    	try {
			fis.read(soundRing1,0,soundRing1.length);
			fis.close();
			fis=this.getClass().getResourceAsStream("/sound/ring2.rng");
			fis.read(soundRing2,0,soundRing2.length);
			fis.close();
			fis=this.getClass().getResourceAsStream("/sound/ring3.rng");
			fis.read(soundRing3,0,soundRing3.length);
			fis.close();
			fis=this.getClass().getResourceAsStream("/sound/ring4.rng");
			fis.read(soundRing4,0,soundRing4.length);
			fis.close();
			fis=this.getClass().getResourceAsStream("/sound/ring5.rng");
			fis.read(soundRing5,0,soundRing5.length);
			fis.close();
			fis=this.getClass().getResourceAsStream("/sound/ring6.rng");
			fis.read(soundRing6,0,soundRing6.length);
			fis.close();
			fis=this.getClass().getResourceAsStream("/sound/ring7.rng");
			fis.read(soundRing7,0,soundRing7.length);
			fis.close();
		} catch (Exception e) {
			
		}
    	
    }
    
    /**
     * Draws back to front: the sky fill and water, background fish and bubbles, the content for
     * the current screen, then foreground bubbles and fish, and last the black square.
     */
    public final void paint(Graphics g)
    {
        bufferGraphics.setColor(28, 252, 255);
        bufferGraphics.fillRect(0, 0, screenWidth,screenHeight);
        bufferGraphics.drawImage(waterImage,0,0,Graphics.LEFT | Graphics.TOP);
        bufferGraphics.drawImage(fishbackImage, backX, screenHeight / 2, vSquare);
        bufferGraphics.drawImage(fishbackImage, backX-30, screenHeight / 2-35, vSquare);
        bufferGraphics.drawImage(fishbackImage, backX-50, screenHeight / 2-20, vSquare);
        bufferGraphics.drawImage(fishbackImage, backX-10, 20, vSquare);
        bufferGraphics.drawImage(fishbackImage, backX-45, 35, vSquare);
        bufferGraphics.drawImage(fishbackImage, backX-65, 50, vSquare);
        
    	// tx swings between -1 and 1, so adding it to some bubbles and subtracting it from others
    	// makes neighbouring bubbles wobble in opposite directions.
    	bufferGraphics.drawImage(bubbleImage,10+tx,py1-40,vSquare);
        bufferGraphics.drawImage(bubbleImage,40-tx,py1-115,vSquare);
        bufferGraphics.drawImage(bubbleImage,50+tx,py1-65,vSquare);
        bufferGraphics.drawImage(bubbleImage,60+tx,py1-5,vSquare);
        bufferGraphics.drawImage(bubbleImage,70-tx,py1-95,vSquare);
        bufferGraphics.drawImage(bubbleImage,80+tx,py2-50,vSquare);    	
    	
    	switch(screen)
    	{
	    	case 0:
	    		// Only a 130 by 30 window of the sheet near py is visible, so just the title part
	    		// of retro appears.
	    		bufferGraphics.setClip(screenWidth/2-65, py-30, 130, 30);
	    	       bufferGraphics.drawImage(retro,screenWidth/2,py+35,Graphics.BOTTOM | Graphics.HCENTER);
	    	       bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    	       for( int z=0; z<nori; z++ )
	    	       {
	    	            // z % 2 * 10 binds before the additions, so odd columns sit 10 pixels
	    	            // higher. With distY 163, column 0 is drawn at 178+tx and column 1 at
	    	            // 168+tx.
	    	            bufferGraphics.drawImage(noriImages[3],-45+z*50,distY+10-z % 2 * 10+tx+5,vSquare);
	    	            bufferGraphics.drawImage(noriImages[1],-50+z*50-tx,distY-z % 2 * 10+10,vSquare);
	    	            bufferGraphics.drawImage(noriImages[0],-30+z*50+tx,distY+10-z % 2 * 5,vSquare);
	    	        } 
	    	       bufferGraphics.setColor(255, 171, 80);
	    	       // The sand band starts 20 pixels below axisY. The stones are clipped to the
	    	       // 19-pixel strip just above it and tiled at x 0, 100, 200 and 300.
	    	       bufferGraphics.fillRect(0, axisY+20, screenWidth, 50);	
	    	       bufferGraphics.setClip(0,axisY+1,screenWidth,19);
	    	       for(int z=0;z<4;z++)
	    	    	bufferGraphics.drawImage(stoneImage,z*100,axisY+20,vSquare);
	    	       bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    	       // Two 9 by 16 windows on arrowImage give the left and right menu arrows.
	    	       bufferGraphics.setClip(screenWidth/2-54, axisY+26, 9, 16);
	    	       bufferGraphics.drawImage(arrowImage,screenWidth/2-45,axisY+44,Graphics.BOTTOM | Graphics.RIGHT);
	    	       bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    	       bufferGraphics.setClip(screenWidth/2+45, axisY+26, 9, 16);
	    	       bufferGraphics.drawImage(arrowImage,screenWidth/2+29,axisY+44,vSquare);
	    	       bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    	       bufferGraphics.setColor(91, 91, 91);
	    	       // The sound hint uses fixed coordinates, right-bottom anchored at x 158 and y
	    	       // 90, not values derived from the screen size.
	    	       bufferGraphics.drawChars(soundText,0,soundText.length,158,90,Graphics.RIGHT | Graphics.BOTTOM);
	    	       // menuItem chooses which window of the sheet appears between the arrows.
	    	       // keyPressed acts on the same index: 0 opens the level list, 1 help, 2 credits
	    	       // and 3 exit.
	    	       switch(menuItem)
	    	    {
	    	    case 0:
	    	    	bufferGraphics.setClip(screenWidth/2-38, axisY+6+tx+21, 79, 17);
	    	        bufferGraphics.drawImage(retro,screenWidth/2+26,axisY+42+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	    case 1:
	    	    	bufferGraphics.setClip(screenWidth/2-13, axisY+6+tx+21, 26, 17);
	    	        bufferGraphics.drawImage(retro,screenWidth/2-28,axisY+42+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	    case 2:
	    	    	bufferGraphics.setClip(screenWidth/2-18, axisY+5+tx+21, 36, 18);
	    	        bufferGraphics.drawImage(retro,screenWidth/2+47,axisY+24+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	    case 3:
	    	    	bufferGraphics.setClip(screenWidth/2-14, axisY+5+tx+21, 28, 18);
	    	        bufferGraphics.drawImage(retro,screenWidth/2+15,axisY+24+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	    default:
	    	    	
	    	    	break;
	    	    	
	    	    }
	    	 bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    		break;
	    	case 1:
	    		// During the transition to the level list, the slot rectangles are drawn at their
	    		// growing size so they seem to open out; for help and credits they are skipped.
	    		if(menuItem==0)
	            	{
	                	for(int i=0;i<3;i++)    
	                	{
	                	
	                		bufferGraphics.setColor(0,0,0);
	                		// By selectedLevel == fishLevel + selectedRow, both tests mean
	                		// fishLevel is 9, where only levels 9 and 10 exist, so only two slots
	                		// are drawn. Slots are spaced screenHeight/5+20 apart, which is 61
	                		// pixels on a 208-pixel screen.
	                		if((selectedLevel==9 && selectedRow==0) || (selectedLevel==10 && selectedRow==1)) 
	                		{	
	                			bufferGraphics.drawRoundRect(text_cx, text_sx, gap, linH,4,4);	
	                			bufferGraphics.drawRoundRect(text_cx, text_sx+(screenHeight/5+20), gap, linH,4,4);
	                		}
	                		else	
	                			bufferGraphics.drawRoundRect(text_cx, text_sx+(screenHeight/5+20)*i, gap, linH,4,4);
	                	}
	                	// cRoll flips every tick, so the inner rectangle on the selected row
	                	// appears on every other frame and blinks.
	                	if(cRoll==true)	
	                		bufferGraphics.drawRoundRect(text_cx+2, text_sx+2+(screenHeight/5+20)*selectedRow, gap-4, linH-4,4,4);
	            	}
	        		// The title is still drawn here, sliding up with py until the transition ends.
	        		bufferGraphics.setClip(screenWidth/2-65, py-30, 130, 30);
	        		bufferGraphics.drawImage(retro,screenWidth/2,py+35,Graphics.BOTTOM | Graphics.HCENTER);
	    	        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    	        for( int z=0; z<nori; z++ )
	            	{
	            		bufferGraphics.drawImage(noriImages[3],-45+z*50,distY+10-z % 2 * 10+tx+5,vSquare);
	            		bufferGraphics.drawImage(noriImages[1],-50+z*50-tx,distY-z % 2 * 10+10,vSquare);    
	            		bufferGraphics.drawImage(noriImages[0],-30+z*50+tx,distY+10-z % 2 * 5,vSquare);
	            	} 
	            	bufferGraphics.setColor(255, 171, 80);
	            	bufferGraphics.fillRect(0, axisY+20, screenWidth, 50);	
	            	bufferGraphics.setClip(0, axisY+1, screenWidth, 19);
	            	for(int z=0;z<4;z++)
	             		bufferGraphics.drawImage(stoneImage,z*100,axisY+20,vSquare);
	            	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	            	bufferGraphics.setClip(screenWidth/2-54, axisY+26, 9, 16);
	            	bufferGraphics.drawImage(arrowImage,screenWidth/2-45,axisY+44,Graphics.BOTTOM | Graphics.RIGHT);
	            	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
					bufferGraphics.setClip(screenWidth/2+45, axisY+26, 9, 16);
					bufferGraphics.drawImage(arrowImage,screenWidth/2+29,axisY+44,vSquare);
					bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	    	       switch(menuItem)
	    	       {
	    	       case 0:
	    	    	bufferGraphics.setClip(screenWidth/2-38, axisY+6+tx+21, 79, 17);
	    	        bufferGraphics.drawImage(retro,screenWidth/2+26,axisY+42+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	       case 1:
	    	    	bufferGraphics.setClip(screenWidth/2-13, axisY+6+tx+21, 26, 17);
	    	        bufferGraphics.drawImage(retro,screenWidth/2-28,axisY+42+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	       case 2:
	    	    	bufferGraphics.setClip(screenWidth/2-18, axisY+5+tx+21, 36, 18);
	    	        bufferGraphics.drawImage(retro,screenWidth/2+47,axisY+24+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	       case 3:
	    	    	bufferGraphics.setClip(screenWidth/2-14, axisY+5+tx+21, 28, 18);
	    	        bufferGraphics.drawImage(retro,screenWidth/2+15,axisY+24+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	    	    	break;
	    	    	default:
	    	    		
	    	    	break;
	    	    	
	    	       }
	    	       bufferGraphics.setClip(0, 0, screenWidth, screenHeight); 
	    		break;
	    		
	    		//LEVEL LIST, HELP AND CREDITS
	    	case 2:
	    		
	            	// Slot i shows level fishLevel+i: its fish if unlocked, a question mark if
	            	// locked, and nothing for the empty level 11 slot when fishLevel is 9.
	            	if(menuItem==0)
	            	{
	                    for(int i=0;i<3;i++)
	                    {
	                        bufferGraphics.setColor(0,0,0);
	                		if((selectedLevel==9 && selectedRow==0) || (selectedLevel==10 && selectedRow==1)) 
	                		{	
	                			bufferGraphics.drawRoundRect(text_cx, text_sx, gap, linH,4,4);	
	                			bufferGraphics.drawRoundRect(text_cx, text_sx+(screenHeight/5+20), gap, linH,4,4);
	                		}
	                		else	
	                			bufferGraphics.drawRoundRect(text_cx, text_sx+(screenHeight/5+20)*i, gap, linH,4,4);

	                        // Level n is unlocked when n-1 < maxLevel, that is when n <= maxLevel.
	                        // It uses fishImages[n-1] because fish1.png is loaded at index 0.
	                        if(fishLevel+i<11)  
	                            if(fishLevel+i-1<maxLevel)  
	                            {
	                                // Even slots add tx and odd slots subtract it, so neighbouring
	                                // fish bob against each other; the clip shows only the upper
	                                // half of each fish image.
	                                if(i % 2==0)
	                                {
	                                    bufferGraphics.setClip(screenWidth/2-fishImages[fishLevel+i-1].getWidth()/2, tx+text_sx+(screenHeight/10-15)+(screenHeight/5+20)*i,fishImages[fishLevel+i-1].getWidth(), fishImages[fishLevel+i-1].getHeight()/2);
	                                    bufferGraphics.drawImage(fishImages[fishLevel+i-1],screenWidth/2,tx+text_sx+(screenHeight/10-15)+(screenHeight/5+20)*i, Graphics.TOP | Graphics.HCENTER);
	                                    bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                                }
	                                else
	                                {
	                                    bufferGraphics.setClip(screenWidth/2-fishImages[fishLevel+i-1].getWidth()/2, text_sx-tx+(screenHeight/10-15)+(screenHeight/5+20)*i,fishImages[fishLevel+i-1].getWidth(), fishImages[fishLevel+i-1].getHeight()/2);
	                                    bufferGraphics.drawImage(fishImages[fishLevel+i-1],screenWidth/2,text_sx-tx+(screenHeight/10-15)+(screenHeight/5+20)*i, Graphics.TOP | Graphics.HCENTER);
	                                    bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                                }
	                            }
	                            
	                            else
	                                bufferGraphics.drawImage(questionImage,screenWidth/2,text_sx+(screenHeight/10-11)+(screenHeight/5+20)*i,Graphics.TOP | Graphics.HCENTER);
	                        
	                        // level number: one digit, or "1" and "0" for level 10
	                        if(fishLevel+i != 10 && fishLevel+i<=10)
	                        { 
	                            // The digit strip is seen through an 8-pixel window at text_cx+20.
	                            // Drawing the strip at text_cx+20-level*8 puts its columns level*8
	                            // to level*8+7 in that window, so level 3 shows columns 24 to 31.
	                            bufferGraphics.setClip(text_cx+20, text_sx*2-4+(text_sx*2+20)*i, 8, 10);
	                            bufferGraphics.drawImage(numberImage, text_cx+20-(fishLevel+i)*8, text_sx*2-4+(text_sx*2+20)*i, Graphics.LEFT | Graphics.TOP);
	                            bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                        }
	                        else
	                            if(fishLevel+i<=10)
	                            {
	                                // For level 10, the strip drawn at text_cx+12 puts columns 8
	                                // to 15 in the first window, as for level 1. The strip drawn
	                                // at text_cx+29 puts columns 0 to 7 in a second window 9
	                                // pixels further right.
	                                bufferGraphics.setClip(text_cx+20, text_sx*2-4+(text_sx*2+20)*i, 8, 10);
	                                bufferGraphics.drawImage(numberImage, text_cx+12, text_sx*2-4+(text_sx*2+20)*i, Graphics.LEFT | Graphics.TOP);
	                                bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                                bufferGraphics.setClip(text_cx+29, text_sx*2-4+(text_sx*2+20)*i, 8, 10);
	                                bufferGraphics.drawImage(numberImage, text_cx+29, text_sx*2-4+(text_sx*2+20)*i, Graphics.LEFT | Graphics.TOP);
	                                bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                            }
	                    }
	                    if(cRoll==true)	
	                    	bufferGraphics.drawRoundRect(text_cx+2, text_sx+2+(screenHeight/5+20)*selectedRow, gap-4, linH-4,4,4);
	            	}
	                else if(menuItem==1)
	                		drawText(bufferGraphics, helpText);
	                else
	                		drawText(bufferGraphics, creditsText);
	                
	            	// The bar is drawn after the page content, so text running below axisY is
	            	// covered by the sand and stones.
	            	bufferGraphics.setColor(255, 171, 80);
	            	bufferGraphics.setClip(0, axisY+1, screenWidth, 19);
	            	for(int z=0;z<4;z++)
	             		bufferGraphics.drawImage(stoneImage,z*100,axisY+20,vSquare);
	                	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                	
	                	bufferGraphics.fillRect(0, axisY+20, screenWidth, 50);
	                   
	                    if(menuItem==0)
	                    {
	                        bufferGraphics.setClip(screenWidth/2-30, axisY+6+tx+21, 60, 17);
	                        bufferGraphics.drawImage(retro,screenWidth/2-30,axisY+24+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	                        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                        // The up hint is hidden on level 1 and the down hint on level 10, the
	                        // two ends where the matching key changes nothing.
	                        if(selectedLevel!=1)
	                        {
	                        	bufferGraphics.setClip(screenWidth-19, 3, 16, 9);
	                        	bufferGraphics.drawImage(arrowImage,screenWidth+15,-6,Graphics.RIGHT | Graphics.TOP);
	                        	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                        }
	                        if(selectedLevel!=10)
	                        {
	                        	bufferGraphics.setClip(screenWidth-19, screenHeight-29, 16, 9);
	                        	bufferGraphics.drawImage(arrowImage,screenWidth+15,screenHeight-11,Graphics.RIGHT | Graphics.BOTTOM);
	                        	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                        }
	                        
	                        // The pointer arrow sits beside the selected row, using the same
	                        // text_sx*2+20 row spacing as the digits.
	                        bufferGraphics.setClip(text_cx+5, text_sx*2-8+(text_sx*2+20)*selectedRow, 9, 16);

	                        bufferGraphics.drawImage(arrowImage,text_cx-11,text_sx*2-8+(text_sx*2+20)*selectedRow,Graphics.LEFT | Graphics.TOP);
	                        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                    }
	                    else
	                    {
	                        // The text pages reuse the same windows of the sheet as items 1 and 2
	                        // on the main menu.
	                        if(menuItem==1)
	                        {
	                        	bufferGraphics.setClip(screenWidth/2-13, axisY+6+tx+21, 26, 17);
	                            bufferGraphics.drawImage(retro,screenWidth/2-28,axisY+42+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	                        }
	                        else
	                        {
	                        	bufferGraphics.setClip(screenWidth/2-18, axisY+5+tx+21, 36, 18);
	                            bufferGraphics.drawImage(retro,screenWidth/2+47,axisY+24+20+tx,Graphics.BOTTOM | Graphics.HCENTER);
	                        }
	                        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                    }
	                   
	            	
	            	bufferGraphics.setColor(91, 91, 91);
	            	// This label sits over the key that keyPressed handles as code -7, which
	            	// returns to the main menu.
	            	bufferGraphics.drawChars(backText,0,backText.length,screenWidth-4,screenHeight-4,Graphics.RIGHT | Graphics.BOTTOM);
	            	break;
	            default:
	            	break;
	    	}
        
	        // These bubbles and the foreground fish are drawn after the screen content, so they
	        // pass in front of the menu and the list.
	        bufferGraphics.drawImage(bubbleImage,90+tx,py2-120,vSquare);
	    	bufferGraphics.drawImage(bubbleImage,100-tx,py2-35,vSquare);
	        bufferGraphics.drawImage(bubbleImage,120-tx,py2-70,vSquare);
	        bufferGraphics.drawImage(bubbleImage,150+tx,py2-95,vSquare);
        
        bufferGraphics.drawImage(fishbackImage,fx,screenHeight/2,vSquare);
        
        bufferGraphics.drawImage(bubbleImage,5+tx,py1-100,vSquare);
        bufferGraphics.drawImage(bubbleImage,15-tx,py2-45,vSquare);
        bufferGraphics.drawImage(bubbleImage,30-tx,py1-55,vSquare);
        bufferGraphics.drawImage(bubbleImage,55+tx,py1-75,vSquare);
        
        bufferGraphics.drawImage(fishbackImage,fx,screenHeight/2,vSquare);
        bufferGraphics.drawImage(fishbackImage,fx-40,screenHeight/2+15,vSquare);        
        bufferGraphics.drawImage(fishbackImage,fx-15,screenHeight/2+25,vSquare);
        
        // growing black square before the chosen level starts
        if(squareGrowing)
        {
            bufferGraphics.setColor(0,0,0);
            // The square is centred on the screen. At 15 pixels per tick it covers a 176 by 208
            // screen once squareSize reaches 210, after 14 growth ticks.
            bufferGraphics.fillRect(screenWidth/2-squareSize/2,screenHeight/2-squareSize/2,squareSize,squareSize);
        }
        // When paint is handed the buffer's own Graphics, the copy is skipped.
        if(bufferGraphics!=g)
        	g.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Setting frameReady last lets the timer run its next tick only after a whole frame has
        // been drawn.
        frameReady = true;
    }

    /**
     * Creates a fresh Timer and task on each call, makes this canvas current, and then schedules
     * the task with no delay and an 80 ms period. stopTimer discards both, so the menu resumes
     * only through another startTimer call.
     */
    public final void startTimer() {
    	timerTask = new TimerTask() {
            public final void run() {
                // A tick that arrives before the last frame is painted returns without moving
                // anything, so a slow device slows the animation instead of queuing frames.
                if(!frameReady)
                	return;
                frameReady = false;
                // The school wraps to one and a half screen widths, 264 on a 176-pixel screen, so
                // it re-enters from the right after a stretch off screen.
                if(backX < -20)
                	backX = screenWidth + (screenWidth / 2);
                else
                	backX--;
                if(fx < -120)
                	fx = screenWidth + (screenWidth / 2);
                else
                    fx--;
                // Both bubble groups restart below the bottom edge, so the bubbles always rise
                // into view from beneath the screen.
                if(py1 > -50)
                {
                    py1 -= 2;
                    if(py1 % 45 == 0)
                    	bubbleSpeed += 1;
                } 
                else 
                {
                    py1 = screenHeight + 80;
                	bubbleSpeed = 1;
                }
                if(py2 > -130)
                {
                    py2 -= 2;
                    if(py1 % 35 == 0)
                    	verticalSpeed += 1;
                } 
                else 
                {
                	py2 = screenHeight + 40;
                	verticalSpeed = 1;
                }
                // tx moves only on ticks where cRoll is true and reverses at -1 and 1. From 0 it
                // runs -1, -1, 0, 0, 1, 1, 0, 0 and repeats every 8 ticks, that is every 640 ms.
                if(tx <= -1)
                	txDirection = 1;
                if(tx >= 1)
                	txDirection = 0;
                if(txDirection == 1 && cRoll == true)        		
                	tx += 1;
                else if (cRoll == true)
                	tx -= 1;
                // cRoll flips after tx is updated, so paint sees a value that alternates from
                // frame to frame.
                if(!cRoll)
                	cRoll = true;
                else
                	cRoll = false;
            	switch(screen)
                {
                // The transition holds keys off, sinks the weeds and steps the title and slot
                // geometry toward their end values. On a 208-pixel screen py starts at 74 and
                // needs 15 steps, so the list appears on the 16th tick, about 1.3 s.
                case 1:
                	pause = true;
                	distY += 5;
                	if(py > 0)
                	{
                    	py -= 5;
                    	if(text_cx > 15)
                    		text_cx -= 8;
                    	if(text_sx > screenHeight / 10)
                    		text_sx -= 2;
                    	if(gap < screenWidth - 30)
                    		gap += 16;
                    	if(linH < screenHeight / 5)
                    		linH += 4;
                        break;
                	}
                	screen = 2;
                	pause = false;
                	break;
                // Nothing changes on the list screen until fire sets squareGrowing; then the
                // square grows until it covers both screen dimensions.
                case 2:
                	if(!squareGrowing)
                		break;
                	if(squareSize >= screenWidth && squareSize >= screenHeight)
                	{
                	    // Only an unlocked level starts. The timer is stopped first and the method
                	    // returns without repainting this canvas. If the player moved to a locked
                	    // level while the square grew, the square is cleared and the list stays.
                	    if(selectedLevel <= maxLevel)
                	    {
                	        stopTimer();
                	        GameState.getInstance().startLevel(selectedLevel);
                	        return;
                	    }
                	    squareGrowing = false;
                	    squareSize = 0;
                	    break;
                	}
                	squareSize += 15;
        			break;
                default:
                	break;
                }
                // serviceRepaints waits for the pending paint, which sets frameReady again before
                // the next tick runs.
                repaint();
                serviceRepaints();
            }
        };
        timer = new Timer();
        // The canvas is made current before the first tick, which is scheduled with no delay.
        MathFishingMIDlet.curInstance.display.setCurrent(this);
        timer.schedule(timerTask, 0, 80);
    }
    
    /**
     * Returns every menu field to the main-menu state and reloads maxLevel. It runs from the
     * constructor and again on Back, so it also resets the transition and list geometry for the
     * next visit, and it advances the splash progress on each call.
     */
    public final void loadRecords()
    {
    	pause = false;
    	squareGrowing = false;
        this.screen = 0;
        this.squareSize = 0;
        this.fx = screenWidth;
        this.backX = fx;
        this.bubbleSpeed = 1;
        this.verticalSpeed = 1;
        this.py1 = screenHeight;
        this.py2 = screenHeight + (screenHeight / 2);
        this.py = (screenHeight / 2) - 30;
        // The count is the screen width divided by twice the width of noriImages[2], plus 3. With
        // a 20-pixel image on a 176-pixel screen that is 176/40+3 = 7 columns, the last one drawn
        // at x = -45+6*50 = 255.
        this.nori=(char)(screenWidth/(noriImages[2].getWidth()+noriImages[2].getWidth())+3);
        this.distY = screenHeight - 45;
        this.axisY = screenHeight - 50;
        // Invariant for the level list: selectedLevel == fishLevel + selectedRow. selectedLevel is
        // the absolute level 1..10, fishLevel is the top visible slot 1..9, and selectedRow is 0..1.
        this.selectedRow = 0;
    	this.selectedLevel = 1;
    	this.fishLevel = 1;
    	// The slots start as a zero-size rectangle at the screen centre, at y screenHeight/5, and
    	// the transition grows them from there.
    	this.text_cx = screenWidth/2;
    	this.text_sx = screenHeight/5;
    	this.gap = 0;
    	this.linH = 0;
        RecordStore rs = null;
        try
        {
        	// Opening with createIfNecessary false throws when the store does not exist yet, which
        	// sends a first run into the catch block below.
        	rs = RecordStore.openRecordStore("xlevel", false);
        	SplashCanvas.instance.incrementProgress();
	        // The record holds one int written through DataOutputStream and cast here to char. RMS
	        // gives the first record ID 1, and that is the record the catch block writes.
	        maxLevel = (char) new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt(); 
	        rs.closeRecordStore();
	        SplashCanvas.instance.incrementProgress();
        }
        catch(Exception er)
        {
        	try
	        {
        		// First run: store level 1 as the only unlocked level. Errors here are swallowed
        		// and maxLevel keeps its previous value. A store that opened but could not be read
        		// is closed first, so it is not left open.
        		if(rs != null)
        			rs.closeRecordStore();
        		// The store is created here and a single int 1 is written as its first record,
        		// which later runs read back as record 1.
        		rs = RecordStore.openRecordStore("xlevel", true);
	        	SplashCanvas.instance.incrementProgress();
	        	ByteArrayOutputStream b = new ByteArrayOutputStream();
	        	DataOutputStream o = new DataOutputStream(b);
	        	o.writeInt(1);
		        SplashCanvas.instance.incrementProgress();
		        byte[] ob = b.toByteArray();
		        SplashCanvas.instance.incrementProgress();
		        rs.addRecord(ob, 0, ob.length);
		        SplashCanvas.instance.incrementProgress();
		        rs.closeRecordStore();
		        
		        SplashCanvas.instance.incrementProgress();
		        maxLevel = 1;
		        SplashCanvas.instance.incrementProgress();
	        }
	        catch(Exception err)
	        {
	        }
        }
    }

    /**
     * Handles input for every menu screen, keyed on screen and menuItem. Each branch ends the
     * handling, so one key press triggers at most one action; the one exception is #, which also
     * falls through to the checks below.
     */
    public final void keyPressed(int keyCode) 
    {
        if(pause)
            return;
        if(keyCode==KEY_POUND)
        	setSoundEnabled(!soundOn);
        
        // On the main menu, left and right cycle menuItem through 0 to 3 with wraparound; for
        // example, left from 0 gives 3.
        if((keyCode==getKeyCode(LEFT) && screen == 0) || (keyCode==KEY_NUM4 && screen == 0))
        {
            if(menuItem>0)
                menuItem--;
            else
                menuItem = 3;
            return;
        }
        if((keyCode==getKeyCode(RIGHT) && screen == 0) || (keyCode==KEY_NUM6 && screen == 0))
        {
            if(menuItem<3)
                menuItem++;
            else
                menuItem = 0;
            return;
        }
        // Fire on the first item plays a tone and starts the transition; the transition tick then
        // moves on to the level list.
        if(FIRE==getGameAction(keyCode) && menuItem==0 && screen==0)
        {
        	playSound(1,soundRing3);
            screen = 1;
            return;
        }
        // Key code 56 is '8'. It moves the highlight down to row 1 first, then scrolls the window.
        // The checks keep fishLevel <= 9 and selectedLevel <= 10 in step.
        if((keyCode==getKeyCode(DOWN) && screen == 2) || (keyCode==KEY_NUM8 && screen == 2))
        {
        	if(menuItem==0)
        	{
        		if(selectedRow<1)
        			selectedRow++;
        		else if ( fishLevel< 9)
        			fishLevel++;
        	
        		if(selectedLevel<10)
        		{
        			selectedLevel++;
        			return;
        		}
        	}
        	else
        	{
        		// The page scrolls down 15 pixels only while its last line, at
        		// lineHeight*lineCount+scrollY, lies below two thirds of the screen, with
        		// lineCount left by the last drawText. With lineHeight 15, 10 lines and a
        		// 208-pixel screen, scrollY goes 15, 0, -15 and then stops, since 135 is not above
        		// 138.
        		if(lineHeight*lineCount+scrollY > screenHeight/3*2)
        		{
        			scrollY-=15;
        			return;
        		}
        	}
        }
        
        else if((keyCode==getKeyCode(UP) && screen == 2) || (keyCode==KEY_NUM2 && screen == 2))
        {
        	if(menuItem==0)
        	{
        		if(selectedRow>0)
        			selectedRow--;
        		else if ( fishLevel> 1)
        			fishLevel--;
        	
        	if(selectedLevel>1)
        	{
        		selectedLevel--;
        		return;
        	}
        	}
        	else
        	{
        		// Up scrolling stops at the starting offset of 15.
        		if(scrollY<15)
            	{
            		scrollY+=15;
            		return;
            	}
        	}
        }
        else
        {
            // -7 is FullCanvas.KEY_SOFTKEY2, the soft key under the Back label. It resets to the
            // main menu from the list or a text page.
            if(keyCode==-7 && (screen == 2 || screen == 4))
            {
                loadRecords();
                return;
            }
        	// Fire on an unlocked level only starts the square, and the tick starts the level once
        	// the square fills the screen; fire on a locked level does nothing.
        	if(FIRE==getGameAction(keyCode) && screen==2 && menuItem==0)
            {
        		if(selectedLevel<=maxLevel)
        		{
        			squareGrowing = true;
        			return;
        		}
            }
            else
            {
            	// This branch does not test screen. Fire on the help or credits item of the main
            	// menu, or again on an open text page, restarts the transition with the page
            	// scrolled back to the top.
            	if(FIRE==getGameAction(keyCode) && (menuItem==1||menuItem==2))
                {
                	playSound(1,soundRing3);
                	scrollY=15;	
                	screen=1;
            		// lineCount here is only a first estimate, taken from the total text width
            		// over screenWidth-15; drawText recounts it on every paint.
            		lineHeight=font.getHeight()+3;
                	if(menuItem==1)
                	{
                		lineCount = font.charsWidth(helpText,0,helpText.length)/(screenWidth-15);
                		charsPerLine = 0;
                    	if(lineCount!=0) charsPerLine=(helpText.length)/lineCount; else charsPerLine=helpText.length;
                	}
                	else
                	{	
                		lineCount = font.charsWidth(creditsText,0,creditsText.length)/(screenWidth-15);
                		charsPerLine = 0;
                    	if(lineCount!=0) charsPerLine=(creditsText.length)/lineCount; else charsPerLine=creditsText.length;
                	}
                	startIndex=0;
                	return;
                }
                // Fire on the last item hands exit to the MIDlet's destroyApp.
                if(FIRE==getGameAction(keyCode) && menuItem==3)
                {
                	MathFishingMIDlet.curInstance.destroyApp(true);
                }
            }
        }
    }
    public static FishingCanvas getInstance() 
    {
        if(instance != null) 
        {
        	return instance;
        } 
        else 
        {
        	return new FishingCanvas();
        }
    }
    /**
     * Loads every image in one try block, so the first failing resource stops the rest and leaves
     * later images null. It also creates the off-screen buffer that paint draws into.
     */
    private void loadImages() {
        try
        {
        	SplashCanvas.instance.setProgressValue(1);
            this.bigTextImage= Image.createImage("/image/bigtext.png");
            SplashCanvas.instance.setProgressValue(3);
            SplashCanvas.instance.setProgressValue(5);
            this.textImage= Image.createImage("/image/text.png");
	        SplashCanvas.instance.setProgressValue(7);
	        SplashCanvas.instance.setProgressValue(10);
	        SplashCanvas.instance.setProgressValue(12);
	        SplashCanvas.instance.setProgressValue(14);
	        SplashCanvas.instance.setProgressValue(16);
	        SplashCanvas.instance.setProgressValue(17);
	        SplashCanvas.instance.setProgressValue(20);
		    this.windowImage = Image.createImage("/image/window.png");
		    SplashCanvas.instance.setProgressValue(21);
		    this.islandImage = Image.createImage("/image/island.png");
		    SplashCanvas.instance.setProgressValue(25);
		    this.waveImage = Image.createImage("/image/wave.png");
		    SplashCanvas.instance.setProgressValue(29);
		    this.bubbleImage = Image.createImage("/image/bubble.png");
		    SplashCanvas.instance.setProgressValue(32);
		    this.smallBubbleImage = Image.createImage("/image/bubbleS.png");
		    SplashCanvas.instance.setProgressValue(34);
		    this.fishbackImage = Image.createImage("/image/fishback.png");
		    SplashCanvas.instance.setProgressValue(35);
		    this.questionImage = Image.createImage("/image/questionmark.png");
		    SplashCanvas.instance.setProgressValue(39);
		    this.arrowImage = Image.createImage("/image/arrow.png");
		    SplashCanvas.instance.setProgressValue(43);
		    this.stoneImage = Image.createImage("/image/stone.png");
		    SplashCanvas.instance.setProgressValue(45);
		    SplashCanvas.instance.setProgressValue(47);
		    this.retro = Image.createImage("/image/mainmenu.png");
		    SplashCanvas.instance.setProgressValue(50);
		    this.waterImage = Image.createImage("/image/seawater1.png");
		    this.trueImage = Image.createImage("/image/true.png");
		    this.faultImage = Image.createImage("/image/fault.png");
		    this.rokImage = Image.createImage("/image/rok.png");
		    this.goldCupImage = Image.createImage("/image/goldcup.png");
		    SplashCanvas.instance.setProgressValue(53);
    		// The buffer uses the screen size that the constructor reads before calling this
    		// method.
    		bufferImage=Image.createImage(screenWidth, screenHeight);
    	    SplashCanvas.instance.setProgressValue(55);
    	    bufferGraphics = bufferImage.getGraphics();
    		SplashCanvas.instance.setProgressValue(59);
    		bufferGraphics.setFont(font);
			SplashCanvas.instance.setProgressValue(60);
    		numberImage = Image.createImage("/image/number.png");
            
    		for(int x=0;x<5;x++)
    			SplashCanvas.instance.incrementProgress();
            // fish1.png to fish11.png go to indexes 0 to 10, so level n uses fishImages[n-1].
            for(int i=0;i<11;i++)
            {
               	fishImages[i] = Image.createImage("/image/fish/fish"+(i+1)+".png");
               	SplashCanvas.instance.incrementProgress();
            }
            for(int x=0;x<15;x++)
            	SplashCanvas.instance.incrementProgress();
            for(int i=0;i<4;i++)
            {
            	noriImages[i] = Image.createImage("/image/nori"+(i+1)+".png");
            	noriSelImages[i] = Image.createImage("/image/noris"+(i+1)+".png");
               	SplashCanvas.instance.incrementProgress();
            }
           	for(int x=0;x<2;x++)
        		SplashCanvas.instance.incrementProgress();
           	SplashCanvas.instance.incrementProgress();
        }
        catch(Exception err)
        {
           err.printStackTrace();
        }
    }
    
    /**
     * Sets pause first so keys are ignored, then cancels the timer and the task. Any exception
     * from cancel is ignored, including the case where both are already null. Both references are
     * then dropped so startTimer builds new ones.
     */
    public final void stopTimer()
    {
        pause = true;
        try
        {
            timer.cancel();
            timerTask.cancel();
        }
        catch(Exception e) { }
        timer = null;
        timerTask = null;
    }
    
    /**
     * Draws a char array as wrapped lines at x 10; line n is bottom-anchored at
     * lineHeight*(n+1)+scrollY. It recounts lineCount so keyPressed can limit scrolling, draws the
     * page's scroll hints on the buffer, and ends the page silently on any exception.
     */
    private void drawText(Graphics g, char str[]) {
        
    	g.setColor(0);
        
        // Counting restarts on each call because paint runs drawText on every frame.
        startIndex=0;
        lineCount=0;
        int i=0;
        
        try
        {
        	    for ( ; i < str.length; i++ )
        	    {
        	    	// A newline ends the current line without drawing the '\n' itself, and the
        	    	// next line starts after it.
        	    	if(str[i] == '\n')
        	    	{
        	    		g.drawChars(str, startIndex,i-startIndex, 10,lineHeight*(lineCount+1)+scrollY, vSquare);
        	    		lineCount++;
        	    		startIndex = i+1;
        	    	}
        	    else
        	    if(font.charsWidth(str,startIndex,i-startIndex) >= screenWidth-20) 
        	    {
        	        // wrap at the last space before the line gets too wide
        	        for ( int j = i; j > startIndex; j-- )
        	        {
        	            
        	            // Once the text from startIndex reaches screenWidth-20 pixels, the scan
        	            // walks back from i to the last space and breaks there. The words before
        	            // the space are drawn, but not the space itself.
        	            if ( str[j] == ' ' )
        	            {

        	                g.drawChars( str, startIndex, j-startIndex, 10,lineHeight*(lineCount+1)+scrollY, vSquare);
        	                startIndex = j + 1;
        	                // i moves to just past the space, so the outer loop goes on scanning
        	                // the new line.
        	                i = j + 1;
        	                lineCount++;
        	                // The down hint appears once a wrapped line's bottom passes two thirds
        	                // of the screen, the same limit keyPressed uses for scrolling down.
        	                if(lineHeight*lineCount+scrollY> screenHeight/3*2 )
        	                {
        	                 bufferGraphics.setClip(screenWidth-19, screenHeight-59, 16, 9);
	                        	bufferGraphics.drawImage(arrowImage,screenWidth+15,screenHeight-41,Graphics.RIGHT | Graphics.BOTTOM);
	                        	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        	                }
        	                // The up hint appears whenever the page is scrolled away from its
        	                // starting offset of 15.
        	                if(scrollY!=15) 
	                        {
        	                	bufferGraphics.setClip(screenWidth-19, 3, 16, 9);
        	                	bufferGraphics.drawImage(arrowImage,screenWidth+15,-6,Graphics.RIGHT | Graphics.TOP);
        	                	bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	                        }
        	                break;
        	            }
        	        }
        	    }
        	    }
        	    // Whatever follows the last break, up to the end of the array, is drawn as the
        	    // final line.
        	    g.drawChars(str, startIndex,i-startIndex, 10,lineHeight*(lineCount+1)+scrollY, vSquare);
        	   
        }
        catch(Exception xe)
        { 
        
        }
        
    }
    
    /**
     * Plays a tone sequence only while sound is on. The Sound object is created on first use and
     * later reinitialised with the new tune only when it is not playing, so a request made during
     * playback is dropped; device errors are ignored.
     */
    public final void playSound(int loops, byte[] tune)
    {
    	if(soundOn)
    	{
	    	try {
	    	   
	    		if(player==null) 
	    		{
	    			player=new Sound(tune,Sound.FORMAT_TONE);
	    			player.setGain(128);
					player.play(loops);
	    		}
	    		else if(player.getState()!=Sound.SOUND_PLAYING)
	    		{
	    			player.init(tune,Sound.FORMAT_TONE);
	    			player.setGain(128);
					player.play(loops);
	    		}
	    	} catch (Exception e) {
	    	}
    	}
    }
}
