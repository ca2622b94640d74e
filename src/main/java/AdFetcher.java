/*
 * Fetches ad content on a background thread and passes it to the shared ad worker for display. run
 * picks a request sequence from GameEngine.loadState and the cancel and frame flags. It sends each
 * request through either the worker's secure path or AdNetwork's plain decode path and turns the
 * bytes into UTF-8 text. Each valid response is rendered under a numeric code, and then deliverAds
 * walks the ad rows held in the static adSlots and adRows arrays, fetching one or two images per
 * row. Success or failure, run ends by marking GameEngine as waiting, clearing AdNetwork.busy and
 * setting engine state 1.
 */
import java.util.Vector;

public final class AdFetcher implements Runnable {
	public static int loadMode;
	public static int requestCount;
	/**
	 * Main image bytes of the current row: primary for row type 1, secondary for type 2.
	 */
	private byte[] primaryImageData = null;
	private byte[] secondaryImageData = null;
	/**
	 * Decoded text of the latest response for each request in run; each is set to an empty string
	 * before decoding, so a null payload leaves empty text rather than null.
	 */
	private String topResponse;
	private String bottomResponse;
	private String footerResponse;
	private String sideResponse;
	private String lowerResponse;
	private String middleResponse;
	/**
	 * Shared slot data: index 0 is sent as the ca value and index 6 holds the row count that
	 * deliverAds parses. reset sets it to null and nothing here recreates it.
	 */
	public static String[] adSlots = new String[8];
	/**
	 * Identifiers sent with the in key, one image request each, in the cancel branch of run.
	 */
	public static String[] adIds;
	/**
	 * One entry per ad row; element 0 of each entry is a Vector holding the row type at 0, the
	 * main image id at 2 and the alternate image id at 3, with "-1" meaning none.
	 */
	public static Vector[] adRows;
	public static String[] urlParts;
	private Vector pendingImages;
	/**
	 * Alternate image for the current row; cleared before each row's alternate lookup so a
	 * previous row's image is never resent.
	 */
	private byte[] altImageData = null;

