/*
 * Builds a random two-operand arithmetic question whose difficulty depends on a level, and stores
 * the expected answer as a sequence of digits. It checks keypad presses against that answer one
 * digit at a time, and draws both the question and the typed answer in a strip along the bottom of
 * the screen. getInstance(level) creates or reuses the single instance and applies that level's
 * tier settings. generate() must run before draw() or checkDigit(), because it fills operands,
 * operators, digits and digitCount and resets digitIndex. checkDigit advances digitIndex, and draw
 * shows only the digits before that index, plus a right/wrong mark for three frames.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquationGenerator
{
    /**
     * Number of operands per question; every tier in setLevel sets 2, so operators always holds
     * exactly one entry.
     */
    public int operandCount;
    public char[] operators;
    /**
     * Running value; randomOperator and randomOperand read it partway through generate to keep '-'
     * and '/' in range, and once generate finishes it holds the answer.
     */
    public int[] operands;
	public int currentValue;
	
	/**
	 * Expected answer: an optional '-' character code followed by digit values 0-9. Four slots are
	 * enough, because two operands of at most 30 give at most 900 and at least 1 - 30 = -29.
	 */
	public int digits[] = new int[4];
	/**
	 * Count of answer digits already entered correctly; drawDigits shows exactly this many.
	 */
	public int digitIndex;
	public int digitCount;
    /**
     * Upper bound of the operand range 1..maxOperand.
     */
    public int maxOperand;
    public Random random;
	/**
	 * When false, '-' is chosen only if the running value exceeds 3, and its operand never exceeds
	 * the running value, so the answer stays non-negative.
	 */
	public boolean minusEnabled;
	/**
	 * Only its width and height are read, to place the strip.
	 */
	public Canvas canvas;
	public static EquationGenerator instance;
	
	private EquationGenerator()
	{
	    random =  new Random();
	    instance = this;
	}
	
	/**
	 * Returns the shared generator, creating it on the first call, and applies the level's tier on
	 * every call, which reallocates the operand and operator arrays.
	 */
	public static EquationGenerator getInstance(int level){
	    if(instance != null)
	    {
	        instance.setLevel(level);
	        return instance;
	    }
	    instance = new EquationGenerator();
	    instance.setLevel(level);
	    return instance;
	}
	
	
    /**
     * All tiers use two operands. maxOperand grows from 4 at levels 1 and below to 30 at level 20,
     * but drops back to 10 at level 16; minus is enabled at levels 5, 8-10, 13-15 and 18-20.
     */
    private void setLevel(int i)
    {
    	// Read on every call, so GameState.instance must already exist before getInstance is
    	// called.
    	canvas = GameState.instance;
    	if(i < 2)
		{
		    operandCount = 2;	    
		    maxOperand = 4;
		    minusEnabled = false;
		}
		else if(i < 3)
		{
		    operandCount = 2;	    
		    maxOperand = 5;
		    minusEnabled = false;
		}
		else if(i < 4)
		{
		    operandCount = 2;	    
		    maxOperand = 6;
		    minusEnabled = false;
		}
		else if(i < 5)
		{
		    operandCount = 2;	    
		    maxOperand = 7;
		    minusEnabled = false;
		}
		else if(i < 6)
		{
		    operandCount = 2;
		    maxOperand = 7;
		    minusEnabled = true;
		}
		else if(i < 7)
		{
		    operandCount = 2;
		    maxOperand = 8;
		    minusEnabled = false;
		}
		else if(i < 8)
		{
		    operandCount = 2;	    
		    maxOperand = 9;
		    minusEnabled = false;
		}
		else if(i < 9)
		{
		    operandCount = 2;	    
		    maxOperand = 9;
		    minusEnabled = true;
		}
		else if(i < 10)
		{
		    operandCount = 2;	    
		    maxOperand = 12;
		    minusEnabled = true;
		}
		
		else if(i < 11)
		{
		    operandCount = 2;
		    maxOperand = 12;
		    minusEnabled = true;
		}
		else if(i < 12)
		{
		    operandCount = 2;	    
		    maxOperand = 12;
		    minusEnabled = false;
		}
		else if(i < 13)
		{
		    operandCount = 2;	    
		    maxOperand = 12;
		    minusEnabled = false;
		}
		else if(i < 14)
		{
		    operandCount = 2;	    
		    maxOperand = 12;
		    minusEnabled = true;
		}
		
		else if(i < 15)
		{
		    operandCount = 2;
		    maxOperand = 20;
		    minusEnabled = true;
		}
		else if(i < 16)
		{
		    operandCount = 2;
		    maxOperand = 25;
		    minusEnabled = true;
		}
		else if(i < 17)
		{
		    operandCount = 2;
		    maxOperand = 10;
		    minusEnabled = false;
		}
		
		else if(i < 18)
		{
		    operandCount = 2;
		    maxOperand = 15;
		    minusEnabled = false;
		}
		
		else if(i < 19)
		{
		    operandCount = 2;
		    maxOperand = 15;
		    minusEnabled = true;
		}
		
		else if(i < 20)
		{
		    operandCount = 2;
		    maxOperand = 20;
		    minusEnabled = true;
		}
		
		else if(i < 21)
		{
		    operandCount = 2;
		    maxOperand = 30;
		    minusEnabled = true;
		}
		// Fresh arrays are zero-filled, so the first generate after a level change compares new
		// operands against 0.
		operators = new char[operandCount-1];
		operands = new int[operandCount];
    }
    
    private char randomOperator()
    {
        // Selects one of four cases; '+' is also the fallback for '-' and '/' when their
        // conditions fail, which makes it the most frequent operator.
        int val = Math.abs(random.nextInt()+4) % 4;
        
        switch(val)
        {
        case 0:
            return '+';
        case 1:
        	// Without minus enabled, subtraction needs a running value above 3; for example, with
        	// a first operand of 2 this case yields '+' instead.
        	if(minusEnabled ||
        		currentValue > 3)
        	{
        		return '-';
        	}
        	return '+';
        case 2: 
            return '*';
            
        case 3:
        	// Division is offered only when the running value is at least 15.
        	if(currentValue > 14)
        	{
        		return '/';
        	}
        	return '+';
        }
        return '+';
       
    }
    
    /**
     * % binds tighter than +, so each draw is (n % maxOperand) + 1, in 1..maxOperand; (char)0
     * marks the first operand, which has no operator before it.
     */
    private int randomOperand(char lastOp)
    {
       int retVal;
        switch(lastOp)
        {
        case 0:
            return Math.abs(random.nextInt()) % maxOperand+1;
            
        case '*':
            return Math.abs(random.nextInt()) % maxOperand+1;
            
        case '/':
            // Tries 21 random values for an exact divisor of currentValue. For example, 18 with
            // maxOperand 12 can yield 1, 2, 3, 6 or 9; if no try hits, it returns 1, which always
            // divides.
            for(int i=20; i >= 0; i--)
            {
                retVal = Math.abs(random.nextInt()) % maxOperand+1;
                if(currentValue % retVal == 0)
                {
                    return retVal;
                }
            }
            return 1;
            
        case '+':
            return Math.abs(random.nextInt()) % maxOperand+1;
           
        case '-':
            // negative results are allowed when minus is enabled
            if(minusEnabled)
            {
                return Math.abs(random.nextInt()) % maxOperand+1;
            }
            // Without minus enabled, makes 21 tries for an operand not above currentValue; if all
            // fail, it returns 0, which leaves the result unchanged and non-negative.
            for(int i=20; i >= 0; i--)
            {
                retVal = Math.abs(random.nextInt()) % maxOperand+1;
                if(currentValue - retVal >= 0)
                {
                    return retVal;
                }
            }
            return 0;
        }
        return 1;
    }
    
    /**
     * Division is exact because randomOperand picked a divisor of currentValue for '/'.
     */
    private int applyOperator(char operator, int operand)
    {
        switch(operator)
        {
        case '+': return currentValue + operand;
        case '-': return currentValue - operand;
        case '*': return currentValue * operand;
        case '/': return currentValue / operand; 
        }
        return 0;
    }
    
    /**
     * Reseeds from the clock, picks the first operand, then for each later slot picks an operator
     * and an operand, folding them into currentValue left to right; finally it splits the answer
     * into digits.
     */
    public final void generate()
    {
    	random.setSeed(System.currentTimeMillis());
    	currentValue = 0;
    	digitIndex = 0;
        //generate operands
        operands[0] = randomOperand((char)0);
        currentValue = operands[0];
        for(int i=1;i < operands.length; i++)
        {
        	int retVal;
            operators[i-1] = randomOperator();
            // Makes up to 11 draws for a value that differs from the one left in this slot by the
            // previous question; if every draw matches, the old value stays.
            for(int j=10;j >= 0; j--)
            {
                retVal = randomOperand(operators[i-1]);
                if(retVal != operands[i])
                {
                    operands[i] = retVal;
                    break;
                }
            }
            currentValue = applyOperator(operators[i-1],operands[i]);
        }
        // Example: 7 * 8 = 56 stores {5, 6} with digitCount 2, while 3 - 15 = -12 stores {'-', 1,
        // 2} with digitCount 3.
        digitCount = 0;
        //generate digits
        if(currentValue<0)
            digits[digitCount++] = '-';
        int absValue = Math.abs(currentValue);
        // Magnitudes reach at most 900 (30 * 30), so these three branches cover every possible
        // answer.
        if(absValue < 10)
        {
            digits[digitCount++] = absValue % 10; 
        }
        else
        {
            if(absValue < 100)
            {
                digits[digitCount++] = absValue / 10; 
                digits[digitCount++] = absValue % 10;
                
            }
            else if(absValue < 1000)
            {
                digits[digitCount++] = absValue / 100; 
                digits[digitCount++] = absValue / 10 % 10;
                digits[digitCount++] = absValue % 10;
            }
        }
    }
    
    /**
     * Compares the key code entered against the next expected digit; the whole answer being
     * matched sets pullPending.
     */
    public final boolean checkDigit(int digit)
    {
    	//check the digit entered
    	int rightNumber = digits[digitIndex];
    	// Every press, right or wrong, shows the feedback mark for the next three draw calls.
    	feedbackTimer = 3;
    	
    	// Turns the expected entry into a key code: '-' is entered with the '*' key, and a digit
    	// OR'd with '0' (48) gives 48-57, the Canvas KEY_NUM0..KEY_NUM9 codes; for example, 7
    	// becomes 55.
    	if(rightNumber == '-')
    		rightNumber = '*';
    	else rightNumber |= '0';
    	
    	if(rightNumber == digit)
    	{
    	    digitIndex++;
    	    if(digitCount == digitIndex)
    	    {
    	        GameState.instance.pullPending = true;
    	    }
    		lastCorrect = true;
			return true;
    	}
    	lastCorrect = false;
    	return false;
    }
    
    /**
     * Field initializers run before the constructor body, so FishingCanvas.instance and its images
     * must exist before the first getInstance call.
     */
    public Image digitImage = FishingCanvas.instance.numberImage;
    public Image correctImage = FishingCanvas.instance.trueImage;
    public Image wrongImage = FishingCanvas.instance.faultImage;
    /**
     * Left edge of the next glyph slot; each draw helper advances it after painting.
     */
    public int cursorX;
    public boolean lastCorrect;
    /**
     * Frames left to show the right/wrong mark; checkDigit sets it to 3 and draw decrements it.
     */
    public int feedbackTimer;
    /**
     * Each glyph is painted through an 8x10 clip at cursorX, with the strip shifted left by 8
     * pixels per glyph index so only that glyph shows; for example, value 5 places the strip at
     * cursorX - 40. After each glyph the clip is reset to the full canvas and cursorX moves on by
     * 8.
     */
    private void drawNumber(Graphics g,int val )
    {
        if(val<10)
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 8*val, canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            cursorX+=8;
        }
        else if(val<100)
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 8*(val/10), canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            cursorX+=8;
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 8*(val%10), canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            cursorX+=8;
        }
        else if(val<1000)
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 8*(val/100), canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            cursorX+=8;
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 8*(val/10), canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            cursorX+=8;
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 8*(val%10), canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            cursorX+=8;
        }
        
    }
    
    /**
     * Draws only the digitIndex digits entered so far; a leading '-' uses strip offset 80, the
     * same glyph as the minus operator, and offset makes the loop skip it.
     */
    private void drawDigits(Graphics g)
    {
    	int offset = 0;
    	
    	if(digitIndex > 0)
    	{
    		if(digits[0] == '-')
    		{
    			g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
				g.drawImage(digitImage, cursorX - 80, canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
				g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    			cursorX+=8;
    			offset++;
    		}
    	}
    	
    	for(int i=offset;i < digitIndex;i++)
    	{
    		drawNumber(g,digits[i]);
    	}
    }
    
    /**
     * Leaves a 3-pixel gap, draws the operator glyph (offsets 80, 88, 104 and 112 are glyphs 10,
     * 11, 13 and 14, with 88 used for anything other than '*', '/' or '-'), then advances 11 more
     * pixels, 14 in all.
     */
    private void drawOperator(Graphics g,char op){
        cursorX+=3;
        if(op=='*')
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 104, canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        else if(op=='/')
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 112, canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        else if(op=='-')
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 80, canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        else
        {
            g.setClip(cursorX, canvas.getHeight()-17, 8, 10);
            g.drawImage(digitImage, cursorX - 88, canvas.getHeight()-12, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        cursorX+=11;
    }
    
    /**
     * Paints in order: the strip background, the question starting at x = 10, one glyph in an
     * 8-pixel slot centred on the screen, the feedback mark, and then the typed answer starting 15
     * pixels right of centre.
     */
    public final void draw(Graphics g)
    {
        g.setClip(0, canvas.getHeight() - 21, canvas.getWidth(), 18);
        g.drawImage(GameState.instance.fishbackImage, 0, canvas.getHeight()-17, Graphics.LEFT | Graphics.VCENTER);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        cursorX=10;
        for(int i=0;i<operandCount;i++)
        {
            drawNumber(g,operands[i]);
            if(i<operandCount-1)
            {
                drawOperator(g,operators[i]);
            }
        }
        g.setClip(canvas.getWidth()/2 - 4, canvas.getHeight()-17, 8, 10);
        g.drawImage(digitImage, canvas.getWidth()/2 - 40, canvas.getHeight()-12, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        
        // Runs before cursorX is reset, so the mark lands 5 pixels after the end of the question.
        if(feedbackTimer>0)
        {
            drawFeedback(g,lastCorrect);
            feedbackTimer--;
        }
        
        cursorX=canvas.getWidth()/2 +15;
        drawDigits(g);
        
    }
    
    /**
     * Draws the correct or wrong image, vertically centred on the same row as the glyphs.
     */
    private void drawFeedback(Graphics g, boolean correct) {
        if ( correct)
        {
            g.drawImage(correctImage, cursorX+5, canvas.getHeight()-12,Graphics.LEFT | Graphics.VCENTER);
        }
        else
        {
            g.drawImage(wrongImage, cursorX+5, canvas.getHeight()-12,Graphics.LEFT | Graphics.VCENTER);
        }
        
    }
}
