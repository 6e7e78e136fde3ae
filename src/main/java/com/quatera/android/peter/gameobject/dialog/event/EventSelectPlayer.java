/*
 * Builds a limited-event modal that lists support players fetched from the server and lets the
 * user pick one to act with. onAttach lays out the static panel and a vertical scroll area, then
 * refreshFriendObjects requests the list, checks each entry's hash, and builds one RowObject per
 * entry on the game thread. A tap inside the scroll area is hit-tested by hand against each
 * visible row's SelectButton, which calls selectSupport. selectSupport computes the points up
 * front through calcPoint, which also stores decoCount, and sends them with Api6. Only after the
 * server reports success does it update user data, save, close this panel, and chain the story and
 * detail modals.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.PrimitiveSpriteObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.ScrollAreaV;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.event.data.EventProperty;
import com.quatera.android.peter.gameobject.dialog.event.data.EventResult;
import com.quatera.android.peter.gameobject.dialog.event.data.EventSupport;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.LimitedEventNetwork;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.DecoSeries;
import com.quatera.android.peter.model.data.LimitedEvent;
import com.quatera.android.peter.model.data.LimitedEventStory;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;

/**
 * Modal panel sized from DIALOG_SCALE and closed by the back key through DialogBack; closeDialog
 * casts its parent to ModalLayer, so it must be attached inside one.
 */
public class EventSelectPlayer extends RectangleObject implements DialogBack {
	private final EventDialog parent;
	private final LimitedEvent limitedEvent;
	private final EventProperty eventProperty;
	private final LimitedEventStory[] limitedEventStorys;
	/**
	 * When true, a successful selection also deducts sweet_price_for_paid_action candy.
	 */
	private final boolean shortTime;

	public EventSelectPlayer(EventDialog parent, LimitedEvent limitedEvent, EventProperty eventProperty, LimitedEventStory[] limitedEventStorys, boolean shortTime) {
		this.parent = parent;
		this.limitedEvent = limitedEvent;
		this.eventProperty = eventProperty;
		this.limitedEventStorys = limitedEventStorys;
		this.shortTime = shortTime;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		// Design size is 960x640, scaled by DIALOG_SCALE and centred horizontally on 480 and
		// vertically on game_height; for example, scale 0.8 gives w=768 and x=480-384=96.
		w = (int) (960 * ro.DIALOG_SCALE);
		h = (int) (640 * ro.DIALOG_SCALE);
		x = 480 - w / 2;
		y = ro.game_height / 2 - h / 2;
		color = 0xffede8d8;

		// キャラ
		{
			int[] charaNums;
			charaNums = new int[]{17, 16};
			int i = 0;
			// Places the two face images 150 units apart, at 520 and 670; the findById result is
			// used directly.
			for (final int num : charaNums) {
				SpriteObject bg = new SpriteObject();
				bg.key = ro.dataHolders.charaHolder.findById(num).face_image;
				bg.x = dialogI(520 + (i * 150));
				bg.y = dialogI(60);
				bg.scaleX = bg.scaleY = dialogF(1.0f);
				addChild(bg);
				i++;
			}
		}

		{
			// 裏
			SpriteObject bg = new SpriteObject();
			bg.key = "PK_003.png";
			ro.textureManager.findTexture(bg.key);
			bg.x = dialogI(0);
			bg.y = dialogI(108);
			bg.isDirectPosition = true;
			bg.scaleX = bg.scaleY = dialogF40(4);
			addChild(bg);
		}
		{
			// 旗
			SpriteObject bg = new SpriteObject();
			bg.key = "common_047.png";
			bg.x = 0;
			bg.y = 0;
			bg.isDirectPosition = true;
			bg.scaleX = dialogF40(2.3f);
			bg.scaleY = dialogF40(4.4f);
			addChild(bg);
		}

		{
			TextObject to = new TextObject();
			to.align = 1;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("limited_event50");
			to.size = dialogF(28);
			to.x = dialogI(230);
			to.y = dialogI(50);
			addChild(to);
		}

		{
			TextObject to = new TextObject();
			to.align = 0;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("limited_event51");
			to.size = dialogF(22);
			to.x = dialogI(15);
			to.y = dialogI(120);
			to.width = dialogI(500);
			addChild(to);
		}

		{
			CloseButton close = new CloseButton(true);
			close.click = new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			};
			close.x = dialogI(910);
			close.y = dialogI(50);
			close.touchPriority = 301;
			addChild(close);
		}

