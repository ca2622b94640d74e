/*
 * Stand-in for the Vserv ad SDK's VservManager (the SDK is not rebuilt).
 * It shows no ad: the start ad hands straight back to the MIDlet,
 * the end ad ends it.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	// Re-enters startApp, which then opens the main app
	public void showAtStart() {
		((Burp) midlet).startApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
