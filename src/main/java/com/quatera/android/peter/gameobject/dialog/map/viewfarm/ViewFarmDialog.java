/*
 * Shows other players' farms one after another on a ViewFarm and fetches each farm's map from the
 * server. onAttach builds the farm view, the header window, a close button and a throttled next
 * button. It then fills entries from the player's friends for FRIEND, or through loadFarmList for
 * the other modes, which parses a plist reply. loadMapData sets the header text for the current
 * entry and downloads its map; on the game thread the map becomes farmData and goes to
 * farm.updateMap. onDetach sets isEnd, so callbacks that arrive later only hide the wait layer and
 * stop. HTTP failures and list parse errors go through handleError, which closes the dialog and
 * shows a network error.
 */
package com.quatera.android.peter.gameobject.dialog.map.viewfarm;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.gameobject.LeafIcon;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Friend;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.social.FarmData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Visits other players' farms one at a time, like EventViewFarmDialog: a header with the farm's
 * name, level and comment, a close button and a next button. FEATURED and RANDOM ask the server
 * for a list of farms; FRIEND goes through the player's friends starting at the given code. It
 * must sit directly inside a ModalLayer, because closing removes that parent.
 */
public class ViewFarmDialog extends DrawObject implements DialogBack {
	public static enum ViewMode {
		FEATURED, RANDOM, FRIEND
	}

	/** One farm to visit. */
	private static class Entry {
		String code;
		String name;
		String lv;
		String comment;

		Entry(String code, String name, String lv, String comment) {
			this.code = code;
			this.name = name;
			this.lv = lv;
			this.comment = comment;
		}
	}

	/**
	 * Passed to ViewFarm, which listens one level above it; the header buttons answer two levels
	 * above it.
	 */
	private static final int PRIORITY = 150;

	private final ViewMode viewMode;
	private final String defaultCode;
	private final ArrayList<Entry> entries = new ArrayList<Entry>();
	/**
	 * Index into entries of the farm being shown; the next button wraps it back to 0 after the
	 * last entry.
	 */
	private int farmIndex = 0;

	private SpriteObject window = new SpriteObject();
	public ViewFarm farm;
	private SpriteButtonObject nextButton;
	/**
	 * Time of the last next click. Because it starts at 0, run enables the button from the first
	 * frame.
	 */
	private long base_time;
	/**
	 * Set on detach; every async callback checks it so that a closed dialog loads and shows
	 * nothing.
	 */
	boolean isEnd = false;
	public FarmData farmData = new FarmData();

	TextObject nameTextObject = new TextObject();
	TextObject lvTextObject = new TextObject();
	TextObject commentTextObject = new TextObject();

