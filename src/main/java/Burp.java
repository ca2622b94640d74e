/*
 * MIDlet entry point that shows a start-screen ad on first launch and then starts the game. The
 * first startApp call builds an ad configuration map and calls VservManager.showAtStart; later
 * calls go to startMainApp. startMainApp starts GameEngine and shows either ScreamCanvas or the
 * end-screen ad. destroyApp and scheduleEndAd both wait 500 ms, call GameEngine.startWork, then
 * show the end-screen ad.
 */
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Burp extends MIDlet {
	private ScreamCanvas view;
	
	static Hashtable configHashTable;
	/**
	 * Static, so it persists across the repeated startApp calls the MIDP runtime makes when
	 * resuming from pause; once set, every later startApp goes straight to startMainApp.
	 */
	static boolean isStartInstanceRunning;

	public final void startMainApp() {
		try {
			byte result = GameEngine.startApp(this);
			
			// A result of 1 shows the end-screen ad now and also again 500 ms later through
			// scheduleEndAd; any other result shows the game canvas.
			if (result == 1) {
				scheduleEndAd();
				
				/**
				 * setting hash table before showing end screen
				 */
				
				configHashTable = new Hashtable();
				
				configHashTable.put("showAt", "both");
				configHashTable.put("appId_end", "YOUR_VSERV_APP_ID");
				configHashTable.put("categoryId", "30");
				configHashTable.put("viewMandatory_end", "true");

				new VservManager(this, configHashTable).showAtEnd();
				
			} else {
				view = new ScreamCanvas(this);
				Display.getDisplay(this).setCurrent(view);
			}
			
		} catch (Throwable t) {
			System.out.println("startApp.." + t);
		}

	}

	public final void destroyApp(boolean unconditional) {
		new Timer().schedule(new TimerTask() {
			// The task's own map field shadows the static one, so building it leaves
			// Burp.configHashTable unchanged.
			Hashtable configHashTable;

			public final void run() {
				try {
					GameEngine.startWork();
					/**
					 * setting hash table before showing end screen
					 */
					
					configHashTable = new Hashtable();
					
					configHashTable.put("showAt", "both");
					configHashTable.put("appId_end", "YOUR_VSERV_APP_ID");
					configHashTable.put("categoryId", "30");
					configHashTable.put("viewMandatory_end", "true");

					new VservManager(Burp.this, configHashTable).showAtEnd();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 500L);
	}

	public final void pauseApp() {
	}

	public final void scheduleEndAd() {
		new Timer().schedule(new TimerTask() {
			Hashtable configHashTable;

			public final void run() {
				try {
					GameEngine.startWork();
					
					/**
					 * setting hash table before showing end screen
					 */
					
					configHashTable = new Hashtable();
					
					configHashTable.put("showAt", "both");
					configHashTable.put("appId_end", "YOUR_VSERV_APP_ID");
					configHashTable.put("categoryId", "30");
					configHashTable.put("viewMandatory_end", "true");

					new VservManager(Burp.this, configHashTable).showAtEnd();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 500L);
	}

	public void constructorMainApp() {
		
	}
	
	protected void startApp() {
		if (isStartInstanceRunning) {
			startMainApp();
		} else {
			isStartInstanceRunning = true;
			
			/**
			 * setting hash table before showing start screen
			 */
			
			configHashTable = new Hashtable();
			
			configHashTable.put("showAt", "both");
			configHashTable.put("appId_start", "YOUR_VSERV_APP_ID");
			configHashTable.put("categoryId", "30");
			configHashTable.put("viewMandatory_start", "true");

			new VservManager(this, configHashTable).showAtStart();
			
		}
	}
}
