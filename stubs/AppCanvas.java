/*
 * Stand-in for the ad SDK's AppCanvas (the SDK is not rebuilt): it loads
 * the banners from the jar and starts an ad session as an AdFetcher pass.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class AppCanvas {
	public static Image loadImage(String name, int timeout) throws IOException {
		return Image.createImage("/" + name);
	}

	// The stand-in banners carry no text
	public static String fetchText(String name) {
		return "";
	}

	public static void startSession(int percent, int progress, int mode) {
		GameEngine.loadState = mode;
		new Thread(new AdFetcher()).start();
	}
}
