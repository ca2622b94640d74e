/*
 * Tests a MIDlet run in MicroEmulator's Headless mode by pressing keys, touching the screen and
 * painting its ScreamCanvas, then reading that canvas's fields and the pixels it draws. Before
 * each test, start ends the previous MIDlet and its render loop, launches a new one at the chosen
 * width and waits for the canvas. Each key press or touch is followed by an empty task queued with
 * callSerially, so assertions run only after the event has been dispatched. The static midlet and
 * canvas are replaced on each start, and ad state is set directly on GameEngine's static fields.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * What Scream Attack does, driven through the ScreamCanvas that Burp shows
 * in MicroEmulator's Headless mode.
 */
public class ScreamAttackTest {
	/**
	 * Text colour; pixels compares only the low 24 bits, so glyph pixels are counted whatever
	 * their alpha.
	 */
	static final int COLOR_FONT = 0xFFD000;
	/**
	 * Static so the next start can find this test's MIDlet and end it.
	 */
	static MIDlet midlet;
	static ScreamCanvas canvas;

	@Before
	public void startOnAPhone() throws Exception {
		start(240);
	}

	/** Starts Burp and waits for its main screen */
	@SuppressWarnings("deprecation")
	void start(int width) throws Exception {
		// The MIDlet current before launch; the wait below needs it to tell the new MIDlet from
		// the old one.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		if (before != null && before == midlet)
			midlet.notifyDestroyed(); // the last test's MIDlet ends
		if (canvas != null)
			canvas.thread.stop(); // and so does its render loop
		Thread.sleep(1200); // its end ad timers (0.5 s, twice) run out
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "" + width, "320",
				"--propertiesjad", "Burp.jad", "Burp" });
		// Both conditions are needed: the old MIDlet may still be current, and a new one may show
		// another screen before its canvas.
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != before
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof ScreamCanvas);
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = (ScreamCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Runs in turn with the emulator's key events and paints */
	void onEventThread(Runnable action) throws Exception {
		// FutureTask makes the test thread block until the action has run on the event thread, and
		// get rethrows any failure; after 10 s it throws TimeoutException.
		FutureTask<Object> task = new FutureTask<Object>(action, null);
		Display.getDisplay(midlet).callSerially(task);
		task.get(10, TimeUnit.SECONDS);
	}

	/** Presses keys as the phone does and waits until the canvas took them */
	void keys(int... codes) throws Exception {
		for (int code : codes)
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		// An empty task queued after the presses finishes only once the events queued before it
		// have been handled.
		onEventThread(() -> {});
	}

	void touch(int x, int y) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerPressed(x, y);
		onEventThread(() -> {});
	}

	Image paint() throws Exception {
		// The image is always 240 by 320, even after start(176); paint draws straight into it, so
		// pixels can be read off-screen.
		Image screen = Image.createImage(240, 320);
		onEventThread(() -> canvas.paint(screen.getGraphics()));
		return screen;
	}

	static void waitUntil(BooleanSupplier done) throws Exception {
		// Checks the condition before sleeping, so one that is already true returns at once;
		// otherwise it polls every 20 ms and fails with "timed out" after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static int pixels(Image screen, int y, int color) {
		int[] row = new int[240];
		// Reads row y as 240 ARGB ints; for example 0xFF303030 masked with 0xFFFFFF gives
		// 0x303030.
		screen.getRGB(row, 0, 240, 0, y, 240, 1);
		int count = 0;
		for (int pixel : row)
			if ((pixel & 0xFFFFFF) == color)
				count++;
		return count;
	}

	int timer(String name) throws Exception {
		// getDeclaredField finds private fields declared on ScreamCanvas itself; any other name
		// throws NoSuchFieldException.
		Field field = ScreamCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(canvas);
	}

	@Test
	public void startShowsTheMainScreenWithItsArtAndCodepage() throws Exception {
		assertNotNull(canvas.frameImages[7]);
		assertNotNull(canvas.exitImage);
		assertEquals(60, ScreamCanvas.charMap.length);
		assertEquals(59, ScreamCanvas.charIndex('\u00C4'));
		assertEquals(512, ((byte[]) ScreamCanvas.loadResource("/chunk.txt", 2)).length); // fills its chunk
		// All 240 pixels of row 5 must have the overlay colour.
		assertEquals(240, pixels(paint(), 5, 0x303030)); // the overlay
	}

	@Test
	public void adPassesFillTheirSlotsAndFailedResponsesLeaveThemEmpty() throws Exception {
		GameEngine.tickCount = 2; // no more refreshes
		Thread.sleep(500);
		AdNetwork network = GameEngine.worker = new AdNetwork();
		GameEngine.loadState = 1;
		new AdFetcher().run();
		assertEquals("1|2|1,1,11,-1|2,1,12,13", network.responses[8]);
		assertNotNull(network.responses[7]);
		assertEquals(3, network.ads[2].size());
		assertEquals(3, network.ads[1].size()); // its row has no alt image
		assertEquals(240, ((Image) network.ads[2].elementAt(0)).getWidth());
		assertNull(network.responses[9]);

		GameEngine.startWork();
		// startWork sets loadState to 3 and runs the pass on this thread, so slot 9 is filled when
		// it returns.
		assertEquals(network.responses[8], network.responses[9]);
		assertEquals(3, network.ads[3].size());

		network = GameEngine.worker = new AdNetwork();
		GameEngine.adPath = "gone";
		try {
			GameEngine.startWork();
		} finally {
			GameEngine.adPath = "ad";
		}
		assertEquals("", network.responses[9]);
		assertNull(network.ads[3]);
	}

	@Test
	public void browsingStopsAtBothEndsOfTheList() throws Exception {
		// Twenty presses are more than the list holds, so the index stops at 14; -2 and KEY_NUM2
		// move it in opposite directions.
		for (int i = 0; i < 20; i++)
			keys(-2);
		assertEquals(14, canvas.soundIndex);
		keys(Canvas.KEY_NUM2);
		assertEquals(13, canvas.soundIndex);
		for (int i = 0; i < 20; i++)
			keys(-1);
		assertEquals(0, canvas.soundIndex);
		keys(Canvas.KEY_NUM8);
		assertEquals(1, canvas.soundIndex);
	}

	@Test
	public void screamNowPlaysAndEveryThirdSoundStartsAnAd() throws Exception {
		GameEngine.loadState = 0;
		int[] frame = new int[1];
		// The key and the frame read share one event task, so no frame is painted between them.
		onEventThread(() -> { // before the render loop paints the next frame
			canvas.keyPressed(-5);
			frame[0] = canvas.animFrame;
		});
		assertEquals(0, frame[0]);
		assertTrue(canvas.sensorActive);
		assertNotNull(canvas.player);
		keys(-5);
		// After the second sound, loadState is still 0; only the third sound starts an ad.
		Thread.sleep(800);
		assertEquals(0, GameEngine.loadState);
		keys(-5);
		waitUntil(() -> GameEngine.loadState == 1);
		assertEquals(3, canvas.soundCounter);
	}

	@Test
	public void sensorArmsAfterItsCountdownAndTheNextKeyScreams() throws Exception {
		keys(-6);
		assertTrue(canvas.showAlert);
		keys(-5);
		assertFalse(canvas.showAlert);

		keys(-6);
		// The sensor's countdown takes at least 4.5 s before the alert closes.
		long started = System.currentTimeMillis();
		waitUntil(() -> !canvas.showAlert);
		assertTrue(System.currentTimeMillis() - started >= 4500);
		assertTrue(canvas.fartPending);
		assertEquals(0, canvas.soundCounter);
		keys(Canvas.KEY_NUM5);
		assertFalse(canvas.fartPending);
		assertEquals(1, canvas.soundCounter);
	}

	@Test
	public void bombTimerIsSetAndGoesOffAtZero() throws Exception {
		keys(-7);
		assertTrue(canvas.showBombTimer);
		// Thirty presses of -1 take 30 s to 1:00, so seconds carry into minutes; nine KEY_NUM2
		// presses stop minutes at 5, and nine -2 presses stop them at 0.
		assertEquals(30, timer("seconds"));
		for (int i = 0; i < 30; i++)
			keys(-1);
		assertEquals(1, timer("minutes"));
		assertEquals(0, timer("seconds"));
		keys(-3); // minutes
		for (int i = 0; i < 9; i++)
			keys(Canvas.KEY_NUM2);
		assertEquals(5, timer("minutes"));
		for (int i = 0; i < 9; i++)
			keys(-2);
		assertEquals(0, timer("minutes"));
		keys(-4); // seconds
		keys(-1);
		assertEquals(1, timer("seconds"));

		// With the timer at 0:01, the countdown ends quickly and counts one sound.
		keys(-7);
		assertTrue(canvas.countdownRunning);
		waitUntil(() -> !canvas.countdownRunning);
		assertEquals(1, canvas.soundCounter);

		keys(-7);
		keys(-6);
		assertFalse(canvas.showBombTimer);
		assertFalse(canvas.countdownRunning);
	}

	@Test
	public void infoShowsTheVersionAndScrollsToItsEnd() throws Exception {
		keys(Canvas.KEY_STAR);
		assertTrue(canvas.showInfo);
		for (int i = 0; i < 18; i++) {
			keys(-2);
			paint();
		}
		// the top line, "v #", shows "v  " and the version: a glyph each
		String line = "v  " + midlet.getAppProperty("MIDlet-Version");
		// Every character of the line draws 8 pixels of font colour on row 65.
		assertEquals(line.length() * 8, pixels(paint(), 65, COLOR_FONT));

		int last;
		do {
			last = ScreamCanvas.scrollOffset;
			keys(-2);
			paint();
		} while (ScreamCanvas.scrollOffset > last);
		assertEquals(50, last); // 55 lines, five shown: the last at the bottom
		keys(-1);
		assertEquals(49, ScreamCanvas.scrollOffset);
		keys(-5);
		assertFalse(canvas.showInfo);
		keys(Canvas.KEY_STAR);
		touch(110, 215);
		assertFalse(canvas.showInfo);
	}

	@Test
	public void exitDialogStaysWithAnAdOrEndsTheMidletWithTheEndAd() throws Exception {
		keys(Canvas.KEY_POUND);
		assertTrue(canvas.showExitDialog);
		GameEngine.loadState = 0;
		keys(-6);
		assertFalse(canvas.showExitDialog);
		waitUntil(() -> GameEngine.loadState == 1);

		AdNetwork network = GameEngine.worker = new AdNetwork();
		keys(Canvas.KEY_POUND);
		keys(-7);
		// loadState 3 and a filled slot 9 show that the end ad pass ran before the MIDlet ended.
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(3, GameEngine.loadState);
		assertNotNull(network.responses[9]);
	}

	@Test
	public void fourthTouchOfSensorOrBombOpensTheBuyScreen() throws Exception {
		// Three rounds each use the sensor and the bomb once; the fourth touch of either opens the
		// buy screen.
		for (int i = 0; i < 3; i++) {
			touch(40, 430);
			assertTrue(canvas.showAlert);
			touch(120, 235);
			touch(270, 430);
			assertTrue(canvas.showBombTimer);
			touch(200, 240);
			assertTrue(canvas.countdownRunning);
			touch(120, 235);
			assertFalse(canvas.countdownRunning);
		}
		touch(40, 430);
		assertFalse(canvas.showAlert);
		assertTrue(canvas.showBuyFull);
		touch(45, 370);
		assertFalse(canvas.showBuyFull);
		touch(270, 430);
		assertFalse(canvas.showBombTimer);
		assertTrue(canvas.showBuyFull);

		final String[] asked = new String[1];
		// Catches the text of the emulator's message, which must end with the FullGame_URL
		// property.
		Message.addListener((level, title, text, error) -> asked[0] = text);
		touch(270, 370);
		assertFalse(canvas.showBuyFull);
		waitUntil(() -> asked[0] != null);
		assertTrue(asked[0].endsWith(midlet.getAppProperty("FullGame_URL")));
	}

	@Test
	public void countersAreKeptWhenTheUserExits() throws Exception {
		touch(40, 430);
		touch(120, 235);
		for (int i = 0; i < 2; i++) {
			touch(270, 430);
			touch(40, 240);
		}
		touch(300, 15);
		assertTrue(canvas.showExitDialog);
		touch(40, 240);
		assertFalse(canvas.showExitDialog);
		touch(300, 15);
		// Presses without touch's trailing event-thread wait; the test waits for the current
		// MIDlet to change instead.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerPressed(200, 240);
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		// A fresh canvas reads the counts kept at exit: one sensor use and two bombs.
		ScreamCanvas next = new ScreamCanvas((Burp) midlet);
		assertEquals(1, next.shakeCount);
		assertEquals(2, next.bombCount);
	}

	@Test
	public void otherScreenWidthsShowOnlyTheUnsupportedMessage() throws Exception {
		// Restarts at width 176; row 5 of the 240-wide paint is then all white.
		start(176);
		Image screen = paint();
		assertEquals(240, pixels(screen, 5, 0xFFFFFF));
		assertTrue(pixels(screen, 85, COLOR_FONT) > 0);
	}

	@Test
	public void hiddenScreenStartsNoSound() throws Exception {
		Display.getDisplay(midlet).setCurrent(new Form("Call"));
		waitUntil(() -> !canvas.visible);
		// While a Form is shown the canvas is not visible, so a direct key press counts no sound.
		onEventThread(() -> canvas.keyPressed(-5));
		assertEquals(0, canvas.soundCounter);
		Display.getDisplay(midlet).setCurrent(canvas);
		waitUntil(() -> canvas.visible);
		keys(-5);
		assertEquals(1, canvas.soundCounter);
	}
}
