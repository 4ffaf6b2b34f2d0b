/*
 * Runs one round of a game on a full-screen canvas: digit keys are checked against an equation
 * while a fish is reeled in against a distance gauge. startLevel must be called first. It calls
 * resetLevel to set every round field, load the level's fish image and equation, and then
 * schedules a timer task that advances a five-state machine every 80 ms. The task and paint share
 * the public fields and take turns through frameReady, so a tick only does work after the previous
 * frame has been painted. paint builds each frame in an off-screen image and copies it to the
 * screen in one call. keyPressed answers, pauses and picks result options, saveLevelRecord stores
 * the next unlocked level after a win, and stopTimer ends the game and hands control to
 * FishingCanvas.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores each new object in instance, and getInstance creates one only when
 * instance is null. The fields are public and shared between paint, keyPressed and the anonymous
 * tick task built in startLevel.
 */
public final class GameState extends FullCanvas {
    /**
     * Fixed-width HUD label. paint and the win tick overwrite positions 11 to 13 with three digit
     * characters or with spaces, so the array length and those indices must stay in step. On the
     * result screen the same three slots hold the seconds used rather than the seconds left.
     */
    public final char[] timeLeftText = new char[]{'T', 'i', 'm', 'e', ' ', 'l', 'e', 'f', 't', ':', ' ', ' ', ' ', ' ', ' ', 'S', '.'};
    /**
     * Positions 7 and 8 receive the level's tens and units digits; the tens slot is a space for
     * levels below 10.
     */
    public final char[] levelText = new char[]{'L', 'e', 'v', 'e', 'l', ':', ' ', ' ', ' '};
    /**
     * Positions 8 and 9 receive the mistake count, with the tens slot left blank below 10
     * mistakes.
     */
    public final char[] faultsText = new char[]{'F', 'a', 'u', 'l', 't', 's', ':', ' ', ' ', ' '};
    /**
     * Positions 0 to 2 receive the hundreds, tens and units of gaugeValue, followed by a space and
     * the unit suffix.
     */
    public final char[] distanceText = new char[]{' ', ' ', ' ', ' ', 'm', '.'};
    private final char[] menuText = new char[]{'M', 'e', 'n', 'u'};
    /**
     * Pixels the mistake bar grows per mistake, computed in resetLevel as (screenHeight - 45) /
     * 20; a 208-pixel-high screen gives 163 / 20 = 8.
     */
    public int barStep = 0;
    /**
     * Reeling ticks left in the playing state. It is reloaded to 3 - level / 3 whenever reeling
     * stops and raised by 25 - level on each pull.
     */
    public int biteTimer = 0;
    /**
     * Alternates between 0 and 3 on every playing tick and is added to the hook, line end and fish
     * y while reeling, so they bob by 3 pixels.
     */
    public int bobOffset = 0;
    public Image bottomBarImage = FishingCanvas.instance.windowImage;
    public BackdropRenderer backdrop;
    public EquationGenerator equation;
    public int bubbleY = 0;
    public int bubbleOffset = 0;
    public int islandX = 0;
    public Image bubbleImage = FishingCanvas.instance.bubbleImage;
    public Random random = new Random();
    /**
     * Milliseconds of play banked before the latest pause; the live clock adds the time since
     * startTime to it.
     */
    public long elapsedBeforePause = 0;
    public long elapsedTime = 0;
    public int farWaveOffset = 0;
    /**
     * Decided by the random roll in the playing state and passed to adjustDepth each tick, where
     * true moves the water surface down and false moves it back up.
     */
    public boolean fishActive = false;
    public Image fishImage;
    public Image stoneImage = FishingCanvas.instance.stoneImage;
    public int stoneOffset = 0;
    public int frame = 0;
    /**
     * Handshake between paint and the tick task: paint sets it at the end of every frame and the
     * task clears it before doing any work, so no tick runs while a repaint is still outstanding.
     */
    public boolean frameReady = false;
    public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean won = false;
    /**
     * Selects the tick branch and the overlays paint draws. The tick switch has no case for 2, so
     * while the pause menu is up only the background animation keeps moving.
     */
    public int gameState = 0;
    /**
     * Starts at 50. The round is won when it falls to 0 while reeling and lost once it reaches
     * screenWidth. paint shows it as three digits and as the visible length of the bottom bar.
     */
    public int gaugeValue = 0;
    public int smallBubbleY = 0;
    public Image smallBubbleImage = FishingCanvas.instance.smallBubbleImage;
    public int smallBubbleOffset = 0;
    public int fishPairX = 0;
    /**
     * Countdown set to 3 by a pull. paint shows the hint graphic while it is positive, and when it
     * reaches 0 the tick generates a new equation once and parks the counter at -1.
     */
    public int hintTimer = 0;
    public int hookTargetX = 0;
    public int hookX = 0;
    public int hookY = 0;
    public int level = 0;
    /**
     * Screen y where the line drawn during casting stops; from the playing state on it is pinned
     * to waterLevel - 6.
     */
    public int lineEnd = 0;
    /**
     * Baseline for the hook in the playing state, where hookY is set to lineTop + 10; reeling
     * raises it and slack lowers it by 1 pixel per tick.
     */
    public int lineTop = 0;
    public int lowerOffset = 0;
    /**
     * Mistake limit, reassigned on every playing tick: 15 normally and 13 while reeling. The round
     * is lost once mistakes reaches it.
     */
    public int maxMistakes = 0;
    public int mistakes = 0;
    public int nearWaveOffset = 0;
    public Image offscreenBuffer;
    /**
     * Set by stopTimer and cleared by resetLevel; while it is true keyPressed and hideNotify do
     * nothing.
     */
    public boolean paused = false;
    /**
     * When set, the next playing tick starts reeling, adds 25 - level ticks to biteTimer and
     * clears the flag.
     */
    public boolean pullPending = false;
    /**
     * Set when farWaveOffset is a multiple of 5; the following tick consumes it with a random roll
     * that sets fishActive and speed.
     */
    public boolean rollTrigger = false;
    public Image fishbackImage = FishingCanvas.instance.fishbackImage;
    public int fishSchoolX = 0;
    public boolean reeling = false;
    public Image reelImage = FishingCanvas.instance.rokImage;
    public Image islandImage = FishingCanvas.instance.islandImage;
    public int rodX = 0;
    public boolean scoreSaved = false;
    public boolean scrollReverse = false;
    public int scrollOffset = 0;
    /**
     * Either 0 or 1. Left and right flip it in the menu and result states, and FIRE acts on the
     * selected value.
     */
    public int selectedOption = 0;
    public int screenHeight = 0;
    public int screenWidth = 0;
    public Image bigTextImage = FishingCanvas.instance.bigTextImage;
    /**
     * Reset to -80 and raised by 10 per tick until it reaches 20 on the result screen. paint uses
     * it as the y of the heading and as the x of the result lines, so both slide into place over
     * 10 ticks.
     */
    public int slideX = 0;
    public Image goldCupImage = FishingCanvas.instance.goldCupImage;
    public Image surfaceWaveImage = FishingCanvas.instance.waveImage;
    public int swayDirection = 0;
    public int swayOffset = 0;
    public boolean swayToggle = false;
    /**
     * Side length of the black square paint centres on screen in state 4; the state ends once it
     * covers both the width and the height.
     */
    public int transitionSize = 0;
    public Graphics bufferGraphics;
    public int boatX = 0;
    /**
     * Seconds left, recomputed on each playing tick as 120 - elapsed / 1000; on a win it is
     * overwritten with the seconds used.
     */
    public long timeLeft = 120;
    public int speed = 0;
    /**
     * Screen y of the water surface. paint fills the sky above it and tiles the water below it,
     * and almost every other layer is placed relative to it.
     */
    public int waterLevel = 0;
    public int waterTileCount = 0;
    public Image waterTileImage = FishingCanvas.instance.waterImage;
    public int waveShift = 0;
    public int waveTileCount = 0;
    public Image textImage = FishingCanvas.instance.textImage;
    public TimerTask tickTask;
    public Timer timer;
    /**
     * System time in milliseconds at which the clock last started or resumed.
     */
    public long startTime;
    public static GameState instance;

