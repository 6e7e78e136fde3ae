/*
 * Builds a modal friend-list dialog with sort controls, a refresh button and, for each friend,
 * favorite, delete and visit buttons. onAttach lays out the fixed header and then calls
 * refreshFriendObjects. That method filters ro.userData.friends, sorts the result by the two
 * SortButton indices and rebuilds one RowObject per friend inside a vertical scroll area. The
 * scroll area shows only six rows around the current scroll position and hit-tests the row buttons
 * itself. Network callbacks for reloading the list or deleting a friend check isEnd, which
 * onDetach sets, so results that arrive after the dialog is removed leave it alone. closeDialog
 * expects this dialog to sit directly inside a ModalLayer.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.ScrollAreaV;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarmDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Friend;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.util.NetworkCheck;
import com.quatera.android.peter.util.TextFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FriendListDialog extends RectangleObject implements DialogBack {
	private final WorldMapDialog parent;
	public FriendListDialog(WorldMapDialog parent) {
		this.parent = parent;
	}

	/**
	 * Time of the last manual refresh press. run() restores the refresh button 5000 ms after it,
	 * and because it starts at 0 the button is enabled from the first frame.
	 */
	private long base_time;

	/**
	 * Shows how many friends passed the filter in refreshFriendObjects, as plain digits.
	 */
	TextObject friendCount = new TextObject();

	/**
	 * Content container for the scroll area, cleared and refilled on every refreshFriendObjects
	 * call.
	 */
	DrawObject scrollObject = new DrawObject();
	ScrollAreaV<DrawObject> friendScrollArea;

	/**
	 * Index 0 applies the chosen comparator as written and index 1 reverses it (see the wrapper at
	 * the end of sort()).
	 */
	SortButton sort_order;
	/**
	 * Index 0 to 3 picks the sort key in sort(): update time, level, create time, or favorite
	 * membership.
	 */
	SortButton sort_column;

	RefreshButton refreshButton;

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject)getRootObject();
		// Size comes from a 960x640 layout scaled by DIALOG_SCALE and is centred on x = 480; for
		// example, a scale of 0.9 gives w = 864 and x = 48.
		w = (int)(960 * ro.DIALOG_SCALE);
		h = (int)(640 * ro.DIALOG_SCALE);
		x = 480 - w / 2;
		y = ro.game_height / 2 - h / 2;
		color = 0xffede8d8;

		// Character ids are looked up in charaHolder for their face images, which are placed 150
		// layout units apart starting at 520.
		int[] charas = new int[]{17, 16};

		for(int i = 0, n = charas.length;i < n;i++) {
			int chara = charas[i];
			SpriteObject bg = new SpriteObject();
			bg.key = ro.dataHolders.charaHolder.findById(chara).face_image;
			bg.x = dialogI(520 + i * 150);
			bg.y = dialogI(60);
			bg.scaleX = bg.scaleY = dialogF(1f);
			addChild(bg);
		}

		// frame
		{
			SpriteObject bg = new SpriteObject();
			bg.key = "PK_003.png";
			ro.textureManager.findTexture(bg.key);
			bg.x = 0;
			bg.y = dialogI(108);
			bg.isDirectPosition = true;
			bg.scaleX = bg.scaleY = dialogF40(4f);
			this.addChild(bg);
		}

		// background
		{
			SpriteObject bg = new SpriteObject();
        	bg.key = "common_047.png";
        	bg.x = 0;
        	bg.y = 0;
        	bg.isDirectPosition = true;
	        bg.scaleX = dialogF40(2.3f);
	        bg.scaleY = dialogF40(4.4f);
        	addChild(bg);
		}

		// title
		{
			TextObject to = new TextObject();
			to.align = 1;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("friend_text16");
			to.size = dialogF(28);
			to.x = dialogI(230);
			to.y = dialogI(50);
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
			// 151 is one above the 150 given to the ModalLayer in showViewFarmDialog, and the same
			// value the scroll area and SortButton use.
			close.touchPriority = 151;
			addChild(close);

			refreshButton = new RefreshButton(151, new Runnable(){
				@Override
				public void run() {
					// alpha doubles as a lock: while it is below 1, presses are ignored, and run()
					// sets it back to 1 five seconds after base_time.
					if(refreshButton.alpha < 1.0f) return;
					refreshButton.alpha = 0.5f;

					base_time = System.currentTimeMillis();
					// Both callbacks return early once isEnd is set. On success the whole cached
					// friend list is replaced, saved and the rows rebuilt, and on failure a
					// network error message is shown.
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
							NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
			    			dialog.show(ro);
						}
					});

				}
			});
			refreshButton.x = dialogI(810);
			refreshButton.y = dialogI(50);
			this.addChild(refreshButton);

			to = new TextObject();
			to.align = 0;
			to.color = 0xff000000;
			to.text = ro.dataHolders.localizableStrings.getText("friend_text17");
			to.size = dialogF(22);
			to.x = dialogI(15);
			to.y = dialogI(120);
			to.width = dialogI(500);
			addChild(to);
		}

		{
			// Each SortButton click advances its own index and then rebuilds the rows, and sort()
			// reads both indices again at that point.
			sort_order = new SortButton(new String[]{"friend_text6", "friend_text7"}, new Runnable() {
				@Override
				public void run() {
					refreshFriendObjects(ro);
				}
			});
			sort_order.x = dialogI(700);
			sort_order.y = dialogI(155);
			addChild(sort_order);

			String[] keys = new String[]{"friend_text8", "friend_text9", "friend_text10", "friend_text12"};
			sort_column = new SortButton(keys, new Runnable() {
				@Override
				public void run() {
					refreshFriendObjects(ro);
				}
			});
			sort_column.x = dialogI(850);
			sort_column.y = dialogI(155);
			addChild(sort_column);

			friendCount.align = 1;
			friendCount.color = 0xff000000;
			friendCount.text = "0";
			friendCount.size = dialogF(20);
			friendCount.x = dialogI(580);
			friendCount.y = dialogI(150);
			friendCount.width = dialogI(500);
			addChild(friendCount);

			// Header bar whose column captions are children of bg, so their x and y are relative
			// to the bar rather than the dialog.
			SpriteObject bg = new SpriteObject();
        	bg.key = "common_088.png";
        	bg.x = dialogI(15);
        	bg.y = dialogI(190);
        	bg.isDirectPosition = true;
	        bg.scaleX = dialogF40(2f);
	        bg.scaleY = dialogF40(2f);
	        bg.color = 0xff826432;
        	addChild(bg);
        	{
        		TextObject to = new TextObject();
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
        		TextObject to = new TextObject();
    			to.align = 1;
    			to.color = 0xff000000;
    			to.text = ro.dataHolders.localizableStrings.getText("friend_text9");
    			to.size = dialogF(20);
    			to.x = dialogI(270);
    			to.y = dialogI(5);
    			to.width = dialogI(500);
    			bg.addChild(to);
        	}
        	{
        		TextObject to = new TextObject();
    			to.align = 1;
    			to.color = 0xff000000;
    			to.text = ro.dataHolders.localizableStrings.getText("friend_text8");
    			to.size = dialogF(20);
    			to.x = dialogI(350);
    			to.y = dialogI(5);
    			to.width = dialogI(500);
    			bg.addChild(to);
        	}
        	{
        		TextObject to = new TextObject();
    			to.align = 1;
    			to.color = 0xff000000;
    			to.text = ro.dataHolders.localizableStrings.getText("friend_text10");
    			to.size = dialogF(20);
    			to.x = dialogI(450);
    			to.y = dialogI(5);
    			to.width = dialogI(500);
    			bg.addChild(to);
        	}
        	{
        		TextObject to = new TextObject();
    			to.align = 1;
    			to.color = 0xff000000;
    			to.text = ro.dataHolders.localizableStrings.getText("friend_text12");
    			to.size = dialogF(20);
    			to.x = dialogI(560);
    			to.y = dialogI(5);
    			to.width = dialogI(500);
    			bg.addChild(to);
        	}
        	{
        		TextObject to = new TextObject();
    			to.align = 1;
    			to.color = 0xff000000;
    			to.text = ro.dataHolders.localizableStrings.getText("friend_text3");
    			to.size = dialogF(20);
    			to.x = dialogI(680);
    			to.y = dialogI(5);
    			to.width = dialogI(500);
    			bg.addChild(to);
        	}
        	{
        		TextObject to = new TextObject();
    			to.align = 1;
    			to.color = 0xff000000;
    			to.text = ro.dataHolders.localizableStrings.getText("friend_text4");
    			to.size = dialogF(20);
    			to.x = dialogI(830);
    			to.y = dialogI(5);
    			to.width = dialogI(500);
    			bg.addChild(to);
        	}
		}

		// Row buttons are not attached as touch targets of their own; onClick below finds them by
		// geometry. Visibility is driven by onPosition.
		friendScrollArea = new ScrollAreaV<DrawObject>(scrollObject, 151) {
			@Override
			public void onAttach() {
				super.onAttach();
				this.x = dialogI(15);
				this.y = dialogI(260);
				this.w = dialogI(920);
				this.h = dialogI(375);
				scroll_start = 20;
			}
			@Override
			public void onPosition(int position) {
				// Rows are 75 layout units apart, and the position is divided by DIALOG_SCALE to
				// convert it back to layout units. For example, a position of -300 at scale 1
				// gives startIndex 4, so rows 4 to 9 become visible.
				int area_h = 75;
				int startIndex = (int)(-position / ro.DIALOG_SCALE / (float)area_h);
				setVisibleItem(startIndex);
			}
			@Override
			public void onClick(int x, int y) {
				// Converts the screen touch into coordinates local to the scroll area before
				// comparing it against button rectangles.
				int[] touchXY = ScreenUtil.toObjXY(this, x, y);

				int[] area = new int[4];
				for(DrawObject child: content.getChildAllSnapshot()) {
					if(child.isVisible == false) {
						continue;
					}
					if(child instanceof RowObject) {
						RowObject rowObj = (RowObject) child;
						for(ButtonInterface bi: rowObj.buttons) {
							DrawObject sp = (DrawObject)bi;
							// Each rectangle adds the button's own touch offset, the row position
							// and the button position. The y value also adds the scroll offset and
							// bg.y, because the buttons are children of the row's bg sprite.
							area[0] = bi.getTouchArea()[0] + rowObj.x + sp.x;
							area[1] = bi.getTouchArea()[1] + getPosition() + rowObj.y + rowObj.bg.y + sp.y;
							area[2] = bi.getTouchArea()[2];
							area[3] = bi.getTouchArea()[3];
							if(isArea(touchXY, area)) {
								// break stops checking the rest of this row after the first hit,
								// but the outer loop still goes on to the remaining rows.
								bi.onClick();
								break;
							}
						}
					}
				}
			}
			// Marks children visible only while their count in the snapshot is in [startIndex,
			// startIndex + 6) and hides all others, so at most six rows are drawn and clickable.
			public void setVisibleItem(int startIndex) {
				int startOffset = 0;
				int endOffset = 6;
				int allRows = 0;
				for(DrawObject child: content.getChildAllSnapshot()) {
					if(allRows >= startIndex + startOffset && allRows < startIndex + endOffset) {
						child.isVisible = true;
					} else {
						child.isVisible = false;
					}
					allRows++;
				}
			}
		};
		addChild(friendScrollArea);
		// Rows are first built from the cached friend list, before any network reload below.
		refreshFriendObjects(ro);

		//フレンド一覧再取得の時刻を確認
		if(System.currentTimeMillis() - ro.game.friendListLoadTime > 3600000L) {
			// A reload is started only when more than 3600000 ms (one hour) have passed since
			// ro.game.friendListLoadTime, and its callbacks behave like the refresh button's.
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
					NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
	    			dialog.show(ro);
				}
			});
		}
	}

	@Override
	public void run() {
		super.run();
		if(System.currentTimeMillis() - base_time >= 5000) {
			refreshButton.alpha = 1.0f;
		}
	}

	/**
	 * Set once the dialog is detached; asynchronous callbacks check it so they do not rebuild rows
	 * or show dialogs after it has closed.
	 */
	boolean isEnd = false;
	@Override
	public void onDetach() {
		super.onDetach();
		isEnd = true;
	}

	/**
	 * Removes the enclosing ModalLayer, and this dialog with it, from the ModalLayer's parent. The
	 * cast throws ClassCastException if the parent is not a ModalLayer.
	 */
	private void closeDialog() {
		ModalLayer modal = (ModalLayer)getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	/**
	 * Rebuilds the visible list from ro.userData.friends. The steps are filter, sort, update the
	 * count and recreate the rows. Row n gets y = dialogI(75n - 30), so at scale 1 rows sit at
	 * -30, 45, 120 and so on. The content height starts at 10 and grows by dialogI(75) per row, so
	 * 3 friends give 10 + 3*dialogI(75).
	 */
	private void refreshFriendObjects(RootObject ro) {
		friendList.clear();
		Iterator<Friend> iterator = ro.userData.friends.iterator();
		while(iterator.hasNext()) {
			Friend friend = iterator.next();
			// Friends whose apply equals "1" are left out; a null apply is kept, because equals is
			// called on the literal.
			if(! "1".equals(friend.apply)) {
				friendList.add(friend);
			}
		}
		sort();
		friendCount.text = Integer.toString(friendList.size());
		scrollObject.w = 920;
		scrollObject.h = 10;
		scrollObject.clearChild();
		int num = 0;
		for(Friend friend: friendList) {
			RowObject row = new RowObject(friend);
			row.y = dialogI(75 * num - 30);
			scrollObject.addChild(row);
			scrollObject.h += dialogI(75);
			num++;
		}
	}

	ArrayList<Friend> friendList = new ArrayList<Friend>();

	/**
	 * Picks a comparator from sort_column and then sorts friendList in place, reversed when
	 * sort_order is 1. sort_column has four keys, so its index always falls in the 0 to 3 range
	 * the switch covers.
	 */
	private void sort() {
		final RootObject ro = (RootObject)getRootObject();
		final int order = sort_order.getIndex();
		Comparator<Friend> c = null;
		final int sort = sort_column.getIndex();
		switch(sort) {
		case 0:
			c = new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2) {
					// A missing update date throws inside the try, and that time stays 0, so such
					// friends sort as oldest. A smaller time returns 1, which puts newer updates
					// first when the order is 0.
					long time1 = 0;
					long time2 = 0;
					try {
						time1 = o1.update.getTime();
					} catch(Exception e) { }
					try {
						time2 = o2.update.getTime();
					} catch(Exception e) { }
					return time1 - time2 == 0L ? 0 : time1 - time2 < 0L ? 1 : -1;
				}
			};
			break;
		case 1:
			c = new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2) {
					// Levels that fail to parse count as 0. The result is ascending level when the
					// order is 0, for example "12" after "3".
					int lv1 = 0;
					int lv2 = 0;
					try {
						lv1 = Integer.parseInt(o1.lv);
					} catch(Exception e){}
					try {
						lv2 = Integer.parseInt(o2.lv);
					} catch(Exception e){}
					return lv1 - lv2;
				}
			};
			break;
		case 2:
			c = new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2) {
					// Same rule as case 0 but on the create date: newest first, and a missing date
					// counts as 0.
					long time1 = 0;
					long time2 = 0;
					try {
						time1 = o1.create.getTime();
					} catch(Exception e) { }
					try {
						time2 = o2.create.getTime();
					} catch(Exception e) { }
					return time1 - time2 == 0L ? 0 : time1 - time2 < 0L ? 1 : -1;
				}
			};
			break;
		case 3:
			c = new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2) {
					// Favorites map to 0 and others to 1, so favorites come first when the order
					// is 0. Collections.sort is stable, so within each group the filtered list
					// order is kept.
					boolean b1 = ro.userData.favorite.contains(o1.code);
					boolean b2 = ro.userData.favorite.contains(o2.code);
					return (b1 ? 0 : 1) - (b2 ? 0 : 1);
				}
			};
			break;
		}
		final Comparator<Friend> comperator = c;
		Collections.sort(friendList, new Comparator<Friend>() {
			@Override
			public int compare(Friend o1, Friend o2) {
				// Swapping the arguments reverses any of the four comparators without defining a
				// second set.
				return order == 0 ? comperator.compare(o1, o2) : comperator.compare(o2, o1);
			}
		});
	}

	/**
	 * One friend row. All visuals and buttons are children of bg, which sits 37 layout units below
	 * the row. buttons is filled in onAttach and read by the scroll area's onClick, so it is null
	 * until the row is attached.
	 */
	private class RowObject extends DrawObject {
		private final Friend friend;

		public SpriteObject bg = new SpriteObject();

		public StarButton star;
		public DelButton del;
		public GoButton farm;

		public ButtonInterface[] buttons;

		public RowObject(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)getRootObject();

			{
	        	bg.key = "common_088.png";
	        	bg.x = dialogI(0);
	        	bg.y = dialogI(37);
	        	bg.isDirectPosition = true;
	        	bg.color = 0xb4ebd7b5;
		        bg.scaleX = dialogF40(2f);
		        bg.scaleY = dialogF40(2f);
	        	addChild(bg);
			}
			{
				SpriteObject icon = new SpriteObject();
	        	icon.key = "common_091.png";
		        icon.scaleX = icon.scaleY = dialogF40(1f);
	        	icon.x = dialogI(40);
	        	icon.y = dialogI(35);
	        	bg.addChild(icon);
			}
			{
				TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(70);
				to.y = dialogI(5);
				to.text = friend.farm_name;
				bg.addChild(to);

				to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 0;
				to.x = dialogI(100);
				to.y = dialogI(35);
				to.text = friend.code;
				bg.addChild(to);

				to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(270);
				to.y = dialogI(20);
				to.text = "Lv." + friend.lv;
				bg.addChild(to);

				to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(350);
				to.y = dialogI(20);
				// Shows dashes when there is no update date; otherwise TextFormatter.lastLogin
				// formats the elapsed time from its epoch milliseconds.
				if(friend.update == null) {
					to.text = "-------";
				} else {
					to.text = TextFormatter.lastLogin(ro, friend.update.getTime());
				}
				bg.addChild(to);

				to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(450);
				to.y = dialogI(20);
				if(friend.create == null) {
					to.text = "---";
				} else {
					// The create date is shown as month/day only, using the default locale and
					// time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
					to.text = sdf.format(friend.create);
				}
				bg.addChild(to);
			}


			star = new StarButton(friend);
			bg.addChild(star);

			del = new DelButton(friend);
			bg.addChild(del);

				// The caption is a child of the delete button, so dialogI(0) and dialogI(-10)
				// centre it just above the button.
				TextObject to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(0);
				to.y = dialogI(-10);
				to.text = ro.dataHolders.localizableStrings.getText("friend_text3", "");
				del.addChild(to);

			farm = new GoButton(friend);
			bg.addChild(farm);

				to = new TextObject();
				to.color = 0xff000000;
				to.size = dialogF(18);
				to.align = 1;
				to.x = dialogI(0);
				to.y = dialogI(-10);
				to.text = ro.dataHolders.localizableStrings.getText("friend_text4", "");
				farm.addChild(to);

			// The scroll area checks the buttons in this order: star, delete, then farm.
			buttons = new ButtonInterface[]{
					star, del, farm
			};
		}
	}

	/**
	 * Favorite toggle for one friend. Its state comes from whether friend.code is in
	 * ro.userData.favorite when the row is attached. The touch area is centred on x and y, at
	 * twice the texture size.
	 */
	private class StarButton extends SpriteObject implements ButtonInterface {
		private int[] touchArea;
		private boolean isEnabled = false;
		private final Friend friend;
		public StarButton(Friend friend) {
			this.friend = friend;
		}
		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)getRootObject();

			key = "common_082.png";
	        scaleX = scaleY = dialogF40(2f);
			Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 2);
			h = dialogI(tex.h * 2);
			x = dialogI(560);
			y = dialogI(30);
			touchArea = new int[]{
				-this.w / 2, -this.h / 2, this.w, this.h
			};
			isEnabled = ro.userData.favorite.contains(friend.code);
			update();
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
			Platform.debugLog("click:" + friend.farm_name + "/star");
			// The sprite changes before the favorite set is updated, and a save is requested on
			// every click. The list is not re-sorted, even when it is sorted by favorites.
			isEnabled = !isEnabled;
			update();
			final RootObject ro = (RootObject)getRootObject();
			if(isEnabled) {
				ro.userData.favorite.add(friend.code);
			} else {
				ro.userData.favorite.remove(friend.code);
			}
			ro.dataHolders.saveDataManager.requestSave();
		}

		private void update() {
			// common_081 marks a favorite and common_082 a non-favorite; onAttach calls this so
			// the sprite matches the saved state.
			if(isEnabled) {
				key = "common_081.png";
			} else {
				key = "common_082.png";
			}
		}
	}

	/**
	 * Delete button. It asks for confirmation with a SelectDialog, then sends an HTTP request
	 * built by Network.getFriendDeleteUrl.
	 */
	private class DelButton extends SpriteObject implements ButtonInterface {
		private int[] touchArea;
		private final Friend friend;
		public DelButton(Friend friend) {
			this.friend = friend;
		}
		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)getRootObject();

			key = "common_080.png";
	        scaleX = scaleY = dialogF40(2f);
			Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 2);
			h = dialogI(tex.h * 2);
			x = dialogI(690);
			y = dialogI(35);
			touchArea = new int[]{
				-this.w / 2, -this.h / 2, this.w, this.h
			};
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
			final RootObject ro = (RootObject)getRootObject();

			String title = "n122title";
			String content = "n122content";
			SelectDialog select = new SelectDialog(title, content) {
				@Override
				public void onOk() {
					// Both HTTP callbacks hand their work to the game thread with runGameThread
					// before touching the game objects.
					HttpGetBase http = new HttpGetBase() {
						@Override
						public void onSuccess(final String data) {
							Platform.debugLog("success:" + data);
							Platform.runGameThread(ro, new Runnable() {
								@Override
								public void run() {
									// Skips all handling but hiding the wait layer when the
									// dialog has closed.
									if(FriendListDialog.this.isEnd) {
										ro.game.waitLayer.isVisible = false;
										Platform.debugLog("friend delete - cancel");
										return;
									}
									ro.game.waitLayer.isVisible = false;
									// The body must equal "ok" or "SUCCESS", ignoring case, to
									// count as success. Any other body only logs, leaving the
									// cached list and the rows unchanged.
									if("ok".equalsIgnoreCase(data) || "SUCCESS".equalsIgnoreCase(data)) {
										// Removes entries whose code matches the deleted friend
										// from the shared list, then requests a save.
										for(int i = 0;i < ro.userData.friends.size();i++) {
											Friend userFriend = ro.userData.friends.get(i);
											if(userFriend.code.equals(DelButton.this.friend.code)) {
												ro.userData.friends.remove(i);
											}
										}
										ro.dataHolders.saveDataManager.requestSave();
										{
											String title = "n104title";
											String content = "n104content";
											MessageDialog dialog = new MessageDialog(
													ro.dataHolders.localizableStrings.getText(title, ""),
													ro.dataHolders.localizableStrings.getText(content, "")) {
												@Override
												public void onOk() {
													// Rows are rebuilt only when the confirmation
													// message is dismissed with OK, so until then the
													// deleted friend still appears.
													FriendListDialog.this.refreshFriendObjects(ro);
												}
											};
											dialog.show(ro);
										}
									} else {
										// error
										Platform.debugLog("error");
									}
								}
							});
						}
						@Override
						public void onFailure(int status) {
							// The network error is shown first and the wait layer is hidden after
							// it, whatever the HTTP status.
							Platform.runGameThread(ro, new Runnable() {
								@Override
								public void run() {
									if(FriendListDialog.this.isEnd) {
										ro.game.waitLayer.isVisible = false;
										Platform.debugLog("friend delete - cancel");
										return;
									}
									NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
					    			dialog.show(ro);
									ro.game.waitLayer.isVisible = false;
								}
							});
						}
					};
					{
						// The wait layer is shown just before connect, and every callback path
						// above hides it again.
						ro.game.waitLayer.isVisible = true;
						String url = Network.getFriendDeleteUrl(ro.userData, DelButton.this.friend.code);
						http.connect(ro.contextHolder, url, false);
					}
				}
				@Override
				public void onCancel() {
				}
			};
			select.show(ro);
		}
	}

	/**
	 * Opens the selected friend's farm through showViewFarmDialog in FRIEND mode.
	 */
	private class GoButton extends SpriteObject implements ButtonInterface {
		private int[] touchArea;
		private final Friend friend;

		public GoButton(Friend friend) {
			this.friend = friend;
		}
		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)getRootObject();

			key = "common_084.png";
	        scaleX = scaleY = dialogF40(2f);
			Texture tex = ro.textureManager.findTexture(key);
			w = dialogI(tex.w * 2);
			h = dialogI(tex.h * 2);
			x = dialogI(830);
			y = dialogI(35);
			touchArea = new int[]{
				-this.w / 2, -this.h / 2, this.w, this.h
			};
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
			Platform.debugLog("click:" + friend.farm_name + "/go");
			showViewFarmDialog(ViewFarmDialog.ViewMode.FRIEND, friend.code);
		}
	}

	/**
	 * The back key closes the dialog the same way the close button does, and the method returns 1.
	 */
	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}

	/**
	 * With no network connection it returns and leaves this dialog open. Otherwise it closes this
	 * dialog, hides the WorldMapDialog parent and shows the farm view in a ModalLayer at priority
	 * 150; the parent becomes visible again when that view detaches.
	 */
	private void showViewFarmDialog(ViewFarmDialog.ViewMode viewMode, String code) {
		final RootObject ro = (RootObject) getRootObject();
		if(!NetworkCheck.isConnected(ro)) return;
		closeDialog();

		ViewFarmDialog dialog = new ViewFarmDialog(viewMode, code){
			@Override
			public void onDetach() {
				super.onDetach();
				FriendListDialog.this.parent.isVisible = true;
			}
		};
		parent.isVisible = false;
		ModalLayer modal = new ModalLayer(150, dialog);
		ro.game.dialogLayer.addChild(modal);
	}

	/**
	 * Button that cycles through localized labels. Its index is read by sort(), and each click
	 * runs the callback given to the constructor.
	 */
	class SortButton extends SpriteButtonObject {
		private int[] touchArea;
		private TextObject to = new TextObject();
		private int index = 0;
		private final String[] keys;
		private final Runnable onClick;

		public SortButton(String[] keys, Runnable onClick) {
			this.keys = keys;
			this.onClick = onClick;
		}
		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject)getRootObject();

			key = "common_083.png";
	        scaleX = scaleY = dialogF40(2f);
			Texture tex = ro.textureManager.findTexture(key);
			// Width and height are the texture size times the sprite scale, rather than going
			// through dialogI like the row buttons.
			w = (int)(tex.w * scaleX);
			h = (int)(tex.h * scaleY);
			touchArea = new int[]{
				-this.w / 2, -this.h / 2, this.w, this.h
			};

			to.align = 1;
			to.color = 0xff000000;
			to.size = dialogF(22);
			to.x = dialogI(0);
			to.y = dialogI(-20);
			to.width = dialogI(200);
			addChild(to);
			updateText(0);
		}
		@Override
		public int getTouchPriority() {
			// A fixed priority of 151, the same as the scroll area and the close and refresh
			// buttons.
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
			// The index wraps to 0 after the last key; with two keys it goes 0, 1, 0.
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
			RootObject ro = (RootObject)getRootObject();
			String key = keys[index];
			to.text = ro.dataHolders.localizableStrings.getText(key);
			// Looks for a literal backslash followed by n in the localized text and raises
			// two-line labels to -30, otherwise to -15. This replaces the -20 set in onAttach,
			// because onAttach calls updateText(0) afterwards.
			if(to.text.contains("\\n")) {
				to.y = dialogI(-30);
			} else {
				to.y = dialogI(-15);
			}
		}
	}
}
