/*
 * Shows a modal dialog listing incoming friend requests, with a request count, two sort toggles, a
 * rate-limited refresh button, and approve and reject buttons on each row. onAttach lays out the
 * fixed parts and then calls refreshFriendObjects. That method filters the shared
 * ro.userData.friends, sorts the result by the two SortButton indices and rebuilds one RowObject
 * per request inside scrollObject. List reloads, approvals and rejections all change
 * ro.userData.friends, request a save and rebuild the rows. Every network callback checks isEnd
 * first, so a reply that arrives after onDetach only hides the wait layer and logs.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.ScrollAreaV;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Friend;
import com.quatera.android.peter.model.Network;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Sizes and positions are design units passed through dialogI/dialogF/dialogF40. closeDialog casts
 * the parent to ModalLayer, so this dialog must be added directly inside one.
 */
public class FriendCheckDialog extends RectangleObject implements DialogBack {
	TextObject friendCount = new TextObject();
	/**
	 * Content container given to the scroll area; refreshFriendObjects clears and refills its
	 * children and recomputes its height.
	 */
	DrawObject scrollObject = new ScaleObject();
	ScrollAreaV<DrawObject> friendScrollArea;
	SortButton sort_order;
	SortButton sort_column;
	RefreshButton refreshButton;
	/**
	 * Time of the last accepted refresh tap. It starts at 0, so the first run() call already finds
	 * the 5 s cooldown over.
	 */
	private long base_time;
	/**
	 * Filtered and sorted working copy, cleared and rebuilt on every refresh; rows keep references
	 * to the same Friend objects held in ro.userData.friends.
	 */
	ArrayList<Friend> friendList = new ArrayList<Friend>();

	@Override
	public void onAttach() {
		super.onAttach();

		final RootObject ro = (RootObject) getRootObject();
		// Example with DIALOG_SCALE 0.8: w=768, h=512, x=480-384=96, so the dialog is centred on
		// design x 480 and vertically on game_height.
		w = (int) (960 * ro.DIALOG_SCALE);
		h = (int) (640 * ro.DIALOG_SCALE);
		x = 480 - w / 2;
		y = ro.game_height / 2 - h / 2;
		color = 0xffede8d8;

		// Character ids 17 and 16 get face sprites at dialogI(520) and dialogI(670), 150 units
		// apart through the counter i.
		int[] charaNums = { 17, 16 };
		int i = 0;
		for (int num : charaNums) {
			SpriteObject bg = new SpriteObject();
			bg.key = ro.dataHolders.charaHolder.findById(num).face_image;
			bg.x = dialogI(520 + 150 * i);
			bg.y = dialogI(60);
			bg.scaleX = bg.scaleY = dialogF(1.0f);
			addChild(bg);
			i++;
		}

		//title
		{
			final SpriteObject bg = new SpriteObject();
			bg.key = "PK_003.png";
			ro.textureManager.findTexture(bg.key);
			bg.x = dialogI(0);
			bg.y = dialogI(108);
			bg.isDirectPosition = true;
			bg.scaleX = bg.scaleY = dialogF40(4.0f);
			addChild(bg);

			final SpriteObject bg2 = new SpriteObject();
			bg2.key = "common_047.png";
			bg2.x = 0;
			bg2.y = 0;
			bg2.isDirectPosition = true;
			bg2.scaleX = dialogF40(2.3f);
			bg2.scaleY = dialogF40(4.4f);
			addChild(bg2);

			final TextObject to = new TextObject();
			to.align = 1;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("friend_text24");
			to.size = dialogF(28);
			to.x = dialogI(230);
			to.y = dialogI(50);
			addChild(to);
		}

		//friend count
		{
			friendCount.align = 1;
			friendCount.color = 0xff000000;
			friendCount.text = "0";
			friendCount.size = dialogF(20);
			friendCount.x = dialogI(580);
			friendCount.y = dialogI(150);
			friendCount.width = dialogI(500);
			addChild(friendCount);
		}

		//dialog close button
		{
			final CloseButton close = new CloseButton(true);
			close.click = new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			};
			close.x = dialogI(910);
			close.y = dialogI(50);
			// Priority 151 is the same value used by the refresh button, sort buttons and scroll
			// area.
			close.touchPriority = 151;
			addChild(close);
		}