	public ViewFarmDialog(ViewMode viewMode, String code) {
		this.viewMode = viewMode;
		this.defaultCode = code;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		addChild(farm = new ViewFarm(PRIORITY));

		window.key = "common_027.png";
		window.x = 0;
		window.y = 0;
		window.scaleX = scale40(2);
		window.scaleY = scale40(2);
		window.isDirectPosition = true;
		window.alpha = 0.9f;
		addChild(window);
		{
			SpriteObject icon = new SpriteObject();
			icon.x = 85;
			icon.y = 55;
			icon.key = "common_091.png";
			icon.scaleX = icon.scaleY = scale40(1.0f);
			window.addChild(icon);

			nameTextObject.text = "";
			nameTextObject.size = 16;
			nameTextObject.color = 0xFF000000;
			nameTextObject.x = 120;
			nameTextObject.y = 35;
			window.addChild(nameTextObject);

			lvTextObject.text = "";
			lvTextObject.size = 16;
			lvTextObject.color = 0xFF000000;
			lvTextObject.x = 120;
			lvTextObject.y = 60;
			window.addChild(lvTextObject);

			commentTextObject.text = "";
			commentTextObject.size = 16;
			commentTextObject.color = 0xFF000000;
			commentTextObject.width = 250;
			commentTextObject.x = 65;
			commentTextObject.y = 90;
			window.addChild(commentTextObject);
		}

		LeafIcon closeButton = new LeafIcon(false) {
			@Override
			public void onAttach() {
				super.onAttach();
				this.x = 50;
				this.y = ro.game_height - 50;
				this.isFlip = true;
				SpriteObject sp = new SpriteObject();
				sp.key = "common_015.png";
				sp.x = 0;
				sp.y = 0;
				sp.scaleX = scale40(2);
				sp.scaleY = scale40(2);
				this.addChild(sp);
			}

			@Override
			public int getTouchPriority() {
				return PRIORITY + 2;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
			}

			@Override
			public void onClick() {
				closeDialog();
			}
		};
		addChild(closeButton);

		nextButton = new SpriteButtonObject() {
			int[] touchArea;

			@Override
			public int[] getTouchArea() {
				return touchArea;
			}

			@Override
			public void onAttach() {
				super.onAttach();
				this.x = 910;
				this.y = ro.game_height - 50;
				key = "map_008.png";
				// Scales the sprite to 96 units high whatever its texture's height; a 192-high
				// texture gets scale 0.5.
				scaleX = scaleY = 96f / (ro.textureManager.findTexture(key).sp_h);
				this.w = 128;
				this.h = 128;
				// Touch rectangle {left, top, width, height} centred on the button: {-64, -64,
				// 128, 128}.
				touchArea = new int[] { -w / 2, -h / 2, w, h };
			}

			@Override
			public int getTouchPriority() {
				return PRIORITY + 2;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
			}

			@Override
			public void onClick() {
				// Throttled like the event view: dimmed after a click, back after 5 s.
				if (nextButton.alpha < 1.0f) return;
				nextButton.alpha = 0.5f;
				base_time = System.currentTimeMillis();

				// Wraps to the first farm after the last one; with a single entry the same farm
				// reloads.
				farmIndex++;
				if (farmIndex >= entries.size()) {
					farmIndex = 0;
				}
				// The wait layer stays up until the map callback or handleError hides it.
				ro.game.waitLayer.isVisible = true;
				loadMapData();
			}
		};
		addChild(nextButton);

		ro.game.waitLayer.isVisible = true;
		if (viewMode == ViewMode.FRIEND) {
			for (Friend f : ro.userData.friends) {
				// pending requests are not friends yet
				if ("1".equals(f.apply)) continue;
				// The friend whose code matches, ignoring case, becomes the starting farm:
				// farmIndex takes the index that friend is about to be added at. With no match it
				// stays 0.
				if (f.code.equalsIgnoreCase(defaultCode)) {
					farmIndex = entries.size();
				}
				entries.add(new Entry(f.code, f.farm_name, f.lv, f.farm_comment));
			}
			// With no accepted friends, entries is empty and loadMapData closes the dialog at
			// once.
			loadMapData();
		} else {
			loadFarmList(ro);
		}
	}

	@Override
	public void run() {
		super.run();
		// Checked every frame: a click sets alpha to 0.5, and once 5000 ms have passed it goes
		// back to 1, which lets onClick through again.
		if (System.currentTimeMillis() - base_time >= 5000) {
			nextButton.alpha = 1.0f;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.isEnd = true;
	}

	private void closeDialog() {
		// Removing the enclosing layer takes the farm view, the header and the buttons away with
		// it.
		ModalLayer modal = (ModalLayer) getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}

	/** Featured or random farms from the server: a plist array of dicts (code, farm_name, lv, farm_comment). */
	private void loadFarmList(final RootObject ro) {
		HttpGetBase http = new HttpGetBase() {
			@Override
			public void onSuccess(final String data) {
				// The reply is handled on the game thread, where entries and the view are changed.
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						// The dialog closed while the request was running, so only the wait layer
						// is cleared.
						if (isEnd) {
							ro.game.waitLayer.isVisible = false;
							return;
						}
						try {
							NSArray root = (NSArray) PropertyListParser.parse(data.getBytes(StandardCharsets.UTF_8));
							// A root that is not an array, or a row that is not a dict or lacks
							// one of the four keys, throws and ends in the catch below.
							for (NSObject o : root.getArray()) {
								NSDictionary row = (NSDictionary) o;
								entries.add(new Entry(row.objectForKey("code").toString(), row.objectForKey("farm_name").toString(),
										row.objectForKey("lv").toString(), row.objectForKey("farm_comment").toString()));
							}
						} catch (Exception e) {
							Platform.debugLog("farm list parse error");
							// A parse failure takes the same path as an HTTP error, logged with
							// status -9999.
							handleError(-9999);
							return;
						}
						// The parsed farms are appended and the first one is loaded; an empty
						// array leaves entries empty, and loadMapData then closes the dialog.
						loadMapData();
					}
				});
			}

