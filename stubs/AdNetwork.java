/*
 * Stand-in for the ad SDK's AdNetwork (the SDK and its ad server are not
 * rebuilt). decode and decrypt answer AdFetcher's requests here, with no
 * network; the render calls keep what they are given and draw nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class AdNetwork {
	public static String[] endpoints = { "1", "2" };
	public static String[] siteIds = { "1" };
	public static String baseUrl = "http://localhost/";
	public static String secureBase = "https://localhost/";
	public static boolean busy;
	// Responses by slot, ad images by kind, side images
	public String[] responses = new String[10];
	public Vector[] ads = new Vector[4];
	public Vector images;

	public static byte[] decode(String url, String body) throws IOException {
		return answer(baseUrl, url);
	}

	public byte[] decrypt(String url, String body) throws IOException {
		return answer(secureBase, url);
	}

	/**
	 * The ad server: under "ad" an ad text for the slot ("ca") of two rows,
	 * under "image" a placeholder image; nothing for any other path
	 */
	private static byte[] answer(String base, String url) throws IOException {
		int query = url.indexOf('?');
		if (!url.startsWith(base) || query < 0)
			return null;
		String path = url.substring(base.length(), query);
		int start = url.indexOf("&ca=") + 4;
		String slot = url.substring(start, url.indexOf('&', start));
		if (path.equals("ad")) {
			return (slot + "|2|1," + slot + "," + slot + "1,-1|2," + slot
					+ "," + slot + "2," + slot + "3").getBytes("UTF-8");
		} else if (path.equals("image")) {
			InputStream in = AdNetwork.class.getResourceAsStream("/banner_1.png");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			in.close();
			return out.toByteArray();
		}
		return null;
	}

	/**
	 * Reads an ad text "slot|rows|type,slot,image,alt|..." into AdFetcher
	 */
	public boolean validateResponse(String text, boolean side, boolean flag) {
		Vector fields = split(text, '|');
		if (fields.size() < 2)
			return false;
		int rowCount;
		try {
			rowCount = Integer.parseInt((String) fields.elementAt(1));
		} catch (NumberFormatException e) {
			return false;
		}
		if (fields.size() != rowCount + 2)
			return false;
		Vector[] rows = new Vector[rowCount];
		String[] ids = new String[rowCount];
		for (int i = 0; i < rowCount; i++) {
			Vector row = split((String) fields.elementAt(i + 2), ',');
			if (row.size() < 4)
				return false;
			rows[i] = new Vector();
			rows[i].addElement(row);
			ids[i] = (String) row.elementAt(2);
		}
		AdFetcher.adSlots = new String[8];
		AdFetcher.adSlots[0] = (String) fields.elementAt(0);
		AdFetcher.adSlots[6] = (String) fields.elementAt(1);
		AdFetcher.adRows = rows;
		if (side)
			AdFetcher.adIds = ids;
		return true;
	}

	public void renderResponse(boolean show, String text, int slot) {
		responses[slot] = text;
	}

	public void renderAds(boolean show, int kind, boolean first, Vector data) {
		if (first || ads[kind] == null)
			ads[kind] = new Vector();
		addImages(data, ads[kind]);
	}

	public void renderImages(Vector data, boolean show) {
		images = new Vector();
		addImages(data, images);
	}

	public static void refreshSlots() {
		new Thread(new AdFetcher()).start();
	}

	private static void addImages(Vector data, Vector into) {
		for (int i = 0; i < data.size(); i++) {
			byte[] bytes = (byte[]) data.elementAt(i);
			into.addElement(Image.createImage(bytes, 0, bytes.length));
		}
	}

	private static Vector split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		return parts;
	}
}