		// Header strip for the list columns; its three labels are its children, so they are placed
		// relative to it.
		SpriteObject bg;
		{
			bg = new SpriteObject();
			bg.key = "common_088.png";
			bg.x = dialogI(15);
			bg.y = dialogI(190);
			bg.isDirectPosition = true;
			bg.scaleX = dialogF40(2);
			bg.scaleY = dialogF40(2);
			bg.color = 0xff826432;
			addChild(bg);

			TextObject to = new TextObject();
			to.align = 1;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("friend_text14");
			to.size = dialogF(22);
			to.x = dialogI(100);
			to.y = dialogI(5);
			to.width = dialogI(500);
			bg.addChild(to);

			to = new TextObject();
			to.align = 1;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("friend_text9");
			to.size = dialogF(20);
			to.x = dialogI(220);
			to.y = dialogI(5);
			to.width = dialogI(500);
			bg.addChild(to);
			// ターゲット数
			to = new TextObject();
			to.align = 1;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("limited_event31");
			to.size = dialogF(20);
			to.x = dialogI(450);
			to.y = dialogI(5);
			to.width = dialogI(500);
			bg.addChild(to);
		}

		// Rows sit in scrollObject at 75-unit spacing; touch priority 301 is the same value the
		// close button uses.
		friendScrollArea = new ScrollAreaV<DrawObject>(scrollObject, 301) {
			@Override
			public void onAttach() {
				super.onAttach();
				x = dialogI(15);
				y = dialogI(260);
				w = dialogI(920);
				h = dialogI(375);
				scroll_start = 20;
			}

			@Override
			public void onPosition(int position) {
				// 可視領域の設定
				int positionObject = (int) (-position / ro.DIALOG_SCALE / 75);
				setVisibleItem(positionObject);
			}

			@Override
			public void onClick(int x, int y) {
				// The rows live inside scrolled content, so the touch is converted to local
				// coordinates. Each visible button's rectangle is then rebuilt from its own touch
				// area plus the row offset, the current scroll position and bg.y. The first hit
				// runs its onClick and stops the search.
				int[] result = ScreenUtil.toObjXY(this, x, y);
				int[] touchArea = new int[4];

				for (DrawObject childItem : content.getChildAllSnapshot()) {
					if (childItem.isVisible == false) {
						continue;
					}
					if (childItem instanceof RowObject) {
						RowObject rowObject = (RowObject) childItem;
						ButtonInterface bi = rowObject.selectButton;
						DrawObject obj = (DrawObject) bi;
						touchArea[0] = bi.getTouchArea()[0] + rowObject.x + obj.x;
						touchArea[1] = bi.getTouchArea()[1] + this.getPosition() + rowObject.y + rowObject.bg.y + obj.y;
						touchArea[2] = bi.getTouchArea()[2];
						touchArea[3] = bi.getTouchArea()[3];
						if (isArea(result, touchArea)) {
							bi.onClick();
							break;
						}
					}
				}
			}

			// Shows six consecutive children starting at from and hides the rest, which also keeps
			// hidden rows out of onClick; with from=4, children 4 to 9 are visible.
			public void setVisibleItem(int from) {
				int i = 0;
				for (DrawObject obj : content.getChildAllSnapshot()) {
					if (i >= (from + 0) && i < (from + 6)) {
						obj.isVisible = true;
					} else {
						obj.isVisible = false;
					}
					i++;
				}
			}
		};
		addChild(friendScrollArea);