			@Override
			public void onFailure(int status) {
				if (isEnd) {
					ro.game.waitLayer.isVisible = false;
					return;
				}
				handleError(status);
			}
		};
		// Any mode but FEATURED takes the random URL; FRIEND never reaches this method.
		String url = viewMode == ViewMode.FEATURED ? Network.getFeaturedUrl(ro.userData) : Network.getRandomUrl(ro.userData);
		http.connect(ro.contextHolder, url, false);
	}

	private void loadMapData() {
		final RootObject ro = (RootObject) getRootObject();
		// Nothing to visit: hide the wait layer and close.
		if (entries.size() <= farmIndex) {
			ro.game.waitLayer.isVisible = false;
			closeDialog();
			return;
		}
		// The header changes now, before the map arrives; if the download fails, the dialog closes
		// anyway.
		final Entry info = entries.get(farmIndex);
		nameTextObject.text = info.name;
		lvTextObject.text = "LV" + info.lv;
		commentTextObject.text = info.comment;
		HttpGetBinaryBase http = new HttpGetBinaryBase() {
			@Override
			public void onSuccess(final byte[] data) {
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						// Hidden before the isEnd check, so a reply that comes after closing never
						// leaves the wait layer up.
						ro.game.waitLayer.isVisible = false;
						if (isEnd) {
							Platform.debugLog("map data load - cancel");
							return;
						}
						// a very short response is not map data
						if (data.length < 50) {
							// Empty farm data replaces the previous farm, so the old map is not
							// left showing behind the message.
							farmData = new FarmData();
							showNoData(ro);
						} else {
							try {
								farmData = new FarmData(ro.dataHolders, data);
							} catch (Exception e) {
								Platform.debugLog("plist parse error");
								farmData = new FarmData();
								showNoData(ro);
							}
						}
						// Runs on every path that gets this far, with real or empty data, so the
						// view always matches farmData.
						farm.updateMap(ro, farmData);
					}
				});
			}

			@Override
			public void onFailure(int status) {
				if (isEnd) {
					ro.game.waitLayer.isVisible = false;
					return;
				}
				handleError(status);
			}
		};
		// The map for the entry's code is downloaded as binary data.
		http.connect(ro.contextHolder, Network.getMapDownloadUrl(ro.userData, info.code), false);
	}

	private void showNoData(RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n21title");
		String content = ro.dataHolders.localizableStrings.getText("n21content");
		// onOk does nothing, so the dialog stays open and the player can still press next or
		// close.
		MessageDialog msg = new MessageDialog(title, content) {
			@Override
			public void onOk() {
			}
		};
		msg.show(ro);
	}

	private void handleError(final int status) {
		final RootObject ro = (RootObject) getRootObject();
		Platform.debugLog("http error " + status);
		// The work is always posted to the game thread, so it can be called both from HTTP
		// callbacks and from code already on that thread.
		Platform.runGameThread(ro, new Runnable() {
			@Override
			public void run() {
				// Any failure closes the dialog and shows the generic network error.
				closeDialog();
				ro.game.waitLayer.isVisible = false;
				NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
				dialog.show(ro);
			}
		});
	}
}
