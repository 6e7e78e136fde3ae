/*
 * Plays a list of story entries one at a time in a full-height dialog, with a message window and a
 * portrait on each side. onAttach shows the first entry and pauses the farm. Each onClick either
 * finishes the text being revealed or drops the head entry and shows the next. When the list runs
 * out, closeDialog removes the enclosing modal layer, and onDetach lets the farm run again. The
 * list must hold at least one entry when the dialog is attached, and the dialog's parent must be a
 * ModalLayer.
 */
package com.quatera.android.peter.gameobject.dialog.story;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.MessageWindow;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Story;

import java.util.ArrayList;

public class StoryDialog extends SpriteButtonObject implements DialogBack {
	/**
	 * The caller's list is consumed: onClick removes each entry once it has been read, so the list
	 * is empty after the dialog closes itself.
	 */
	private final ArrayList<Story> storyList;
	public MessageWindow messageWindow;
	public SpriteObject right = new SpriteObject();
	public SpriteObject left = new SpriteObject();
	/**
	 * Filled in onAttach from w and h so the whole dialog takes touches; with w = 960 it starts at
	 * -480 and spans 960.
	 */
	int[] area;

	public StoryDialog(ArrayList<Story> storyList) {
		this.storyList = storyList;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		// Width is fixed at 960, height follows the game area, and the dialog is centred on the
		// game area.
		w = 960; h = ro.game_height; x = ro.game_width / 2; y = ro.game_height / 2;

		Story story = storyList.get(0);
		messageWindow = new MessageWindow();
		messageWindow.y = dialogI(160f);
		addChild(messageWindow);
		// Must come after w and h are set on the line above, or the touch area would be built from
		// stale sizes.
		area = new int[] {-w/2, -h/2, w, h};

		right.isFlip = false;
		right.x = dialogI(360f);
		right.y = dialogI(170f);
		left.scaleX = left.scaleY = dialogF(2f);
		left.x = dialogI(-360f);
		left.y = dialogI(170f);
		left.isFlip = true;
		// Must run after messageWindow is created, because refreshChara ends by setting its text.
		refreshChara(ro, story);
		addChild(right);
		addChild(left);

		// Pauses the farm while the story shows; onDetach sets this back to true.
		ro.game.isFarmRunnable = false;
	}


	/**
	 * Shows one entry. For each side, an id of 100 uses a fixed face image, any other positive id
	 * looks up the character's face, and zero or below hides that side. An empty background
	 * filename clears the dialog's own sprite. The right scale is reset on every call, while the
	 * left scale is set once in onAttach.
	 */
	private void refreshChara(RootObject ro, Story story) {
		right.scaleX = right.scaleY = dialogF(2f);
		if(story.right_character.intValue() > 0) {
			if (story.right_character.intValue() == 100){
				right.key = "face100.png";
			}else{
				right.key = ro.dataHolders.charaHolder.findById(story.right_character).face_image;
			}
			right.isVisible = true;
		}else{
			right.isVisible = false;
		}

		if(story.left_character.intValue() > 0) {
			if (story.left_character.intValue() == 100) {
				left.key = "face100.png";
			}else{
				left.key = ro.dataHolders.charaHolder.findById(story.left_character).face_image;
			}
			left.isVisible = true;
		}else
			left.isVisible = false;

		if(story.background1_filename.length() > 0) {
			key = story.background1_filename;
			scaleX = scaleY = dialogF(1f);
		}else{
			key = null;
		}

		messageWindow.setText(story.getSentence(ro));
	}


	@Override
	public void run() {
		super.run();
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
		return area;
	}

	@Override
	public int onBack() {
		//nothing
		return 0;
	}

	@Override
	public void onClick() {
		Platform.debugLog("story-click");
		// Two clicks are needed per entry. With two entries: click 1 completes the text, click 2
		// shows entry two, click 3 completes it, and click 4 empties the list and closes.
		if(!messageWindow.isComplete){
			messageWindow.completeText();
		}else{
			storyList.remove(0);
			if(storyList.size() > 0) {
				RootObject rootObject = (RootObject)getRootObject();
				refreshChara(rootObject, storyList.get(0));
			}else{
				closeDialog();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject)getRootObject();
		ro.game.isFarmRunnable = true;
	}

	private void closeDialog() {
		// Removing the whole layer from its parent takes this dialog off screen with it.
		ModalLayer layer = (ModalLayer)getParentObject();
		DrawObject parent = layer.getParentObject();
		parent.removeChild(layer);
	}
}