		refreshFriendObjects(ro);
	}

	/**
	 * Content of the scroll area; it is emptied at the start of each refresh.
	 */
	DrawObject scrollObject = new DrawObject();
	/**
	 * Filled from the support-list response and iterated again on the game thread to build rows.
	 */
	EventSupport[] eventSupportList;
	ScrollAreaV<DrawObject> friendScrollArea;

	/**
	 * Hides the wait layer and removes the enclosing ModalLayer. It is reached from the close
	 * button, the back key, the list error dialog and a successful selection.
	 */
	public void closeDialog() {
		RootObject ro = (RootObject) getRootObject();
		ro.game.waitLayer.isVisible = false;
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 0;
	}

	/**
	 * Clears the old rows and shows the wait layer before requesting the support list for the
	 * current eventId.
	 */
	private void refreshFriendObjects(final RootObject ro) {
		scrollObject.clearChild();
		ro.game.waitLayer.isVisible = true;
		HttpGetBinaryBase api7 = new HttpGetBinaryBase() {
			@Override
			public void onSuccess(byte[] data) {
				try {
					eventSupportList = ro.dataHolders.limitedEventManager.getEventSupportList(data);
					ro.game.waitLayer.isVisible = false;

					// Every entry must satisfy makePlainHash(code + random + fixed suffix) ==
					// hash. One mismatch throws, lands in the catch below, and reports failure
					// -9999, so no rows are built at all.
					for (EventSupport es : eventSupportList) {
						String hash = Network.makePlainHash(es.code + es.random + "peter_event2");
						if (hash.equals(es.hash) == false) {
							throw new Exception("api7 Hash error");
						}
					}

					// Rows are created on the game thread at i*75 scaled units. scrollObject.h
					// starts at 10 and grows by one scaled row height per entry, so 3 rows give 10
					// + 3*dialogI(75).
					Platform.runGameThread(ro, new Runnable() {
						@Override
						public void run() {
							scrollObject.w = 920;
							scrollObject.h = 10;
							int i = 0;
							for (EventSupport es : eventSupportList) {
								RowObject row = new RowObject(es);
								row.y = dialogI(i * 75);
								scrollObject.addChild(row);
								scrollObject.h += dialogI(75);
								i++;
							}
						}
					});

				} catch (Exception e) {
					// Parse errors and hash mismatches both end here as status -9999.
					onFailure(-9999);
				}
			}

			@Override
			public void onFailure(final int status) {
				// Dismissing this error also closes the selection panel.
				NetworkErrorMessage dialog = new NetworkErrorMessage(ro) {
					@Override
					public void onOk() {
						super.onOk();
						closeDialog();
					}
				};
				dialog.show(ro);
			}
		};
		final String url = LimitedEventNetwork.getSupportListUrl(ro.userData, ro.userData.eventData.eventId);
		api7.connect(ro.contextHolder, url, false);
	}


	@SuppressWarnings("SameParameterValue")
	private void drawStar(RootObject ro, DrawObject parent, int x, int y, float size) {
		Texture tex = ro.textureManager.findTexture("common_081.png");
		PrimitiveSpriteObject pso = new PrimitiveSpriteObject();
		pso.texFile = tex.texFile;
		pso.tx = tex.x;
		pso.ty = tex.y;
		pso.tw = (int) (tex.w * size);
		pso.th = tex.h;
		pso.x = dialogI(x);
		pso.y = dialogI(y);
		pso.w = dialogI(20 * size);
		pso.h = dialogI(20);
		parent.addChild(pso);
	}

	/**
	 * Points are fixed before the request and sent with it; nothing in user data changes until
	 * Api6 succeeds and runs onSuccess on the game thread.
	 */
	private void selectSupport(final EventSupport eventSupport) {
		final RootObject ro = (RootObject) getRootObject();

		final int[] points = calcPoint(ro, eventSupport);
		int addPoint = points[0] + points[1] + points[2];
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {

				EventStory.Mode msg = EventStory.Mode.STAGE1_START;
				int eventId = ro.userData.eventData.eventId;
				boolean isUseMode3;
				int effect = 0;
				try {
					// Uses the selected character's effect; a missing index or unparsable value
					// leaves 0. Effects of 2000 or more switch later steps to the _3 story
					// variants.
					effect = Integer.parseInt(eventProperty.character_effect[ro.userData.eventData.selectedCharaId - 1]);
				} catch (Exception e) {
				}
				isUseMode3 = effect >= 2000;
				int progress = ro.userData.eventData.progress.get(eventId);
				final int oldProgress = progress;
				// progress is stage*100 + step. Step 0 plays the stage start, then steps cycle 1,
				// 2, 1, 2 because 102 wraps back to 101. For example, 101 plays STAGE1_1 and
				// becomes 102, and 102 plays STAGE1_2 and becomes 101. A stage outside 1 to 4
				// keeps STAGE1_START and leaves progress unchanged.
				switch (progress / 100) {
					case 1:
						switch (progress % 100) {
							case 0:
								msg = EventStory.Mode.STAGE1_START;
								break;
							case 1:
								msg = EventStory.Mode.STAGE1_1;
								break;
							case 2:
								msg = EventStory.Mode.STAGE1_2;
								break;
						}
						if (progress % 100 > 0 && isUseMode3) {
							msg = EventStory.Mode.STAGE1_3;
						}
						progress++;
						if (progress > 102) {
							progress = 101;
						}
						break;
					case 2:
						switch (progress % 100) {
							case 0:
								msg = EventStory.Mode.STAGE2_START;
								break;
							case 1:
								msg = EventStory.Mode.STAGE2_1;
								break;
							case 2:
								msg = EventStory.Mode.STAGE2_2;
								break;
						}
						if (progress % 100 > 0 && isUseMode3) {
							msg = EventStory.Mode.STAGE2_3;
						}
						progress++;
						if (progress > 202) {
							progress = 201;
						}
						break;
					case 3:
						switch (progress % 100) {
							case 0:
								msg = EventStory.Mode.STAGE3_START;
								break;
							case 1:
								msg = EventStory.Mode.STAGE3_1;
								break;
							case 2:
								msg = EventStory.Mode.STAGE3_2;
								break;
						}
						if (progress % 100 > 0 && isUseMode3) {
							msg = EventStory.Mode.STAGE3_3;
						}
						progress++;
						if (progress > 302) {
							progress = 301;
						}
						break;
					case 4:
						switch (progress % 100) {
							case 0:
								msg = EventStory.Mode.STAGE4_START;
								break;
							case 1:
								msg = EventStory.Mode.STAGE4_1;
								break;
							case 2:
								msg = EventStory.Mode.STAGE4_2;
								break;
						}
						if (progress % 100 > 0 && isUseMode3) {
							msg = EventStory.Mode.STAGE4_3;
						}
						progress++;
						if (progress > 402) {
							progress = 401;
						}
						break;
				}

				final int oldPoint = ro.userData.eventData.point;
				// マイルストーンの得点に届いたらステージクリア
				int wkProgress = oldProgress;
				// Milestones are checked against the total after adding this action's points. Each
				// passed stage updates wkProgress, so one action can clear several stages: from
				// stage 1 with enough points for milestone_score[1], progress becomes 300 and the
				// message is STAGE2_CLEAR. Stage 3 jumps to 400 with no further check.
				if (wkProgress / 100 == 1 && (addPoint + oldPoint) >= limitedEvent.milestone_score[0]) {
					msg = EventStory.Mode.STAGE1_CLEAR;
					progress = 200;
					wkProgress = 200;
				}
				if (wkProgress / 100 == 2 && (addPoint + oldPoint) >= limitedEvent.milestone_score[1]) {
					msg = EventStory.Mode.STAGE2_CLEAR;
					progress = 300;
					wkProgress = 300;
				}
				if (wkProgress / 100 == 3 && (addPoint + oldPoint) >= limitedEvent.milestone_score[2]) {
					msg = EventStory.Mode.STAGE3_CLEAR;
					progress = 400;
				}


				long needCrops = 0;
				try {
					needCrops = Integer.parseInt(eventProperty.need_crops);
				} catch (NumberFormatException e) {
				}
				// need_crops is a percentage of crop_limit; with crop_limit 500 and need_crops 20,
				// cost is 100 harvest converted into 100 coin.
				int cost = (int) ((ro.userData.basket.crop_limit.intValue() * needCrops) / 100);

				int candy = 0;
				int deco = 0;
				int oldStage = (oldProgress / 100);
				int currentStage = (progress / 100);
				if (currentStage != oldStage) {
					Platform.debugLog("stage " + oldStage + "=>" + currentStage);
					// For each stage passed, adds that stage's reward_tier_sweet, at index
					// stage-1, and stores its deco when a market entry exists. Going from 1 to 3
					// adds sweet[0] + sweet[1]; deco keeps only the last stage's id, or 0, for the
					// detail dialog.
					for (int i = oldStage; i < currentStage; i++) {
						candy += limitedEvent.reward_tier_sweet[i - 1];
						Platform.debugLog("stage " + i + " candy=" + limitedEvent.reward_tier_sweet[i - 1]);
						deco = limitedEvent.reward_tier_deco_id[i - 1];
						if (deco > 0) {
							MarketSd msd = ro.dataHolders.marketSdHolder.findById(deco);
							if (msd != null) {
								ro.userData.addWareHouse(deco, 1);
							} else {
								deco = 0;
							}
						}
					}
				}
				final int addCandy = candy;
				final int addDeco = deco;

				if (shortTime) {
					// A paid early action is charged here, alongside the other balance changes
					// below.
					int _shortCandy = Integer.parseInt(eventProperty.sweet_price_for_paid_action);
					ro.userData.candy -= _shortCandy;
				}
				// All balance and progress changes are applied together and saved once, before any
				// dialog opens.
				ro.userData.eventData.prevActionDate = System.currentTimeMillis();
				ro.userData.candy += candy;
				ro.userData.harvest -= cost;
				ro.userData.coin += cost;
				ro.userData.eventData.point += addPoint;
				ro.userData.eventData.progress.put(eventId, progress);
				ro.dataHolders.saveDataManager.saveImpl(ro.userData);

				Platform.debugLog("progress " + oldProgress + " => " + progress);
				Platform.debugLog("point " + oldPoint + " => " + ro.userData.eventData.point);
				closeDialog();
				// Chains the dialogs: the story modal at priority 250, then on its detach the
				// detail modal at 300, which receives the pre-action point, progress and decoCount
				// values.
				EventStory story = new EventStory(limitedEventStorys, msg) {
					@Override
					public void onDetach() {
						super.onDetach();
						EventDetail dialog = new EventDetail(limitedEvent, eventSupport, eventProperty, points, oldPoint, oldProgress, decoCount, addCandy, addDeco) {
							@Override
							public void onDetach() {
								super.onDetach();
								int currentProgress = ro.userData.eventData.progress.get(ro.userData.eventData.eventId);
								// Rereads the saved progress and moves the character only when the
								// stage changed and the old stage was 1 or 2.
								if (oldProgress / 100 != currentProgress / 100 && oldProgress / 100 < 3) {
									EventSelectPlayer.this.parent.movePeter(oldProgress / 100, currentProgress / 100);
								}
							}
						};
						ModalLayer modal = new ModalLayer(300, dialog);
						RootObject ro = (RootObject) getRootObject();
						ro.game.dialogLayer.addChild(modal);
					}
				};
				ModalLayer modal = new ModalLayer(250, story);
				ro.game.dialogLayer.addChild(modal);

			}
		};
		Api6 api6 = new Api6(ro, onSuccess);
		api6.connet(addPoint, eventSupport);
	}

	@SuppressWarnings("SameParameterValue")
	class Api6 extends HttpGetBinaryBase {
		RootObject ro;
		private final Runnable onSuccess;

		public Api6(RootObject ro, Runnable onSuccess) {
			this.ro = ro;
			this.onSuccess = onSuccess;
		}

		@Override
		public void onSuccess(byte[] data) {
			Platform.debugLog("Api6 onSuccess");
			try {
				// Decoding the body as UTF-8 can throw, which is handled like any other failure.
				Platform.debugLog(new String(data, "UTF-8"));
				final EventResult er = ro.dataHolders.limitedEventManager.getEventResult(data);
				if (er.result.equalsIgnoreCase("success") == false) {
					throw new Exception("API6 error:response=" + er.result);
				}
				ro.game.waitLayer.isVisible = false;
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						onSuccess.run();
					}
				});
			} catch (Exception ex) {
				Platform.debugLog(ex.getMessage());
				onFailure(-9999);
			}
		}

		@Override
		public void onFailure(int status) {
			Platform.debugLog("api6 failure status=" + status);
			// Unlike a list failure, this error dialog leaves the selection panel open, so the
			// user can pick again.
			ro.game.waitLayer.isVisible = false;
			NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
			dialog.show(ro);
		}

		/**
		 * friendPoint = ceil(addPoint / ritu), with ritu 10 for the "friend" type and 40
		 * otherwise. For addPoint 95, a friend gives ceil(9.5)=10 and another player gives
		 * ceil(2.375)=3.
		 */
		public void connet(int addPoint, EventSupport es) {
			try {
				ro.game.waitLayer.isVisible = true;
				final float ritu;
				if ("friend".equalsIgnoreCase(es.type)) {
					ritu = 10;
				} else {
					ritu = 40;
				}
				int friendPoint = (int) Math.ceil(addPoint / ritu);
				String url = LimitedEventNetwork.getSaveResultUrl(ro.userData, ro.userData.eventData.eventId,
						ro.userData.eventData.selectedCharaId, addPoint, 1, es.name, Integer.parseInt(es.saler), friendPoint, es.code);
				Platform.debugLog("API6 URL :" + url);
				connect(ro.contextHolder, url, false);
			} catch (Exception ex) {
				Platform.debugLog(ex.getMessage());
				// Failures while building the request, such as a non-numeric saler, report status
				// -9998.
				onFailure(-9998);
			}
		}
	}

	/**
	 * Returns three point parts using per-mille factors, truncated at each integer division. With
	 * default 100 and character effect 1500, part 0 is 150. With support effect 1000 and friend
	 * effect 500, part 1 is 100*500/1000=50. With 4 decos and paid_series_effect 50, part 2 is
	 * 4*50*15/1000=3.
	 */
	private int[] calcPoint(RootObject ro, EventSupport support) {
		int[] result = new int[3];
		// キャラ補正
		int defaultPoint = Integer.parseInt(eventProperty.default_score);

		int bonus = 0;
		try {
			bonus = Integer.parseInt(eventProperty.character_effect[ro.userData.eventData.selectedCharaId - 1]);
		} catch (Exception e) {
		}
		result[0] = (defaultPoint * bonus) / 1000;

		// サポートキャラ補正
		int select = Integer.parseInt(support.saler);
		bonus = 0;
		try {
			bonus = Integer.parseInt(eventProperty.character_effect[select - 1]);
		} catch (Exception e) {
		}
		int friendEffect;
		if ("friend".equals(support.type)) {
			friendEffect = Integer.parseInt(eventProperty.support_charater_effect_by_friend);
			Platform.debugLog("friend:" + friendEffect);
		} else {
			friendEffect = Integer.parseInt(eventProperty.support_charater_effect_by_other);
			Platform.debugLog("not friend:" + friendEffect);
		}
		result[1] = (((defaultPoint * bonus) / 1000) * friendEffect) / 1000;

		// デコ補正セールの対象IDを取得
		ArrayList<Integer> decoIds = new ArrayList<Integer>();
		String series1 = eventProperty.pre_deco_series_id;
		if (series1 != null && series1.isEmpty() == false) {
			int seriesNo = Integer.parseInt(series1);
			Platform.debugLog("deco series 1=" + seriesNo);
			DecoSeries decoSeries = ro.dataHolders.decoSeriesHolder.findById(seriesNo);
			if (decoSeries != null) {
				for (int id : decoSeries.deco_list) {
					decoIds.add(Integer.valueOf(id));
					Platform.debugLog("deco series 1 / deco id=" + id);
				}
			}
		}
		String series2 = eventProperty.post_deco_series_id;
		if (series2 != null && series2.isEmpty() == false) {
			int seriesNo = Integer.parseInt(series2);
			Platform.debugLog("deco series 2=" + seriesNo);
			DecoSeries decoSeries = ro.dataHolders.decoSeriesHolder.findById(seriesNo);
			if (decoSeries != null) {
				for (int id : decoSeries.deco_list) {
					decoIds.add(Integer.valueOf(id));
					Platform.debugLog("deco series 2 / deco id=" + id);
				}
			}
		}

		// Stored in the field so the detail dialog opened after success can show it.
		decoCount = getDecoCount(ro, decoIds);
		result[2] = (decoCount * Integer.parseInt(eventProperty.paid_series_effect) * 15) / 1000;
		Platform.debugLog("eventProperty.paid_series_effect" + eventProperty.paid_series_effect);
		return result;
	}

	private int decoCount;

	/**
	 * Counts placed tiles whose id appears in decoIds; the break stops a tile from being counted
	 * twice.
	 */
	private int getDecoCount(RootObject ro, ArrayList<Integer> decoIds) {
		int result = 0;
		final int decoIdsSize = decoIds.size();

		TileData[][] rows = ro.userData.tiles.findAll();
		for (TileData[] row : rows) {
			for (TileData td : row) {
				for (int i = 0; i < decoIdsSize; i++) {
					if (td.id == decoIds.get(i).intValue()) {
						result++;
						break;
					}
				}
			}
		}
		Platform.debugLog("target event deco count=" + result);

		return result;
	}

	/**
	 * One support-list row; its labels and select button are children of bg, which is why the
	 * scroll area's hit test adds bg.y.
	 */
	private class RowObject extends DrawObject {
		public SpriteObject bg = new SpriteObject();
		private final EventSupport eventSupport;
		SelectButton selectButton;

		public RowObject(EventSupport eventSupport) {
			this.eventSupport = eventSupport;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();

			w = 920;
			h = 80;

			bg.key = "common_088.png";
			bg.x = dialogI(0);
			bg.y = dialogI(7);
			bg.isDirectPosition = true;
			bg.color = 0xb4ebd7b5;
			bg.scaleX = dialogF40(2);
			bg.scaleY = dialogF40(2);
			addChild(bg);

			{
				SpriteObject icon = new SpriteObject();
				icon.key = "common_091.png";
				icon.scaleX = icon.scaleY = dialogF40(1);
				icon.x = dialogI(40);
				icon.y = dialogI(35);
				bg.addChild(icon);
			}
			{
				TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(90);
				to.y = dialogI(5);
				to.text = eventSupport.name;
				bg.addChild(to);
			}
			{
				TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(90);
				to.y = dialogI(35);
				to.text = eventSupport.code;
				bg.addChild(to);
			}
			{
				TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(270);
				to.y = dialogI(35);
				to.text = "Lv." + eventSupport.lv;
				bg.addChild(to);
			}
			selectButton = new SelectButton(eventSupport);
			bg.addChild(selectButton);
			{
				TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(0);
				to.y = dialogI(-10);
				to.text = ro.dataHolders.localizableStrings.getText("limited_event35", "");
				selectButton.addChild(to);
			}
			// The character image, name and stars depend on saler, the character lookup and its
			// texture; any exception skips them silently and leaves the rest of the row in place.
			try {
				int charaId = Integer.parseInt(eventSupport.saler);
				Chara chara = ro.dataHolders.charaHolder.findById(charaId);

				// ヘルプのキャラ
				{
					SpriteObject image = new SpriteObject();
					image.key = chara.face_image;
					image.scaleX = image.scaleY = dialogF(0.3f);
					Texture tex = ro.textureManager.findTexture(image.key);
					image.x = dialogI(400);
					// Vertically centres the 0.3-scaled face on y=65 using the texture's sprite
					// height.
					image.y = dialogI(65 - tex.sp_h * 1 * 0.3f / 2);
					bg.addChild(image);
				}

				{
					TextObject to = new TextObject();
					to.color = 0xff000000;
					to.size = dialogF(18);
					to.align = 0;
					to.x = dialogI(450);
					to.y = dialogI(35);
					to.text = chara.getName(ro);
					bg.addChild(to);
				}

				// 星
				{
					int effect = 0;
					try {
						effect = Integer.parseInt(eventProperty.character_effect[chara.id.intValue() - 1]);
					} catch (Exception e) {
					}
					if (effect != 0) {
						// One full star per 500 of effect, plus one partial star for the
						// remainder. startX moves left by 20 per star, and stars are 32 apart from
						// 600+startX. For effect 1250, there are two full stars at 528 and 560 and
						// a half star at 592.
						int mod = effect % 500;
						int fullStarNum = (effect / 500);
						int startX = -12 - ((fullStarNum + (mod == 0 ? 0 : 1)) * 20);
						for (int i = 0; i < fullStarNum; i++) {
							int starSpan = (i * 32);
							drawStar(ro, this, startX + starSpan + 600, 10, 1);
						}
						if (mod != 0) {
							float partialStar = mod / 500f;
							int starSpan = (fullStarNum * 32);
							drawStar(ro, this, startX + starSpan + 600, 10, partialStar);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Tappable sprite whose rectangle, built from the texture at 3x2 scale, is read by the scroll
	 * area's manual hit test; a tap selects this row's support player.
	 */
	private class SelectButton extends SpriteObject implements ButtonInterface {
		private final EventSupport eventSupport;
		private int[] touchArea;

		public SelectButton(EventSupport eventSupport) {
			this.eventSupport = eventSupport;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();
			key = "common_080.png";
			scaleX = dialogF40(3);
			scaleY = dialogF40(2);
			Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 3);
			h = dialogI(tex.h * 2);
			x = dialogI(800);
			y = dialogI(35);
			// The rectangle is centred on the button's position, with its top-left corner at minus
			// half the width and height.
			touchArea = new int[]{-w / 2, -h / 2, w, h};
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
			selectSupport(eventSupport);
		}
	}
}