	/**
	 * Every request follows the same steps: build parameters, fetch and decode, convert to text,
	 * validate, then either render the text and deliver its ad rows or render an empty string
	 * under the same code. Any exception skips the remaining requests and jumps to the catch
	 * block.
	 */
	public final void run() {
		try {
			String[] params;
			byte[] responseBytes;
			// Frame ready or engine idle: fetch both option requests for the first endpoint. While
			// this condition still holds, the show flag passed below evaluates to true.
			if (GameEngine.loadState == 1
					&& (GameEngine.frameReady || !GameEngine.isBusy)) {
				params = buildParams(
						AdNetwork.endpoints[0], "-1");

				// socketSupport 1 selects the secure base URL and the worker's decrypt; any other
				// value uses the plain base URL and AdNetwork.decode.
				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				// Empty text when nothing came back, so validation always gets a non-null string.
				this.topResponse = "";
				if (responseBytes != null) {
					this.topResponse = new String(responseBytes, "UTF-8");
				}

				// Option -1 pairs render code 8 with ad kind 2, and option 0 below pairs code 7
				// with kind 1. On a failed check the code is still rendered, with empty text.
				if (GameEngine.worker.validateResponse(
						this.topResponse, false, true)) {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy,
									this.topResponse, 8);

					deliverAds(2,
							!GameEngine.isVisible || GameEngine.frameReady
							|| !GameEngine.isBusy);
				} else {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy, "", 8);
				}

				params = buildParams(
						AdNetwork.endpoints[0], "0");

				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.bottomResponse = "";
				if (responseBytes != null) {
					this.bottomResponse = new String(
							responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.bottomResponse, false, true)) {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy,
									this.bottomResponse, 7);

					deliverAds(1,
							!GameEngine.isVisible || GameEngine.frameReady
							|| !GameEngine.isBusy);
				} else {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy, "", 7);
				}
			} else if (GameEngine.loadState == 1
					&& GameEngine.isCanceled) {
				// Reached only when loadState is 1 and the first branch failed, meaning frame not
				// ready and engine busy, so the show flags here reduce to !isVisible. This request
				// is the only one validated with the second argument true.
				params = buildParams("0", "0");
				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.sideResponse = "";
				if (responseBytes != null) {
					this.sideResponse = new String(
							responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.sideResponse, true, true)) {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy,
									this.sideResponse, 6);

					deliverAds(0,
							!GameEngine.isVisible || GameEngine.frameReady
							|| !GameEngine.isBusy);
				} else {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy, "", 6);
				}

				// adIds is read only after the first response has been handled; if it is null,
				// adIds.length throws and the catch block ends the run.
				Vector imageList = new Vector();
				byte[] imageBytes;

				for (int index = 0; index < adIds.length; index++) {
					params = new String[] { "cn",
							GameEngine.contentName, "ca",
							adSlots[0], "in",
							adIds[index], "w",
							GameEngine.screenWidthText, "h",
							GameEngine.screenHeightText };

					if (GameEngine.socketSupport == 1) {
						AdNetwork worker = GameEngine.worker;
						GameEngine.ensureInstance();
						imageBytes = worker.decrypt(
								GameEngine.buildUrl(
										AdNetwork.secureBase
												+ GameEngine.imagePath,
												params, false), "");
					} else {
						GameEngine.ensureInstance();
						imageBytes = AdNetwork
								.decode(GameEngine
										.buildUrl(
												AdNetwork.baseUrl
														+ GameEngine.imagePath,
														params, false), "");
					}

					// Inserting at the loop index keeps the list aligned with adIds, including
					// null entries for failed fetches.
					imageList
					.insertElementAt(imageBytes,
							index);
				}

				// With no ids, renderImages is skipped rather than given an empty list.
				if (adIds.length != 0) {
					GameEngine.worker
					.renderImages(imageList,
							!GameEngine.isVisible
							|| GameEngine.frameReady);
				}

				// Repeats the -1 and 0 pair of the first branch, but with adSlots[0] as the slot
				// instead of the first endpoint.
				params = buildParams(adSlots[0],
						"-1");

				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.middleResponse = "";
				if (responseBytes != null) {
					this.middleResponse = new String(
							responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.middleResponse, false, true)) {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy,
									this.middleResponse, 8);

					deliverAds(2,
							!GameEngine.isVisible || GameEngine.frameReady
							|| !GameEngine.isBusy);
				} else {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy, "", 8);
				}

				params = buildParams(adSlots[0],
						"0");

				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.lowerResponse = "";
				if (responseBytes != null) {
					this.lowerResponse = new String(
							responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.lowerResponse, false, true)) {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy,
									this.lowerResponse, 7);

					deliverAds(1,
							!GameEngine.isVisible || GameEngine.frameReady
							|| !GameEngine.isBusy);
				} else {
					GameEngine.worker
							.renderResponse(
									!GameEngine.isVisible || GameEngine.frameReady
									|| !GameEngine.isBusy, "", 7);
				}
			} else if (GameEngine.loadState == 1
					&& !GameEngine.isCanceled) {
				// Same two requests as the first branch, but the show flag is GameEngine.isVisible
				// directly.
				params = buildParams(
						AdNetwork.endpoints[0], "-1");

				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.topResponse = "";
				if (responseBytes != null) {
					this.topResponse = new String(responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.topResponse, false, true)) {
					GameEngine.worker.renderResponse(
							GameEngine.isVisible, this.topResponse, 8);

					deliverAds(2, GameEngine.isVisible);
				} else {
					GameEngine.worker.renderResponse(GameEngine.isVisible,
							"", 8);
				}

				params = buildParams(
						AdNetwork.endpoints[0], "0");

				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.bottomResponse = "";
				if (responseBytes != null) {
					this.bottomResponse = new String(
							responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.bottomResponse, false, true)) {
					GameEngine.worker.renderResponse(
							GameEngine.isVisible,
							this.bottomResponse, 7);

					deliverAds(1, GameEngine.isVisible);
				} else {
					GameEngine.worker.renderResponse(GameEngine.isVisible,
							"", 7);
				}
			} else if (GameEngine.loadState == 3) {
				// Single request whose slot and option both come from AdNetwork.endpoints,
				// rendered under code 9 with ad kind 3. Any other loadState sends nothing and goes
				// straight to the completion steps.
				params = buildParams(
						AdNetwork.endpoints[0],
						AdNetwork.endpoints[1]);

				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					responseBytes = worker.decrypt(GameEngine
							.buildUrl(
									AdNetwork.secureBase
											+ GameEngine.adPath, params,
											false), "");
				} else {
					GameEngine.ensureInstance();
					responseBytes = AdNetwork
							.decode(GameEngine
									.buildUrl(
											AdNetwork.baseUrl
													+ GameEngine.adPath,
													params, false), "");
				}

				this.footerResponse = "";
				if (responseBytes != null) {
					this.footerResponse = new String(
							responseBytes, "UTF-8");
				}

				if (GameEngine.worker.validateResponse(
						this.footerResponse, false, true)) {
					GameEngine.worker.renderResponse(
							GameEngine.isVisible,
							this.footerResponse, 9);

					deliverAds(3, GameEngine.isVisible);
				} else {
					GameEngine.worker.renderResponse(GameEngine.isVisible,
							"", 9);
				}
			}

			GameEngine.isWaiting = true;
			// refreshSlots runs on loadState 1 runs until tickCount reaches 2; starting from 0,
			// for example, it runs on two runs and then stops.
			if (GameEngine.loadState == 1
					&& GameEngine.tickCount < 2) {
				GameEngine.tickCount++;
				AdNetwork.refreshSlots();
			}

			AdNetwork.busy = false;
			GameEngine.ensureInstance().setState(1);
		} catch (Exception ex) {
			// The failure path sets the same completion flags but skips the tickCount refresh, so
			// an exception in any request still releases AdNetwork.busy.
			GameEngine.isWaiting = true;
			AdNetwork.busy = false;
			GameEngine.ensureInstance().setState(1);
		}

	}

	/**
	 * Drops the shared ad arrays; until other code assigns them again, run fails with a
	 * NullPointerException that its catch absorbs.
	 */
	public static final void reset() {
		adIds = null;
		urlParts = null;
		adSlots = null;
		adRows = null;
	}

	/**
	 * Walks the first rowCount ad rows, fetching each row's images and passing them to renderAds
	 * with the given kind and show flag. A non-numeric count or one larger than adRows throws into
	 * run's catch and aborts the rest of the run.
	 */
	private final void deliverAds(int kind, boolean show)
	throws Exception {
		String[] params;
		byte[] imageData;
		// adSlots[6] holds the count as text; "3" means rows 0, 1 and 2 are visited.
		int rowCount = Integer
		.parseInt(adSlots[6]);

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			Vector row = (Vector) adRows[rowIndex].elementAt(0);

			// Row types 1 and 2 fetch images; any other type is skipped without a render call.
			switch (Integer.parseInt((String) row.elementAt(0))) {
			case 1:
				// Type 1 treats a main id of -1 as no ad and skips the row, even when it has an
				// alternate id.
				if (!row.elementAt(2)
						.equals("-1")) {
					params = new String[] {
							"cn",
							GameEngine.contentName,
							"ca",
							adSlots[0],
							"ii",
							(String) row.elementAt(2),
									"w",
									GameEngine.screenWidthText,
									"h",
									GameEngine.screenHeightText };
					if (GameEngine.socketSupport == 1) {
						AdNetwork worker = GameEngine.worker;
						GameEngine.ensureInstance();
						imageData = worker
								.decrypt(
										GameEngine
										.buildUrl(
												AdNetwork.secureBase
												+ GameEngine.imagePath,
												params,
												false),
												"");
					} else {
						GameEngine.ensureInstance();
						imageData = AdNetwork
								.decode(
										GameEngine.buildUrl(
												AdNetwork.baseUrl
												+ GameEngine.imagePath,
												params,
												false),
												"");
					}

					this.primaryImageData = imageData;
					// Cleared first so that, when this row has no alternate, the previous row's
					// alternate is not added.
					this.altImageData = null;
					if (!row.elementAt(3)
							.equals("-1")) {
						params = new String[] {
								"cn",
								GameEngine.contentName,
								"ca",
								adSlots[0],
								"ai",
								(String) row.elementAt(3),
										"w",
										GameEngine.screenWidthText,
										"h",
										GameEngine.screenHeightText };
						if (GameEngine.socketSupport == 1) {
							AdNetwork worker = GameEngine.worker;
							GameEngine.ensureInstance();
							imageData = worker
									.decrypt(
											GameEngine
											.buildUrl(
													AdNetwork.secureBase
													+ GameEngine.imagePath,
													params,
													false),
													"");
						} else {
							GameEngine.ensureInstance();
							imageData = AdNetwork
									.decode(
											GameEngine
											.buildUrl(
													AdNetwork.baseUrl
													+ GameEngine.imagePath,
													params,
													false),
													"");
						}

						this.altImageData = imageData;
					}

					// If both fetches returned null, nothing is rendered for this row.
					if (this.primaryImageData != null
							|| this.altImageData != null) {
						this.pendingImages = new Vector();
						if (this.primaryImageData != null) {
							this.pendingImages
							.addElement(this.primaryImageData);
						}

						if (this.altImageData != null) {
							this.pendingImages
							.addElement(this.altImageData);
						}

						// The third renderAds argument is true only for row 0; with two rows, row
						// 0 passes true and row 1 passes false.
						if (rowIndex == 0) {
							GameEngine.worker
							.renderAds(
									show,
									kind,
									true,
									this.pendingImages);
						} else {
							GameEngine.worker
							.renderAds(
									show,
									kind,
									false,
									this.pendingImages);
						}
					}
				}
				break;
			// Type 2 fetches the main image with no -1 check and stores it in secondaryImageData;
			// otherwise it matches type 1.
			case 2:
				params = new String[] {
						"cn",
						GameEngine.contentName,
						"ca",
						adSlots[0],
						"ii",
						(String) row.elementAt(2),
								"w",
								GameEngine.screenWidthText,
								"h",
								GameEngine.screenHeightText };
				if (GameEngine.socketSupport == 1) {
					AdNetwork worker = GameEngine.worker;
					GameEngine.ensureInstance();
					imageData = worker
							.decrypt(
									GameEngine
									.buildUrl(
											AdNetwork.secureBase
											+ GameEngine.imagePath,
											params,
											false),
											"");
				} else {
					GameEngine.ensureInstance();
					imageData = AdNetwork
							.decode(
									GameEngine.buildUrl(
											AdNetwork.baseUrl
											+ GameEngine.imagePath,
											params,
											false),
											"");
				}

				this.secondaryImageData = imageData;
				this.altImageData = null;
				if (!row.elementAt(3)
						.equals("-1")) {
					params = new String[] {
							"cn",
							GameEngine.contentName,
							"ca",
							adSlots[0],
							"ai",
							(String) row.elementAt(3),
									"w",
									GameEngine.screenWidthText,
									"h",
									GameEngine.screenHeightText };
					if (GameEngine.socketSupport == 1) {
						AdNetwork worker = GameEngine.worker;
						GameEngine.ensureInstance();
						imageData = worker
								.decrypt(
										GameEngine
										.buildUrl(
												AdNetwork.secureBase
												+ GameEngine.imagePath,
												params,
												false),
												"");
					} else {
						GameEngine.ensureInstance();
						imageData = AdNetwork
								.decode(
										GameEngine
										.buildUrl(
												AdNetwork.baseUrl
												+ GameEngine.imagePath,
												params,
												false),
												"");
					}

					this.altImageData = imageData;
				}

				if (this.secondaryImageData != null
						|| this.altImageData != null) {
					this.pendingImages = new Vector();
					if (this.secondaryImageData != null) {
						this.pendingImages
						.addElement(this.secondaryImageData);
					}

					if (this.altImageData != null) {
						this.pendingImages
						.addElement(this.altImageData);
					}

					if (rowIndex == 0) {
						GameEngine.worker
						.renderAds(
								show,
								kind,
								true,
								this.pendingImages);
					} else {
						GameEngine.worker
						.renderAds(
								show,
								kind,
								false,
								this.pendingImages);
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Returns alternating keys and values for buildUrl: content name, first site id, the given
	 * slot, the given option, a fixed v value, screen width and height, and GameEngine.lastCode.
	 * For example, buildParams("0", "0") sets both the ca and oi values to "0".
	 */
	private static final String[] buildParams(
			String slotId, String optionId) {
		return new String[] { "cn",
				GameEngine.contentName, "s",
				AdNetwork.siteIds[0], "ca", slotId,
				"oi", optionId, "v", "18973", "w",
				GameEngine.screenWidthText, "h",
				GameEngine.screenHeightText, "ci",
				GameEngine.lastCode };
	}
}
