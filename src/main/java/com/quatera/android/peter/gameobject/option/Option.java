/*
 * Builds and runs an options dialog sprite. When it is attached, it sizes and places itself, adds
 * a title, a close button, ON/OFF toggles for sound and three notification settings, a game reset
 * button and a data move button, then stops the background music. Each toggle writes its new value
 * straight into the shared user data and asks the save manager to save, while the reset button
 * first asks for confirmation through a select dialog. Closing, by the close button or the back
 * action, removes the dialog's parent container from the tree, and detaching frees the background
 * texture and starts the title music again.
 */
package com.quatera.android.peter.gameobject.option;

import android.graphics.Color;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.debugconfig.DebugConfig;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;

/**
 * Implements DialogBack so the back action closes the dialog the same way the close button does.
 */
public class Option extends SpriteObject implements DialogBack {
	public static final String OPTION512X512PNG = "option-512x512.png";

	long startTime;

	/**
	 * One flag per hidden touch target, indexed 0 to 2; checkDebug opens the debug config once all
	 * three are set, in any order, and no code here clears them.
	 */
	boolean[] debugTouch = new boolean[3];

	/**
	 * Removes the parent object rather than this sprite, so the container that wraps the dialog is
	 * taken off its own parent together with every child built in onAttach.
	 */
	public void closeDialog() {
		Platform.debugLog("option-close");
		DrawObject parent = this.getParentObject();
		parent.getParentObject().removeChild(parent);
	}

	@Override
	public void onAttach() {
		super.onAttach();

		Platform.debugLog("option-atach");

		// The root supplies strings, user data, the sound manager and the game height; it is final
		// so the anonymous callbacks below can capture it.
		final RootObject ro = (RootObject) this.getRootObject();
		// The same texture key is looked up again in onDetach to free its memory, so the two must
		// stay in step.
		key = OPTION512X512PNG;
		scaleX = dialogF(2.21875f);
		scaleY = dialogF(1.25f);

		w = dialogI(1136f);
		h = dialogI(640f);
		// centered in the 960-wide game area
		x = 960 / 2;
		y = ro.game_height / 2;

		TextObject title = new TextObject();
		title.text = ro.dataHolders.localizableStrings.getText("option");
		title.color = Color.BLACK;
		title.align = 1;
		addChild(title);
		title.size = dialogF(40f);
		title.x = dialogI(0f);
		title.y = dialogI(-260f);

		final CloseButton close = new CloseButton(true);
		close.x = dialogI(416f);
		close.y = dialogI(-270f);
		close.touchPriority = 102;
		// Goes through closeDialog, the same path as onBack, so both ways out leave the tree in
		// the same state.
		close.click = new Runnable() {
			@Override
			public void run() {
				Platform.debugLog("close");
				closeDialog();
			}
		};
		addChild(close);

		createSoundButton(ro);
		createNotifyButtons(ro);
		createInitButton(ro);
		createDataMoveButton(ro);

		this.startTime = System.currentTimeMillis();

		// Music stays stopped while the options are open; onDetach starts the title track again.
		ro.soundManager.stopBGM();
	}

	/**
	 * Sets one flag and opens the debug config only when all three flags are true; touching the
	 * same index twice adds nothing.
	 */
	private void checkDebug(int no) {
		debugTouch[no] = true;

		if (debugTouch[0] == true && debugTouch[1] == true && debugTouch[2] == true) {
			Platform.debugLog("goto debug config");
			RootObject rootObject = (RootObject)this.getRootObject();
			DebugConfig.show(rootObject);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) this.getRootObject();
		// Frees the memory of the background image loaded under the key set in onAttach, since
		// this dialog no longer draws it.
		ro.textureManager.findTexture(OPTION512X512PNG).texFile.freeMemory();
		Platform.debugLog("option-detach");
		// Plays the title track on every detach, whatever music was playing before the dialog
		// opened.
		ro.soundManager.playBGM("TitleBGM.m4a");
	}

