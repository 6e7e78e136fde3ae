/*
 * Builds a modal event-ranking dialog that shows ranking rows in a vertical scroll area. The user
 * can switch between the top list and their own neighbourhood of ranks, and can page further ranks
 * from the server. onAttach lays out the fixed header and the scroll area, then composeRows fills
 * the shared scrollObject container that the scroll area, paging buttons and toggle buttons all
 * work on. A paging click calls loadMore, whose HTTP callback parses the reply and calls
 * composeRows again, replacing every row. Tapping a row's button hides this dialog behind a
 * farm-view dialog until that modal detaches.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.ScrollAreaV;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRank;
import com.quatera.android.peter.gameobject.dialog.event.eventview.EventViewFarmDialog;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.LimitedEventNetwork;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.LimitedEvent;

/**
 * Must sit directly inside a ModalLayer, because closeDialog removes that parent layer from its
 * own parent.
 */
public class EventRanking extends RectangleObject implements DialogBack {
	private final LimitedEvent limitedEvent;
	/**
	 * The first array is shown when the dialog attaches, the second when the user switches tabs;
	 * either one may be null or empty.
	 */
	EventRank[] eventRankTop10, eventRankMy;
	ScrollAreaV<DrawObject> rankingScrollArea;

	public EventRanking(LimitedEvent limitedEvent, EventRank[] eventRankTop10, EventRank[] eventRankMy) {
		this.limitedEvent = limitedEvent;
		this.eventRankTop10 = eventRankTop10;
		this.eventRankMy = eventRankMy;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		// The size is a 960x640 design scaled by DIALOG_SCALE; x centres it in a 960-wide frame,
		// while y centres it on the real game height. For example, a scale of 0.9 gives w 864 and
		// x 48.
		w = (int)(960 * ro.DIALOG_SCALE);
		h = (int)(640 * ro.DIALOG_SCALE);
		x = 480 - w/2;
		y = ro.game_height/2 - h/2;
		color = 0xFFEDE8D8;

		SpriteObject bg = new SpriteObject();
		bg.key = "PK_003.png";
		ro.textureManager.findTexture(bg.key);
		bg.x = dialogI(0);
		bg.y = dialogI(108);
		bg.isDirectPosition = true;
		bg.scaleX = bg.scaleY = dialogF40(4);
		addChild(bg);

		TextObject to = new TextObject();
		to.align = 1;
		to.color = 0xFF000000;
		to.text = ro.dataHolders.localizableStrings.getText("limited_event27");
		to.size = dialogF(28);
		to.x = dialogI(130);
		to.y = dialogI(40);
		addChild(to);

		// Its touch area starts at the sprite's top-left corner (-w/2, -h/2) and spans w*2+20
		// wide, so the label drawn to its right is tappable too. At scale 1, w 110 gives a width
		// of 240.
		SpriteButtonObject reward = new SpriteButtonObject() {
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();
				key = "common_089.png";
				x = dialogI(370);
				y = dialogI(60);
				w = dialogI(110);
				h = dialogI(95);
				scaleX = scaleY = dialogF40(2);
				area = new int[]{-w / 2, -h / 2, w * 2 + 20, h};
			}

			@Override
			public int getTouchPriority() {
				return 301;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {

			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				String url = Constants.LIMITED_EVENT.REWARD_DETAIL_URL(ro.userData);
				WebViewDialog wvd = new WebViewDialog(ro, url, 350);

				// The web view becomes a child of this dialog, placed at the dialog's origin, so
				// it shares the dialog's coordinate space and touch layering.
				EventRanking.this.addChild(wvd);
				wvd.y = 0;
				wvd.x = 0;
			}
		};
		addChild(reward);

		TextObject text = new TextObject();
		text.text = ro.dataHolders.localizableStrings.getText("limited_event53");
		text.color = 0xFF000000;
		text.align = 1;
		text.size = 23;
		text.x = dialogI(485);
		text.y = dialogI(50);
		addChild(text);

		// The "all" button starts as the current, unclickable tab because the top list is drawn
		// first; "my" starts clickable.
		RankingToggleButton all = new RankingToggleButton(ro.dataHolders.localizableStrings.getText("limited_event29"), eventRankTop10, false);
		all.x = dialogI(100);
		addChild(all);

		RankingToggleButton my = new RankingToggleButton(ro.dataHolders.localizableStrings.getText("limited_event30"), eventRankMy, true);
		my.x = dialogI(250);
		addChild(my);

		// Each toggle keeps a reference to the other, so one click flips the state of both
		// buttons.
		all.anotherButton = my;
		my.anotherButton = all;

		to = new TextObject();
		to.align = 2;
		to.color = 0xFF000000;
		to.text = ro.dataHolders.localizableStrings.getText("limited_event28");
		to.size = dialogF(22);
		to.x = dialogI(950);
		to.y = dialogI(140);
		to.width = dialogI(500);
		addChild(to);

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

		SpriteObject bg1 = new SpriteObject();
		bg1.key = "common_088.png";
		bg1.x = dialogI(15);
		bg1.y = dialogI(190);
		bg1.isDirectPosition = true;
		bg1.scaleX = dialogF40(2.0f);
		bg1.scaleY = dialogF40(2.0f);
		bg1.color = 0xFF826432;
		addChild(bg1);

		to = new TextObject();
		to.align = 1;
		to.color = 0xFF000000;
		to.text = ro.dataHolders.localizableStrings.getText("limited_event2");
		to.size = dialogF(22);
		to.x = dialogI(40);
		to.y = dialogI(25);
		to.width = dialogI(500);
		bg1.addChild(to);

		to = new TextObject();
		to.align = 1;
		to.color = 0xFF000000;
		to.text = ro.dataHolders.localizableStrings.getText("friend_text14");
		to.size = dialogF(22);
		to.x = dialogI(135);
		to.y = dialogI(25);
		to.width = dialogI(500);
		bg1.addChild(to);

		to = new TextObject();
		to.align = 1;
		to.color = 0xFF000000;
		to.text = ro.dataHolders.localizableStrings.getText("limited_event31");
		to.size = dialogF(20);
		to.x = dialogI(450);
		to.y = dialogI(25);
		to.width = dialogI(500);
		bg1.addChild(to);

		to = new TextObject();
		to.align = 1;
		to.color = 0xFF000000;
		// Any language other than KO, ZH or JA falls back to the English score name.
		switch (Platform.currentLang()) {
			case KO:
				to.text = limitedEvent.name_of_score_ko;
				break;
			case ZH:
				to.text = limitedEvent.name_of_score_cn;
				break;
			case JA:
				to.text = limitedEvent.name_of_score_ja;
				break;
			default:
				to.text = limitedEvent.name_of_score_en;
		}
		to.size = dialogF(20);
		to.x = dialogI(830);
		to.y = dialogI(25);
		to.width = dialogI(500);
		bg1.addChild(to);

		// The scroll area wraps scrollObject for its whole life; composeRows only clears and
		// refills that same container, so the scroll area never needs to be rebuilt.
		rankingScrollArea = new ScrollAreaV<DrawObject>(scrollObject, 301) {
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
				// Maps the scroll offset to a first item index at 75 design units per item, with
				// position negative as the list scrolls down. At scale 1, position -300 gives
				// index 4.
				int positionObject = (int) (-position/ro.DIALOG_SCALE/75f);
				setVisibleItem(positionObject);
			}

			// Hit-testing is done by hand: the tap is converted to local coordinates and tested
			// against each visible row's select button. Each test is offset by the row, the row
			// background's y, the button and the current scroll position, and the first hit ends
			// the search.
			@Override
			public void onClick(int x, int y) {
				int[] result = ScreenUtil.toObjXY(this, x, y);
				int[] touchArea = new int[4];

				for (DrawObject childItem : content.getChildAllSnapshot()) {
					// Only rows carry a select button; the paging buttons in the same container
					// are skipped by this test.
					if (childItem.isVisible && childItem instanceof RowObject) {
						RowObject rowObject = (RowObject) childItem;
						ButtonInterface bi = rowObject.selectButton;
						DrawObject obj = (DrawObject) bi;

						if (obj.isVisible) {
							touchArea[0] = bi.getTouchArea()[0] + rowObject.x + obj.x;
							touchArea[1] = bi.getTouchArea()[1] + getPosition() + rowObject.y + rowObject.bg.y + obj.y;
							touchArea[2] = bi.getTouchArea()[2];
							touchArea[3] = bi.getTouchArea()[3];

							if (isArea(result, touchArea)) {
								bi.onClick();
								return;
							}
						}
					}
				}
			}

			// only the six items from the scroll position on are drawn
			public void setVisibleItem (int from) {
				int i = 0;
				for (DrawObject obj : content.getChildAllSnapshot()) {
					// Items are counted in child order, and the count includes a leading paging
					// button.
					if (i >= from + 0 && i < from + 6) {
						obj.isVisible = true;
					} else {
						obj.isVisible = false;
					}
					i++;
				}
			}
		};
		addChild(rankingScrollArea);

