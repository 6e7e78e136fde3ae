/*
 * Runs the title screen: a top image with a blinking prompt, a version label, option and help
 * buttons, and a scrolling notice banner whose text is fetched over HTTP. A tap moves current from
 * TITLE to LOADING, and run() then needs three more frames to reach loading(), so "Now Loading..."
 * is drawn before work starts. loading() does a version check and then a time check through
 * ro.timeCheat. On success the title closes, the game is set up and popups and point queries are
 * queued; on failure a dialog calls restore() to go back to TITLE. isTitleEnd, set on detach,
 * makes late notice callbacks and banner taps do nothing.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.framework.appdriver.AppDriverCallback;
import com.quatera.android.peter.framework.appdriver.AppDriverUtil;
import com.quatera.android.peter.framework.appdriver.dto.GetRewardResponse;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.framework.metaps.MetapsUtil;
import com.quatera.android.peter.framework.tapjoy.TapjoyUtil;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.firstpaid.FirstPaidReceive;
import com.quatera.android.peter.gameobject.dialog.firstpaid.FirstPaidStartDialog;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.LimitedRouletteDialog;
import com.quatera.android.peter.gameobject.dialog.limited.sale.SaleDialog;
import com.quatera.android.peter.gameobject.dialog.map.invite.InviteDialog;
import com.quatera.android.peter.gameobject.option.Option;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.UpdateBonus;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.DecoRoulette;
import com.quatera.android.peter.model.data.DecoSeries;
import com.quatera.android.peter.model.data.InviteCampaign;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.NumberUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class Title extends SpriteButtonObject {
	/**
	 * Used as this sprite's key and again in onDetach to find the texture whose memory is freed.
	 */
	public static final String KEY_TOPPNG = "top.png";

	/**
	 * TITLE is idle, LOADING through LOADING_PAINT2 is the frame delay before loading(), and DONE
	 * is set once loading() has started. WAIT is set while the Option dialog is open; run() and
	 * onClick do nothing in WAIT.
	 */
	enum Mode {
		TITLE, LOADING, LOADING_PAINT, LOADING_PAINT2, DONE, WAIT
	}

	public static final String NOW_LOADING_TEXT = "Now Loading...";
	/**
	 * Milliseconds, used by isFirstPaidPopup: 24*60*60*1000 = 86400000 for a day and 7 times that,
	 * 604800000, for a week.
	 */
	public static final int ONE_DAY_TIME = 86400000;
	public static final int ONE_WEEK_TIME = 604800000;
	/**
	 * Filled in onAttach as {-game_width/2, -game_height/2, game_width, game_height}, so with a
	 * 1136x640 game it is {-568, -320, 1136, 640}.
	 */
	int[] area;
	Texture titleTexture;
	StaticTextObject sto = new StaticTextObject();
	StaticTextObject ver = new StaticTextObject();
	/**
	 * Its texture is created and deleted by Title, but LineNotice adds it as its own child and
	 * moves it each frame.
	 */
	StaticTextObject lineText = new StaticTextObject();
	/**
	 * Set from the notice request's game-thread callback; run() turns it into a LineNotice once it
	 * is non-null.
	 */
	String lineNoticeText;

	Mode current = Mode.TITLE;

	/**
	 * Set only in onDetach; checked by the notice callback and by LineNotice.onTouch.
	 */
	private boolean isTitleEnd;
	public Option optionDialog;

	/**
	 * Shared by the help button and LineNotice.onTouch, so taps on either within 1000 ms of the
	 * last accepted one are ignored.
	 */
	private long lastTapTime;

	/**
	 * Called from the time-check success runnable after ro.game.title has been cleared; it
	 * detaches this object from its parent.
	 */
	private void close() {
		Platform.debugLog("title-close");
		getParentObject().removeChild(this);
	}

	private void debug(final RootObject ro) {
	}

	@Override
	public void onAttach() {
		super.onAttach();
		System.gc();
		Platform.debugLog("title-atach");
		current = Mode.TITLE;
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playBGM("TitleBGM.m4a");
		ro.soundManager.stopRain();
		key = KEY_TOPPNG;
		// Scales the sprite by dialogF(1) * 640 / 510, about 1.255 when dialogF(1) is 1.
		scaleX = scaleY = dialogF(1) * 640f / 510f / 1f;
		w = dialogI(1136);
		h = dialogI(640);
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		// A final copy so that the anonymous button classes below can capture it.
		final RootObject ro2 = ro;
		// Option button. On click it sets WAIT, hides the title and reloads userData from the
		// save. It then opens Option in a ModalLayer added to messageDialogLayer. Option's
		// onDetach sets TITLE again, shows the title and clears optionDialog.
		option = new SpriteButtonObject() {
			int[] touchArea;

			@Override
			public void onAttach() {
				super.onAttach();
				key = "common_020.png";
				x = dialogI(-380);
				// The y position depends on Title.this.h, which is set above before addChild, so
				// the button is placed dialogI(130) above the title's half height.
				y = Title.this.h / 2 - dialogI(130);
				scaleX = scaleY = dialogF40(2);
				touchArea = new int[] { dialogI(-100), dialogI(-60), dialogI(200), dialogI(100) };
			}

			@Override
			public int getTouchPriority() {
				// Returns 20, above the title's own priority of 0.
				return 20;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
			}

			@Override
			public int[] getTouchArea() {
				return touchArea;
			}

			@Override
			public void onClick() {
				// With WAIT set, a tap on the title background cannot start loading while the
				// option dialog is open.
				current = Mode.WAIT;
				ro2.soundManager.playSE("menuClose_Open.wav");
				Title.this.isVisible = false;
				ro2.userData = ro2.dataHolders.saveDataManager.load(ro2.dataHolders, ro2.game);
				optionDialog = new Option() {
					@Override
					public void onDetach() {
						super.onDetach();
						current = Mode.TITLE;
						Title.this.isVisible = true;
						optionDialog = null;
					}
				};
				ModalLayer modal = new ModalLayer(100, optionDialog);
				ro2.game.messageDialogLayer.addChild(modal);
			}
		};
		addChild(option);

		// Help button. It opens the support form in ro.helpDialog, with details of the player and
		// device in the query.
		help = new SpriteButtonObject() {
			int[] touchArea;

			@Override
			public void onAttach() {
				super.onAttach();
				key = "common_019.png";
				x = dialogI(-380);
				y = Title.this.h / 2 - dialogI(50);
				scaleX = scaleY = dialogF40(2);
				touchArea = new int[] { dialogI(-100), dialogI(-40), dialogI(200), dialogI(100) };
			}

			@Override
			public int getTouchPriority() {
				return 20;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
			}

			@Override
			public int[] getTouchArea() {
				return touchArea;
			}

			@Override
			public void onClick() {
				long now = System.currentTimeMillis();
				// Accepts a tap only when 1000 ms or more have passed since lastTapTime; for
				// example, taps at 0 ms and 600 ms open the form once.
				if (now - lastTapTime >= 1000) {
					lastTapTime = now;
					ro2.soundManager.playSE("menuClose_Open.wav");

					// ヘルプ
					try {
						// The data is reloaded first so that the invite code and uuid in the query
						// come from the current save.
						ro2.userData = ro2.dataHolders.saveDataManager.load(ro2.dataHolders, ro2.game);

						// Only the model and OS strings go through URLEncoder; the invite code,
						// uuid and language are appended as they are.
						String url = "https://support.example/form/default?app_ver=4.4&app_id=2&platform=android&code="
								+ ro2.userData.getInviteCode()
								+ "&isu="
								+ ro2.userData.uuid
								+ "&lang="
								+ Locale.getDefault().getLanguage()
								+ "&model="
								+ URLEncoder.encode(Platform.getModel(), "UTF-8")
								+ "&os=" + URLEncoder.encode(Platform.getOsVersion(), "UTF-8");
						// The empty Runnable means nothing extra happens when the help view
						// finishes.
						ro2.helpDialog.showHelp(ro2, url, new Runnable() {
							@Override
							public void run() {
							}
						});
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		};
		addChild(help);

		// The prompt text; run() changes its alpha to make it blink while current is TITLE.
		sto.text = ro.dataHolders.localizableStrings.getText("to1text1");
		sto.color = 0xff000000;
		sto.align = 1;
		sto.size = 28f;
		sto.scale = dialogF(1.4f);
		sto.x = dialogI(0);
		sto.y = dialogI(160);
		// The textures created for sto, ver and lineText are deleted in onDetach.
		sto.tex = ro.textureManager.createTexture("titleText", 1024, 64);
		addChild(sto);

		// Created now even if no notice text ever arrives, so that onDetach can always delete it.
		lineText.tex = ro.textureManager.createTexture("titleLineText", 1024, 64);

		area = new int[] {
				-ro.game_width / 2, -ro.game_height / 2, ro.game_width, ro.game_height
		};

		// The reference time for the 2000 ms blink cycle in run().
		startTime = System.currentTimeMillis();

		final RootObject ro2_ = ro;
		HttpGetBase noticeHttp = new HttpGetBase() {
			@Override
			public void onSuccess(final String data) {
				// The text is handed to the game thread before it is stored, and it is dropped if
				// the title has already been detached.
				Platform.runGameThread(ro2_, new Runnable() {

					@Override
					public void run() {
						Platform.debugLog("line info:" + data);
						if (isTitleEnd) {
							Platform.debugLog("title instance none");
						} else {
							lineNoticeText = data;
						}
					}
				});
			}

			@Override
			public void onFailure(int errorCode) {
			}
		};
		noticeHttp.connect(ro.contextHolder, Network.getLineNoticeURL(ro.game.lang), false);

		// Loaded here so that onClick can read dataMoveId on the first tap.
		ro.userData = ro.dataHolders.saveDataManager.load(ro.dataHolders, ro.game);

		// The label shows the version from the manifest.
		ver.text = "Ver " + Platform.getManifestAppVersion(ro.contextHolder);
		ver.color = 0xff422604;
		ver.align = 1;
		ver.size = 32;
		ver.scale = dialogF(1.3f);
		ver.x = dialogI(0);
		ver.y = dialogI(55);
		ver.tex = ro.textureManager.createTexture("versionText", 256, 64);
		addChild(ver);
	}

	@Override
	public void onDetach() {
		// Frees the top image's memory and the three text textures; isTitleEnd is set after this
		// so that pending callbacks stop touching the title.
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		ro.textureManager.findTexture(KEY_TOPPNG).texFile.freeMemory();
		ro.textureManager.deleteTexture(sto.tex);
		ro.textureManager.deleteTexture(ver.tex);
		ro.textureManager.deleteTexture(lineText.tex);
		isTitleEnd = true;
		Platform.debugLog("title-detach");
		System.gc();
	}

	@Override
	public int getTouchPriority() {
		return 0;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}

	@Override
	public int[] getTouchArea() {
		// Returns the full-screen area built in onAttach; before onAttach it is null.
		return area;
	}

	long startTime;
	SpriteButtonObject option;
	SpriteButtonObject help;

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();
		long now = System.currentTimeMillis();
		switch (current) {
		// Trace: a tap sets LOADING; the next run sets LOADING_PAINT; the next sets
		// LOADING_PAINT2; the third sets DONE and calls loading(). Setting DONE first keeps later
		// frames from calling loading() again.
		case LOADING:
			current = Mode.LOADING_PAINT;
			break;
		case LOADING_PAINT:
			current = Mode.LOADING_PAINT2;
			break;
		case LOADING_PAINT2:
			current = Mode.DONE;
			loading();
			break;
		case TITLE:
			// The alpha follows a 2000 ms cycle: it rises over 0-800 ms, holds at 1 over 800-1200
			// ms and falls over 1200-2000 ms. For example, 400 gives 0.5, 1000 gives 1 and 1600
			// gives 1 - 400/800 = 0.5.
			int time = (int) (now - startTime) % 2000;
			float a;
			if (time < 800) {
				a = (float) time / (float) 800;
			} else {
				if (time >= 1200) {
					a = 1 - (float) (time - 1200) / (float) 800;
				} else {
					a = 1f;
				}
			}
			sto.glColorA = a;
			break;
		default:
			break;
		}

		synchronized (this) {
			// Checking that lineNotice is null means the banner, and the info check below, happen
			// only once per attach.
			if (lineNoticeText != null && lineNotice == null) {
				lineNotice = new LineNotice(lineNoticeText);
				addChild(lineNotice);

				// When ro.userData.updateNotice returns true for this text, the info page opens in
				// a WebViewDialog on top of the title.
				if (ro.userData.updateNotice(ro, lineNoticeText)) {
					String url = Network.getInfoURL(ro.userData.isDebugMode(), ro.game.lang);
					WebViewDialog webViewDialog = new WebViewDialog(ro, url);
					addChild(webViewDialog);
				}
			}
		}
	}

	@Override
	public void onClick() {
		RootObject ro = (RootObject) getRootObject();
		// A non-empty dataMoveId blocks the start and only shows the datamove_content5 message,
		// whatever the mode.
		if (ro.userData.dataMoveId != null && !ro.userData.dataMoveId.isEmpty()) {
			String text = ro.dataHolders.localizableStrings.getText("datamove_content5", "");
			MessageDialog dialog = new MessageDialog("", text) {
				@Override
				public void onOk() {
				}
			};
			dialog.show(ro);

		} else if (current == Mode.TITLE) {
			current = Mode.LOADING;
			sto.glColorA = 1.0f;
			sto.text = NOW_LOADING_TEXT;
			sto.isRepaint = true;
			// Input stays off during loading; restore() turns it back on after a failed check.
			ro.game.isEventEnabled = false;
			ro.soundManager.stopBGM();
			// When currentWeather is 1, rain starts together with the loading text.
			if (ro.userData.currentWeather == 1) {
				ro.soundManager.playRain();
			}
			option.isVisible = false;
			help.isVisible = false;
			if (lineNotice != null) {
				lineNotice.isVisible = false;
			}
		}
	}

	/**
	 * Reloads userData, then asks the version server. A forced update stops the flow; any other
	 * result, including a network failure or a parse error, goes on to the time check.
	 */
	private void loading() {
		RootObject ro = (RootObject) getRootObject();

		ro.userData = ro.dataHolders.saveDataManager.load(ro.dataHolders, ro.game);

		debug(ro);

		// Builds the three outcomes of ro.timeCheat.check: success, network error and failure.
		final Runnable timeCheck = new Runnable() {
			@Override
			public void run() {
				Runnable success = createTimeCheckSuccess(ro);
				Runnable networkError = createTimeNetworkError(ro);
				Runnable failure = createTimeFailure(ro);
				ro.timeCheat.check(ro.userData, success, networkError, failure, false);
			}
		};

		HttpGetBase http = new HttpGetBase() {
			@Override
			public void onSuccess(final String data) {
				Platform.debugLog("vercheck - network success\n" + data);
				ObjectMapper om = new ObjectMapper();
				try {
					JsonNode node = om.readTree(data);
					// The reply must carry "force" and "version" fields; if either is missing or
					// not a number, the exception skips the update check.
					int force = Integer.parseInt(node.get("force").asText());
					if (force == 1) {
						// Trace: a server version "4.5" is parsed as 4.5f and compared with the
						// built-in 4.4f; a negative result from NumberUtil.floatCompare shows the
						// update dialog, and return skips the time check.
						float s3Version = Float.parseFloat(node.get("version").asText());
						float gameVer = Float.parseFloat("4.4");
						int result = NumberUtil.floatCompare(gameVer, s3Version);
						if (result < 0) { // 更新があったとき
							showUpdateDialog();
							return;
						}
					}
				} catch (Exception e) {
				}
				timeCheck.run();
			}

			@Override
			public void onFailure(final int errorCode) {
				Platform.debugLog("vercheck - network error");
				timeCheck.run();
			}
		};
		String url = Network.getVersionCheckUrl(ro.userData);
		http.connect(ro.contextHolder, url, false);
	}

	/**
	 * Puts the screen back in TITLE after a failed or refused load: the prompt text, the buttons
	 * and the banner are shown again and input is turned back on. The three error dialogs call it.
	 */
	private void restore() {
		RootObject ro = (RootObject) getRootObject();
		sto.text = ro.dataHolders.localizableStrings.getText("to1text1");
		sto.isRepaint = true;

		current = Mode.TITLE;
		option.isVisible = true;
		help.isVisible = true;
		if (lineNotice != null) {
			lineNotice.isVisible = true;
		}
		ro.game.isEventEnabled = true;
		sto.text = ro.dataHolders.localizableStrings.getText("to1text1");
	}

	/**
	 * Returns true at most three times for each roulette id: the first time it is seen (mode 1),
	 * after the halfway point (mode 2) and within the last 27 hours (mode 3). The mode is saved in
	 * userData.
	 */
	private boolean isLimitedRouletPopup() {
		long now = System.currentTimeMillis();
		RootObject ro = (RootObject) getRootObject();
		DecoRoulette decoRoulette = ro.dataHolders.decoRouletteManager.getDecoRoulette();
		if (decoRoulette == null) {
			return false;
		}

		DecoSeries decoSeries = ro.dataHolders.decoSeriesHolder.findById(decoRoulette.series_id);
		if (decoSeries == null) {
			return false;
		}

		// The window runs from updated_at for sale_hour hours; for example, 72 hours from T gives
		// a limit of T+72h, a half point of T+36h and a 27-hour mark of T+45h.
		long fromDate = decoRoulette.updated_at.getTime();
		long limitDate = fromDate + decoRoulette.sale_hour * 60L * 60L * 1000L;
		Platform.debugLog("roulette /from:" + new Date(fromDate) + "/limit" + new Date(limitDate) + "/hour="
				+ decoRoulette.sale_hour);
		// Outside the window no popup is shown and the saved mode is left unchanged.
		if (limitDate < now || fromDate > now) {
			// この期間ではない
			return false;
		}

		// A different id means a new roulette, so the mode restarts at 1.
		if (ro.userData.roulette_plist_id != decoRoulette.id) {
			Platform.debugLog("saveId:" + ro.userData.roulette_plist_id + " != plistId:" + decoRoulette.id);
			ro.userData.roulette_mode = 1;
			ro.userData.roulette_plist_id = decoRoulette.id;
			ro.dataHolders.saveDataManager.requestSave();
			return true;
		} else {
			Platform.debugLog("current roulette mode =" + ro.userData.roulette_mode);
			// The 27-hour test comes before the halfway test, so a visit after T+45h goes from
			// mode 1 straight to 3. If sale_hour is under 27, the 27-hour mark is before T, so the
			// next check after mode 1 goes straight to mode 3.
			if (ro.userData.roulette_mode < 3) {
				long before27hours = limitDate - 27 * 60L * 60L * 1000L;
				if (before27hours < now) {
					Platform.debugLog("before 27hours ");
					ro.userData.roulette_mode = 3;
					ro.dataHolders.saveDataManager.requestSave();
					return true;
				}
			}
			if (ro.userData.roulette_mode < 2) {
				long halfDate = fromDate + decoRoulette.sale_hour * 60L * 60L * 1000L / 2L;
				if (halfDate < now) {
					Platform.debugLog("half over");
					ro.userData.roulette_mode = 2;
					ro.dataHolders.saveDataManager.requestSave();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Uses the same three-stage scheme as the roulette, over ic.hour. It also needs a non-empty
	 * invite code, and the saved state is invite_campaign_mode and invite_campaign_plist_id.
	 */
	private boolean isInviteCampaignPopup() {
		long now = System.currentTimeMillis();
		RootObject ro = (RootObject) getRootObject();
		if (ro.userData.getInviteCode() == null || ro.userData.getInviteCode().isEmpty()) {
			Platform.debugLog("invite campaign popup = false/ empty invite code");
			return false;
		}
		InviteCampaign ic = ro.dataHolders.inviteCampaignManager.getInviteCampaignData();
		if (ic == null) {
			Platform.debugLog("invite campaign popup = false/ empty invite campaign dat");
			return false;
		}

		long fromDate = ic.updated_at.getTime();
		long limitDate = fromDate + ic.hour * 60L * 60L * 1000L;
		Platform.debugLog("invite campaign /from:" + new Date(fromDate) + "/limit" + new Date(limitDate) + "/hour="
				+ ic.hour);
		if (limitDate < now || fromDate > now) {
			// この期間ではない
			return false;
		}

		Platform.debugLog("current invite campaign mode =" + ro.userData.invite_campaign_mode);

		if (ro.userData.invite_campaign_plist_id != ic.id) {
			Platform.debugLog("saveId:" + ro.userData.invite_campaign_plist_id + " != plistId:" + ic.id);
			ro.userData.invite_campaign_mode = 1;
			ro.userData.invite_campaign_plist_id = ic.id;
			ro.dataHolders.saveDataManager.requestSave();
			return true;
		} else {
			if (ro.userData.invite_campaign_mode < 3) {
				long before27hours = limitDate - 27 * 60L * 60L * 1000L;
				if (before27hours < now) {
					Platform.debugLog("before 27hours ");
					ro.userData.invite_campaign_mode = 3;
					ro.dataHolders.saveDataManager.requestSave();
					return true;
				}
			}
			if (ro.userData.invite_campaign_mode < 2) {
				long halfDate = fromDate + ic.hour * 60L * 60L * 1000L / 2L;
				if (halfDate < now) {
					Platform.debugLog("half over");
					ro.userData.invite_campaign_mode = 2;
					ro.dataHolders.saveDataManager.requestSave();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Uses the same three-stage scheme over sale_hour. Unlike the other two methods, it does not
	 * compare now with fromDate and limitDate; the sale from getActiveSale is used as it stands.
	 */
	private boolean isSalePopup() {
		long now = System.currentTimeMillis();
		RootObject ro = (RootObject) getRootObject();

		Sale sale = ro.dataHolders.saleManager.getActiveSale();
		if (sale == null) {
			return false;
		}

		long fromDate = sale.updated_at.getTime();
		long limitDate = fromDate + sale.sale_hour * 60L * 60L * 1000L;
		Platform.debugLog("sale /from:" + new Date(fromDate) + "/limit" + new Date(limitDate) + "/hour="
				+ sale.sale_hour);

		if (ro.userData.sale_plist_id != sale.id) {
			Platform.debugLog("saveId:" + ro.userData.sale_plist_id + " != plistId:" + sale.id);
			ro.userData.sale_mode = 1;
			ro.userData.sale_plist_id = sale.id;
			ro.dataHolders.saveDataManager.requestSave();
			return true;
		} else {
			Platform.debugLog("current sale mode =" + ro.userData.sale_mode);
			if (ro.userData.sale_mode < 3) {
				long before27hours = limitDate - 27 * 60L * 60L * 1000L;
				if (before27hours < now) {
					Platform.debugLog("before 27hours ");
					ro.userData.sale_mode = 3;
					ro.dataHolders.saveDataManager.requestSave();
					return true;
				}
			}
			if (ro.userData.sale_mode < 2) {
				long halfDate = fromDate + sale.sale_hour * 60L * 60L * 1000L / 2L;
				if (halfDate < now) {
					Platform.debugLog("half over");
					ro.userData.sale_mode = 2;
					ro.dataHolders.saveDataManager.requestSave();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A missing createDate always gives true. For an account older than a week, true needs a week
	 * since firstPaidTime; for a younger one, a day. For example, an account 3 days old with
	 * firstPaidTime 30 hours ago gives 30h >= 24h, so true.
	 */
	private boolean isFirstPaidPopup(UserData userData) {
		boolean isShow = false;
		if (userData.createDate == null) {
			return true;
		}
		long now = System.currentTimeMillis();
		long createDate = userData.createDate;

		long diffCreatedate = now - createDate;
		if (diffCreatedate >= ONE_WEEK_TIME) { // 1week
			Platform.debugLog("now - createDate > 1week");
			if (now - userData.firstPaidTime >= ONE_WEEK_TIME) {
				Platform.debugLog("now - firstpaid time > 1week");
				isShow = true;
			} else {
				Platform.debugLog("now - firstpaid time < 1week");
			}
		} else {
			// 1週間経っていないとき
			Platform.debugLog("now - createDate < 1week");
			if (now - userData.firstPaidTime >= ONE_DAY_TIME) {
				Platform.debugLog("now - firstpaid time > 1day");
				isShow = true;
			} else {
				Platform.debugLog("now - firstpaid time < 1day");
			}
		}
		return isShow;
	}

	/**
	 * Shown when the time check cannot reach the network; on OK the screen goes back to TITLE.
	 */
	private Runnable createTimeNetworkError(final RootObject ro) {
		return new Runnable() {
			@Override
			public void run() {
				String title = ro.dataHolders.localizableStrings.getText("n34title", "");
				String text = ro.dataHolders.localizableStrings.getText("n34content", "");
				MessageDialog dialog = new MessageDialog(title, text) {
					@Override
					public void onOk() {
						// タイトルに戻す
						restore();
					}
				};
				dialog.show(ro);
			}
		};
	}

	/**
	 * Shown when the time check fails; on OK the screen goes back to TITLE.
	 */
	private Runnable createTimeFailure(final RootObject ro) {
		return new Runnable() {
			@Override
			public void run() {
				String title = ro.dataHolders.localizableStrings.getText("n47title", "");
				String text = ro.dataHolders.localizableStrings.getText("n47content", "");
				MessageDialog dialog = new MessageDialog(title, text) {
					@Override
					public void onOk() {
						// タイトルに戻す
						restore();
					}
				};
				dialog.show(ro);
			}
		};
	}

	/**
	 * Leaves the title for the game. If the tutorial is enabled, only the prologue starts;
	 * otherwise the game is set up and the popups are queued. In both cases the character info,
	 * the invite code and the point queries follow.
	 */
	private Runnable createTimeCheckSuccess(final RootObject ro) {
		return new Runnable() {
			@Override
			public void run() {
				// The game's reference is cleared before close() detaches this object.
				ro.game.title = null;
				ro.userData.recalcLv(ro.dataHolders, ro.game);

				close();

				ro.game.weatherLayer.setDayNight(ro.userData.isNight);
				ro.game.weatherLayer.setWeather(ro.userData.currentWeather);
				ro.game.weatherLayer.setTiles(ro.userData.tiles, null);

				if (ro.userData.isTutorialEnabled) {
					Platform.debugLog("start prologue");
					PrologueStory prologueStory = new PrologueStory();
					ro.game.prologueStory = prologueStory;
					ro.game.messageDialogLayer.addChild(prologueStory);
				} else {
					ro.setupGame();

					new UpdateBonus(ro).check();

					// Until the first-paid reward is received: with no purchase yet,
					// FirstPaidStartDialog may be queued; after a purchase, FirstPaidReceive is
					// queued.
					if (!ro.userData.firstPaidReceive) {
						if (ro.userData.lastPurchaseTime == null) {
							// 起動日が1週or1日経過していたらすぐに初回購入ダイアログ表示
							if (isFirstPaidPopup(ro.userData)) {
								FirstPaidStartDialog dialog = new FirstPaidStartDialog();
								ModalLayer m_layer = new ModalLayer(100, dialog);
								ro.game.windowQueue.postWindow(m_layer);
							}
						} else {
							// 初回購入ボタン出現
							FirstPaidReceive dialog = new FirstPaidReceive(ro);
							dialog.showQueue(ro);
						}
					}
					// Each of the three popups pauses the farm and hides the farm and icon layers
					// while attached, and undoes this on detach. The roulette and sale popups also
					// make the present box icon blink.
					if (isLimitedRouletPopup()) {
						DecoRoulette decoRoulette = ro.dataHolders.decoRouletteManager.getDecoRoulette();
						// Gets the roulette and series again with the same calls that
						// isLimitedRouletPopup checked for null.
						DecoSeries decoSeries = ro.dataHolders.decoSeriesHolder.findById(decoRoulette.series_id);
						LimitedRouletteDialog dialog = new LimitedRouletteDialog(null, decoSeries, decoRoulette) {
							@Override
							public void onAttach() {
								super.onAttach();

								DrawObject iconLayer = ro.game.iconLayer;
								DrawObject farmLayer = ro.game.farmLayer;
								ro.game.isFarmRunnable = false;
								farmLayer.isVisible = false;
								iconLayer.isVisible = false;
							}

							@Override
							public void onDetach() {
								super.onDetach();
								DrawObject iconLayer = ro.game.iconLayer;
								DrawObject farmLayer = ro.game.farmLayer;
								ro.game.isFarmRunnable = true;
								farmLayer.isVisible = true;
								iconLayer.isVisible = true;
							}
						};
						ModalLayer m_layer = new ModalLayer(100, dialog);
						ro.game.windowQueue.postWindow(m_layer);
						ro.game.presentBoxIcon.setBlink(true);
					}
					if (isSalePopup()) {
						SaleDialog dialog = new SaleDialog(null) {
							@Override
							public void onAttach() {
								super.onAttach();
								DrawObject iconLayer = ro.game.iconLayer;
								DrawObject farmLayer = ro.game.farmLayer;
								ro.game.isFarmRunnable = false;
								farmLayer.isVisible = false;
								iconLayer.isVisible = false;
							}

							@Override
							public void onDetach() {
								super.onDetach();
								DrawObject iconLayer = ro.game.iconLayer;
								DrawObject farmLayer = ro.game.farmLayer;
								ro.game.isFarmRunnable = true;
								farmLayer.isVisible = true;
								iconLayer.isVisible = true;
							}

						};
						ModalLayer m_layer = new ModalLayer(100, dialog);
						ro.game.windowQueue.postWindow(m_layer);
						ro.game.presentBoxIcon.setBlink(true);
					}

					if (isInviteCampaignPopup()) {
						InviteCampaign campaign = ro.dataHolders.inviteCampaignManager.getInviteCampaignData();
						InviteDialog dialog = new InviteDialog(null, campaign) {
							@Override
							public void onAttach() {
								super.onAttach();
								DrawObject iconLayer = ro.game.iconLayer;
								DrawObject farmLayer = ro.game.farmLayer;
								ro.game.isFarmRunnable = false;
								farmLayer.isVisible = false;
								iconLayer.isVisible = false;
							}

							@Override
							public void onDetach() {
								super.onDetach();
								DrawObject iconLayer = ro.game.iconLayer;
								DrawObject farmLayer = ro.game.farmLayer;
								ro.game.isFarmRunnable = true;
								farmLayer.isVisible = true;
								iconLayer.isVisible = true;
							}
						};
						ModalLayer m_layer = new ModalLayer(100, dialog);
						ro.game.windowQueue.postWindow(m_layer);
					}
				}

				ro.game.initCharaInfo(ro);

				// The code is requested when it is missing or not exactly 6 characters long, and a
				// reply is stored only when it is exactly 6 characters.
				if (ro.userData.getInviteCode() == null || ro.userData.getInviteCode().length() != 6) {
					HttpGetBase http = new HttpGetBase() {
						@Override
						public void onSuccess(final String data) {
							Platform.runGameThread(ro, new Runnable() {
								@Override
								public void run() {
									current = Mode.DONE;
									if (data.length() == 6) {
										Platform.debugLog("got invite code :" + data);
										ro.userData.setInviteCode(data);
										ro.dataHolders.saveDataManager.requestSave();
									} else {
										Platform.debugLog("failure invite code:" + data);
									}
								}
							});
						}

						@Override
						public void onFailure(final int errorCode) {
							Platform.debugLog("failure invite code:" + errorCode);
						}
					};
					Platform.debugLog("get invite code");
					String url = Network.getInviteUrl(ro.userData);
					http.connect(ro.contextHolder, url, false);
				}

				// タップジョイ
				TapjoyUtil.getPoint(ro, new TapjoyUtil.TapjoySpendCallback() {
					@Override
					public void onSuccess(final int count) {
						if (count > 0) {
							Platform.debugLog("add candy:+" + count);
							ro.userData.candy += count;
							try {
								ro.game.statusWindow.statusWindowText.refresh(ro.userData);
								String title = ro.dataHolders.localizableStrings.getText("n103title", "");
								String text = ro.dataHolders.localizableStrings.getText("n103content", count);
								MessageDialog dialog = new MessageDialog(title, text) {
									@Override
									public void onOk() {
									}
								};
								dialog.showQueue(ro);
								ro.dataHolders.saveDataManager.saveImpl(ro.userData);
								TapjoyUtil.spend(count, ro);
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFail() {
					}
				});

				// App Driver
				String code = ro.userData.getInviteCode();
				// AppDriver points are queried only when an invite code is already present at this
				// moment.
				if (code != null && !code.isEmpty()) {
					AppDriverUtil.getPoint(ro, new AppDriverCallback() {

						@Override
						public void addItem(final int count, final GetRewardResponse response) {
							Platform.debugLog("appdriver addJewel " + count);
							// Candy is added on the game thread; the userData is saved and then
							// AppDriverUtil.sendConsume is called with the same response.
							Platform.runGameThread(ro, new Runnable() {
								@Override
								public void run() {
									try {
										ro.userData.candy += count;
										ro.game.statusWindow.statusWindowText.refresh(ro.userData);
										String title = ro.dataHolders.localizableStrings.getText("n153title", "");
										String text = ro.dataHolders.localizableStrings.getText("n153content", count);
										MessageDialog dialog = new MessageDialog(title, text) {
											@Override
											public void onOk() {
											}
										};
										dialog.showQueue(ro);

										ro.dataHolders.saveDataManager.saveImpl(ro.userData);
										AppDriverUtil.sendConsume(ro, response);
									} catch (Exception e) {
									}
								}
							});
						}

						@Override
						public void none() {
							Platform.debugLog("appdriver point 0");
						}

						@Override
						public void onSuccess() {
							Platform.debugLog("appdriver success");
						}

						@Override
						public void onFail() {
							Platform.debugLog("appdriver error");
						}
					});
				}

				// Metaps Point
				ro.metaps.getPoint(ro, new MetapsUtil.MetapsSpendCallback() {

					@Override
					public void onSuccess(final int count) {
						Platform.debugLog("metaps point=" + count);
						if (count > 0) {
							// The candy is added and saved while holding the userData lock; the
							// display and the message are then posted to the game thread.
							synchronized (ro.userData) {
								ro.userData.candy += count;
								ro.dataHolders.saveDataManager.saveImpl(ro.userData);
							}

							Platform.runGameThread(ro, new Runnable() {
								@Override
								public void run() {
									try {
										ro.game.statusWindow.statusWindowText.refresh(ro.userData);
										String title = ro.dataHolders.localizableStrings.getText("n154title", "");
										String text = ro.dataHolders.localizableStrings.getText("n154content", count);
										MessageDialog dialog = new MessageDialog(title, text) {
											@Override
											public void onOk() {
											}
										};
										dialog.showQueue(ro);
									} catch (Exception e) {
									}
								}
							});
						}
					}
				});
			}
		};
	}

	/**
	 * The update dialog: OK opens the app's store page through browserManager, and back closes the
	 * dialog; both return the screen to TITLE. onBack returns 1.
	 */
	private void showUpdateDialog() {
		RootObject ro = (RootObject) getRootObject();

		String title = ro.dataHolders.localizableStrings.getText("force_update_title", "");
		String text = ro.dataHolders.localizableStrings.getText("force_update_content", "");
		MessageDialog msg = new MessageDialog(title, text) {
			@Override
			public void onAttach() {
				super.onAttach();
				// The OK button text is replaced with the force_update_botton string.
				ok.setText(ro.dataHolders.localizableStrings.getText("force_update_botton", ""));
			}

			@Override
			public void onOk() {
				String url = "market://details?id=com.quatera.android.peter";
				ro.browserManager.show(url);
				restore();
			}

			@Override
			public int onBack() {
				closeDialog();
				restore();
				return 1;
			}
		};
		msg.show(ro);
	}

	/**
	 * A semi-transparent strip at the top that scrolls lineText from right to left. A tap on the
	 * strip opens the info page, using the same one-second debounce as the help button.
	 */
	private class LineNotice extends RectangleObject implements TouchListener {
		private final String text;
		SpriteObject info = new SpriteObject();

		public LineNotice(String text) {
			this.text = text;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();

			// Attaching the banner sets the weather layer to day and weather 0.
			ro.game.weatherLayer.setDayNight(false);
			ro.game.weatherLayer.setWeather(0);

			// Registered with the event manager on attach and removed on detach, so onTouch
			// receives events only while the banner is attached.
			ro.eventManager.addListener(this, this, 1);

			w = dialogI(1136);
			h = 40;
			x = dialogI(-568);
			y = dialogI(-320);
			color = 0xaa000000;

			lineText.color = 0xffffffff;
			lineText.size = dialogI(24);
			lineText.scale = dialogI(1.8f);
			// The text starts at the right edge of the game area.
			lineText.x = ro.game_width;
			lineText.y = 8;
			lineText.text = text;
			addChild(lineText);

			info.key = "i.png";
			info.scaleX = info.scaleY = 0.5f;
			info.x = dialogI(590) - ro.game_width / 2;
			info.y = 20;
			addChild(info);
			last_time = System.currentTimeMillis();
		}

		@Override
		public void onDetach() {
			super.onDetach();
			RootObject ro = (RootObject) getRootObject();
			ro.eventManager.removeListener(this);
			ro.textureManager.findTexture("i.png").texFile.freeMemory();
			Platform.debugLog("line info onDetach");
		}

		long last_time;

		@Override
		public void run() {
			super.run();
			RootObject ro = (RootObject) getRootObject();
			long now = System.currentTimeMillis();
			int time = (int) (now - last_time);
			// The text moves by elapsed ms / 5 pixels, about 200 px per second; a 16 ms frame
			// moves it 3 px. Past x = -1024, the texture width, it wraps back to game_width.
			lineText.x -= time / 5;

			last_time = now;
			if (lineText.x < -1024) {
				lineText.x = ro.game_width;
			}
		}

		@Override
		public boolean onTouch(TouchEvent event) {
			boolean isOK = false;
			if (isTitleEnd) {
				return isOK;
			}
			long now = System.currentTimeMillis();
			// Only touches with event.y below h*15/10 count, which is 60 with h at 40. It returns
			// true for these, even when the debounce drops them, and false otherwise or after the
			// title has ended.
			if (event.y < h * 15 / 10) {
				if (now - lastTapTime < 1000) {
					isOK = true;
				} else {
					lastTapTime = now;
					RootObject ro = (RootObject) getRootObject();
					ro.soundManager.playSE("menuClose_Open.wav");
					String url = Network.getInfoURL(ro.userData.isDebugMode(), ro.game.lang);
					WebViewDialog webViewDialog = new WebViewDialog(ro, url);
					Title.this.addChild(webViewDialog);
					isOK = true;
				}
			}

			return isOK;
		}

	}

	/**
	 * Null until run() first sees lineNoticeText; onClick and restore() check for null before
	 * changing its visibility.
	 */
	LineNotice lineNotice;
}