		//refresh button
		{
			refreshButton = new RefreshButton(151, new Runnable() {
				public void run() {
					// Alpha also serves as the cooldown flag. Below 1 means a refresh began less
					// than 5 s ago, so the tap is ignored; run() restores 1.0 once the time has
					// passed.
					if(refreshButton.alpha < 1) return;
					else refreshButton.alpha = 0.5f;
					base_time = System.currentTimeMillis();

					Friend.loadFrinedList(ro, new Friend.FriendResponse() {
						@Override
						public void onSuccess(ArrayList<Friend> newList) {
							// isEnd is set in onDetach, so a reply that arrives after the dialog
							// closes leaves the user data and the rows alone.
							if(isEnd) {
								Platform.debugLog("friend refresh - cancel");
								return;
							}
							// The server list replaces the whole shared list, then a save is
							// requested and the rows are rebuilt from it.
							ro.userData.friends = newList;
							ro.dataHolders.saveDataManager.requestSave();
							refreshFriendObjects(ro);
						}

						@Override
						public void onFailure() {
							if(isEnd) {
								Platform.debugLog("friend refresh - cancel");
								return;
							}
							Platform.debugLog("failure");
							final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
							dialog.show(ro);
						}
					});
				}
			});
			refreshButton.x = dialogI(810);
			refreshButton.y = dialogI(50);
			addChild(refreshButton);
		}

		//列タイトル
		{
			final TextObject to = new TextObject();
			to.align = 0;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("friend_text17");
			to.size = dialogF(22);
			to.x = dialogI(15);
			to.y = dialogI(120);
			to.width = dialogI(500);
			addChild(to);
		}

		//順に使うボタン
		sort_order = new SortButton(new String[] { "friend_text6", "friend_text7" }, new Runnable() {
			@Override
			public void run() {
				refreshFriendObjects(ro);
			}
		});
		sort_order.x = dialogI(700);
		sort_order.y = dialogI(155);
		addChild(sort_order);

		//対象ボタン
		sort_column = new SortButton(new String[] { "friend_text8", "friend_text9" }, new Runnable() {
			@Override
			public void run() {
				refreshFriendObjects(ro);
			}
		});
		sort_column.x = dialogI(850);
		sort_column.y = dialogI(155);
		addChild(sort_column);

		//エリアタイトルボタン
		{
			final SpriteObject bg = new SpriteObject();
			bg.key = "common_088.png";
			bg.x = dialogI(15);
			bg.y = dialogI(190);
			bg.isDirectPosition = true;
			bg.scaleX = dialogF40(2.0f);
			bg.scaleY = dialogF40(2.0f);
			bg.color = 0xff826432;
			addChild(bg);

			{
				final TextObject to = new TextObject();
				to.align = 1;
				to.color = 0xff000000;
				to.text = ro.dataHolders.localizableStrings.getText("friend_text14");
				to.size = dialogF(22);
				to.x = dialogI(150);
				to.y = dialogI(5);
				to.width = dialogI(500);
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.align = 1;
				to.color = 0xff000000;
				to.text = ro.dataHolders.localizableStrings.getText("friend_text9");
				to.size = dialogF(20);
				to.x = dialogI(350);
				to.y = dialogI(5);
				to.width = dialogI(500);
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.align = 1;
				to.color = 0xff000000;
				to.text = ro.dataHolders.localizableStrings.getText("friend_text8");
				to.size = dialogF(20);
				to.x = dialogI(500);
				to.y = dialogI(5);
				to.width = dialogI(500);
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.align = 1;
				to.color = 0xff000000;
				to.text = ro.dataHolders.localizableStrings.getText("friend_text1");
				to.size = dialogF(20);
				to.x = dialogI(680);
				to.y = dialogI(5);
				to.width = dialogI(500);
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.align = 1;
				to.color = 0xff000000;
				to.text = ro.dataHolders.localizableStrings.getText("friend_text2");
				to.size = dialogF(20);
				to.x = dialogI(820);
				to.y = dialogI(5);
				to.width = dialogI(500);
				bg.addChild(to);
			}
		}