	@Override
	public void run() {
		super.run();
	}

	@Override
	public int onBack() {
		// Closes first and then returns 2 to the DialogBack caller.
		closeDialog();
		return 2;
	}

	private void createSoundButton(final RootObject ro) {
		TextObject resetLabel = new TextObject();
		resetLabel.text = ro.dataHolders.localizableStrings.getText("sound");
		resetLabel.size = dialogI(34f);
		resetLabel.color = Color.BLACK;
		resetLabel.align = 1;
		resetLabel.x = dialogI(-130f);
		resetLabel.y = dialogI(-120f);
		addChild(resetLabel);

		// Starts from the stored sound setting; each click stores the new value and asks for a
		// save.
		ToggleButton resetButton = new ToggleButton(110, ro.userData.isSoundEnabled) {
			@Override
			public void onSelect(boolean isEnabled) {
				ro.userData.isSoundEnabled = isEnabled;
				ro.dataHolders.saveDataManager.requestSave();
			}
		};
		resetButton.x = dialogI(100f);
		resetButton.y = dialogI(-102f);
		addChild(resetButton);
	}

	/**
	 * Adds a section label and three labeled toggles, each bound to its own user data flag and
	 * saved on every change in the same way as the sound toggle.
	 */
	private void createNotifyButtons(final RootObject ro) {
		TextObject resetLabel = new TextObject();
		resetLabel.text = ro.dataHolders.localizableStrings.getText("notification");
		resetLabel.size = dialogI(34f);
		resetLabel.color = Color.BLACK;
		resetLabel.align = 1;
		resetLabel.x = dialogI(-330f);
		resetLabel.y = dialogI(0f);
		addChild(resetLabel);

		{
			TextObject to = new TextObject();
			to.text = ro.dataHolders.localizableStrings.getText("cropsready");
			to.size = dialogI(22f);
			to.color = Color.BLACK;
			to.align = 2;
			to.x = dialogI(-220f);
			to.y = dialogI(60f);
			addChild(to);

			ToggleButton plowedButton = new ToggleButton(110, ro.userData.isNotifyPlowedEnabled) {
				@Override
				public void onSelect(boolean isEnabled) {
					ro.userData.isNotifyPlowedEnabled = isEnabled;
					ro.dataHolders.saveDataManager.requestSave();
				}
			};
			plowedButton.x = dialogI(-100f);
			plowedButton.y = dialogI(78f);
			addChild(plowedButton);
		}

		{
			TextObject to = new TextObject();
			to.text = ro.dataHolders.localizableStrings.getText("campaignready");
			to.size = dialogI(22f);
			to.color = Color.BLACK;
			to.align = 2;
			to.x = dialogI(-220f);
			to.y = dialogI(140f);
			addChild(to);

			ToggleButton eventButton = new ToggleButton(110, ro.userData.isNotifyEventEnabled) {
				@Override
				public void onSelect(boolean isEnabled) {
					ro.userData.isNotifyEventEnabled = isEnabled;
					ro.dataHolders.saveDataManager.requestSave();
				}
			};
			eventButton.x = dialogI(-100f);
			eventButton.y = dialogI(158f);
			addChild(eventButton);
		}

		{
			TextObject to = new TextObject();
			to.text = ro.dataHolders.localizableStrings.getText("notificationRabbit");
			to.size = dialogI(22f);
			to.color = Color.BLACK;
			to.align = 2;
			to.x = dialogI(-220f);
			to.y = dialogI(220f);
			addChild(to);

			ToggleButton moveButton = new ToggleButton(110, ro.userData.isNotifyMoveEnabled) {
				@Override
				public void onSelect(boolean isEnabled) {
					ro.userData.isNotifyMoveEnabled = isEnabled;
					ro.dataHolders.saveDataManager.requestSave();
				}
			};
			moveButton.x = dialogI(-100f);
			moveButton.y = dialogI(238f);
			addChild(moveButton);
		}
	}

