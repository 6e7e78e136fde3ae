/*
 * Runs a step-by-step tutorial as a state machine keyed by the progress field. nextAction runs the
 * handler for the current step, and each handler either posts a modal message dialog or places a
 * pointing Arraow on some game object. Dialog steps set the next progress value in their OK
 * handler and call nextAction at once, so dialogs chain without outside input. Arrow steps only
 * set progress and wait for the next outside call to nextAction. The one shared arrow field is
 * detached from its current parent before a new arrow is placed. init hides several icons; step 51
 * shows the quest icon again, and step 100 shows the rest, turns the tutorial off and saves.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.gameobject.Arraow;
import com.quatera.android.peter.gameobject.FullScreenIcon;
import com.quatera.android.peter.gameobject.LimitedEventIcon;
import com.quatera.android.peter.gameobject.LimitedShopIcon;
import com.quatera.android.peter.gameobject.QuestIcon;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MotherMessageDialog;
import com.quatera.android.peter.model.data.Quest;

public class Tutorial {
	/**
	 * Current step. Used values run 0–5, 10–15, 20–24, 30–33, 40–43, 50–56 and 100; any other
	 * value makes nextAction do nothing but refresh the status text.
	 */
	public int progress;
	/**
	 * The arrow now on screen, or null between arrow steps. Each step that removes it needs it to
	 * be non-null and attached, because it calls getParentObject() on it.
	 */
	public Arraow arrow;
	/**
	 * Grid position used by steps 21, 23 and 31 to place the arrow on the farm; it must be set
	 * before those steps run.
	 */
	public int hatake_x,hatake_y;

	/**
	 * Does nothing once the tutorial is disabled, so calls made after step 100 are ignored. It
	 * returns before refreshing the status text in that case.
	 */
	public void nextAction(final RootObject ro) {
		if(ro.userData.isTutorialEnabled == false) {
			return;
		}
		Platform.debugLog("next Action " + progress);
		switch(progress) {
		case 0:
			action0(ro);
			break;
		case 1:
			action1(ro);
			break;
		case 2:
			action2(ro);
			break;
		case 3:
			action3(ro);
			break;
		case 4:
			action4(ro);
			break;
		case 5:
			action5(ro);
			break;
		case 10:
			action10(ro);
			break;
		case 11:
			action11(ro);
			break;
		case 12:
			action12(ro);
			break;
		case 13:
			action13(ro);
			break;
		case 14:
			action14(ro);
			break;
		case 15:
			action15(ro);
			break;
		case 20:
			action20(ro);
			break;
		case 21:
			action21(ro);
			break;
		case 22:
			action22(ro);
			break;
		case 23:
			action23(ro);
			break;
		case 24:
			action24(ro);
			break;
		case 30:
			action30(ro);
			break;
		case 31:
			action31(ro);
			break;
		case 32:
			action32(ro);
			break;
		case 33:
			action33(ro);
			break;
		case 40:
			action40(ro);
			break;
		case 41:
			action41(ro);
			break;
		case 42:
			action42(ro);
			break;
		case 43:
			action43(ro);
			break;
		case 50:
			action50(ro);
			break;
		case 51:
			action51(ro);
			break;
		case 52:
			action52(ro);
			break;
		case 53:
			action53(ro);
			break;
		case 54:
			action54(ro);
			break;
		case 55:
			action55(ro);
			break;
		case 56:
			action56(ro);
			break;
		case 100:
			action100(ro);
			break;
		}
		// Runs after every dispatched step, including unknown progress values. Status text
		// reflects any user data a step changed, such as the quest completion in step 54.
		ro.game.statusWindow.statusWindowText.refresh(ro.userData);
	}

	/**
	 * Template for every dialog step: onOk advances progress, closes the dialog, then recurses
	 * into nextAction. Closing before recursing lets the next step post its own window cleanly.
	 */
	private void action0(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n70title");
		String text = ro.dataHolders.localizableStrings.getText("n70content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text) {
			@Override
			public void onOk() {
				progress = 1;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	/**
	 * First arrow step: points at the shop icon and waits. The next outside call to nextAction
	 * moves the arrow into the shop list in action2.
	 */
	private void action1(final RootObject ro) {
		arrow = new Arraow(0, ScreenUtil.getDialogScaleInt(-140, ro), 0);
		ro.game.shopIcon.addChild(arrow);
		progress = 2;
	}

	private void action2(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(
				ScreenUtil.getDialogScaleInt(400, ro),
				ScreenUtil.getDialogScaleInt(200, ro), 90);
		ro.game.shopDialog.scrollArea.content.addChild(arrow);
		progress = 3;
	}

	private void action3(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(50, -100, 0);
		ro.game.farm.moveTool.buttons.addChild(arrow);
		progress = 4;
	}

	/**
	 * Only clears the arrow. The following dialog step, action5, runs on the next outside call to
	 * nextAction.
	 */
	private void action4(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		progress = 5;
	}

	private void action5(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n71title");
		String text = ro.dataHolders.localizableStrings.getText("n71content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text, 1000) {
			@Override
			public void onOk() {
				progress = 10;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	private void action10(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n72title");
		String text = ro.dataHolders.localizableStrings.getText("n72content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text) {
			@Override
			public void onOk() {
				progress = 11;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	/**
	 * Steps 11–14 repeat the shop, list and move-tool arrow sequence of steps 1–4 exactly.
	 */
	private void action11(final RootObject ro) {
		arrow = new Arraow(0, ScreenUtil.getDialogScaleInt(-140, ro), 0);
		ro.game.shopIcon.addChild(arrow);
		progress = 12;
	}

	private void action12(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(
				ScreenUtil.getDialogScaleInt(400, ro),
				ScreenUtil.getDialogScaleInt(200, ro), 90);
		ro.game.shopDialog.scrollArea.content.addChild(arrow);
		progress = 13;
	}

	private void action13(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(50, -100, 0);
		ro.game.farm.moveTool.buttons.addChild(arrow);
		progress = 14;
	}

	private void action14(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		progress = 15;
	}

	private void action15(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n73title");
		String text = ro.dataHolders.localizableStrings.getText("n73content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text, 1000) {
			@Override
			public void onOk() {
				progress = 20;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}
	private void action20(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n74title");
		String text = ro.dataHolders.localizableStrings.getText("n74content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text) {
			@Override
			public void onOk() {
				progress = 21;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	/**
	 * Worked example: hatake_x=2, hatake_y=1 gives x=(2-1)*40+1472=1512 and y=(2+1)*20-868=-808.
	 * Raising x and y together moves only y, while raising one alone moves both.
	 */
	private void action21(final RootObject ro) {
		// field grid position to farm coordinates
		int x = (hatake_x - hatake_y) * 40 + 1472;
		int y = (hatake_x + hatake_y) * 20 - 868;
		arrow = new Arraow(x, y, 0);
		ro.game.farm.addChild(arrow);
		progress = 22;
	}

	private void action22(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		// Same list position as action54, but further right than the arrow in action2 and
		// action12.
		arrow = new Arraow(
				ScreenUtil.getDialogScaleInt(720, ro),
				ScreenUtil.getDialogScaleInt(200, ro), 90);
		ro.game.shopDialog.scrollArea.content.addChild(arrow);
		progress = 23;
	}

	/**
	 * Points back at the same farm position as action21, using the same formula.
	 */
	private void action23(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		int x = (hatake_x - hatake_y) * 40 + 1472;
		int y = (hatake_x + hatake_y) * 20 - 868;
		arrow = new Arraow(x, y, 0);
		ro.game.farm.addChild(arrow);
		progress = 24;
	}

	private void action24(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		// Jumps from 24 to 30; values 25–29 have no handler.
		progress = 30;
	}

	private void action30(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n75title");
		String text = ro.dataHolders.localizableStrings.getText("n75content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text, 1000) {
			@Override
			public void onOk() {
				progress = 31;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	private void action31(final RootObject ro) {
		int x = (hatake_x - hatake_y) * 40 + 1472;
		int y = (hatake_x + hatake_y) * 20 - 868;
		arrow = new Arraow(x, y, 0);
		ro.game.farm.addChild(arrow);
		progress = 32;
	}

	private void action32(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		progress = 33;
	}

	private void action33(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n76title");
		String text = ro.dataHolders.localizableStrings.getText("n76content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text) {
			@Override
			public void onOk() {
				progress = 40;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	private void action40(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n77title");
		String text = ro.dataHolders.localizableStrings.getText("n77content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text) {
			@Override
			public void onOk() {
				progress = 41;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	/**
	 * The same pattern as the shop sequence, but attached to the sell icon and then the sell
	 * dialog.
	 */
	private void action41(final RootObject ro) {
		arrow = new Arraow(0, ScreenUtil.getDialogScaleInt(-140, ro), 0);
		ro.game.sellIcon.addChild(arrow);
		progress = 42;
	}

	private void action42(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(ScreenUtil.getDialogScaleInt(40, ro),
				ScreenUtil.getDialogScaleInt(-40, ro), 90);
		ro.game.sellDialog.addChild(arrow);
		progress = 43;
	}

	private void action43(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		progress = 50;
	}

	private void action50(final RootObject ro) {
		String title = ro.dataHolders.localizableStrings.getText("n78title");
		String text = ro.dataHolders.localizableStrings.getText("n78content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text) {
			@Override
			public void onOk() {
				progress = 51;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	private void action51(final RootObject ro) {
		// The quest icon was hidden by init and is shown here, before the arrow is attached to it.
		ro.game.questIcon.isVisible = true;
		arrow = new Arraow(
				ScreenUtil.getDialogScaleInt(240, ro),
				ScreenUtil.getDialogScaleInt(25, ro), 90);
		ro.game.questIcon.addChild(arrow);
		progress = 52;
	}

	private void action52(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		// Unlike the other arrows, this one uses the four-argument Arraow constructor.
		arrow = new Arraow(
				ScreenUtil.getDialogScaleInt(85, ro),
				ScreenUtil.getDialogScaleInt(240, ro), 180, 1500);
		ro.game.questDialog.close.addChild(arrow);
		progress = 53;
	}

	private void action53(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(0, ScreenUtil.getDialogScaleInt(-140, ro), 0);
		ro.game.shopIcon.addChild(arrow);
		progress = 54;
	}

	private void action54(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(
				ScreenUtil.getDialogScaleInt(720, ro),
				ScreenUtil.getDialogScaleInt(200, ro), 90);
		ro.game.shopDialog.scrollArea.content.addChild(arrow);
		// Marks quest id 1 complete and adds a progress entry for the quest it unlocks. The break
		// right after the add stops the loop from going on over the set it just changed. If no
		// entry has id 1, nothing is changed.
		for(UserData.QuestProgress qp: ro.userData.questProgressSet) {
			if(qp.quest.id != 1) {
				continue;
			}
			qp.progress = 1;
			qp.isComplete = true;
			Quest newQuest = ro.dataHolders.questHolder.findById(qp.quest.unlock_quest_id);
			UserData.QuestProgress newQp = new UserData.QuestProgress();
			newQp.quest = newQuest;
			ro.userData.questProgressSet.add(newQp);
			break;
		}

		progress = 55;
	}

	private void action55(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		arrow = new Arraow(50, -100, 0);
		ro.game.farm.moveTool.buttons.addChild(arrow);
		progress = 56;
	}

	/**
	 * Last arrow step: removes the move-tool arrow, then shows the closing dialog. Its OK handler
	 * leads to step 100.
	 */
	private void action56(final RootObject ro) {
		arrow.getParentObject().removeChild(arrow);
		arrow = null;
		String title = ro.dataHolders.localizableStrings.getText("n79title");
		String text = ro.dataHolders.localizableStrings.getText("n79content");
		MotherMessageDialog dialog = new MotherMessageDialog(title, text, 1000) {
			@Override
			public void onOk() {
				progress = 100;
				closeDialog();
				nextAction(ro);
			}
		};
		ModalLayer modal = new ModalLayer(100,dialog);
		ro.game.windowQueue.postWindow(modal);
	}

	/**
	 * Final step. It writes the current app version as updateBonusVer, so UpdateBonus.check sees
	 * no version change and shows no bonus for this install. It disables the tutorial and asks for
	 * a save. It also shows the icons init hid, except the quest icon, which step 51 already
	 * showed.
	 */
	private void action100(final RootObject ro) {
		Platform.debugLog("Tutorial end");
		String apkVer = Platform.getManifestAppVersion(ro.contextHolder);
		ro.userData.updateBonusVer = apkVer;
		ro.userData.isTutorialEnabled = false;
		ro.dataHolders.saveDataManager.requestSave();
		FullScreenIcon fullscreenIcon = ro.game.fullscreenIcon;
		LimitedShopIcon presentBoxIcon = ro.game.presentBoxIcon;
		LimitedEventIcon limitedEventIcon = ro.game.limitedEventIcon;
		ro.game.candyIcon.isVisible = true;
		limitedEventIcon.isVisible = true;
		presentBoxIcon.isVisible = true;
		fullscreenIcon.isVisible = true;
	}

	/**
	 * Hides the icons that are revealed later, at steps 51 and 100.
	 */
	public void init(RootObject ro) {
		FullScreenIcon fullscreenIcon = ro.game.fullscreenIcon;
		LimitedShopIcon presentBoxIcon = ro.game.presentBoxIcon;
		QuestIcon questIcon = ro.game.questIcon;
		LimitedEventIcon limitedEventIcon = ro.game.limitedEventIcon;
		ro.game.candyIcon.isVisible = false;
		limitedEventIcon.isVisible = false;
		questIcon.isVisible = false;
		presentBoxIcon.isVisible = false;
		fullscreenIcon.isVisible = false;
	}
}