		//scroll area
		friendScrollArea = new ScrollAreaV<DrawObject>(this.scrollObject, 151) {
			@Override
			public void onAttach() {
				super.onAttach();
				x = dialogI(15);
				y = dialogI(260);
				w = dialogI(920);
				// Holds five 75-unit rows: 75 + 75*4 = 375 design units, scaled.
				h = dialogI(75 + 75 * 4);
				scroll_start = 20;
			}

			@Override
			public void onPosition(int position) {
				// Turns the scroll offset into the first visible row index. Example: position -300
				// at scale 1 gives 300/75 = 4, so children 4 to 9 are shown.
				int positionObject = (int) (-position / ro.DIALOG_SCALE / 75);
				setVisibleItem(positionObject);
			}

			@Override
			public void onClick(int x, int y) {
				Platform.debugLog("click:" + x + "," + y);
				// Converts the screen touch into this scroll area's own coordinates before hit
				// testing.
				final int[] result = ScreenUtil.toObjXY(this, x, y);
				int[] touchArea = new int[4];
				// Only visible RowObject children are tested, so rows hidden by setVisibleItem
				// cannot take a tap.
				for(DrawObject childItem: this.content.getChildAllSnapshot()) {
					if(!childItem.isVisible) {
						continue;
					}

					if(!(childItem instanceof RowObject)) {
						continue;
					}

					RowObject rowObject = (RowObject) childItem;

					for (ButtonInterface bi : rowObject.buttons) {
						DrawObject obj = (DrawObject)bi;
						// The button's touch rectangle is relative to its own centre. It is
						// shifted by the row position and the button position; y also adds the
						// scroll position and the row background's offset so the rectangle follows
						// the scrolled content.
						touchArea[0] = (bi.getTouchArea()[0] + rowObject.x + obj.x);
						touchArea[1] = (bi.getTouchArea()[1] + this.getPosition() + rowObject.y + rowObject.bg.y + obj.y);
						touchArea[2] = bi.getTouchArea()[2];
						touchArea[3] = bi.getTouchArea()[3];

						// Only the first hit button in a row receives the click, but the outer
						// loop goes on to test the remaining rows.
						if (isArea(result, touchArea)) {
							bi.onClick();
							break;
						}
					}
				}
			}
			public void setVisibleItem(int from) {
				int i = 0;
				for(final DrawObject obj: this.content.getChildAllSnapshot()) {
					// A window of six children starting at from is shown and all others are
					// hidden; a from beyond the child count hides everything.
					if((i  >= from + 0)&&(i < from + 6)) {
						obj.isVisible = true;
					} else {
						obj.isVisible = false;
					}
					i++;
				}
			}
		};
		addChild(friendScrollArea);

