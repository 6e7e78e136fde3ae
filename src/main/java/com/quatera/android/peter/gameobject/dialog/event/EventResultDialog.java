/*
 * Builds the whole result page once in onAttach: it looks up the stored result for the event's id,
 * works out the player's tier with findTier, lays out the texts with addText, and adds a receive
 * button whose visibility refreshReward sets from tier and gotReward. receiveReward pays the
 * tier's candy and decoration, marks the result taken, saves and calls refreshReward again, so the
 * button hides and the state text changes without rebuilding the page. Closing removes the
 * enclosing ModalLayer.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.event.data.EventStatus;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.UserDataEvent;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.util.LocalizableStrings;

/**
 * The last event's result, as EventLayer stored it in eventData.results: the top three, the
 * player's rank and points, and the reward of the player's tier. The tiers come from the event's
 * status: tier n covers the ranks up to reward_rank_n (the first that fits wins) and gives
 * reward_jewel_n candy and the decoration reward_deko_n. The reward is claimed once; gotReward
 * marks it taken.
 */
public class EventResultDialog extends RectangleObject implements DialogBack {
	private final EventStatus eventStatus;
	private UserDataEvent.ResultData result;
	/**
	 * -1 means no reward tier; set in onAttach before anything reads it.
	 */
	private int tier = -1;
	private CommonButton receive;
	private final TextObject rewardState = new TextObject();

	public EventResultDialog(EventStatus eventStatus) {
		this.eventStatus = eventStatus;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		final LocalizableStrings ls = ro.dataHolders.localizableStrings;

		w = (int) (960 * ro.DIALOG_SCALE);
		h = (int) (640 * ro.DIALOG_SCALE);
		x = 480 - w / 2;
		y = ro.game_height / 2 - h / 2;
		color = 0xffede8d8;

		// event_id is a string in the status and is parsed into the int key of results; a
		// non-numeric id throws NumberFormatException.
		result = ro.userData.eventData.results.get(Integer.parseInt(eventStatus.event_id));
		tier = findTier(result.rank);

		addText(ls.getText("limited_event15", ""), 480, 40, 28, 1);

		// 上位3名
		SpriteObject header = new SpriteObject();
		header.key = "common_088.png";
		header.x = dialogI(15);
		header.y = dialogI(90);
		header.isDirectPosition = true;
		header.scaleX = header.scaleY = dialogF40(2.0f);
		header.color = 0xff826432;
		addChild(header);
		addText(ls.getText("limited_event16", ""), 60, 115, 22, 0);
		int row = 0;
		for (UserDataEvent.Ranker ranker : result.top3) {
			// Rows start at 175 and are 50 apart: 175, 225 and 275 for three rankers.
			int rowY = 175 + row * 50;
			addText((row + 1) + ".  " + ranker.name, 80, rowY, 22, 0);
			addText(Integer.toString(ranker.point), 880, rowY, 22, 2);
			row++;
		}

		// 自分の結果
		addText(ls.getText("limited_event28", ""), 60, 345, 22, 0);
		// Rank 0 or below, an unranked player, shows "-" instead of a place.
		addText(result.rank > 0 ? ls.getText("limited_event10", result.rank) : "-", 480, 345, 22, 0);
		addText(ls.getText("limited_event22", result.point), 880, 345, 22, 2);

		// 報酬
		addText(ls.getText("limited_event23", ""), 60, 420, 22, 0);
		if (tier >= 0) {
			int candy = getNumber(eventStatus.reward_jewel, tier);
			int decoId = getNumber(eventStatus.reward_deko, tier);
			// An id of 0 skips the lookup; that or a null lookup result gives the candy-only
			// reward text.
			MarketSd deco = decoId > 0 ? ro.dataHolders.marketSdHolder.findById(decoId) : null;
			String reward = deco != null ? ls.getText("limited_event26", candy, deco.getName(ro)) : ls.getText("limited_event25", candy);
			addText(reward, 480, 420, 22, 0);
		}
		rewardState.x = dialogI(480);
		rewardState.y = dialogI(470);
		rewardState.size = dialogF(22);
		rewardState.color = 0xff000000;
		addChild(rewardState);

		receive = new CommonButton(252, ls.getText("limited_event24", ""), new Runnable() {
			@Override
			public void run() {
				receiveReward();
			}
		}, true);
		receive.x = dialogI(480);
		receive.y = dialogI(570);
		addChild(receive);
		// Called only after receive exists, since it sets the button's visibility.
		refreshReward(ls);

		CloseButton close = new CloseButton(true);
		close.touchPriority = 251;
		close.x = dialogI(910);
		close.y = dialogI(50);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);
	}

	private void addText(String text, int textX, int textY, float size, int align) {
		TextObject to = new TextObject();
		to.text = text;
		to.x = dialogI(textX);
		to.y = dialogI(textY);
		to.size = dialogF(size);
		to.align = align;
		to.color = 0xff000000;
		addChild(to);
	}

	/**
	 * @return the index of the first tier whose reward_rank reaches the rank, -1 for none (an
	 * unranked player, rank 0, has none).
	 */
	private int findTier(int rank) {
		if (rank <= 0) {
			return -1;
		}
		// With reward_rank {"1","3","10"}, rank 2 fails 1 and passes 3, giving tier 1; rank 11
		// passes none and gets -1.
		for (int i = 0; i < eventStatus.reward_rank.length; i++) {
			if (rank <= getNumber(eventStatus.reward_rank, i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A missing or non-numeric entry reads 0.
	 */
	private static int getNumber(String[] values, int index) {
		// The reward arrays may be shorter than reward_rank; a missing entry reads 0, which for
		// reward_deko means no decoration.
		if (index >= values.length) {
			return 0;
		}
		try {
			// trim lets padded entries such as " 50" parse.
			return Integer.parseInt(values[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void refreshReward(LocalizableStrings ls) {
		if (tier < 0) {
			rewardState.text = ls.getText("limited_event17", "");
			receive.isVisible = false;
		} else if (result.gotReward) {
			rewardState.text = ls.getText("limited_event18", "");
			receive.isVisible = false;
		} else {
			rewardState.text = "";
			receive.isVisible = true;
		}
	}

	private void receiveReward() {
		final RootObject ro = (RootObject) getRootObject();
		// Once gotReward is set, further calls pay nothing.
		if (tier < 0 || result.gotReward) {
			return;
		}
		int candy = getNumber(eventStatus.reward_jewel, tier);
		int decoId = getNumber(eventStatus.reward_deko, tier);
		ro.userData.candy += candy;
		// A decoration id missing from MarketSdHolder is not added to the warehouse, while the
		// candy is still paid.
		if (decoId > 0 && ro.dataHolders.marketSdHolder.findById(decoId) != null) {
			ro.userData.addWareHouse(decoId, 1);
		}
		result.gotReward = true;
		// saveImpl is called directly here rather than requestSave, before the status window is
		// redrawn and the message is shown.
		ro.dataHolders.saveDataManager.saveImpl(ro.userData);
		ro.game.statusWindow.statusWindowText.refresh(ro.userData);

		LocalizableStrings ls = ro.dataHolders.localizableStrings;
		refreshReward(ls);
		MessageDialog dialog = new MessageDialog(ls.getText("limited_event23", ""), ls.getText("limited_event18", "")) {
			@Override
			public void onOk() {
			}
		};
		dialog.show(ro);
	}

	public void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 0;
	}
}