		// Fills the list with the top ranks; if that array is null or empty, the list stays blank.
		composeRows(eventRankTop10);
	}

	/**
	 * The cast throws ClassCastException if the parent is not a ModalLayer.
	 */
	public void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public int onBack() {
		closeDialog();
		// The back key closes the dialog just as the close button does.
		return 0;
	}

	/**
	 * Created when the object is built, so onAttach can hand it to the scroll area before
	 * composeRows first fills it.
	 */
	DrawObject scrollObject = new DrawObject();

	private void composeRows(EventRank[] eventRanks) {
		// With no ranks, the previous rows stay on screen untouched.
		if (eventRanks == null || eventRanks.length == 0) {
			return;
		}

		RootObject ro = (RootObject) getRootObject();

		int i = 0;

		// Rebuilds from scratch: old rows and paging buttons are removed, and the height restarts
		// at 10 and grows with each item added.
		scrollObject.clearChild();

		scrollObject.w = 920;
		scrollObject.h = 10;

		final String moreLabel = ro.dataHolders.localizableStrings.getText("limited_event48");
		float moreScaleX = dialogF(2.8f);
		float moreScaleY = dialogF(2.0f);

		// Paging bounds come from the rank strings of the first and last entries.
		final EventRank topRank = eventRanks[0];

		// the list doesn't start at rank 1, so offer loading the ranks above
		if (!"1".equals(topRank.rank)) {
			final CommonButton more = new CommonButton(302, moreLabel, null, true, moreScaleX, moreScaleY);
			more.setClickAction(new Runnable() {
				@Override
				public void run() {
					int top;
					try {
						// If the rank is not numeric, the paging button is removed instead of
						// requesting a page.
						top = Integer.parseInt(topRank.rank);
					} catch (NumberFormatException e) {
						scrollObject.removeChild(more);
						return;
					}

					// Requests the ten ranks above the first one, for example top 25 gives 15 to
					// 25; loadMore clamps negative bounds to 0, so top 5 gives 0 to 5.
					int from = top - 10;
					int to = top;
					loadMore(more, from, to);
				}
			});
			more.x = dialogI(460);
			more.y = dialogI(37);
			scrollObject.addChild(more);
			scrollObject.h += dialogI(67);
			i++;
		}
		// Rows sit at i*75, so when a leading paging button exists the first row starts at 75
		// instead of 0.
		for (EventRank er : eventRanks) {
			RowObject row = new RowObject(er, eventRanks);
			row.y = dialogI(i * 75);
			scrollObject.addChild(row);
			scrollObject.h += dialogI(75);
			i++;
		}

		// This trailing paging button is always added, even when the list is short.
		final CommonButton more = new CommonButton(302, moreLabel, null, true, moreScaleX, moreScaleY);
		more.setClickAction(new Runnable() {
			@Override
			public void run() {
				int len = eventRanks.length;
				int bottom;
				try {
					bottom = Integer.parseInt(eventRanks[len-1].rank);
				} catch (NumberFormatException e) {
					scrollObject.removeChild(more);
					return;
				}
				// Requests the ranks after the last one, for example bottom 30 gives 31 to 41.
				int from = bottom + 1;
				int to = bottom + 11;
				loadMore(more, from, to);
			}
		});
		more.x = dialogI(460);
		more.y = dialogI(i * 75 + 37);
		scrollObject.addChild(more);
		scrollObject.h += dialogI(75);
		i++;
	}

	/**
	 * Shows the wait layer while the request runs. A "failed" reply hides it and drops only the
	 * pressed paging button. Any other reply is parsed and replaces the whole list with that page.
	 * Any exception while decoding or parsing is routed to onFailure(-9999).
	 */
	private void loadMore(final CommonButton more, int from, int to) {
		if (from < 0) from = 0;
		if (to < 0) to = 0;

		final RootObject ro = (RootObject) getRootObject();
		ro.game.waitLayer.isVisible = true;

		HttpGetRanking api = new HttpGetRanking(ro) {
			@Override
			public void onSuccess(byte[] data) {
				try {
					String resp = new String(data, "UTF-8");
					if ("failed".equals(resp)) {
						Platform.debugLog("Can't load more ranking.");
						ro.game.waitLayer.isVisible = false;
						scrollObject.removeChild(more);
					} else {
						EventRank[] ranks = ro.dataHolders.limitedEventManager.getEventRankAll(data);
						ro.game.waitLayer.isVisible = false;
						composeRows(ranks);
					}
				} catch (Exception e) {
					onFailure(-9999);
				}
			}
		};

		String url = LimitedEventNetwork.getRankAllUrl(ro.userData, ro.userData.eventData.eventId, from, to);
		api.connect(ro.contextHolder, url, false);
	}

	/**
	 * Shared failure path for ranking requests: it hides the wait layer and shows a network error
	 * whose OK button also closes this ranking dialog.
	 */
	private abstract class HttpGetRanking extends HttpGetBinaryBase {

		private final RootObject ro;

		public HttpGetRanking(RootObject ro) {
			this.ro = ro;
		}

		@Override
		public void onFailure(int status) {
			ro.game.waitLayer.isVisible = false;
			new NetworkErrorMessage(ro) {
				@Override
				public void onOk() {
					super.onOk();
					EventRanking.this.closeDialog();
				}
			}.show(ro);
		}
	}

	/**
	 * One ranking row. Its content hangs off bg, so positions are relative to the background, and
	 * selectButton is exposed for the scroll area's manual hit test.
	 */
	private class RowObject extends DrawObject {
		public SpriteObject bg = new SpriteObject();
		SelectButton selectButton;
		private final EventRank eventRank;
		private final EventRank[] eventRanks;

		public RowObject(EventRank eventSupport, EventRank[] eventRanks) {
			super();
			this.eventRank = eventSupport;
			this.eventRanks = eventRanks;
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
			bg.color = 0xB4EBD7B5;
			bg.scaleX = dialogF40(2);
			bg.scaleY = dialogF40(2);
			addChild(bg);

			TextObject to = new TextObject();
			to.color = 0xFF000000;
			to.size = dialogF(18);
			to.align = 1;
			to.x = dialogI(40);
			to.y = dialogI(35);
			to.text = eventRank.rank;
			bg.addChild(to);

			SpriteObject icon = new SpriteObject();
			icon.key = "common_091.png";
			icon.scaleX = icon.scaleY = dialogF40(1);
			icon.x = dialogI(110);
			icon.y = dialogI(35);
			bg.addChild(icon);

			to = new TextObject();
			to.color = 0xFF000000;
			to.size = dialogF(18);
			to.align = 0;
			to.x = dialogI(145);
			to.y = dialogI(5);
			// A null or empty name is replaced by a localized fallback text.
			if (eventRank.name == null || eventRank.name.isEmpty()) {
				to.text = ro.dataHolders.localizableStrings.getText("fa1_text2");
			} else {
				to.text = eventRank.name;
			}
			bg.addChild(to);

			to = new TextObject();
			to.color = 0xFF000000;
			to.size = dialogF(18);
			to.align = 0;
			to.x = dialogI(145);
			to.y = dialogI(35);
			to.text = eventRank.code;
			bg.addChild(to);

			// The saler field is read as a character id. Any exception, such as a non-numeric id,
			// an unknown character or a missing texture, skips both the face image and the name,
			// and the row keeps its other columns.
			try {
				int charaId = Integer.parseInt(eventRank.saler);
				Chara chara = ro.dataHolders.charaHolder.findById(charaId);

				SpriteObject image = new SpriteObject();
				image.key = chara.face_image;
				image.scaleX = image.scaleY = dialogF(0.3f);
				Texture tex = ro.textureManager.findTexture(image.key);
				image.x = dialogI(450);
				// Centres the face vertically around 65 using the texture height scaled by 0.3;
				// for example, sp_h 100 gives 65 - 15 = 50.
				image.y = dialogI(65 - tex.sp_h * 1.0f * 0.3f / 2);
				bg.addChild(image);

				to = new TextObject();
				to.color = 0xFF000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(500);
				to.y = dialogI(35);
				to.text = chara.getName(ro);
				bg.addChild(to);
			} catch (Exception e) {

			}

			to = new TextObject();
			to.color = 0xFF000000;
			to.size = dialogF(18);
			to.align = 0;
			to.x = dialogI(800);
			to.y = dialogI(35);
			to.text = eventRank.point;
			bg.addChild(to);

			// The button gets the whole rank array plus this row, so the view dialog opened on
			// click can show the list with this entry's code.
			selectButton = new SelectButton(eventRank, eventRanks);
			bg.addChild(selectButton);

			to = new TextObject();
			to.color = 0xFF000000;
			to.size = dialogF(18);
			to.align = 1;
			to.x = dialogI(0);
			to.y = dialogI(-10);
			to.text = ro.dataHolders.localizableStrings.getText("act_text4", "");
			selectButton.addChild(to);
		}
	}

	/**
	 * The touch area is centred on the sprite, with a width of three times and a height of twice
	 * the texture size, which is larger than the drawn sprite.
	 */
	private class SelectButton extends SpriteObject implements ButtonInterface {
		private int[] touchArea;
		private final EventRank eventRank;
		private final EventRank[] eventRanks;

		public SelectButton(EventRank eventRank, EventRank[] eventRanks) {
			this.eventRank = eventRank;
			this.eventRanks = eventRanks;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();
			key = "common_084.png";
			scaleX = dialogF40(1.6f);
			scaleY = dialogF40(1.6f);
			Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 3);
			h = dialogI(tex.h * 2);
			x = dialogI(700);
			y = dialogI(35);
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
			Platform.debugLog("click:" + eventRank.name + "/go");
			RootObject ro = (RootObject) getRootObject();
			// Hides this dialog while the farm view is open; the modal's onDetach override shows
			// it again when that modal is removed.
			EventRanking.this.isVisible = false;

			EventViewFarmDialog dialog = new EventViewFarmDialog(310, eventRanks, eventRank.code);
			ModalLayer modal = new ModalLayer(310, dialog) {
				@Override
				public void onDetach() {
					super.onDetach();
					EventRanking.this.isVisible = true;
				}
			};
			ro.game.dialogLayer.addChild(modal);
		}
	}

	/**
	 * A tab button whose isClickable flag means "not the current tab", shown in the gray
	 * ACTIVE_COLOR; the current tab is white and ignores clicks.
	 */
	private class RankingToggleButton extends SpriteButtonObject {
		private static final int ACTIVE_COLOR = 0xFFAAAAAA;
		private static final int INACTIVE_COLOR = 0xFFFFFFFF;
		private final String text;
		private final float baseScale;
		private final EventRank[] eventRanks;

		RankingToggleButton anotherButton;
		int[] area;

		private boolean isClickable;

		RankingToggleButton(String text, EventRank[] eventRanks, boolean isClickable) {
			this.text = text;
			this.baseScale = 2;
			this.color = ACTIVE_COLOR;
			this.eventRanks = eventRanks;
			this.isClickable = isClickable;
			this.color = isClickable ? ACTIVE_COLOR : INACTIVE_COLOR;
		}

		@Override
		public void onAttach() {
			super.onAttach();

			key = "common_084.png";

			y = dialogI(150);
			w = dialogI(130);
			h = dialogI(60);
			scaleX = scaleY = dialogF40(baseScale);

			area = new int[]{-w / 2, -h / 2, w, h};

			TextObject to = new TextObject();
			to.text = text;
			to.color = 0xFF000000;
			to.align = 1;
			to.size = 23;
			to.y = dialogI(-15);
			addChild(to);
		}

		@Override
		public int getTouchPriority() {
			return 301;
		}

		@Override
		public void onSelectedChanged(boolean isSelected) {
			// Enlarges the button by 5% only while it is pressed and clickable; otherwise it
			// returns to the base scale.
			if (isSelected && isClickable) {
				scaleX = scaleY = dialogF40(baseScale * 1.05f);
			} else {
				scaleX = scaleY = dialogF40(baseScale);
			}
		}

		@Override
		public int[] getTouchArea() {
			return area;
		}

		@Override
		public void onClick() {
			// Flips both tabs and redraws the list with this button's ranks; a click on the
			// current tab does nothing.
			if (isClickable) {
				toggleState();
				if (anotherButton != null) {
					anotherButton.toggleState();
				}
				EventRanking.this.composeRows(this.eventRanks);
			}
		}

		/**
		 * Toggles the tab state and recolours the button to match.
		 */
		void toggleState() {
			isClickable = !isClickable;
			this.color = isClickable ? ACTIVE_COLOR : INACTIVE_COLOR;
		}
	}
}