		// Rows are built from the cached list at once, before any reload finishes.
		refreshFriendObjects(ro);
		//一時間経っていたらリロード
		if(System.currentTimeMillis() - ro.game.friendListLoadTime > 60 * 60 * 1000) {
			Friend.loadFrinedList(ro, new Friend.FriendResponse() {
				@Override
				public void onSuccess(ArrayList<Friend> newList) {
					if(isEnd) {
						Platform.debugLog("friend refresh - cancel");
						return;
					}
					ro.userData.friends = newList;
					ro.dataHolders.saveDataManager.requestSave();
					refreshFriendObjects(ro);
				}

				@Override
				public void onFailure() {
					if(isEnd) {
						Platform.debugLog("friend refresh - cancel");
						return;
					}
					Platform.debugLog("failure");
					final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
					dialog.show(ro);
				}
			});
		}
	}

	@Override
	public void run() {
		super.run();
		// Re-enables the refresh button once 5000 ms have passed since base_time.
		if(System.currentTimeMillis() - base_time >= (5 * 1000)) {
			refreshButton.alpha = 1.0f;
		}
	}

	/**
	 * Set once in onDetach and read by every asynchronous callback in this dialog.
	 */
	private boolean isEnd = false;

	@Override
	public void onDetach() {
		super.onDetach();
		this.isEnd = true;
	}

	/**
	 * Removing the enclosing ModalLayer from its parent takes this dialog with it.
	 */
	private void closeDialog() {
		final ModalLayer modal = (ModalLayer)getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	/**
	 * One row for a single friend request. buttons is filled only in onAttach, so the scroll
	 * area's hit test can use it only after the row has been attached.
	 */
	private class RowObject extends DrawObject {
		public SpriteObject bg = new SpriteObject();
		private final Friend friend;
		public ApproveButton approve;
		public RejectButton reject;
		public ButtonInterface[] buttons;

		public RowObject(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject rootObject = (RootObject) getRootObject();

			bg.key = "common_088.png";
			bg.x = dialogI(0);
			// The scroll area's hit test adds rowObject.bg.y, so changing this offset moves both
			// the buttons and their touch rectangles.
			bg.y = dialogI(37);
			bg.isDirectPosition = true;
			bg.color = 0xb4ebd7b5;
			bg.scaleX = dialogF40(2.0f);
			bg.scaleY = dialogF40(2.0f);
			addChild(bg);

			final SpriteObject icon = new SpriteObject();
			icon.key = "common_091.png";
			icon.scaleX = icon.scaleY = dialogF40(1.0f);
			icon.x = dialogI(40);
			icon.y = dialogI(35);
			bg.addChild(icon);

			{
				final TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(70);
				to.y = dialogI(5);
				to.text = friend.farm_name;
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(100);
				to.y = dialogI(35);
				to.text = friend.code;
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(350);
				to.y = dialogI(20);
				to.text = "Lv." + friend.lv;
				bg.addChild(to);
			}

			{
				final TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(500);
				to.y = dialogI(20);
				// A null date shows "---"; otherwise the date is formatted as month/day in the
				// default locale.
				if(friend.update == null) {
					to.text = "---";
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
					to.text = sdf.format(friend.update);
				}
				bg.addChild(to);
			}

			approve = new ApproveButton(friend);
			bg.addChild(approve);

			reject = new RejectButton(friend);
			bg.addChild(reject);

			buttons = new ButtonInterface[] { approve, reject };
		}
	}

	/**
	 * Toggle that cycles through a list of localisation keys and runs its callback after each
	 * step; the dialog reads index when sorting.
	 */
	private class SortButton extends SpriteButtonObject {
		private int[] touchArea;
		private TextObject to = new TextObject();
		private final String[] keys;
		private final Runnable onClick;
		public int index = 0;

		public SortButton(String[] keys, Runnable onClick) {
			this.keys = keys;
			this.onClick = onClick;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject) getRootObject();
			key = "common_083.png";
			scaleX = scaleY = dialogF40(2.0f);
			final Texture tex = ro.textureManager.findTexture(key);
			w = (int) (tex.w * scaleX);
			h = (int) (tex.h * scaleY);
			// The rectangle is centred on the button: left and top are minus half the scaled
			// texture size.
			touchArea = new int[] {-w / 2, -h / 2, w, h};

			to.align = 1;
			to.color = 0xff000000;
			to.size = dialogF(22);
			to.x = dialogI(0);
			to.y = dialogI(-20);
			to.width = dialogI(200);
			addChild(to);

			// Runs here rather than in the constructor because updateText needs getRootObject.
			updateText(0);
		}

		@Override
		public int getTouchPriority() {
			return 151;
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
			// Wraps around the key count; with two keys the index goes 0, 1, 0.
			index++;
			if(index >= keys.length) {
				index = 0;
			}
			updateText(index);
			onClick.run();
		}

		public int getIndex() {
			return index;
		}

		private void updateText(int index) {
			RootObject ro = (RootObject) getRootObject();
			String text = keys[index];
			to.text = ro.dataHolders.localizableStrings.getText(text);
			// The check is for a literal backslash followed by n in the localised text. Such
			// labels sit higher, at -30 rather than -15.
			if(to.text.contains("\\n")) {
				to.y = dialogI(-30);
			} else {
				to.y = dialogI(-15);
			}
		}
	}

	/**
	 * Rebuilds every row from ro.userData.friends; it runs on attach, after reloads, on sort
	 * changes and after an approve or reject dialog is confirmed.
	 */
	private void refreshFriendObjects(RootObject ro) {
		friendList.clear();
		for (Iterator<Friend> iterator = ro.userData.friends.iterator(); iterator.hasNext(); ) {
			Friend friend = iterator.next();

			// Keeps only entries with apply "1" and action_type "receive", ignoring case. A null
			// in either field simply fails the test.
			if("1".equals(friend.apply) && "receive".equalsIgnoreCase(friend.action_type)) {
				friendList.add(friend);
			}
		}

		sort();

		friendCount.text = Integer.toString(friendList.size());

		// The height starts at 10 and grows by dialogI(75) per row; three rows give 10 +
		// 3*dialogI(75).
		this.scrollObject.w = 920;
		this.scrollObject.h = 10;
		int i = 0;
		scrollObject.clearChild();
		for (Iterator<Friend> iterator = friendList.iterator(); iterator.hasNext(); ) {
			Friend friend = iterator.next();

			RowObject row = new RowObject(friend);

			// Rows are 75 units apart starting at -30: row 0 sits at dialogI(-30) and row 1 at
			// dialogI(45).
			row.y = dialogI(75 * i - 30);

			scrollObject.addChild(row);

			this.scrollObject.h += dialogI(75);
			i++;
		}
	}

	/**
	 * Builds the column comparator from sort_column.index and applies the direction from
	 * sort_order.index; it requires both sort buttons to exist, which onAttach ensures before its
	 * first refresh.
	 */
	private void sort() {
		final int order = this.sort_order.index;
		final Comparator<Friend> cmp;
		if(this.sort_column.index == 1) {
			cmp = new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2) {
					int lv1 = 0;
					int lv2 = 0;

					// A level that is missing or not numeric sorts as 0.
					try {
						lv1 = Integer.parseInt(o1.lv);
					} catch (Exception e) {
					}

					try {
						lv2 = Integer.parseInt(o2.lv);
					} catch (Exception e) {
					}


					return lv1 - lv2;
				}
			};
		} else {
			cmp = new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2) {
					long time1 = 0;
					long time2 = 0;

					// A null update makes getTime throw; the catch leaves the time at 0, so
					// undated entries sort as the oldest.
					try {
						time1 = o1.update.getTime();
					} catch (Exception e) {
					}

					try {
						time2 = o2.update.getTime();
					} catch (Exception e) {
					}

					// Reversed on purpose: time1=100 and time2=200 gives 1, putting o1 after o2,
					// so order 0 lists the newest first.
					return time1 - time2 == 0L ? 0 : time1 - time2 < 0L ? 1 : - 1;
				}
			};
		}

		Collections.sort(friendList, new Comparator<Friend>() {
			@Override
			public int compare(Friend o1, Friend o2) {
				// Order 1 swaps the arguments, reversing whichever column comparator was chosen.
				return order == 0 ? cmp.compare(o1, o2) : cmp.compare(o2, o1);
			}
		});
	}

	/**
	 * Row button that sends a reject request for its friend and, when the server reports success,
	 * removes that friend from the shared list.
	 */
	private class RejectButton extends SpriteObject implements ButtonInterface{
		private int[] touchArea;
		private final Friend friend;

		public RejectButton(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)this.getRootObject();

			key = "common_080.png";
			scaleX = scaleY = dialogF40(2.0f);
			final Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 2);
			h = dialogI(tex.h * 2);
			x = dialogI(830);
			y = dialogI(35);

			//text
			{
				final TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(0);
				to.y = dialogI(-10);
				to.text = ro.dataHolders.localizableStrings.getText("friend_text2", "");
				addChild(to);
			}

			// Centred touch rectangle, read by the scroll area's hit test and shifted there into
			// scroll coordinates.
			this.touchArea = new int[] { -this.w / 2, -this.h / 2, this.w, this.h };
		}

		@Override
		public void onSelectedChanged(boolean isSelected) {}

		@Override
		public int[] getTouchArea() {
			return touchArea;
		}

		@Override
		public void onClick() {
			final RootObject ro = (RootObject)getRootObject();

			Platform.debugLog("click:" + friend.farm_name + "/reject");
			// The wait layer stays visible until one of the callbacks below runs on the game
			// thread and hides it.
			ro.game.waitLayer.isVisible = true;

			final HttpGetBase http = new HttpGetBase() {
				@Override
				public void onSuccess(final String data) {
					// The HTTP result is handed back to the game thread before any UI or user data
					// is touched.
					Platform.runGameThread(ro, new Runnable() {
						@Override
						public void run() {
							if(isEnd) {
								ro.game.waitLayer.isVisible = false;
								Platform.debugLog("friend reject - cancel");
								return;
							}
							Platform.debugLog("success:" + data);
							ro.game.waitLayer.isVisible = false;
							// Only a body of "SUCCESS" or "ok", in any case, counts as success;
							// any other body just hides the wait layer.
							if("SUCCESS".equalsIgnoreCase(data) || "ok".equalsIgnoreCase(data)) {
								// Removes only the first entry whose code matches; the index loop
								// breaks right after remove, so removing during the loop is
								// harmless.
								for(int i = 0; i < ro.userData.friends.size(); i++) {
									Friend f = ro.userData.friends.get(i);
									if(f.code.equals(friend.code)) {
										ro.userData.friends.remove(i);
										break;
									}
								}
								ro.dataHolders.saveDataManager.requestSave();

								String msgTitleKey = "n106title";
								String msgContentKey = "n106content";
								final MessageDialog dialog = new MessageDialog(ro.dataHolders.localizableStrings.getText(msgTitleKey, ""),
										ro.dataHolders.localizableStrings.getText(msgContentKey, "")) {
									@Override
									public void onOk() {
										// The list is rebuilt only when the confirmation message
										// is dismissed with OK.
										refreshFriendObjects(ro);
									}
								};
								dialog.show(ro);
							}
						}
					});
				}

				@Override
				public void onFailure(int status) {
					Platform.runGameThread(ro, new Runnable() {
						@Override
						public void run() {
							if(isEnd) {
								ro.game.waitLayer.isVisible = false;
								Platform.debugLog("friend reject - cancel");
								return;
							}
							Platform.debugLog("failure");
							ro.game.waitLayer.isVisible = false;
							final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
							dialog.show(ro);
						}
					});
				}
			};

			ro.game.waitLayer.isVisible = true;
			String url = Network.getFriendRejectUrl(ro.userData, friend.code);
			http.connect(ro.contextHolder, url, false);
		}
	}

	/**
	 * Row button that sends an approve request; on success the friend stays in the shared list but
	 * no longer passes the request filter.
	 */
	private class ApproveButton extends SpriteObject  implements ButtonInterface{
		private int[] touchArea;
		private final Friend friend;

		public ApproveButton(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)this.getRootObject();

			key = "common_084.png";
			scaleX = scaleY = dialogF40(2.0f);
			final Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 2);
			h = dialogI(tex.h * 2);
			x = dialogI(680);
			y = dialogI(35);

			//text
			{
				final TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(0);
				to.y = dialogI(-10);
				to.text = ro.dataHolders.localizableStrings.getText("friend_text1", "");
				addChild(to);
			}

			this.touchArea = new int[] { -this.w / 2, -this.h / 2, this.w, this.h };
		}

		@Override
		public void onSelectedChanged(boolean isSelected) {}

		@Override
		public int[] getTouchArea() {
			return touchArea;
		}

		@Override
		public void onClick() {
			final RootObject ro = (RootObject)getRootObject();

			Platform.debugLog("click:" + friend.farm_name + "/approve");

			final HttpGetBase http = new HttpGetBase() {
				@Override
				public void onSuccess(final String data) {
					Platform.runGameThread(ro, new Runnable() {
						@Override
						public void run() {
							if(isEnd) {
								ro.game.waitLayer.isVisible = false;
								Platform.debugLog("friend approve - cancel");
								return;
							}
							Platform.debugLog("success:" + data);
							ro.game.waitLayer.isVisible = false;
							if("SUCCESS".equalsIgnoreCase(data) || "ok".equalsIgnoreCase(data)) {
								for(Friend f: ro.userData.friends) {
									if(f.code.equals(friend.code)) {
										// Setting apply to "0" fails the apply == "1" test in
										// refreshFriendObjects, so the approved friend leaves this
										// dialog's list.
										f.apply = "0";
										break;
									}
								}
								ro.dataHolders.saveDataManager.requestSave();

								String msgTitleKey = "n105title";
								String msgContentKey = "n105content";
								final MessageDialog dialog = new MessageDialog(ro.dataHolders.localizableStrings.getText(msgTitleKey, ""),
										ro.dataHolders.localizableStrings.getText(msgContentKey, "")) {
									@Override
									public void onOk() {
										refreshFriendObjects(ro);
									}
								};
								dialog.show(ro);
							}
						}
					});
				}

				@Override
				public void onFailure(int status) {
					Platform.runGameThread(ro, new Runnable() {
						@Override
						public void run() {
							if(isEnd) {
								ro.game.waitLayer.isVisible = false;
								Platform.debugLog("friend approve - cancel");
								return;
							}
							Platform.debugLog("failure");
							ro.game.waitLayer.isVisible = false;
							final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
							dialog.show(ro);
						}
					});
				}
			};

			ro.game.waitLayer.isVisible = true;
			// The wait layer is shown before connecting, and both callbacks hide it again.
			String url = Network.getFriendApproveUrl(ro.userData, this.friend.code);
			http.connect(ro.contextHolder, url, false);
		}
	}

	/**
	 * The back action closes the dialog the same way as the close button.
	 */
	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