    /**
     * The field initialisers read images from FishingCanvas.instance, so that instance must exist
     * before this constructor runs. backdrop, equation and fishImage stay null until startLevel,
     * so startLevel must run before the first paint.
     */
    public GameState() {
        SplashCanvas.getInstance();
        instance = this;
        // getWidth and getHeight give the full screen size on this canvas, and every position
        // below is derived from them.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.islandX = 20;
        this.fishPairX = this.screenWidth / 2;
        this.fishSchoolX = this.screenWidth;
        this.smallBubbleY = this.screenHeight - 50;
        this.waterLevel = this.screenHeight / 2;
        this.hookY = this.waterLevel - 6;
        this.lineTop = this.screenHeight;
        this.hookTargetX = this.hookX = this.screenWidth / 3;
        this.rodX = 0;
        // Ceiling of screenWidth over the tile width: with a 176-pixel screen and 50-pixel tiles,
        // 176 / 50 = 3 plus 1 for the remainder gives 4 tiles.
        this.waterTileCount = this.screenWidth / this.waterTileImage.getWidth() + (this.screenWidth % this.waterTileImage.getWidth() == 0 ? 0 : 1);
        // The same ceiling plus two spare tiles, because paint starts the wave row at waveShift -
        // 50, which is up to 50 pixels left of the screen, and spaces the tiles 50 pixels apart.
        this.waveTileCount = this.screenWidth / this.surfaceWaveImage.getWidth() + (this.screenWidth % this.surfaceWaveImage.getWidth() == 0 ? 0 : 1) + 2;
        // If creation throws, the exception is ignored and bufferGraphics stays null.
        try {
            this.offscreenBuffer = Image.createImage(this.screenWidth, this.screenHeight);
            this.bufferGraphics = this.offscreenBuffer.getGraphics();
        } catch (Exception e) {
        }

    }

    /**
     * Draws back to front into offscreenBuffer, then copies the buffer to the screen and sets
     * frameReady so the next tick may run. Most clipped draws show one region of a larger image;
     * each is followed by a reset of the clip to the full screen so later draws are not cut by it.
     */
    public final void paint(Graphics graphics) {
        // Clearing to black first means no part of the previous frame survives in the buffer.
        this.bufferGraphics.setColor(0, 0, 0);
        this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

        int i;
        // Each water tile steps one pixel less than its width, so neighbouring tiles overlap by
        // one column.
        for(i = 0; i < this.waterTileCount; ++i) {
            this.bufferGraphics.drawImage(this.waterTileImage, i * (this.waterTileImage.getWidth() - 1), this.waterLevel, 20);
        }

        // Bubbles are placed relative to smallBubbleY and waterLevel, so the cluster moves as one.
        // Bubbles add or subtract swayOffset, so neighbours wobble in opposite directions. Anchor
        // 36 is BOTTOM|LEFT, so y is the bottom edge.
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + this.screenWidth + 32, this.smallBubbleY + this.waterLevel + 10, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + this.screenWidth + 12, this.smallBubbleY + this.waterLevel + 30, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + this.screenWidth, this.smallBubbleY + this.waterLevel + 53, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + this.screenWidth - 12, this.smallBubbleY + this.waterLevel + 10, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + this.screenWidth - 25, this.smallBubbleY + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + this.screenWidth - 34, this.smallBubbleY + this.waterLevel - 35, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + this.screenWidth - 39, this.smallBubbleY + this.waterLevel - 5, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + this.screenWidth - 50, this.smallBubbleY + this.waterLevel + 12, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + this.screenWidth - 67, this.smallBubbleY + this.waterLevel + 40, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + this.screenWidth - 74, this.smallBubbleY + this.waterLevel + 59, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset - 41, this.smallBubbleY + this.waterLevel + 44, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset - 22, this.smallBubbleY + this.waterLevel + 4, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset - 14, this.smallBubbleY + this.waterLevel + 24, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset, this.smallBubbleY + this.waterLevel + 55, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + 10, this.smallBubbleY + this.waterLevel + 55, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + 21, this.smallBubbleY + this.waterLevel - 5, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + 34, this.smallBubbleY + this.waterLevel + 37, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + 41, this.smallBubbleY + this.waterLevel + 24, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + 52, this.smallBubbleY + this.waterLevel + 59, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset - this.swayOffset + 67, this.smallBubbleY + this.waterLevel + 11, 36);
        this.bufferGraphics.drawImage(this.smallBubbleImage, this.smallBubbleOffset + this.swayOffset + 79, this.smallBubbleY + this.waterLevel, 36);
        // fishbackImage copies are placed at fixed fractions of screenHeight (screenHeight / 8
        // times 2, 3 and so on) below the surface and scroll horizontally with fishSchoolX or
        // fishPairX.
        this.bufferGraphics.drawImage(this.fishbackImage, 15 + this.fishSchoolX, this.screenHeight / 8 * 2 + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.fishbackImage, 30 + this.fishPairX, this.screenHeight / 8 * 3 + this.waterLevel, 36);
        this.bufferGraphics.setColor(254, 202, 150);
        // Far backdrop layer, index 0, drawn in the colour just set. Its x scrolls with
        // farWaveOffset plus scrollOffset, and swayOffset % 2 (which is -1, 0 or 1) is passed as
        // the last argument.
        this.backdrop.draw(this.bufferGraphics, 0, this.farWaveOffset + this.scrollOffset, this.screenHeight / 3 * 2 - 5 + this.waterLevel, this.swayOffset % 2);
        // The 24-pixel clip ends exactly where the fill below begins. Four stones 100 pixels
        // apart, bottom-anchored 4 pixels below the top of the fill, therefore show only their
        // upper part above the far seabed.
        this.bufferGraphics.setClip(0, this.screenHeight / 4 * 3 - 39 + this.waterLevel, this.screenWidth, 24);

        for(i = 0; i < 4; ++i) {
            this.bufferGraphics.drawImage(this.stoneImage, this.farWaveOffset - 100 + i * 100 + this.stoneOffset, this.screenHeight / 4 * 3 + 4 + this.waterLevel, 36);
        }

        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The far seabed is filled in the same colour as the far backdrop layer.
        this.bufferGraphics.fillRect(0, this.screenHeight / 4 * 3 + this.waterLevel - 15, this.screenWidth, this.screenHeight / 5 * 4);
        this.bufferGraphics.drawImage(this.fishbackImage, this.fishSchoolX, this.screenHeight / 8 * 4 + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.fishbackImage, 60 + this.fishPairX, this.screenHeight / 8 * 5 + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.fishbackImage, 40 + this.fishSchoolX, this.screenHeight / 8 * 6 + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset + this.screenWidth + 12, this.bubbleY + this.waterLevel + 30, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset + this.screenWidth, this.bubbleY + this.waterLevel + 44, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset - this.swayOffset + this.screenWidth - 35, this.bubbleY + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset + this.screenWidth - 50, this.bubbleY + this.waterLevel - 40, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset - this.swayOffset + this.screenWidth - 50, this.bubbleY + this.waterLevel + 62, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset - this.swayOffset + this.screenWidth - 88, this.bubbleY + this.waterLevel + 55, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset - 41, this.bubbleY + this.waterLevel + 32, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset - 15, this.bubbleY + this.waterLevel + 4, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset, this.bubbleY + this.waterLevel + 55, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset - this.swayOffset + 26, this.bubbleY + this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset + 37, this.bubbleY + this.waterLevel + 39, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset + 52, this.bubbleY + this.waterLevel + 59, 36);
        this.bufferGraphics.drawImage(this.bubbleImage, this.bubbleOffset + this.swayOffset + 85, this.bubbleY + this.waterLevel, 36);
        // The sky colour depends on level: one colour below 5, a second for 5 and above, and a
        // third only for level 11.
        if (this.level < 5) {
            this.bufferGraphics.setColor(13, 242, 242);
        } else if (this.level != 11) {
            this.bufferGraphics.setColor(255, 204, 93);
        } else {
            this.bufferGraphics.setColor(255, 114, 0);
        }