	private void createInitButton(final RootObject ro) {
		TextObject resetLabel = new TextObject();
		resetLabel.text = ro.dataHolders.localizableStrings.getText("resetgame");
		resetLabel.size = dialogI(34f);
		resetLabel.color = Color.BLACK;
		resetLabel.align = 1;
		resetLabel.x = dialogI(170f);
		resetLabel.y = dialogI(140f);
		addChild(resetLabel);

		// The button does not reset anything by itself; it only shows a confirmation dialog, and
		// the data is reset only on OK.
		CommonButton resetButton = new CommonButton(110, ro.dataHolders.localizableStrings.getText("restart"), new Runnable() {
			@Override
			public void run() {
				SelectDialog select = new SelectDialog("resetgame", "resetsure") {
					@Override
					public void onOk() {
						// Data is reinitialised before the save is requested, so the saved state
						// is the reset one; cancelling changes nothing.
						ro.userData.initData(ro);
						ro.dataHolders.saveDataManager.requestSave();
					}

					@Override
					public void onCancel() {
						;
					}
				};
				select.show(ro);
			}
		}, true, 2.3f, 2f);
		resetButton.x = dialogI(400f);
		resetButton.y = dialogI(158f);
		addChild(resetButton);
	}

	private void createDataMoveButton(final RootObject ro) {
		TextObject resetLabel = new TextObject();
		resetLabel.text = ro.dataHolders.localizableStrings.getText("datamove_title1", "");
		resetLabel.size = dialogI(34f);
		resetLabel.color = Color.BLACK;
		resetLabel.align = 1;
		resetLabel.x = dialogI(170f);
		resetLabel.y = dialogI(40f);
		addChild(resetLabel);

		final String text = ro.dataHolders.localizableStrings.getText("datamove_title1", "");
		// Each click adds a new modal layer holding a fresh DataMove dialog as a child of this
		// options dialog.
		CommonButton resetButton = new CommonButton(110, text, new Runnable() {
			@Override
			public void run() {
				DataMove dialog = new DataMove();
				ModalLayer modal = new ModalLayer(200, dialog);
				// This dialog sits at (960/2, game_height/2), so these negated values put the
				// layer at the game area's origin when child positions are taken relative to the
				// parent.
				modal.x = -960 / 2;
				modal.y = -ro.game_height / 2;
				addChild(modal);
			}
		}, true, 2.3f, 2f);
		resetButton.x = dialogI(400f);
		resetButton.y = dialogI(58f);
		addChild(resetButton);
	}

	/**
	 * A button that shows ON or OFF, keeps its own state, and hands every user change to onSelect,
	 * which subclasses use to store and save the value.
	 */
	private abstract class ToggleButton extends CommonButton {
		boolean isDefault;
		boolean isEnabled = true;

		public ToggleButton(int touchPriority, boolean isDefault) {
			// Starts with placeholder text and no action; the action is set right after because it
			// has to call this instance's setEnabled and onSelect.
			super(touchPriority, "--", null, true);
			this.isDefault = isDefault;
			setClickAction(new Runnable() {
				@Override
				public void run() {
					// The state flips before onSelect runs, so the callback gets the new value: a
					// toggle built with true turns grey, shows OFF, then calls onSelect(false).
					setEnabled(!isEnabled);
					onSelect(isEnabled);
				}
			});
		}

		@Override
		public void onAttach() {
			super.onAttach();
			// Applies the stored value only on attach, through setEnabled, which does not call
			// onSelect, so opening the dialog triggers no save.
			setEnabled(isDefault);
			onSelectedChanged(false);
		}

		/**
		 * Updates only the state, the colour (white for ON, grey for OFF) and the text; it never
		 * calls onSelect.
		 */
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
			if (isEnabled == true) {
				this.baseColor = Color.WHITE;
			} else {
				this.baseColor = 0xFF808080;
			}
			this.setText(isEnabled ? "ON" : "OFF");
		}

		public abstract void onSelect(boolean isEnabled);
	}
}
