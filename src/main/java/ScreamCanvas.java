/*
 * Plays bundled mp3 sounds from a scrollable list on a single full-screen MIDP canvas, with a
 * timed alert mode and a settable countdown timer. A background thread repaints without pause.
 * paint draws the list and then at most one overlay chosen by boolean flags, and the key and
 * pointer handlers flip those flags, move the list and trigger sounds. Both countdowns advance
 * inside paint through updateCountdown, so time moves only as frames are drawn. Text comes from
 * bitmap font sheets indexed through a codepage resource, with drawParagraph wrapping lines on top
 * of drawText and sharing its glyph size fields. Two use counters are read from a record store at
 * construction and written back when exit is confirmed by touch.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ScreamCanvas extends Canvas implements Runnable {
	// Screen dimensions
	public int screenWidth=getWidth();
	public int screenHeight=getHeight();
	// Current screen state
	public int screenState = 0;
	/**
	 * These count the alert and timer uses started by touch; past 3 of either, the touch handler
	 * shows the buy screen instead. persistRecords loads and saves both.
	 */
	public int shakeCount=0;
	public int bombCount=0;
	// The one and only instance of this class
	static public ScreamCanvas instance;
	
	// Reference to the associated MIDlet
	static public Burp midlet;
		
	// Value passed to the ad session start
	public int loadProgress = 0;
	/**
	 * playSound increments this on every call, and each multiple of 3 triggers showAd.
	 */
	public int soundCounter=0;
	// Sound player
	public Player player; 
	
	public  Image overlayImage=null;
	public  Image sensorImage=null;
	/**
	 * Holds the eight animation frames loaded from /1.png to /8.png; drawMainScreen draws only
	 * indices below 8.
	 */
	public  Image[] frameImages=null;
	public  Image fontImage=null;
	public  Image colorFontImage=null;
	public  Image greenFontImage=null;
	public  Image timerFontImage=null;
	public  Image startImage=null;
	public  Image cancelImage=null;
	public  Image backgroundImage=null;
	public  Image infoImage=null;
	public  Image exitImage=null;
	
	// The render loop runs while this is 0
	public static int running = 0;
	public Thread thread;
	/**
	 * A '^' in this text forces a line break in drawParagraph.
	 */
	public String unsupportedMessage="Game does not^support this^mode. Kindly^slide back^to resume.";
	
	
	/**
	 * Index 0 and the last three entries are empty and show as blank rows in the three-row list.
	 * The array position is also the mp3 resource number that playSound receives.
	 */
	public String[] soundNames ={"","Bear Trap","Break open","Childs Play","Distant Distree","Fall out","Hanged","Mutant Roar",
						"Painful","screams","Shocked","Slit Open ","Struggle","Swallowed","Terrified","Violent","","",""};
	
	/**
	 * The top row of the visible list and the sound that gets played; the handlers keep it within
	 * 0..soundCount-5.
	 */
	public int soundIndex=0;
	/**
	 * Reset to 0 when a sound is triggered and advanced once per frame up to 19.
	 */
	public int animFrame=1;
	public int textOffset=10;
	public boolean showBuyFull=false;
	
	public boolean showExitDialog=false;
	public boolean showInfo=false;
	/**
	 * drawParagraph reads markup in this text: '^' breaks a line, a leading '~' marks a heading,
	 * and '#' is replaced by the MIDlet-Version property while the info screen is shown.
	 */
	public String infoText="Freak out your friends with a horrifying prank application on your mobile phones which brings you the scariest screams and screeches you<ve never heard before. Spot your prey and surprise them with a different scream each time and watch them skip a heartbeat. Not recommended for Heart patients and sensitive people. ^~About ^Scream Attack ^v # ^July 2010^Acme Mobile Inc. ^(c) Acme Mobile Inc. 2010. ^All Rights Reserved. Developed by Studio^Nimbus.^support@acmemobile.^example^www.acmemobile.example^^~CREDITS^~CEO^Alex Carter^~COO^Sam Rivera^~STUDIO HEAD^Jordan Lee^~PROJECT MANAGER^Chris Morgan ^~LEAD DEVELOPER^Taylor Brooks^~ART LEAD^Dana Hayes^~ARTISTS^Casey Quinn^~GAME DESIGNER^Riley Adams^~QA LEAD^Jamie Ward^~QUALITY ASSURANCE^Drew Parker^~SOUND^Robin Hale^~SPECIAL THANKS^Avery Stone";
	private int minutes=0;
	private int seconds=30;
	/**
	 * Countdown position as minutes, seconds and ticks, with 9 ticks per second. Each tick needs
	 * more than 100 ms between updateCountdown calls.
	 */
	private int ticks=9;
	private long sysTime;
	/**
	 * Time of the last counted tick; it is only refreshed while ticks stays above zero.
	 */
	private long previousTime;
	public boolean showAlert=false;
	/**
	 * Set when the alert countdown reaches zero; the next key, or a touch anywhere on screen, then
	 * plays the current sound.
	 */
	public boolean fartPending=false;
	public String alertText="Use the scream sensor to play a surprise prank on someone. Activate the sensor and get an unsuspecting victim to touch the phone. Use it smartly. It can get some one really shocked.";
	
	public boolean showBombTimer=false;
	/**
	 * showBombTimer shows the timer setup screen, and countdownRunning shows the running timer,
	 * which plays the sound at zero.
	 */
	public boolean countdownRunning=false;
	public Image upArrowImage=null;
	public Image downArrowImage=null;
	public String timerHint="Set the timer to ^terrify the prey.";
	/**
	 * One of min and sec is true at a time. sec decides which field the up and down keys change,
	 * and min decides which column gets the red frame.
	 */
	private boolean min=false;
	private boolean sec=true;
	
	public boolean sensorActive=false;
	
	/**
	 * pointerPressed records these, and pointerDragged compares them using a 5-pixel threshold.
	 */
	public int startY=0;
	public int currentY=0;
	
	// Set on release so that one drag moves the list by one step
	public boolean dragReady=true;
	
	/**
	 * With the current soundNames this is 19, so soundIndex tops out at 14.
	 */
	public int soundCount=soundNames.length;
	
	/**
	 * loadCodepage fills this with a space at index 0. A character's position in this array is its
	 * glyph index in every font sheet.
	 */
	public static char[] charMap;
	/**
	 * This offset is added to every base value in charWidths.
	 */
	public int fontOffsetX = 8;
	public int[] charWidths; 
	public int charBaseAlt;
	public int[] charWidthsAlt; 
	/**
	 * Each drawText call overwrites glyphWidth and glyphHeight, and drawParagraph reads them for
	 * wrapping, so paragraph layout uses the glyph size of the last text drawn.
	 */
	private int glyphWidth = 16; 
	private int glyphHeight = 16; 
	public int textWidth; 
	
	/**
	 * Static first visible line for drawParagraph, which clamps it on every call.
	 */
	public static int scrollOffset = 0;
	public int lineAnchor = Graphics.TOP | Graphics.LEFT;
	public int textX = 20;
	public int lineHeight = 15; 
	public int lineColor = 0;
	/**
	 * Starts at 240, the only width that paint lays out; paint refreshes it every frame.
	 */
	public int canvasWidth = 240;
	public int canvasHeight = getHeight();
	/**
	 * hideNotify clears this. While it is false, sound triggers still change state but play
	 * nothing.
	 */
	public boolean visible=true;
	
	
	

	/**
	 * The order of setup steps matters. The counters are loaded first. The static instance is set
	 * before loadImages, because loadCodepage reads its resource through instance. The render
	 * thread starts last, so the first paint finds the images loaded.
	 */
	public ScreamCanvas(Burp midlet) {
		// Both width tables add this 8-pixel offset to a base value; for example, an entry of
		// 5+temp gives an advance of 13 px.
		int temp= fontOffsetX;
		charWidths = new int[] {5+temp, 3+temp, 5+temp, 9+temp, 7+temp, 8+temp, 7+temp, 3+temp, 0+temp, 4+temp, 7+temp, 
			7+temp, 4+temp, 5+temp, 7+temp, 7+temp, 6+temp, 4+temp, 6+temp, 6+temp, 7+temp, 6+temp, 7+temp, 6+temp, 
			6+temp, 7+temp, 3+temp, 3+temp, 6+temp, 5+temp, 6+temp, 6+temp, 9+temp, 7+temp, 6+temp, 6+temp, 7+temp, 
			6+temp, 5+temp, 8+temp, 7+temp, 2+temp, 5+temp, 6+temp, 4+temp, 9+temp, 7+temp, 9+temp, 6+temp, 9+temp, 
			6+temp, 6+temp, 7+temp, 7+temp, 7+temp, 7+temp, 7+temp, 7+temp, 6+temp, 5+temp, 7+temp, 5+temp, 7+temp, 
			4+temp, 6+temp, 7+temp, 9+temp, 7+temp, 6+temp, 4+temp, 7+temp, 9+temp, 7+temp, 6+temp, 7+temp, 9+temp, 
			7+temp, 6+temp, 7+temp, 3+temp, 6+temp, 7+temp, 4+temp, 6+temp                                          
	}; 

	// This second array is the one left in charWidths when the constructor finishes, and it is the
	// table that charWidth reads for mode 2 text.
	charWidths =new int[] {5+temp, 3+temp, 5+temp, 9+temp, 7+temp, 8+temp, temp, 3+temp, 0+temp, 4+temp, 7+temp, 7+temp, 4+temp, 5+temp, temp, 7+temp, 6+temp, 4+temp,
			6+temp, 6+temp, 7+temp, 6+temp, 7+temp, 6+temp, 6+temp, 7+temp, 3+temp, 3+temp, 6+temp, 5+temp, 6+temp, 6+temp, 9+temp, 5+temp, 6+temp, 5+temp, 7+temp, 3+temp, 3+temp, 6+temp, 7+temp, temp,
			1+temp, 5+temp, 4+temp, 7+temp, 7+temp, 6+temp, 6+temp, 9+temp, 6+temp, 3+temp, 6+temp, 5+temp, 7+temp, 8+temp, 7+temp, 4+temp, 6+temp, 5+temp, 7+temp, 5+temp, 7+temp, 4+temp, 6+temp, 7+temp, 9+temp, 7+temp,
			6+temp, 4+temp, 7+temp, 9+temp, 7+temp, 6+temp, 7+temp, 9+temp, 7+temp, 6+temp, 7+temp, 3+temp, 6+temp, 7+temp, 4+temp, 6+temp           
	};          
	
	charBaseAlt=26;
	// Advances for the timer font in mode 1, each built on a base of 26; for example,
	// 7+charBaseAlt gives 33 px.
	charWidthsAlt =new int[] {5+charBaseAlt, 3+charBaseAlt, 5+charBaseAlt, 9+charBaseAlt, 7+charBaseAlt, 8+charBaseAlt, 7+charBaseAlt, 3+charBaseAlt, 4+charBaseAlt, 
			4+charBaseAlt, 7+charBaseAlt, 7+charBaseAlt, 4+charBaseAlt, 5+charBaseAlt, 3+charBaseAlt, 7+charBaseAlt, 8+charBaseAlt, 0+charBaseAlt, 8+charBaseAlt,
			6+charBaseAlt, 7+charBaseAlt, 8+charBaseAlt, 8+charBaseAlt, 6+charBaseAlt, 8+charBaseAlt, 8+charBaseAlt, 3+charBaseAlt, 3+charBaseAlt, 6+charBaseAlt, 
			5+charBaseAlt, 6+charBaseAlt, 6+charBaseAlt, 9+charBaseAlt, 7+charBaseAlt, 6+charBaseAlt, 6+charBaseAlt, 7+charBaseAlt, 6+charBaseAlt, 5+charBaseAlt, 
			8+charBaseAlt, 7+charBaseAlt, 0+charBaseAlt, 5+charBaseAlt, 6+charBaseAlt, 6+charBaseAlt, 9+charBaseAlt, 7+charBaseAlt, 9+charBaseAlt, 6+charBaseAlt, 
			9+charBaseAlt, 6+charBaseAlt, 6+charBaseAlt, 7+charBaseAlt, 7+charBaseAlt, 7+charBaseAlt, 7+charBaseAlt, 7+charBaseAlt, 7+charBaseAlt, 6+charBaseAlt, 
			5+charBaseAlt, 7+charBaseAlt, 5+charBaseAlt, 7+charBaseAlt, 4+charBaseAlt, 6+charBaseAlt, 7+charBaseAlt, 9+charBaseAlt, 7+charBaseAlt, 6+charBaseAlt, 
			4+charBaseAlt, 7+charBaseAlt, 9+charBaseAlt, 7+charBaseAlt, 6+charBaseAlt, 7+charBaseAlt, 9+charBaseAlt, 7+charBaseAlt, 6+charBaseAlt, 7+charBaseAlt, 
			3+charBaseAlt, 6+charBaseAlt, 7+charBaseAlt, 4+charBaseAlt, 6+charBaseAlt
	};  
			
	
	
	// Load the stored usage counters
	persistRecords((byte)0);
	this.setFullScreenMode(true);
		this.midlet = midlet;
		this.instance = this;
		// Load image resources and create thread
		loadImages();
		loadBanners();
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	
	
	/**
	 * Stops the sound if it is playing
	 */
	private void stopPlayer()
	{
		// Only a player in the STARTED state is stopped. The player stays allocated, and any
		// exception is ignored.
		try
		{
			if (player != null) {
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Plays a sound
	 * @param value Number of the mp3 sound resource
	 */
	private void playSound(int value) {
		System.out.println("inside this");
		soundCounter++;
		try {
			try {

				// The previous player is released and closed before a new one is created, so at
				// most one Player exists at a time.
				if (player != null) {
					player.deallocate();
					player.close();
					player = null;
				}
			} catch (Exception e) {
			}
			// The resource is named by the number; for example, value 7 reads /7.mp3 and
			// soundIndex 0 reads /0.mp3.
			player = Manager.createPlayer(
						this.getClass().getResourceAsStream(
								"/" + value + ".mp3"), "audio/mpeg");
			
			player.realize();
			player.prefetch();
			// On the third, sixth and ninth call and so on, the showAd call below first runs
			// stopPlayer, which halts the sound just started here.
			player.start();
			// Every third sound shows an ad
			if (soundCounter % 3 == 0)
				showAd();
		} catch (Exception e) {
			System.out.println("Exception at Play Sound" + e);
		}
	}

	/**
	 * Loads all resources (images) for the game
	 */
	private void loadImages() {
		// A single try covers every load, so the first failure skips the remaining images and
		// loadCodepage.
		try {
			// The null checks make a repeat call load only the images that are still missing.
			if (overlayImage==null) {
				overlayImage = Image.createImage("/OVERLAY.png");
			}
			if (sensorImage==null) {
				sensorImage = Image.createImage("/sensor.png");
			}
			if (frameImages==null) {
				frameImages = new Image[8];
				for(int i=0;i<8;i++)
					frameImages[i] = Image.createImage("/"+(i+1)+ ".png");
			}
			if (colorFontImage==null) {
				colorFontImage = Image.createImage("/colorFont.png");
			}
			if (fontImage==null) {
				fontImage = Image.createImage("/font.png");
			}
			if (greenFontImage==null) {
				greenFontImage = Image.createImage("/GreenFont.png");
			}
			if (timerFontImage==null) {
				timerFontImage = Image.createImage("/timerFont.png");
			}
			if (startImage==null) {
				startImage = Image.createImage("/Start.png");
			}
			if (cancelImage==null) {
				cancelImage = Image.createImage("/Cancel.png");
			}
			if (backgroundImage==null) {
				backgroundImage = Image.createImage("/BG.png");
			}
			if (infoImage==null) {
				infoImage = Image.createImage("/info.png");
			}
			if (exitImage==null) {
				exitImage = Image.createImage("/exit.png");
			}
			
			loadCodepage();
			
		} catch (Exception e) {
			System.out.println("Exception at Load Images" + e);
		}
	}

	/**
	 * serviceRepaints blocks until each paint finishes, so frames are drawn back to back. The only
	 * delay is the 50 ms sleep in drawMainScreen during the sensor animation. The loop runs while
	 * running equals 0.
	 */
	public final void run() {
		try {
			while (running==0) {
				repaint();
				serviceRepaints();
			}
		} catch (Exception e) {
		}
	}

	public final void paint(Graphics g) {	
		// Only a width of 240 gets the real layout. Any other width clears the screen to white and
		// shows unsupportedMessage centred on the actual width.
		if(getWidth()!=240){
			canvasWidth =getWidth();
			canvasHeight=getHeight();
			screenWidth=getWidth();
			screenHeight=getHeight();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			drawParagraph(g, unsupportedMessage, getWidth()-20, 150, 70, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		else{
			canvasWidth =getWidth();
			canvasHeight=getHeight();
			screenWidth=getWidth();
			screenHeight=getHeight();
		}
		// Only state 0 has a screen; any other value draws nothing after the size update.
		switch (screenState) {
		case 0:
			drawMainScreen(g);
			break;
		}
	}
	private final void drawMainScreen(Graphics g){
		int nameX=0;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth,screenHeight);
		g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawText(g, "* INFO", 10, 233, Graphics.TOP | Graphics.LEFT, 2, 2);
		drawText(g, "\u00C4 EXIT", 175, 233, Graphics.HCENTER | Graphics.TOP, 2, 2);
		// The sensor image blinks: it shows when animFrame is a multiple of 3, which happens at
		// frames 3, 6, 9, 12, 15 and 18 of a run. At rest animFrame is 1 or 19, so the image stays
		// hidden.
		if(animFrame%3==0)
			g.drawImage(sensorImage, 45, 69, Graphics.TOP | Graphics.LEFT);
		for(int i=0; i<3; i++){
			// For example, "Hanged" has 6 characters: (240-24)/2 = 108, plus 15 gives 123, and
			// drawText then subtracts half of 6*9 = 54, so the word starts at x 96. With
			// textOffset 10 the rows land at y 140, 170 and 200.
			nameX=(getWidth() - soundNames[soundIndex+i].length()*4) /2;
			drawText(g,soundNames[soundIndex+i], nameX+15, 130+textOffset+(i*30), Graphics.HCENTER | Graphics.TOP, 2, 2);	
		}
		// Sleeps 50 ms inside paint to pace the animation. advanceSensorFrame runs before drawing,
		// so frames 1 to 7 are shown, 8 to 19 draw nothing, and the animation stops at 19.
		if(sensorActive){
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
			advanceSensorFrame();
			if(animFrame<8)
				g.drawImage(frameImages[animFrame], 81, 246, Graphics.TOP | Graphics.LEFT);
		}
		// Overlays are checked in a fixed order and only the first set flag is drawn. The two
		// countdown screens also take their timer step here, once per frame.
		if(showBombTimer){
			drawSensorScreen(g);
			return;
		}
		if(countdownRunning){
			drawTimerScreen(g);
			updateCountdown();
			return;
		}
		if(showAlert){
			drawAlertScreen(g);
			updateCountdown();
			return;
		}
		if(showExitDialog){
			drawExitScreen(g);
			return;
		}
		if(showInfo){
			drawInfoScreen(g);
			return;
		}
		if(showBuyFull){
			drawBuyScreen(g);
			return;
		}
	}
	/**
	 * The button positions match the hit boxes in the showBuyFull branch of pointerPressed: 20..70
	 * and 245..295 across, 355..390 down.
	 */
	private final void drawBuyScreen(Graphics g){
		g.drawImage(backgroundImage, 10, 70, Graphics.TOP | Graphics.LEFT);
		drawText(g, "Buy full Version ", 170, 220, Graphics.HCENTER | Graphics.TOP, 1, 0);
		
		g.drawImage(cancelImage, 20, 355, Graphics.TOP | Graphics.LEFT);
		g.drawImage(startImage, 245, 355, Graphics.TOP | Graphics.LEFT);
		return;
	}
	private final void drawExitScreen(Graphics g){
		g.drawImage(backgroundImage, 10, 20, Graphics.TOP | Graphics.LEFT);
		drawText(g, "Do you want ", canvasWidth>>1, 120, Graphics.HCENTER | Graphics.TOP, 1, 0);
		drawText(g, "to really Exit?", canvasWidth>>1, 140, Graphics.HCENTER | Graphics.TOP, 1, 0);
		g.drawImage(cancelImage, 15, 220, Graphics.TOP | Graphics.LEFT);
		g.drawImage(startImage, 175, 220, Graphics.TOP | Graphics.LEFT);
		return;
	}
	/**
	 * Shows 5 rows of infoText from y 50, wrapped at canvasWidth-100; keys and drags move
	 * scrollOffset.
	 */
	private final void drawInfoScreen(Graphics g){
		g.drawImage(backgroundImage, 10, 20, Graphics.TOP | Graphics.LEFT);
		drawText(g, "INFO ", canvasWidth>>1, 40, Graphics.HCENTER | Graphics.TOP, 0, 0);
		drawParagraph(g, infoText, canvasWidth-100, 5, 50, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(startImage, 93, 200, Graphics.TOP | Graphics.LEFT);
		return;
	}
	/**
	 * Counts at most one tick per call, and only when more than 100 ms have passed since
	 * previousTime. From the alert start at 0:05 with ticks 9, nine ticks bring ticks to 0, which
	 * sets seconds to 4 and ticks back to 9. That step leaves previousTime unchanged, so the next
	 * call counts another tick at once.
	 */
	private final void updateCountdown(){

		sysTime= System.currentTimeMillis();
		if(sysTime-previousTime>100){
			ticks--;
			if(ticks<=0){
				// At 0:00 with ticks at 0, an alert switches to fartPending and waits for input,
				// while a timer plays the current sound if visible and stops. With a minute left,
				// 1:00 becomes 0:59.
				if(ticks==0){
					if(seconds==0){
						if(minutes==0){
							if(showAlert){
								showAlert=false;
								fartPending=true;
								return;
							}
							if(visible)
								playSound(soundIndex);
							countdownRunning=false;
							System.out.println("FART ON TIME SOUND PLAYING");
							return;
						}else{
							System.out.println("TIMER GOES TO 1 MINUTE MINUS");
							minutes--;
							seconds=59;
							ticks=9;
							return;
						}
					}
					seconds--;
					ticks=9;
					return;
				}
			}else{
				previousTime=sysTime;
				return;
			}
		}
	
	}
	
	/**
	 * The seconds get a fixed leading "0", so 5 shows as "05". alertText wraps at canvasWidth+180,
	 * which drawParagraph widens by 60 more, over 10 rows.
	 */
	private final void drawAlertScreen(Graphics g){
		g.drawImage(backgroundImage, 10, 20, Graphics.TOP | Graphics.LEFT);
		drawParagraph(g, alertText, canvasWidth+150+30, 10, 30, Graphics.HCENTER | Graphics.TOP);
		drawText(g, "0"+seconds, 95, 175, Graphics.TOP | Graphics.LEFT, 0, 1);
		g.drawImage(cancelImage, 100, 215, Graphics.TOP | Graphics.LEFT);
		return;
	}
	/**
	 * Draws MM:SS:TT in the timer font. Minutes always get a leading "0", and seconds and ticks
	 * get one only below 10.
	 */
	private final void drawTimerScreen(Graphics g){
		g.drawImage(backgroundImage, 10, 20, Graphics.TOP | Graphics.LEFT);
		
		drawText(g, "0"+minutes, 30, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		drawText(g, ":", 78, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		// A negative seconds value is shown as 0, and the countdown then continues from 0.
		if(seconds<0)
			seconds=0;
		if(seconds<10)
			drawText(g, "0"+seconds, 100, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		else
			drawText(g, ""+seconds, 100, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		drawText(g, ":", 148, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		if(ticks<10)
			drawText(g, "0"+ticks, 170, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		else
			drawText(g, ""+ticks, 170, 130, Graphics.TOP | Graphics.LEFT, 0, 1);
		g.drawImage(cancelImage, 93, 220, Graphics.TOP | Graphics.LEFT);
		return;
	}
	/**
	 * The arrows load on first display. They sit inside the touch boxes in pointerPressed: the
	 * minutes column at 70..95, the seconds column at 150..175, the up row at 135..160 and the
	 * down row at 207..232.
	 */
	private final void drawSensorScreen(Graphics g){
		try {
			if (upArrowImage==null) {
				upArrowImage= Image.createImage("/UpArrow.png");
			}
			if (downArrowImage==null) {
				downArrowImage= Image.createImage("/DownArrow.png");
			}
		} catch (Exception e) {
		}
		g.drawImage(backgroundImage, 4, 20, Graphics.TOP | Graphics.LEFT);
		
		drawParagraph(g,timerHint, canvasWidth+225, 10, 25, Graphics.HCENTER | Graphics.TOP);
		
		g.drawImage(cancelImage, 15, 225, Graphics.TOP | Graphics.LEFT);
		g.drawImage(startImage, 175, 225, Graphics.TOP | Graphics.LEFT);
		drawText(g, "MINUTE", 60, 120, Graphics.TOP | Graphics.LEFT, 1, 0);
		drawText(g, ""+minutes, 70, 165, Graphics.TOP | Graphics.LEFT, 0, 1);
		drawText(g, "SECONDS", 140, 120, Graphics.TOP | Graphics.LEFT, 1, 0);
		if(seconds<10)
			drawText(g, "0"+seconds, 140, 165, Graphics.TOP | Graphics.LEFT, 0, 1);
		else
			drawText(g, ""+seconds, 140, 165, Graphics.TOP | Graphics.LEFT, 0, 1);
		// The red frame marks the field that the left and right keys selected.
		if(min==true){
			g.setColor(0xff0000);
			g.drawRect(69, 134, 26, 26);
			g.drawRect(69, 206, 26, 26);
		}else{
			g.setColor(0xff0000);
			g.drawRect(149, 134, 26, 26);
			g.drawRect(149, 206, 26, 26);
		}
		g.drawImage(upArrowImage, 70, 135, Graphics.TOP | Graphics.LEFT);
		g.drawImage(downArrowImage, 70, 207, Graphics.TOP | Graphics.LEFT);
		g.drawImage(upArrowImage, 150, 135, Graphics.TOP | Graphics.LEFT);
		g.drawImage(downArrowImage, 150, 207, Graphics.TOP | Graphics.LEFT);
		return;
	}
	private void advanceSensorFrame(){
		if(animFrame<19){
			animFrame++;
		}else{
			sensorActive=false;
		}
	}
	/**
	 * Handles key events
	 * @param key key code
	 */
	public final void keyPressed(int key) {
		// A key is handled by one mode only, checked in this order: timer setup, pending alert,
		// running countdown or alert, exit dialog, info, then the main list. A repaint follows
		// every key.
		if (screenState == 0) {
			// Play screen
			if (showBombTimer) {
				// Bomb timer screen is active
				if (key == -1 || key == Canvas.KEY_NUM2) {
					// Up pressed
					if(sec){
						// In seconds mode, 0:59 goes up to 1:00. Minutes stop at 5, so 5:59 stays
						// where it is.
						if(seconds!=59)
							seconds++;
						else if(minutes!=5){
							minutes++;
							seconds=0;
						}
					}else{
						if(minutes!=5)
							minutes++;
					}
				} else if (key == -2 || key == Canvas.KEY_NUM8) {
					// Down Pressed
					if(sec){
						// Going down in seconds mode decrements only above 1. At 1 or 0 it borrows
						// a minute, so 1:01 becomes 0:59, and 0:01 stays when no minute is left.
						if(seconds>1)
							seconds--;
						else if(minutes!=0){
							minutes--;
							seconds=59;
						}
					}else{
						if(minutes!=0)
							minutes--;
					}
				} else if (key == -3 || key == Canvas.KEY_NUM4){
					// Left pressed
					if(sec){
						sec=false;
						min=true;
					}else{
						sec=true;
						min=false;
					}
				} else if (key == -4 || key == Canvas.KEY_NUM6){
					// Right pressed
					if(sec){
						sec=false;
						min=true;
					}else{
						sec=true;
						min=false;
					}
				} else if (key == -6) {
					// Soft key 1 pressed
					showBombTimer=false;
					countdownRunning=false;
				} else if (key == -7) {
					showBombTimer=false;
					countdownRunning=true;
					// Starting the countdown takes one second off immediately.
					seconds--;
				}
			}else if(fartPending){
				// Any key answers the pending alert.
				if(visible)
					playSound(soundIndex);
				fartPending=false;
				System.out.println("FART SHAKE SOUND PLAYING");
			}else if(countdownRunning || showAlert){
				if (key == -5) {
					countdownRunning=false;
					showAlert=false;
					System.out.println("ALL CANCEL BUTTON PRESSED");
				}
			}else if(showExitDialog){
				// Soft key 1 closes the dialog and calls showAd; soft key 2 calls destroyApp(true)
				// directly.
				if (key == -6) {
					showExitDialog=false;
					showAd();
				} else if (key == -7) {
					showExitDialog=false;
					midlet.destroyApp(true);
		        }
			}else if(showInfo){
				if (key == -1) {
					scrollOffset--;
				} else if (key == -2) {
					scrollOffset++;
				}else if (key == -5) {
					showInfo=false;
				}
			}else {
				// Not bomb timer Mode at all
				if(key == Canvas.KEY_POUND){
					 System.out.println("EXIT BUTTON PRESSED");
			            showExitDialog=true;
			        }
				else if(key==Canvas.KEY_STAR){
					System.out.println("INFO BUTTON PRESSED");
					showInfo=true;
					scrollOffset=0;
				}
				if (key == -2 || key == Canvas.KEY_NUM8) {
					// Down Pressed
					if (soundIndex < soundCount-5) 
						soundIndex++;
				} else if (key == -1 || key == Canvas.KEY_NUM2) {
					// Up Pressed
					if (soundIndex != 0) 
						soundIndex--;
				} else if (key == -5) {
					// Action Pressed
					sensorActive=true;
					animFrame=0;
					if(visible)
						playSound(soundIndex);
				} else if (key == -6) {
					// Soft key 1 pressed
					minutes=0;
					seconds=5;
					ticks=9;
					showAlert=true;
					 System.out.println("FART ALERT BUTTON PRESSED");
				} else if (key == -7) {
					showBombTimer=true;
					minutes=0;
					seconds=30;
					ticks=9;
					System.out.println("FART BOMB BUTTON PRESSED");
				}
			}
		}
		repaint();
	}
	
	public final void pointerPressed (int x, int y){
		
		// Only a press inside x 10..310, y 165..340 updates the drag start position.
		if(x>10 && x<310 && y>165 && y<340){
			startY=y;
			currentY=y;
			
		}
		// The touch boxes follow the same mode order as keyPressed. There is no repaint call,
		// because the render loop is already redrawing continuously.
		if (screenState == 0) {
			// Play screen
			if (showBombTimer) {
				// Bomb timer screen is active
				if (x>70 && x<95 && y>135 && y<160) {
					// Up pressed
					System.out.println("MIN UP");
					// The touch arrows change each field separately; only SEC UP carries into
					// minutes and only SEC DOWN borrows from them.
					if(minutes!=5)
						minutes++;
					
				} else if (x>70 && x<95 && y>207 && y<232) {
					// Down Pressed
					System.out.println("MIN DOWN");
					if(minutes!=0)
						minutes--;
					
				} else if (x>150 && x<175 && y>135 && y<160) {
					System.out.println("SEC UP");
					if(seconds!=59)
						seconds++;
					else if(minutes!=5){
						minutes++;
						seconds=0;
					}
				} else if (x>150 && x<175 && y>207 && y<232){
					System.out.println("SEC DOWN");
					if(seconds!=0)
						seconds--;
					else if(minutes!=0){
						minutes--;
						seconds=59;
					}
				} else if (x>15 && x<65 && y>225 && y<260) {
					// cancel pressed
					showBombTimer=false;
					countdownRunning=false;
				} else if (x>175 && x<225 && y>225 && y<260){
					showBombTimer=false;
					countdownRunning=true;
				}
			}else if(fartPending){
				// The box covers a full 320x480 area, so any touch answers the pending alert.
				if (x>0 && x<320 && y>0 && y<480) {
					if(visible)
						playSound(soundIndex);
					fartPending=false;
					System.out.println("FART SHAKE SOUND PLAYING");
				}
			}else if(countdownRunning || showAlert){
				if (x>93 && x<150 && y>215 && y<255) {
					countdownRunning=false;
					showAlert=false;
					System.out.println("ALL CANCEL BUTTON PRESSED");
			}
			}else if(showExitDialog){
				if(x>15 && x<65 && y>220 && y<255){
					showExitDialog=false;
				}else if(x>175 && x<225 && y>220 && y<255){
					// This is the only path that saves the counters. It then builds a Hashtable of
					// settings and passes it, together with the MIDlet, to VservManager before
					// calling showAtEnd.
					persistRecords((byte)1);
					showExitDialog=false;
					configHashTable = new Hashtable();
					configHashTable.put("showAt","both");
					configHashTable.put("appId_end", "YOUR_APP_ID");
					configHashTable.put("categoryId","30");
					configHashTable.put("viewMandatory_end", "true");
					new VservManager(midlet,configHashTable).showAtEnd();
					
					
				}
			}else if(showInfo){
				if (x>93 && x<143 && y>200 && y<235) {
					showInfo=false;
				}
			}else if(showBuyFull){
				if(x>20 && x<70 && y>355 && y<390){
					showBuyFull=false;
					return;
				}else if(x>245 && x<295 && y>355 && y<390){
					showBuyFull=false;
					try {
						// Opens the FullGame_URL application property through platformRequest; if
						// the property is missing, nothing happens.
						String url=this.midlet.getAppProperty("FullGame_URL");
						if (url != null) { 
							this.midlet.platformRequest(url); 
						} 
					} catch (Exception e) {
					}
					
				}
			} else {
				// Not bomb timer at all
				if (x>5 && x<85 && y>400 && y<460) {
					minutes=0;
					seconds=5;
					ticks=9;
					shakeCount++;
					if(shakeCount<=3)
						showAlert=true;
					else
						showBuyFull=true;
					System.out.println("FART SHAKE BUTTON PRESSED");
				} else if (x>225 && x<315 && y>400 && y<460){
					bombCount++;
					if(bombCount<=3)
						showBombTimer=true;
					else
						showBuyFull=true;
					// The timer values are reset even when the buy screen is shown instead.
					minutes=0;
					seconds=30;
					ticks=9;
					System.out.println("FART BOMB BUTTON PRESSED");
				} else if (x>105 && x<210 && y>390 && y<470) {
					System.out.println("FART NOW BUTTON PRESSED");
					sensorActive=true;
					animFrame=0;
					if(visible)
						playSound(soundIndex);
					return;
				} else if (x>280 && x<320 && y>0 && y<30) {
					// exit pressed
					System.out.println("EXIT BUTTON PRESSED");
					
			            showExitDialog=true;
			        
					return;
				}else if (x>0 && x<35 && y>0 && y<30) {
					System.out.println("INFO BUTTON PRESSED");
					showInfo=true;
					scrollOffset=0;
					
			    }
			}
		}
	}
	/**
	 * Loads (read == 0) or saves (read == 1) the usage counters
	 */
	public final void persistRecords(byte read){
		RecordStore rs = null;
		try {
			// The store is created if it is absent. Record 1 holds 8 bytes: bombCount and then
			// shakeCount as DataOutputStream big-endian ints, so the read order must match the
			// write order.
			rs = RecordStore.openRecordStore("Burrp", true);
			if(read == 0){
				if (rs.getNumRecords() > 0) {
					byte[] data = rs.getRecord( 1) ;
					if(data!=null){
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bis);
						bombCount = dis.readInt();
						shakeCount = dis.readInt();
						dis.close();
						bis.close();
					}
				}else{
					bombCount = 0;
					shakeCount=0;
				}
			}else if(read == 1){

				ByteArrayOutputStream highbaos = new ByteArrayOutputStream();
				DataOutputStream highdos = new DataOutputStream(highbaos);
				highdos.writeInt(bombCount);
				highdos.writeInt(shakeCount);
				byte[] highdata = highbaos.toByteArray();
				highdos.close();
				highbaos.close();
				
				// The first save adds the record, which gets ID 1 in a new store; later saves
				// overwrite it.
				if(rs.getNumRecords() == 0)
					rs.addRecord(highdata, 0, highdata.length);
				else
					rs.setRecord( 1, highdata, 0, highdata.length);
			
			}
			
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
	

	
	public final void pointerReleased(int x, int y){
		// Releasing re-arms the drag, so the next drag can move one more step.
		dragReady=true;
		super.pointerReleased(x, y);
	}
	
	
	public final void pointerDragged(int x, int y){
		if(showBombTimer)
			return;
		if(showInfo){
			
			// Dragging up 5 px or more scrolls the text down one line, and dragging down scrolls
			// it up one line.
			if(x>10 && x<310 && y>80 && y<400 && dragReady==true ){
				
				currentY=y;
				if(currentY<=(startY-5)){
					scrollOffset++;
					dragReady=false;
					return;
				}else if(currentY>=(startY+5)){
					scrollOffset--;
					dragReady=false;
					return;
				}
				
				
				
			
			}
		}
		else{
				
			if(x>10 && x<310 && y>195 && y<375 && dragReady==true ){
				
				currentY=y;
				// Dragging up moves the list down one entry, and dragging down moves it up one
				// entry, within 0..soundCount-5.
				if(currentY<=(startY-5)){
					if(soundIndex<(soundCount-5))
						soundIndex ++;
					dragReady=false;
					return;
				}else if(currentY>=(startY+5)){
					if(soundIndex!=0) 
						soundIndex--;
					dragReady=false;
					return;
				}
				
				
				
			
			}
		}
	}

	
	
	
	
	/**
	 * Reads a class resource fully into memory. type 2 returns the raw bytes, type 1 returns the
	 * trimmed text, and any other value returns the text split into trimmed lines at each '\n'.
	 */
	public static final Object loadResource( final String fileName, int type )
	{
		byte[] data;
		InputStream is = instance.getClass().getResourceAsStream( fileName );
		int bytesReadInChunk = 0;
		 
		int chunkCount = 0;
		// The table has room for 128 chunks of 512 bytes. A longer stream stops at 65,536 bytes,
		// when the next slot index overflows and the exception is caught.
		byte[][] dataChunksTemp = new byte[128][];

		// LOAD FILE
		try
		{
			// READ SOURCE TO BYTE ARRAY
			do
			{
				dataChunksTemp[chunkCount] = new byte[512];
				// fill the chunk; a short read is not yet the end
				int n;
				bytesReadInChunk = 0;
				while( bytesReadInChunk < 512 && (n = is.read( dataChunksTemp[chunkCount], bytesReadInChunk, 512 - bytesReadInChunk )) > 0 )
					bytesReadInChunk += n;
				chunkCount++;

				// A chunk that is not filled, including an empty one at the end of the stream,
				// ends the loop through the thrown exception.
				if( bytesReadInChunk < 512 )
				{
					throw new Exception( "last cycle" );
				}
			}
			while( bytesReadInChunk > 0 );
		}
		catch( Exception e )
		{
			// a chunk that the file does not fill ends the loop
		}

		// For example, 1,300 bytes fill chunks 0 and 1 and leave 276 bytes in chunk 2, so
		// chunkCount is 3 and data holds 512*2+276 = 1,300 bytes.
		data = new byte[ (512 * (chunkCount-1)) + bytesReadInChunk];

		for( int s = 0; s < chunkCount-1; s++ )
		{
			System.arraycopy( dataChunksTemp[s], 0, data, s * 512, 512 );
		}
		System.arraycopy( dataChunksTemp[(chunkCount - 1)], 0, data, (chunkCount - 1) * 512, bytesReadInChunk );

		//BAIL OUT IF RAW OUTPUT REQUESTED
		if ( type == 2 ) return data;

		// CONVERT SOURCE TO STRING
		String out = (new String( data).trim() );

		//BAIL OUT IF STRING REQUESTED
		if ( type == 1 )
		{
			// The text is decoded with the platform default encoding, and trimming removes leading
			// and trailing whitespace and newlines.
			return out;
		}

		// PASS STRING DATA TO ARRAY
		int elems = 1;
		// elems is the number of newlines plus one; for example, "A\nB\nC" gives 3.
		int ll = out.length();
		for( int s = 0; s < ll; s++ )
		{
			if (out.charAt(s) == '\n')
			{
				elems++;
			}
		}

		// SPLIT STRING TO ARRAY
		String[] outTemp = new String[elems];
		int index = 0;
		// Each line is trimmed, so "\r\n" line endings lose their '\r'.
		while (out.length() > 0)
		{
			int nlPos = out.indexOf("\n");
			if (nlPos >= 0)
			{
				outTemp[index++] = out.substring(0, nlPos).trim();
				out = out.substring(nlPos + 1);
			}
			else
			{
				outTemp[index++] = out.trim();
				out = "";
			}
		}

		//RETURN ARRAY
		return outTemp;
	}
	public static final void loadCodepage() {
		
		// Index 0 of the map is a space, followed by the codepage characters
		charMap = new StringBuffer().append(" ").append((String) loadResource("/codepage.txt", 1)).toString().toCharArray();
		System.out.println("character mapper loaded : " + charMap.length + " bytes");
	}
	
	
	
	/**
	 * Searches linearly and returns the first match. A character that is not found maps to 0, the
	 * leading space.
	 */
	public static final int charIndex(char chr) {
		
		for (int i = 0;  i < charMap.length; i++) {
			if (chr == charMap[i]) {
				return i;
			}
		}

		return 0; // not found
	}
	
	
	/**
	 * Returns 9 for every character and mode; textWidth and the mode 0 spacing both depend on this
	 * value.
	 */
	public final int charAdvance(char chr, int mode) {
		return 9;
	}
	
	public final int charWidth(char chr, int font)
	{
			return charWidths[charIndex(chr)];
		
	}
	
	/**
	 * Text is upper-cased and each character adds 9 px, so "EXIT" measures 36.
	 */
	public final int textWidth(String text, int font)
	{
		int tmpWidth = 0;

		char[] arr = text.toUpperCase().toCharArray();

		for (int i = 0; i < arr.length; i++) {
			tmpWidth += charAdvance(arr[i],font);
		}

		return tmpWidth;
	}
	/**
	 * Gives the advance for mode 1 from the timer font table.
	 */
	public final int altCharWidth(char chr, int mode) {
		return charWidthsAlt[charIndex(chr)];
	}
	/**
	 * Draw a bitmap text centered/right-aligned at startX/startY
	 * 
	 * @param g
	 * @param text
	 * @param startX
	 * @param startY
	 * @param justifyMode anchor: HCENTER centers, RIGHT right-aligns
	 * @param fontColor font image: 0 plain, 1 colored, other green
	 * @param mode glyph set: 0 small, 1 timer font, other large
	 */
	private void drawText(Graphics g, String text, int startX, int startY, int justifyMode, int fontColor, int mode) {
		
	
		try {
			int height = 0;
			int x = 0;
			
			// Sets the glyph cell size: 8x11 for mode 0, 23x37 for mode 1 and 20x19 for any other
			// mode.
			if (mode == 0) {
				glyphWidth = 8;
				glyphHeight = 11;

			}else if(mode == 1){
				glyphWidth = 23;
				glyphHeight = 37;
			}else{
				glyphWidth = 20;
				glyphHeight = 19;
			}
			
			// The alignment width always comes from charAdvance, so modes 1 and 2, which advance
			// by table values, are centred as if each character were 9 px wide.
			textWidth = textWidth(text,0);
			height = 0;

			if (justifyMode == (Graphics.RIGHT | Graphics.TOP)) {
				startX -= textWidth;
			} else if(justifyMode == (Graphics.HCENTER | Graphics.TOP)){
				startX -= (textWidth>>1);
			}	
	
			// Text is upper-cased, so lowercase letters use the uppercase glyph positions.
			text=text.toUpperCase();
			char[] arr = text.toCharArray();
			char textChar;
			x = 0;
			for (int i = 0; i < text.length(); i++)
			{
				textChar = arr[i];
				
				int charIdx = charIndex(textChar);

				// Font images hold 13 glyphs per row
				g.setClip(startX + x, startY, glyphWidth, glyphHeight);
				if((mode==0)||(mode==2)){
				
					if(fontColor==0){
						// The whole sheet is shifted so the glyph's cell falls inside the clip.
						// For example, charIdx 15 in mode 0 is at column 2, row 1, so the sheet is
						// drawn 16 px left and 11 px up.
						g.drawImage(fontImage, ((startX + x) - ((charIdx % 13) * glyphWidth)),
								((startY - height) - ((charIdx / 13) * glyphHeight)), Graphics.TOP | Graphics.LEFT);
						
					}else if(fontColor==1){
						g.drawImage(colorFontImage, ((startX + x) - ((charIdx % 13) * glyphWidth)),
								((startY - height) - ((charIdx / 13) * glyphHeight)), Graphics.TOP | Graphics.LEFT);
					}else{
						g.drawImage(greenFontImage, ((startX + x) - ((charIdx % 13) * glyphWidth)),
								((startY - height) - ((charIdx / 13) * glyphHeight)), Graphics.TOP | Graphics.LEFT);
					}
					// Mode 0 advances by 9 px and mode 2 advances by its charWidths entry.
					if(mode==0){
						x += charAdvance(textChar,0);
					}else{
						x += charWidth(textChar,0);
					}
				} 
				else
				{
						g.drawImage(timerFontImage, ((startX + x) - ((charIdx % 13) * glyphWidth)),
								((startY - height) - ((charIdx / 13) * glyphHeight)), Graphics.TOP | Graphics.LEFT);
						x += altCharWidth(textChar,0);
				}
				
			}
			// Each glyph narrowed the clip, so the full canvas clip is restored here.
			g.setClip(0,0,getWidth(),getHeight());
		} catch (Exception e) {
			System.out.println("Exception in drawstring "+e);
		}
	}

	/**
	 * Loads all the advertisement banners
	 */
	public final void loadBanners() {
		// Each banner file is passed to AppCanvas.loadImage with 10000 and then to
		// AppCanvas.fetchText; a failure skips the remaining calls.
		try {
			// Load all banner images
			AppCanvas.loadImage("banner_1.png", 10000);
			AppCanvas.fetchText("banner_1.png");
			AppCanvas.loadImage("banner_2.png", 10000);
			AppCanvas.fetchText("banner_2.png");
		} catch (Exception e) {
			System.out.println("error creating image"+e);
		}
	}
	/**
	 * Stops the current sound, then schedules a task on a new Timer. After 500 ms the task waits
	 * another 100 ms and calls AppCanvas.startSession. With loadProgress at 0, the first two
	 * arguments are 0, and any error is printed.
	 */
	private final void showAd() {
		stopPlayer();
		try{
			Timer tm= new Timer();
		        TimerTask tt  = new TimerTask()
		        {

		            public void run() {
		                try{
		                	Thread.sleep(100);
		                	
		            		AppCanvas.startSession((loadProgress * 100) / 225, loadProgress, 1);
		            }
		                catch(Throwable e){
		                	System.out.println("Error in IASDK.start "+e);
		                }
		         }

		        };

		        tm.schedule(tt, 500);
		} catch (Exception e) {
			}
	}
	
	
/**
 * Wraps entry into lines by measuring words with glyphWidth. It clamps scrollOffset, draws
 * visibleElements rows with drawText in mode 0, and then draws the scroll arrows.
 */
final public void drawParagraph(Graphics  g, String entry, int txtWidth, int visibleElements, int startY, int anchor) {
	// initial setup
	lineHeight = 15;
	lineColor = 1;

	// minor adjustment to accomodate decimal factor
	visibleElements-=1;

	int i = 0;
	// The effective wrap limit is txtWidth+60; for example, the info screen gets 140+60 = 200.
	txtWidth+=60;
	int lastLine = -1;

	char[] arr = entry.toCharArray();
	// breaks[n+1] is the index just past line n, and line n starts at breaks[n]+1. lines holds
	// each line's measured width.
	int[] breaks = new int[(entry.length() * glyphWidth / txtWidth) + 50];
	int[] lines = new int[breaks.length - 1];
	breaks[0] = -1;

	i = 0;
	// loop through all characters
	int totalChars = entry.length();

	// A word goes on a new line when it is the first word, or when the current width plus the word
	// plus 8 would exceed the limit. Otherwise a glyphWidth gap is added. For example, with
	// glyphWidth 8 and a limit of 200, "HELLO WORLD" measures 45 and then 45+8+45 = 98 on a single
	// line.
	for ( int k=0;k<totalChars;k++)
	{
		// increase element (text element) width
		if (arr[k] != ' ' && arr[k] != '^') {
			// Each visible character costs glyphWidth+1 px, which is 9 with the small font.
			i += glyphWidth;
			i += 1;
		}

		// begin wrap detection at end of word
		if (k == totalChars - 1
					|| arr[k] == ' ' || arr[k] == '^') {
				// create a new line if previous line wouldn't fit anymore
				if (lastLine == -1 || (lines[lastLine] > 0 && (lines[lastLine] + i + 8) > txtWidth)) {
					// new line
					lastLine++;
				} else {
					// word stays on the current line; add spacing for it
					lines[lastLine] += glyphWidth;
				}

				// increase line width by amount of characters
				lines[lastLine] += i;

				// increase break position indicator
				breaks[lastLine + 1] = (k == totalChars - 1)
						? k + 1
						: k;

				// reset I (character counter)
				i = 0;

				// '^' forces a line break
				if (arr[k] == '^') {
					// Changing arr leaves entry untouched, but the substring end excludes the '^'.
					// A second '^' right after one produces an empty line.
					arr[k] = ' ';
				// move to new line
				lastLine++;
				lineColor = 1;
				}
			}
	}

	// render paragraph lines

	// prevent over-scrolling
	if (scrollOffset < 0) {
		// The offset is clamped to the range 0..lastLine-visibleElements.
		scrollOffset = 0;
	}
	if (lastLine >= visibleElements) {
			if (scrollOffset >= lastLine - visibleElements) {
				scrollOffset = lastLine - visibleElements;
			}
	} else {
		scrollOffset = 0;
	}
	

	String str = "";
	lineAnchor = Graphics.TOP | Graphics.LEFT;
	for (int k = scrollOffset; k <= (scrollOffset + visibleElements); k++)
	{
		if (anchor == -1)
		{
			lineAnchor = Graphics.TOP | Graphics.LEFT;
			// With anchor -1, lines are left-aligned at x 26.
			textX = 26;
		}
		if (anchor == (Graphics.HCENTER | Graphics.TOP))
		{
			lineAnchor = Graphics.HCENTER | Graphics.TOP;
			textX = canvasWidth >> 1;
		}
			// With TOP|LEFT, textX keeps its last value, 20 by default.
			if (anchor == (Graphics.TOP | Graphics.LEFT))
		{
			lineAnchor = Graphics.TOP | Graphics.LEFT;
		}

		if (k < (lastLine + 1) && k > -1) 
		{
			str = "";
			// The line text runs between consecutive break positions.
			str=entry.substring(breaks[k]+1, breaks[k+1]);
			if(str.length()>0)
			{
				// a leading '~' marks a heading line
				if(str.charAt(0)=='~')
				{
					// Heading lines use the plain font (color 0), and all other lines use
					// colorFontImage.
					lineColor = 0;
					if (anchor == -1)
					{
						// Only with anchor -1 is the '~' removed and the line centred.
						str=str.substring(1);
						lineAnchor = Graphics.HCENTER | Graphics.TOP;
						textX = canvasWidth >> 1;
					}
						if (anchor == (Graphics.HCENTER | Graphics.TOP))
					{
						lineAnchor = Graphics.HCENTER | Graphics.TOP;
						textX = canvasWidth >> 1;
					}
					if (anchor == (Graphics.TOP | Graphics.LEFT))
					{
						lineAnchor = Graphics.TOP | Graphics.LEFT;
					}
				}
				else
				{
					lineColor = 1;
				}
				if(showInfo){
					// '#' is replaced by the MIDlet version
					int pos=str.indexOf('#');
					// The '#' is deleted and the version is appended at the end of the line, not
					// at the '#' position.
					if(pos >-1){
						StringBuffer buff=new StringBuffer(str);
						buff.deleteCharAt(pos);
						buff.append(midlet.getAppProperty("MIDlet-Version"));
						str=buff.toString();
						 
					}
				}
			}
			
			// Row y is startY + row*15 + 10; with the info screen's startY of 50, the rows are at
			// 60, 75 and so on.
			drawText(g, str,textX, startY + (k - scrollOffset) * lineHeight +10, lineAnchor, lineColor,0);
			
			
		}

		
	}

	    
			// The arrows go at x canvasWidth/2-5, y 190: up when the text is scrolled, down when
			// more lines lie below.
			g.setColor(0xFFFFFF);

			// Draw Scroll Arrows
			drawScrollArrows(g, (canvasWidth >> 1) - 5, 190, scrollOffset > 0, scrollOffset < lastLine - visibleElements);

}
/**
 * Each arrow is five white lines narrowing from 10 to 8, 6, 4 and 2 px. The down arrow spans
 * y..y+4, and the up arrow sits 10 px higher, pointing up.
 */
final public void drawScrollArrows(Graphics g, int x, int y, boolean up, boolean down) {
			g.setColor(0xFFFFFF);
			// The clip is reset in case a drawText call left it narrowed.
			g.setClip(0, 0, canvasWidth, canvasHeight);

			// Down Arrow
			if (down) {
				g.drawLine(x, y, x + 9, y);
				g.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
				g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
				g.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
				g.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
			}

			// Up Arrow
			y -= 10;
			if (up) {
				g.drawLine(x, y + 4, x + 9, y + 4);
				g.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
				g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
				g.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
				g.drawLine(x + 4, y, x + 4 + 1, y);
			}
		}
	/**
	 * Hiding stops playback and keeps sound triggers silent until showNotify.
	 */
	public final void hideNotify(){
		visible=false;
		stopPlayer();
	}

	public final void showNotify(){
		visible=true;
	}
	/**
	 * Rebuilt on each exit confirmed by touch before it is passed to VservManager.
	 */
	static Hashtable configHashTable;
}