        this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.waterLevel);
        // Two island copies 50 pixels apart stand on the surface and scroll together with islandX.
        this.bufferGraphics.drawImage(this.islandImage, this.islandX, this.waterLevel, 36);
        this.bufferGraphics.drawImage(this.islandImage, this.islandX + 50, this.waterLevel, 36);

        // waveShift stays between 0 and 50, so the first wave tile starts anywhere from 50 pixels
        // left of the screen to the left edge.
        for(i = 0; i < this.waveTileCount; ++i) {
            this.bufferGraphics.drawImage(this.surfaceWaveImage, this.waveShift - 50 + i * 50, this.waterLevel, 36);
        }

        // The clip shows half of fishImage, which is anchored VCENTER|RIGHT (10) at rodX. When not
        // reeling the image is placed so the clip exposes its lower half. While reeling it is
        // moved down by half its height plus bobOffset, which exposes its upper half.
        if (this.level != 11) {
            if (!this.reeling) {
                this.bufferGraphics.setClip(this.rodX - this.fishImage.getWidth(), this.hookY - this.fishImage.getHeight() / 4, this.fishImage.getWidth(), this.fishImage.getHeight() / 2);
                this.bufferGraphics.drawImage(this.fishImage, this.rodX, this.hookY - this.fishImage.getHeight() / 4, 10);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            } else {
                this.bufferGraphics.setClip(this.rodX - this.fishImage.getWidth(), this.hookY + this.bobOffset - this.fishImage.getHeight() / 4, this.fishImage.getWidth(), this.fishImage.getHeight() / 2);
                this.bufferGraphics.drawImage(this.fishImage, this.rodX, this.hookY + this.bobOffset + this.fishImage.getHeight() / 4, 10);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else if (!this.reeling) {
            this.bufferGraphics.setClip(this.rodX - this.fishImage.getWidth(), this.hookY - this.fishImage.getHeight() / 4, this.fishImage.getWidth(), this.fishImage.getHeight() / 2);
            this.bufferGraphics.drawImage(this.fishImage, this.rodX, this.hookY - this.fishImage.getHeight() / 4, 10);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        } else {
            this.bufferGraphics.setClip(this.rodX - this.fishImage.getWidth(), this.hookY + this.bobOffset - this.fishImage.getHeight() / 4, this.fishImage.getWidth(), this.fishImage.getHeight() / 2);
            this.bufferGraphics.drawImage(this.fishImage, this.rodX, this.hookY + this.bobOffset + this.fishImage.getHeight() / 4, 10);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        this.bufferGraphics.setColor(255, 171, 80);
        // Near backdrop layer, index 1, lowered by lowerOffset so it follows the depth changes
        // made by adjustDepth.
        this.backdrop.draw(this.bufferGraphics, 1, this.nearWaveOffset + this.scrollOffset, this.screenHeight / 4 * 3 + this.lowerOffset + this.waterLevel, this.swayOffset % 2);
        // A 19-pixel clip ends at the top of the near fill, so only the upper 19 pixels of each
        // bottom-anchored stone show.
        this.bufferGraphics.setClip(0, this.screenHeight / 4 * 3 + this.lowerOffset + this.waterLevel - 19, this.screenWidth, 19);

        for(i = 0; i < 4; ++i) {
            this.bufferGraphics.drawImage(this.stoneImage, this.nearWaveOffset - 100 + i * 100 + this.scrollOffset, this.screenHeight / 4 * 3 + this.lowerOffset + this.waterLevel, 36);
        }

        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.bufferGraphics.fillRect(0, this.screenHeight / 4 * 3 + this.lowerOffset + this.waterLevel, this.screenWidth, this.screenHeight / 4);
        // While casting, a black line drops from the top of the screen to lineEnd. Once it reaches
        // waterLevel - 6, a coloured segment continues to the hook; until then the hook dot sits
        // at the end of the black line.
        if (this.gameState == 0) {
            this.bufferGraphics.setColor(0, 0, 0);
            this.bufferGraphics.drawLine(this.hookX, 0, this.hookX, this.lineEnd);
            if (this.lineEnd >= this.waterLevel - 6) {
                this.bufferGraphics.setColor(13, 137, 204);
                this.bufferGraphics.drawLine(this.hookX, this.waterLevel - 6, this.hookTargetX, this.hookY);
                this.bufferGraphics.setColor(255, 0, 0);
                this.bufferGraphics.fillRoundRect(this.hookTargetX - 1, this.hookY, 3, 3, 2, 2);
            } else {
                this.bufferGraphics.setColor(255, 0, 0);
                this.bufferGraphics.fillRoundRect(this.hookX - 1, this.lineEnd, 3, 3, 2, 2);
            }
        } else {
            // After casting, the line runs straight from the top at hookX to the hook, and while
            // reeling both its end and the hook dot follow bobOffset.
            this.bufferGraphics.setColor(13, 137, 204);
            if (!this.reeling) {
                this.bufferGraphics.drawLine(this.hookX, 0, this.hookTargetX, this.hookY);
                this.bufferGraphics.setColor(255, 0, 0);
                this.bufferGraphics.fillRoundRect(this.hookTargetX - 1, this.hookY, 3, 3, 2, 2);
            } else {
                this.bufferGraphics.drawLine(this.hookX, 0, this.hookTargetX, this.hookY + this.bobOffset);
                this.bufferGraphics.setColor(255, 0, 0);
                this.bufferGraphics.fillRoundRect(this.hookTargetX - 1, this.hookY + this.bobOffset, 3, 3, 2, 2);
            }
        }

        // The mistake bar is drawn only during casting, play and the pause menu.
        if (this.gameState == 0 || this.gameState == 1 || this.gameState == 2) {
            this.bufferGraphics.setColor(0, 0, 0);
            this.bufferGraphics.drawRect(2, 2, 5, this.screenHeight);
            // Green and blue scale with the mistakes still allowed: with maxMistakes 15 and no
            // mistakes the colour is (255, 180, 75), and it reddens as the limit nears.
            this.bufferGraphics.setColor(255, (this.maxMistakes - this.mistakes) * 12, (this.maxMistakes - this.mistakes) * 5);
            // The top of the bar is at 3 + barStep * (maxMistakes - 1 - mistakes), so each mistake
            // raises it by barStep pixels and it reaches y 3 when one mistake remains. With
            // barStep 8, maxMistakes 15 and no mistakes the top is 3 + 8 * 14 = 115. Reeling
            // lowers the limit to 13, which raises the bar by two steps.
            this.bufferGraphics.fillRect(3, 3 + this.barStep * (this.maxMistakes - 1 - this.mistakes), 4, this.screenHeight);
        }

        // The bottom panel with the reel and the gauge bar is hidden on the result and transition
        // screens.
        if (this.gameState != 3 && this.gameState != 4) {
            this.bufferGraphics.setColor(77, 77, 77);
            this.bufferGraphics.fillRect(0, this.screenHeight - 23, this.screenWidth, 40);
            this.bufferGraphics.setClip(this.screenWidth / 2 - 14, this.screenHeight - 45, 28, 15);
            // The reel image, anchored BOTTOM|HCENTER (33), moves 15 pixels per frame value behind
            // a 15-pixel clip that ends at screenHeight - 30, so each value of frame shows a
            // different 15-pixel band of it.
            this.bufferGraphics.drawImage(this.reelImage, this.screenWidth / 2, this.screenHeight - 30 + 15 * (3 - this.frame), 33);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.bufferGraphics.setClip(-1, this.screenHeight - 32, this.screenWidth, 9);
            this.bufferGraphics.drawImage(this.bottomBarImage, 0, this.screenHeight - 5, 36);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // This repaints the bar area to the right of gaugeValue in the grey set above. The
            // visible part of bottomBarImage is therefore gaugeValue pixels long.
            this.bufferGraphics.fillRect(this.gaugeValue, this.screenHeight - 31, this.screenWidth, 7);
        }

        this.bufferGraphics.setFont(this.font);
        if (this.gameState == 0 || this.gameState == 1 || this.gameState == 2) {
            // Adding 48, the code of '0', turns a digit from 0 to 9 into its character; 32 is a
            // space.
            if (this.mistakes > 9) {
                this.faultsText[8] = (char)(this.mistakes / 10 + 48);
            } else {
                this.faultsText[8] = 32;
            }

            this.faultsText[9] = (char)(this.mistakes % 10 + 48);
            this.bufferGraphics.drawChars(this.faultsText, 0, this.faultsText.length, 12, this.font.getHeight() + 1, 36);
            // Digits are written only below 120, so the counter stays blank during casting and
            // until the first second of play has passed. For 87 the slots get '0', '8' and '7'.
            if (this.timeLeft < 120L) {
                this.timeLeftText[11] = (char)(this.timeLeft / 100L + 48L);
                this.timeLeftText[12] = (char)(this.timeLeft / 10L % 10L + 48L);
                this.timeLeftText[13] = (char)(this.timeLeft % 10L + 48L);
            } else {
                this.timeLeftText[11] = 32;
                this.timeLeftText[12] = 32;
                this.timeLeftText[13] = 32;
            }

            if (this.level > 9) {
                this.levelText[7] = (char)(this.level / 10 + 48);
            } else {
                this.levelText[7] = 32;
            }

            this.levelText[8] = (char)(this.level % 10 + 48);

            // Time and level are right-aligned by subtracting the width measured with charsWidth
            // from screenWidth. With BOTTOM|LEFT anchoring, their y values mark bottom edges one
            // and two font heights down the screen.
            this.bufferGraphics.drawChars(this.timeLeftText, 0, this.timeLeftText.length, this.screenWidth - (this.font.charsWidth(this.timeLeftText, 0, this.timeLeftText.length) + 1), this.font.getHeight() + 1, 36);
            this.distanceText[0] = (char)(this.gaugeValue / 100 + 48);
            this.distanceText[1] = (char)(this.gaugeValue % 100 / 10 + 48);
            this.distanceText[2] = (char)(this.gaugeValue % 10 + 48);
            this.bufferGraphics.drawChars(this.levelText, 0, this.levelText.length, this.screenWidth - (this.font.charsWidth(this.levelText, 0, this.levelText.length) + 5), 2 * (this.font.getHeight() + 1), 36);
            // The distance digits are right-aligned just above the gauge bar.
            this.bufferGraphics.drawChars(this.distanceText, 0, this.distanceText.length, this.screenWidth - this.font.charsWidth(this.distanceText, 0, this.distanceText.length), this.screenHeight - 33, 36);
        }

        // Pause menu: a region of bigTextImage as the heading, an arrow on each side and the text
        // of the selected option. The left arrow is anchored VCENTER|RIGHT (10) and the right one
        // VCENTER|LEFT (6), so their 9-pixel clips expose different parts of arrowImage.
        if (this.gameState == 2) {
            this.bufferGraphics.setClip(this.screenWidth / 2 - 22, this.screenHeight / 2 - 49, 41, 19);
            this.bufferGraphics.drawImage(this.bigTextImage, this.screenWidth / 2 - 51, this.screenHeight / 2 - 25, 33);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.bufferGraphics.setClip(this.screenWidth / 2 - 47, this.screenHeight - 20, 9, 16);
            this.bufferGraphics.drawImage(FishingCanvas.instance.arrowImage, this.screenWidth / 2 - 38, this.screenHeight - 10, 10);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.bufferGraphics.setClip(this.screenWidth / 2 + 38, this.screenHeight - 20, 9, 16);
            this.bufferGraphics.drawImage(FishingCanvas.instance.arrowImage, this.screenWidth / 2 + 22, this.screenHeight - 10, 6);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // The option text is a region of textImage anchored HCENTER|VCENTER (3); the clip
            // width and the offset pick the region for option 0 or option 1.
            if (this.selectedOption == 0) {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 28, this.screenHeight - 17, 56, 10);
                this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 66, this.screenHeight - 19, 3);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            } else {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 34, this.screenHeight - 17, 69, 10);
                this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 + 93, this.screenHeight - 32, 3);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else if (this.gameState == 1) {
            // While playing, the equation is drawn over the scene, with menuText anchored TOP|LEFT
            // (20) in the bottom right corner.
            this.equation.draw(this.bufferGraphics);
            this.bufferGraphics.setColor(0, 0, 0);
            this.bufferGraphics.drawChars(this.menuText, 0, this.menuText.length, this.screenWidth - this.font.charsWidth(this.menuText, 0, this.menuText.length) - 1, this.screenHeight - this.font.getHeight() - 4, 20);
            // The hint overlay follows hintTimer. After a pull the counter is painted at 2, 1 and
            // then 0, so the overlay appears in two frames.
            if (this.hintTimer > 0) {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 28, this.screenHeight / 2 - 50, 56, 20);
                this.bufferGraphics.drawImage(this.bigTextImage, this.screenWidth / 2 - 98, this.screenHeight / 2 - 26, 33);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else if (this.gameState == 3) {
            this.bufferGraphics.setColor(130, 226, 109);
            // On a win the heading slides down with slideX. The fish, time and level details
            // appear only once the win tick has moved rodX to 0 or below.
            if (this.won) {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 39, this.slideX, 78, 24);
                this.bufferGraphics.drawImage(this.bigTextImage, this.screenWidth / 2 + 87, this.slideX, 17);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (this.rodX <= 0) {
                    if (this.level != 11) {
                        this.bufferGraphics.setClip(this.screenWidth / 2 + this.swayOffset - this.fishImage.getWidth() / 2, 100, this.fishImage.getWidth(), this.fishImage.getHeight() / 2);
                        this.bufferGraphics.drawImage(this.fishImage, this.screenWidth / 2 + this.swayOffset, 100, 17);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.bufferGraphics.setClip(this.slideX, 80, 108, 10);
                        this.bufferGraphics.drawImage(this.textImage, this.slideX - 70, 40, 20);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.bufferGraphics.setClip(this.slideX + 43, 80, 8, 10);
                        // The time digits are drawn only when all three slots hold digits. The win
                        // tick ensures this whenever fewer than 120 seconds were used.
                        if (this.timeLeftText[11] != ' ' && this.timeLeftText[12] != ' ' && this.timeLeftText[13] != ' ') {
                            // Each glyph is picked by shifting numberImage, anchored TOP|RIGHT
                            // (24), 8 pixels per digit value behind an 8-pixel clip. For 45
                            // seconds used, the slots '0', '4' and '5' give shifts of 14, 10 and 9
                            // steps.
                            this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 51 + (14 - (this.timeLeftText[11] - 48)) * 8, 80, 24);
                            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            this.bufferGraphics.setClip(this.slideX + 51, 80, 8, 10);
                            this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 59 + (14 - (this.timeLeftText[12] - 48)) * 8, 80, 24);
                            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            this.bufferGraphics.setClip(this.slideX + 59, 80, 8, 10);
                            this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 67 + (14 - (this.timeLeftText[13] - 48)) * 8, 80, 24);
                            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }

                        this.bufferGraphics.setClip(5, 5, 30, 34);
                        // goldCupImage holds 30-pixel-wide frames side by side. frame cycles 0 to 2
                        // on the win screen.
                        this.bufferGraphics.drawImage(this.goldCupImage, 5 - this.frame * 30, 5, 20);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.bufferGraphics.setClip(this.slideX, 60, 31, 10);
                        this.bufferGraphics.drawImage(this.textImage, this.slideX - 224, 33, 20);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        // The level digits use the same strip, shifted by 120 - digit * 8. From
                        // level 10 two glyphs are shown; otherwise only the units slot at slideX +
                        // 64, so level 7 gives a shift of 120 - 56 = 64.
                        if (this.level > 9) {
                            this.bufferGraphics.setClip(this.slideX + 56, 59, 8, 10);
                            this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 56 + 120 - this.level / 10 * 8, 59, 24);
                            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            this.bufferGraphics.setClip(this.slideX + 64, 59, 8, 10);
                            this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 64 + 120 - this.level % 10 * 8, 59, 24);
                            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        } else {
                            this.bufferGraphics.setClip(this.slideX + 64, 59, 8, 10);
                            this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 64 + 120 - this.level * 8, 59, 24);
                            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }
                    } else {
                        // For level 11 a win shows two fixed regions of textImage instead of the
                        // fish, time and level, and this branch calls playSound each time it is
                        // painted.
                        this.bufferGraphics.setClip(40, 102, 100, 11);
                        this.bufferGraphics.drawImage(this.textImage, 40, 89, 20);
                        this.bufferGraphics.setClip(30, 112, 120, 11);
                        this.bufferGraphics.drawImage(this.textImage, -70, 99, 20);
                        FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing6);
                    }
                }
            } else {
                // On a loss the heading is another region of bigTextImage and slides with slideX
                // in the same way.
                this.bufferGraphics.setClip(this.screenWidth / 2 - 39, this.slideX, 77, 24);
                this.bufferGraphics.drawImage(this.bigTextImage, this.screenWidth / 2 + 9, this.slideX, 17);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                // The reason for the loss selects the text region. The tests run in order: time
                // ran out, then gaugeValue reached screenWidth, and otherwise the mistake limit
                // was hit.
                if (this.timeLeft <= 0L) {
                    this.bufferGraphics.setClip(this.screenWidth / 2 - 31, this.screenHeight / 2, 62, 12);
                    this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 31, this.screenHeight / 2, 20);
                } else if (this.gaugeValue >= this.screenWidth) {
                    this.bufferGraphics.setClip(this.screenWidth / 2 - 40, this.screenHeight / 2, 80, 12);
                    this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 104, this.screenHeight / 2, 20);
                } else {
                    this.bufferGraphics.setClip(this.screenWidth / 2 - 49, this.screenHeight / 2, 98, 12);
                    this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 194, this.screenHeight / 2, 20);
                }

                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }

            // The result screen ends with the same two-option row as the pause menu, and
            // keyPressed reads selectedOption to act on it.
            this.bufferGraphics.setClip(this.screenWidth / 2 - 47, this.screenHeight - 20, 9, 16);
            this.bufferGraphics.drawImage(FishingCanvas.instance.arrowImage, this.screenWidth / 2 - 38, this.screenHeight - 10, 10);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.bufferGraphics.setClip(this.screenWidth / 2 + 38, this.screenHeight - 20, 9, 16);
            this.bufferGraphics.drawImage(FishingCanvas.instance.arrowImage, this.screenWidth / 2 + 22, this.screenHeight - 10, 6);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.selectedOption == 0) {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 28, this.screenHeight - 17, 56, 10);
                this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 66, this.screenHeight - 19, 3);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            } else {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 34, this.screenHeight - 17, 69, 10);
                this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 + 93, this.screenHeight - 32, 3);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else if (this.gameState == 4) {
            // State 4 repaints the result screen without animation: the cup uses its first frame
            // and the text stays at the current slideX.
            if (this.won) {
                this.bufferGraphics.setColor(130, 226, 109);
                this.bufferGraphics.setClip(this.screenWidth / 2 - 39, this.slideX, 78, 24);
                this.bufferGraphics.drawImage(this.bigTextImage, this.screenWidth / 2 + 87, this.slideX, 17);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (this.level != 11) {
                    this.bufferGraphics.setClip(5, 5, 30, 34);
                    this.bufferGraphics.drawImage(this.goldCupImage, 5, 5, 20);
                    this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.bufferGraphics.setClip(this.slideX, 60, 31, 10);
                    this.bufferGraphics.drawImage(this.textImage, this.slideX - 224, 33, 20);
                    this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.level > 9) {
                        this.bufferGraphics.setClip(this.slideX + 56, 59, 8, 10);
                        this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 56 + 120 - this.level / 10 * 8, 59, 24);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.bufferGraphics.setClip(this.slideX + 64, 59, 8, 10);
                        this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 64 + 120 - this.level % 10 * 8, 59, 24);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else {
                        this.bufferGraphics.setClip(this.slideX + 64, 59, 8, 10);
                        this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 64 + 120 - this.level * 8, 59, 24);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }

                    if (this.level != 11) {
                        this.bufferGraphics.setClip(this.screenWidth / 2 + this.swayOffset - this.fishImage.getWidth() / 2, 100, this.fishImage.getWidth(), this.fishImage.getHeight() / 2);
                        this.bufferGraphics.drawImage(this.fishImage, this.screenWidth / 2 + this.swayOffset, 100, 17);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }

                    this.bufferGraphics.setClip(this.slideX, 80, 108, 10);
                    this.bufferGraphics.drawImage(this.textImage, this.slideX - 70, 40, 20);
                    this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.bufferGraphics.setClip(this.slideX + 43, 80, 8, 10);
                    if (this.timeLeftText[11] != ' ' && this.timeLeftText[12] != ' ' && this.timeLeftText[13] != ' ') {
                        this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 51 + (9 - (this.timeLeftText[11] - 48)) * 8, 80, 24);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.bufferGraphics.setClip(this.slideX + 51, 80, 8, 10);
                        this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 59 + (9 - (this.timeLeftText[12] - 48)) * 8, 80, 24);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.bufferGraphics.setClip(this.slideX + 59, 80, 8, 10);
                        this.bufferGraphics.drawImage(FishingCanvas.instance.numberImage, this.slideX + 67 + (9 - (this.timeLeftText[13] - 48)) * 8, 80, 24);
                        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                } else if (this.level == 11) {
                    this.bufferGraphics.setClip(5, 5, 30, 34);
                    this.bufferGraphics.drawImage(this.goldCupImage, 5, 5, 20);
                    this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            } else {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 39, this.slideX, 77, 24);
                this.bufferGraphics.drawImage(this.bigTextImage, this.screenWidth / 2 + 9, this.slideX, 17);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (this.timeLeft <= 0L) {
                    this.bufferGraphics.setClip(this.screenWidth / 2 - 31, this.screenHeight / 2, 62, 12);
                    this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 31, this.screenHeight / 2, 20);
                } else if (this.gaugeValue >= this.screenWidth) {
                    this.bufferGraphics.setClip(this.screenWidth / 2 - 40, this.screenHeight / 2, 80, 12);
                    this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 104, this.screenHeight / 2, 20);
                } else {
                    this.bufferGraphics.setClip(this.screenWidth / 2 - 49, this.screenHeight / 2, 98, 12);
                    this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 194, this.screenHeight / 2, 20);
                }

                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }

            this.bufferGraphics.setClip(this.screenWidth / 2 - 47, this.screenHeight - 20, 9, 16);
            this.bufferGraphics.drawImage(FishingCanvas.instance.arrowImage, this.screenWidth / 2 - 38, this.screenHeight - 10, 10);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.bufferGraphics.setClip(this.screenWidth / 2 + 38, this.screenHeight - 20, 9, 16);
            this.bufferGraphics.drawImage(FishingCanvas.instance.arrowImage, this.screenWidth / 2 + 22, this.screenHeight - 10, 6);
            this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.selectedOption == 0) {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 28, this.screenHeight - 17, 56, 10);
                this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 - 66, this.screenHeight - 19, 3);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            } else {
                this.bufferGraphics.setClip(this.screenWidth / 2 - 34, this.screenHeight - 17, 69, 10);
                this.bufferGraphics.drawImage(this.textImage, this.screenWidth / 2 + 93, this.screenHeight - 32, 3);
                this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }

            this.bufferGraphics.setColor(0, 0, 0);
            // A black square centred on the screen grows with transitionSize until it hides the
            // scene; at 150 it covers 150 by 150 pixels from (screenWidth / 2 - 75, screenHeight /
            // 2 - 75).
            this.bufferGraphics.fillRect(this.screenWidth / 2 - this.transitionSize / 2, this.screenHeight / 2 - this.transitionSize / 2, this.transitionSize, this.transitionSize);
        }

        // Copying the finished buffer in one draw keeps partly built frames off the screen.
        graphics.drawImage(this.offscreenBuffer, 0, 0, 20);
        this.frameReady = true;
    }

    /**
     * Keys are ignored while casting (state 0) and after stopTimer has set paused. The branches
     * are tested in order, so the sound toggle on # comes before every state-specific key.
     */
    public final void keyPressed(int keyCode) {
        if (this.gameState != 0) {
            if (!this.paused) {
                if (keyCode == KEY_POUND) {
                    FishingCanvas.getInstance().setSoundEnabled(!FishingCanvas.getInstance().soundOn);
                } else if (FIRE == this.getGameAction(keyCode) && this.gameState == 3) {
                    FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing3);
                    if (this.selectedOption == 0) {
                        this.timeLeftText[11] = 32;
                        this.timeLeftText[12] = 32;
                        this.timeLeftText[13] = 32;
                        this.timeLeft = 120L;
                        this.transitionSize = 0;
                        this.gameState = 4;
                    } else {
                        this.stopTimer();
                        FishingCanvas.getInstance().loadRecords();
                        FishingCanvas.getInstance().startTimer();
                    }
                } else if ((FIRE != this.getGameAction(keyCode) || this.gameState != 2 || this.selectedOption != 1) && keyCode != KEY_NUM5 || this.gameState != 2 || this.selectedOption != 1) {
                    // Digits and * count as answers only while playing. A key that checkDigit
                    // rejects adds a mistake and stops reeling, so the next tick also raises the
                    // mistake limit from 13 back to 15.
                    if ((keyCode == KEY_STAR || keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) && this.gameState == 1) {
                        if (!this.equation.checkDigit(keyCode)) {
                            ++this.mistakes;
                            this.reeling = false;
                            FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing2);
                        } else {
                            FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing3);
                        }

                    } else if (keyCode == -7 && this.gameState == 1) {
                        FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing7);
                        this.gameState = 2;
                        this.equation.generate();
                        this.elapsedBeforePause += System.currentTimeMillis() - this.startTime;
                    } else if (FIRE == this.getGameAction(keyCode) && this.gameState == 2 && this.selectedOption == 0 || keyCode == KEY_NUM5 && this.gameState == 2 && this.selectedOption == 0) {
                        FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing3);
                        this.startTime = System.currentTimeMillis();
                        this.gameState = 1;
                    } else if (keyCode == this.getKeyCode(RIGHT) && (this.gameState == 2 || this.gameState == 3) || keyCode == KEY_NUM6 && (this.gameState == 2 || this.gameState == 3)) {
                        if (this.level == 11 && this.gameState == 3 && this.won) {
                            return;
                        }

                        if (this.selectedOption == 0) {
                            this.selectedOption = 1;
                        } else if (this.selectedOption == 1) {
                            this.selectedOption = 0;
                        }

                    } else if (keyCode == this.getKeyCode(LEFT) && (this.gameState == 2 || this.gameState == 3) || keyCode == KEY_NUM4 && (this.gameState == 2 || this.gameState == 3)) {
                        if (this.level == 11 && this.gameState == 3 && this.won) {
                            return;
                        }

                        if (this.selectedOption == 1) {
                            this.selectedOption = 0;
                        } else if (this.selectedOption == 0) {
                            this.selectedOption = 1;
                        }

                    } else {
                        this.paused = false;
                    }
                } else {
                    FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing3);
                    this.stopTimer();
                    FishingCanvas.getInstance().loadRecords();
                    FishingCanvas.getInstance().startTimer();
                }
            }
        }
    }

    /**
     * Resets the round, builds the tick task, shows this canvas and schedules the task every 80 ms
     * with no initial delay, about 12 ticks per second. It overwrites timer and tickTask without
     * cancelling earlier ones.
     */
    public final void startLevel(int level) {
        this.resetLevel(level);
        // The task reads and writes the canvas only through game, a copy of GameState.this taken
        // in its initialiser.
        this.tickTask = new TimerTask() {
            private final GameState game;
            {
                this.game = GameState.this;
            }

            // States: 0 casting, 1 playing, 2 menu, 3 result, 4 transition to next round
            public final void run() {
                // A tick is skipped when the previous repaint has not yet been painted. The tick
                // ends with repaint followed by serviceRepaints, which returns only after paint
                // has run.
                if (this.game.frameReady) {
                    this.game.frameReady = false;
                    // waveShift cycles through 0 to 50: upward and wrapping to 0 while reeling,
                    // downward and wrapping to 50 otherwise. The surface waves therefore scroll
                    // right while reeling and left otherwise.
                    if (this.game.reeling) {
                        if (this.game.waveShift < 50) {
                            ++this.game.waveShift;
                        } else {
                            this.game.waveShift = 0;
                        }
                    } else if (this.game.waveShift > 0) {
                        --this.game.waveShift;
                    } else {
                        this.game.waveShift = 50;
                    }

                    // Background fish wrap to the right edge once past -150, or -200 for the
                    // school. Outside the result screen they move left by speed + 1 per tick, or
                    // right by speed + 1 only on ticks where waveShift is a multiple of 10 while
                    // reeling. On the result screen they drift left by 1.
                    if (this.game.fishPairX < -150) {
                        this.game.fishPairX = this.game.screenWidth;
                    } else if (this.game.gameState != 3) {
                        if (!this.game.reeling) {
                            this.game.fishPairX -= this.game.speed + 1;
                        } else if (this.game.waveShift % 10 == 0) {
                            this.game.fishPairX += this.game.speed + 1;
                        }
                    } else if (this.game.won) {
                        --this.game.fishPairX;
                    } else {
                        --this.game.fishPairX;
                    }

                    if (this.game.fishSchoolX < -200) {
                        this.game.fishSchoolX = this.game.screenWidth;
                    } else if (this.game.gameState != 3) {
                        if (!this.game.reeling) {
                            this.game.fishSchoolX -= this.game.speed + 1;
                        } else if (this.game.waveShift % 10 == 0) {
                            this.game.fishSchoolX += this.game.speed + 1;
                        }
                    } else if (this.game.won) {
                        --this.game.fishSchoolX;
                    } else {
                        --this.game.fishSchoolX;
                    }

                    // The small bubbles rise 2 pixels a tick until smallBubbleY reaches waterLevel
                    // - 100. They then restart from screenHeight with their horizontal drift
                    // cleared. The second group rises 4 per tick toward waterLevel - 130.
                    if (this.game.smallBubbleY > this.game.waterLevel - 100) {
                        this.game.smallBubbleY = GameState.approach(this.game.smallBubbleY, this.game.waterLevel - 100, 1, 2);
                    } else {
                        this.game.smallBubbleY = this.game.screenHeight;
                        this.game.smallBubbleOffset = 0;
                    }

                    if (this.game.bubbleY > this.game.waterLevel - 130) {
                        this.game.bubbleY = GameState.approach(this.game.bubbleY, this.game.waterLevel - 130, 1, 4);
                    } else {
                        this.game.bubbleY = this.game.screenHeight;
                        this.game.bubbleOffset = 0;
                    }

                    // swayOffset walks between -1 and 1 and changes only on ticks that begin with
                    // swayToggle true, which is every second tick. From 0 it goes -1, 0, 1, 0, -1,
                    // holding each value for two ticks.
                    if (this.game.swayOffset <= -1) {
                        this.game.swayDirection = 1;
                    }

                    if (this.game.swayOffset >= 1) {
                        this.game.swayDirection = 0;
                    }

                    if (this.game.swayDirection == 1 && this.game.swayToggle) {
                        ++this.game.swayOffset;
                    } else if (this.game.swayToggle) {
                        --this.game.swayOffset;
                    }

                    if (!this.game.swayToggle) {
                        this.game.swayToggle = true;
                    } else {
                        this.game.swayToggle = false;
                    }

                    switch(this.game.gameState) {
                        // Casting, one check per tick: the surface rises 4 toward y 0 every tick,
                        // and the line end drops 5 toward just above it. After that the hook sinks
                        // 5 toward mid-screen, then rodX grows. Finally play starts with the
                        // line's top moved off to -20 and a fresh 120-second clock.
                        case 0:
                            this.game.waterLevel = GameState.approach(this.game.waterLevel, 0, 1, 4);
                            if (this.game.lineEnd < this.game.waterLevel - 6) {
                                this.game.lineEnd = GameState.approach(this.game.lineEnd, this.game.waterLevel - 6, 0, 5);
                                this.game.hookY = this.game.waterLevel - 6;
                            } else if (this.game.hookY < this.game.screenHeight / 2) {
                                this.game.lineEnd = this.game.waterLevel - 6;
                                this.game.hookY = GameState.approach(this.game.hookY, this.game.screenHeight / 2, 0, 5);
                            } else if (this.game.rodX < this.game.screenWidth / 3) {
                                // rodX stops at the first value of at least screenWidth / 3, well
                                // short of its target; on a 176-pixel screen the steps 0, 4, up to
                                // 56 and 60 stop at 60, because 58 is the third.
                                this.game.rodX = GameState.approach(this.game.rodX, this.game.screenWidth / 2 + 1, 0, 4);
                            } else {
                                this.game.hookX = -20;
                                this.game.gameState = 1;
                                this.game.timeLeft = 120L;
                                this.game.startTime = System.currentTimeMillis();
                            }
                            break;
                        case 1:
                            // Reeling with ticks left: gaugeValue falls by 1 on ticks where
                            // swayDirection is 0, which is roughly every other tick, and the
                            // hook's baseline rises 1 toward screenHeight / 2 - 21. Reaching 0
                            // wins the round.
                            if (this.game.reeling && this.game.biteTimer > 0) {
                                --this.game.biteTimer;
                                if (this.game.gaugeValue > 0) {
                                    if (this.game.swayDirection == 0) {
                                        --this.game.gaugeValue;
                                    }

                                    this.game.lineTop = GameState.approach(this.game.lineTop, this.game.screenHeight / 2 - 15 - 6, 1, 1);
                                } else {
                                    // On a win, option 1 is preselected for level 11. The time
                                    // slots are rewritten with the seconds used: 75 seconds left
                                    // gives 120 - 75 = 45, stored as '0', '4' and '5'. The break
                                    // skips the rest of the tick.
                                    this.game.won = true;
                                    this.game.frame = 0;
                                    this.game.gameState = 3;
                                    if (this.game.level == 11) {
                                        this.game.selectedOption = 1;
                                    } else {
                                        this.game.selectedOption = 0;
                                    }

                                    FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing6);
                                    if (this.game.timeLeft < 120L) {
                                        this.game.timeLeft = 120L - this.game.timeLeft;
                                        this.game.timeLeftText[11] = (char)(this.game.timeLeft / 100L + 48L);
                                        this.game.timeLeftText[12] = (char)(this.game.timeLeft / 10L % 10L + 48L);
                                        this.game.timeLeftText[13] = (char)(this.game.timeLeft % 10L + 48L);
                                    } else {
                                        this.game.timeLeftText[11] = 32;
                                        this.game.timeLeftText[12] = 32;
                                        this.game.timeLeftText[13] = 32;
                                    }
                                    break;
                                }
                            } else {
                                // Otherwise reeling stops and biteTimer is reloaded to 3 - level /
                                // 3: 2 at level 4, 1 at level 6 and 0 from level 9. A later pull
                                // adds to this base, so at level 4 it gives 2 + 21 = 23 reeling
                                // ticks.
                                this.game.biteTimer = 3 - this.game.level / 3;
                                this.game.reeling = false;
                                // While the line is slack the gauge grows by 1 per tick and the
                                // baseline sinks back toward screenHeight / 2 - 6. The round is
                                // lost once the gauge reaches screenWidth.
                                if (this.game.gaugeValue >= this.game.screenWidth) {
                                    this.game.won = false;
                                    this.game.maxMistakes = 19;
                                    this.game.gameState = 3;
                                    FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing4);
                                    break;
                                } else {
                                    ++this.game.gaugeValue;
                                    this.game.lineTop = GameState.approach(this.game.lineTop, this.game.screenHeight / 2 - 6, 0, 1);
                                }
                            }

                            // A pull extends reeling by 25 - level ticks. If no hint countdown is
                            // running, it also starts one at 3.
                            if (this.game.pullPending) {
                                this.game.biteTimer += 25 - this.game.level;
                                this.game.reeling = true;
                                if (this.game.hintTimer < 0) {
                                    this.game.hintTimer = 3;
                                }

                                this.game.pullPending = false;
                            }

                            // When the countdown reaches 0, one new equation is generated and the
                            // counter is parked at -1. resetLevel leaves hintTimer at 0, so the
                            // first playing tick also generates an equation.
                            if (this.game.hintTimer > 0) {
                                --this.game.hintTimer;
                            } else if (this.game.hintTimer == 0) {
                                this.game.equation.generate();
                                --this.game.hintTimer;
                            }

                            if (this.game.bobOffset == 0) {
                                this.game.bobOffset = 3;
                            } else {
                                this.game.bobOffset = 0;
                            }

                            // The rod eases toward two thirds of the width in steps of 5 and then
                            // sways with swayOffset, as does lineTop. hookY is derived from
                            // lineTop afterwards, so it carries the same sway.
                            this.game.rodX = GameState.approach(this.game.rodX, this.game.screenWidth / 3 * 2, 0, 5);
                            this.game.rodX += this.game.swayOffset;
                            this.game.lineTop += this.game.swayOffset;
                            this.game.lineEnd = this.game.waterLevel - 6;
                            this.game.hookY = this.game.lineTop + 10;
                            // nextInt() % 2 is 0 for even values of either sign, so about half the
                            // rolls make the fish active. An active fish sets speed to 6, or to 0
                            // while reeling; otherwise speed is 1.
                            if (this.game.rollTrigger) {
                                if (this.game.random.nextInt() % 2 == 0) {
                                    this.game.fishActive = true;
                                    if (!this.game.reeling) {
                                        this.game.speed = 6;
                                    } else {
                                        this.game.speed = 0;
                                    }
                                } else {
                                    this.game.fishActive = false;
                                    this.game.speed = 1;
                                }

                                this.game.rollTrigger = false;
                            }

                            // farWaveOffset changes every tick, so a roll is armed each time it
                            // lands on a multiple of 5, including the wrap value 0.
                            if (this.game.farWaveOffset % 5 == 0) {
                                this.game.rollTrigger = true;
                            }

                            if (this.game.reeling && this.game.farWaveOffset % 2 == 0) {
                                this.game.fishActive = true;
                            }

                            this.game.lineEnd = this.game.waterLevel - 6;
                            if (!this.game.reeling) {
                                // With the line slack, the island scrolls left 1 pixel per tick
                                // and reappears at screenWidth once it is past -185, and the
                                // hook's x follows the rod.
                                if (this.game.islandX <= -185) {
                                    this.game.islandX = this.game.screenWidth;
                                } else {
                                    --this.game.islandX;
                                }

                                this.game.hookTargetX = this.game.rodX;
                                // The line's top drifts left until -screenWidth. Below a gauge of
                                // 30 it moves 2 pixels per tick, and the fish is forced inactive
                                // on those ticks.
                                if (this.game.hookX > -this.game.screenWidth) {
                                    --this.game.hookX;
                                    if (this.game.gaugeValue < 30) {
                                        --this.game.hookX;
                                        this.game.fishActive = false;
                                    }
                                }

                                // The far layer scrolls left by 2 + speed / 2 (5 at speed 6) and
                                // the near layer by 5 + speed, each wrapping to 0 at -100. The two
                                // bubble groups drift left by 2 and 3.
                                if (this.game.farWaveOffset <= -100) {
                                    this.game.farWaveOffset = 0;
                                } else {
                                    this.game.farWaveOffset = this.game.farWaveOffset - 2 - this.game.speed / 2;
                                }

                                this.game.smallBubbleOffset -= 2;
                                this.game.bubbleOffset -= 3;
                                if (this.game.nearWaveOffset <= -100) {
                                    this.game.nearWaveOffset = 0;
                                } else {
                                    this.game.nearWaveOffset = this.game.nearWaveOffset - 5 - this.game.speed;
                                }

                                // The reel frame counts up from 0 to 3 and wraps while the line is
                                // slack and the round is not won; while reeling it counts down
                                // instead.
                                if (!this.game.won) {
                                    if (this.game.frame < 3) {
                                        ++this.game.frame;
                                    } else {
                                        this.game.frame = 0;
                                    }
                                }
                            } else {
                                // While reeling, the island moves right on ticks where
                                // farWaveOffset is even and wraps to -185 past screenWidth. The
                                // line's top moves right toward screenWidth / 5, 2 pixels per tick
                                // below a gauge of 30, which also marks the fish active.
                                if (this.game.islandX > this.game.screenWidth) {
                                    this.game.islandX = -185;
                                } else if (this.game.farWaveOffset % 2 == 0) {
                                    ++this.game.islandX;
                                }

                                if (this.game.hookX < this.game.screenWidth / 5) {
                                    ++this.game.hookX;
                                    if (this.game.gaugeValue < 30) {
                                        ++this.game.hookX;
                                        this.game.fishActive = true;
                                    }
                                }

                                // While reeling, the hook sits one fish width left of the rod, or
                                // 48 pixels for level 11.
                                if (this.game.level != 11) {
                                    this.game.hookTargetX = this.game.rodX - this.game.fishImage.getWidth();
                                } else {
                                    this.game.hookTargetX = this.game.rodX - 48;
                                }

                                // The far layer scrolls right by 1 + speed and the near layer by 2
                                // + speed, each wrapping to 0 at 100. The bubble groups drift
                                // right by 1 and 2.
                                if (this.game.farWaveOffset >= 100) {
                                    this.game.farWaveOffset = 0;
                                } else {
                                    this.game.farWaveOffset = this.game.farWaveOffset + 1 + this.game.speed;
                                }

                                ++this.game.smallBubbleOffset;
                                this.game.bubbleOffset += 2;
                                if (this.game.nearWaveOffset >= 100) {
                                    this.game.nearWaveOffset = 0;
                                } else {
                                    this.game.nearWaveOffset = this.game.nearWaveOffset + 2 + this.game.speed;
                                }

                                if (!this.game.won) {
                                    if (this.game.frame > 0) {
                                        --this.game.frame;
                                    } else {
                                        this.game.frame = 3;
                                    }
                                }
                            }

                            // adjustDepth runs after the roll and the forced settings above, so it
                            // sees this tick's final fishActive.
                            this.game.adjustDepth(this.game.fishActive);
                            // With 30,000 ms banked and a resume 15 seconds ago, elapsed is 45,000
                            // ms and timeLeft is 120 - 45 = 75.
                            this.game.elapsedTime = this.game.elapsedBeforePause + (System.currentTimeMillis() - this.game.startTime);
                            this.game.timeLeft = 120L - this.game.elapsedTime / 1000L;
                            if (this.game.reeling) {
                                this.game.maxMistakes = 13;
                            } else {
                                this.game.maxMistakes = 15;
                            }

                            // 20 - maxMistakes + mistakes > 19 is the same as mistakes >=
                            // maxMistakes: normally the 15th mistake loses, and while reeling the
                            // 13th. A loss also follows when the clock reaches 0, and it sets
                            // maxMistakes to 19 and mistakes to 0.
                            if (20 - this.game.maxMistakes + this.game.mistakes > 19 || this.game.timeLeft <= 0L) {
                                FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing4);
                                this.game.won = false;
                                this.game.maxMistakes = 19;
                                this.game.mistakes = 0;
                                this.game.gameState = 3;
                            }
                            break;
                        case 3:
                            // After a win, the cup frame cycles from 0 to 2 and the surface sinks
                            // back by 5 per tick toward mid-screen. The rod slides left by 10
                            // toward -80 and the line's top by 12 toward -200, and transitionSize
                            // grows by 10 while the rod is still moving.
                            if (this.game.won) {
                                if (this.game.frame < 2) {
                                    ++this.game.frame;
                                } else {
                                    this.game.frame = 0;
                                }

                                if (this.game.waterLevel < this.game.screenHeight / 2) {
                                    this.game.waterLevel += 5;
                                    this.game.hookY += 5;
                                }

                                if (this.game.rodX > -80) {
                                    this.game.rodX = GameState.approach(this.game.rodX, -80, 1, 10);
                                    this.game.hookX = GameState.approach(this.game.hookX, -200, 1, 12);
                                    if (this.game.level != 11) {
                                        this.game.hookTargetX = this.game.rodX - this.game.fishImage.getWidth();
                                    } else {
                                        this.game.hookTargetX = this.game.rodX - 48;
                                    }

                                    if (this.game.transitionSize < this.game.screenWidth || this.game.transitionSize < this.game.screenHeight) {
                                        this.game.transitionSize += 10;
                                    }
                                }
                            } else {
                                // After a loss, boatX swings between -screenWidth / 2 and
                                // screenWidth * 1.5, moving 12 per tick outward and 8 per tick
                                // back. The rod moves right by 8 toward screenWidth * 1.5, and
                                // both hook x values move left by 10 toward -200.
                                if (this.game.boatX >= this.game.screenWidth + this.game.screenWidth / 2) {
                                    this.game.scrollReverse = true;
                                } else if (this.game.boatX <= -this.game.screenWidth / 2) {
                                    this.game.scrollReverse = false;
                                }

                                if (!this.game.scrollReverse) {
                                    this.game.boatX = GameState.approach(this.game.boatX, this.game.screenWidth + this.game.screenWidth / 2, 0, 12);
                                } else {
                                    this.game.boatX = GameState.approach(this.game.boatX, -this.game.screenWidth / 2, 1, 8);
                                }

                                this.game.rodX = GameState.approach(this.game.rodX, this.game.screenWidth + this.game.screenWidth / 2, 0, 8);
                                this.game.hookX = GameState.approach(this.game.hookX, -200, 1, 10);
                                this.game.hookTargetX = GameState.approach(this.game.hookTargetX, -200, 1, 10);
                            }

                            if (this.game.slideX < 20) {
                                this.game.slideX += 10;
                            }

                            // The level record is saved at most once per round after a win;
                            // resetLevel clears scoreSaved for the next round.
                            if (!this.game.scoreSaved && this.game.won) {
                                this.game.saveLevelRecord();
                                this.game.scoreSaved = true;
                            }
                            break;
                        case 4:
                            // The square grows by 15 per tick until it covers both dimensions; a
                            // 176 by 208 screen needs 14 ticks, since 15 * 14 = 210. After a win
                            // the pre-increment passes the next level to resetLevel.
                            if (this.game.transitionSize >= this.game.screenWidth && this.game.transitionSize >= this.game.screenHeight) {
                                if (this.game.won) {
                                    this.game.resetLevel(++this.game.level);
                                } else {
                                    this.game.resetLevel(this.game.level);
                                }
                            } else {
                                this.game.transitionSize += 15;
                            }
                    }

                    this.game.repaint();
                    this.game.serviceRepaints();
                }
            }
        };
        this.timer = new Timer();
        MathFishingMIDlet.curInstance.display.setCurrent(this);
        this.timer.schedule(this.tickTask, 0L, 80L);
    }

    /**
     * paused is set first so keyPressed and hideNotify ignore events from here on. equation is
     * cleared, so startLevel must run again before this instance can play.
     */
    private void stopTimer() {
        this.paused = true;

        // Any exception is ignored. If timer.cancel throws, tickTask.cancel is skipped, but the
        // fields below are cleared in every case.
        try {
            this.timer.cancel();
            this.tickTask.cancel();
        } catch (Exception e) {
        }

        this.timer = null;
        this.tickTask = null;
        this.equation = null;
    }

    /**
     * The constructor stores the new object in instance itself, so the object built here is
     * returned by every later call.
     */
    public static GameState getInstance() {
        return instance != null ? instance : new GameState();
    }

    // Moves value toward target by step: direction 0 increases, direction 1 decreases.
    public static int approach(int value, int target, int direction, int step) {
        if (direction == 0) {
            if (value < target) {
                value += step;
            }
        } else if (direction == 1 && value > target) {
            value -= step;
        }

        return value;
    }

    /**
     * Called once per playing tick. For an active fish, nextInt() % 5 == 0 starts reeling about
     * one time in five, and the surface moves down 1 toward screenHeight / 3, with the near layer
     * following and the line's top shifting left. For an inactive fish all three move back until
     * the surface reaches y 0.
     */
    public final void adjustDepth(boolean active) {
        if (active) {
            if (this.random.nextInt() % 5 == 0) {
                this.reeling = true;
            }

            if (this.waterLevel < this.screenHeight / 3) {
                ++this.lowerOffset;
                ++this.waterLevel;
                --this.hookX;
            }
        } else if (this.waterLevel > 0) {
            --this.lowerOffset;
            --this.waterLevel;
            ++this.hookX;
        }

        // In the result state the surface and the near layer also drop by 5 per call, until the
        // surface reaches screenHeight - 40.
        if (this.gameState == 3) {
            if (this.waterLevel < this.screenHeight - 40) {
                this.waterLevel += 5;
                this.lowerOffset += 5;
            }
        }

    }

    /**
     * If the canvas is hidden during play (state 1), it drops into the pause menu and banks the
     * elapsed time, which stops the clock, as the menu key does. paused is set only by stopTimer,
     * so this is skipped once the game has been shut down.
     */
    public final void hideNotify() {
        if (!this.paused && this.gameState == 1) {
            this.gameState = 2;
            this.equation.generate();
            this.elapsedBeforePause += System.currentTimeMillis() - this.startTime;
        }

    }

    // Unlocks the next level in the record store once the current one is beaten.
    public final void saveLevelRecord() {
        RecordStore store = null;

        try {
            // false opens the store only if it already exists. Otherwise the exception is
            // swallowed and nothing is saved, and any other failure, such as no record 1, also
            // leaves the stored level as it was, and closes the store if it opened.
            store = RecordStore.openRecordStore("xlevel", false);
            // Record 1 holds a single int written with DataOutputStream and is read back the same
            // way.
            byte[] record = store.getRecord(1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
            int savedLevel = input.readInt();
            // The stored level is rewritten only when the finished level is at least the stored
            // one, and it is raised to level + 1 only below 10. Finishing level 3 with 3 stored
            // writes 4, level 9 writes 10, and levels 10 and above write the stored value back
            // unchanged.
            if (this.level >= savedLevel) {
                if (this.level < 10) {
                    savedLevel = this.level + 1;
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                output.writeInt(savedLevel);
                byte[] data = bytes.toByteArray();
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception closed) {
            }
        }
    }

    /**
     * Sets every round field to its starting value and gameState to 0, so the next tick begins
     * casting; startLevel and the end of the state 4 transition both call it. Where a field is
     * assigned twice, the later value holds: hintTimer ends at 0 and slideX at -80.
     */
    public final void resetLevel(int newLevel) {
        FishingCanvas.getInstance().playSound(1, FishingCanvas.soundRing1);
        this.paused = false;
        // frameReady is set so the first tick runs without waiting for a paint.
        this.frameReady = true;
        this.gaugeValue = 50;
        this.bubbleImage = FishingCanvas.instance.bubbleImage;
        this.smallBubbleImage = FishingCanvas.instance.smallBubbleImage;
        // With screenHeight 208 this gives 8 pixels per mistake, so the bar spans at most 19 steps
        // of 8 below its top margin.
        this.barStep = (this.screenHeight - 45) / 20;
        this.maxMistakes = 16;
        this.mistakes = 0;
        this.level = newLevel;
        this.hintTimer = -1;
        this.won = false;
        this.transitionSize = 0;
        this.islandX = 20;
        this.fishPairX = this.screenWidth / 2;
        this.fishSchoolX = this.screenWidth;
        this.smallBubbleY = this.screenHeight - 50;
        this.waterLevel = this.screenHeight / 2;
        this.hookY = this.waterLevel - 6;
        this.lineTop = this.screenHeight / 2 - 6;
        this.hookTargetX = this.hookX = this.screenWidth / 3;
        this.boatX = 0;
        this.rodX = 0;
        this.selectedOption = 0;
        this.speed = 0;
        this.biteTimer = 0;
        this.bobOffset = 0;
        this.nearWaveOffset = 0;
        this.farWaveOffset = 0;
        this.frame = 0;
        this.hintTimer = 0;
        this.slideX = 0;
        this.scrollOffset = 0;
        this.stoneOffset = 0;
        this.lowerOffset = 0;
        this.rodX = 0;
        this.gameState = 0;
        this.lineEnd = 0;
        this.swayOffset = 0;
        this.swayDirection = 0;
        this.timeLeft = 120L;
        this.elapsedBeforePause = 0L;
        this.elapsedTime = 0L;
        this.slideX = -80;
        this.reeling = false;
        this.fishActive = false;
        this.rollTrigger = false;
        this.pullPending = false;
        this.paused = false;
        this.swayToggle = false;
        this.scoreSaved = false;
        this.scrollReverse = false;

        try {
            // fishImages is indexed from 0 for level 1. A cached image is used when present;
            // otherwise the image for the level is loaded from its numbered path. Levels above 11
            // keep the previous fishImage, and any exception, including a level below 1, is
            // ignored and also keeps it.
            if (newLevel <= 11) {
                if (FishingCanvas.instance.fishImages[newLevel - 1] != null) {
                    this.fishImage = FishingCanvas.instance.fishImages[newLevel - 1];
                } else {
                    this.fishImage = Image.createImage("/image/fish/fish" + newLevel + ".png");
                }

                // From level 5 the water tiles are loaded from /image/seawater2.png.
                if (newLevel >= 5) {
                    this.waterTileImage = Image.createImage("/image/seawater2.png");
                }
            }
        } catch (Exception e) {
        }

        // The equation source for the level and the backdrop from BackdropRenderer.getInstance are
        // fetched on every reset. styleIndex takes the level, and one equation is generated before
        // the round starts.
        this.equation = EquationGenerator.getInstance(newLevel);
        this.backdrop = BackdropRenderer.getInstance(FishingCanvas.instance.noriImages, FishingCanvas.instance.noriSelImages);
        this.backdrop.styleIndex = this.level;
        this.equation.generate();
    }
}
