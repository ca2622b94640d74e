/*
 * Stand-in for the ad SDK's engine (the SDK is not rebuilt): it holds the
 * state that AdFetcher reads and sets, and starts its passes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameEngine {
	public static int loadState;
	public static boolean frameReady;
	public static boolean isBusy;
	public static boolean isVisible;
	public static boolean isCanceled;
	public static boolean isWaiting;
	public static int socketSupport;
	public static int tickCount;
	public static AdNetwork worker = new AdNetwork();
	// Paths of the ad text and ad image requests
	public static String adPath = "ad";
	public static String imagePath = "image";
	public static String contentName;
	public static String screenWidthText;
	public static String screenHeightText;
	public static String lastCode = "0";
	private static GameEngine instance;

	/**
	 * Starts the ad load; 1 would ask the MIDlet to exit
	 */
	public static byte startApp(MIDlet midlet) {
		Canvas screen = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		contentName = midlet.getAppProperty("MIDlet-Name");
		screenWidthText = "" + screen.getWidth();
		screenHeightText = "" + screen.getHeight();
		loadState = 1;
		new Thread(new AdFetcher()).start();
		return 0;
	}

	// Fetches the end ad before it returns
	public static void startWork() {
		loadState = 3;
		new AdFetcher().run();
	}

	public static GameEngine ensureInstance() {
		if (instance == null)
			instance = new GameEngine();
		return instance;
	}

	// The stand-in has no states to switch
	public void setState(int state) {
	}

	public static String buildUrl(String base, String[] params, boolean flag) {
		StringBuffer url = new StringBuffer(base).append('?');
		for (int i = 0; i < params.length; i += 2) {
			if (i > 0)
				url.append('&');
			url.append(params[i]).append('=').append(params[i + 1]);
		}
		return url.toString();
	}
}
