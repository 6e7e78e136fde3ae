/*
 * Plays the opening story as a full-screen white layer with a background image and a message
 * window. onAttach loads the level-1 story entries and the background textures, and shows the
 * first entry. Each tap either finishes the text that is still appearing or moves to the next
 * entry. After the last entry, run steps through progress values 100 to 105, one per frame: it
 * shows the closing image, sets up the game, starts the tutorial and then removes the layer, and
 * onDetach frees the loaded textures.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.MessageWindow;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Story;

import java.util.ArrayList;

public class PrologueStory extends SpriteButtonObject implements DialogBack {

	public MessageWindow messageWindow;
	/**
	 * 0 while entries are shown; 100 to 105 are the closing steps driven by run.
	 */
	int progress = 0;
	int[] area;
	private ArrayList<Story> storyList;
	RectangleObject rect;
	SpriteObject bg;
	Texture bg1;
	Texture bg2;
	Texture bg3;
	Texture bg4;
	Texture moving;

	public PrologueStory() {
		rect = new RectangleObject();
		bg = new SpriteObject();
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();

		// Copied into a new list because onClick removes entries from it. At least one entry must
		// exist, or get(0) below throws.
		storyList = new ArrayList<Story>(ro.dataHolders.storyHolder.findByLv(1));

		ro.game.tutorial.progress = 0;
		messageWindow = new MessageWindow("story_frame.png", 1f, 750, -80, false);
		messageWindow.y = dialogI(200f);

		w = 960;
		h = ro.game_height;
		area = new int[] {0, 0, w, h};

		rect.w = 960;
		rect.h = ro.game_height;
		rect.color = 0xffffffff;

		// 960f / 960f is 1, so the background scale is just dialogF's factor.
		bg.scaleX = bg.scaleY = dialogF(960f / 960f);
		bg.x = 960 / 2;
		bg.y = ro.game_height / 2;

		addChild(rect);
		rect.addChild(bg);

		bg.addChild(messageWindow);
		// Textures are loaded before findTexture looks them up, and they are kept in fields so
		// onDetach can delete them.
		ro.textureManager.loadDirectArea(2, "prologue_1.jpg", 960, 640, 1, 1, new String[]{"prologue_1.jpg"});
		ro.textureManager.loadDirectArea(2, "prologue_2.jpg", 960, 640, 1, 1, new String[]{"prologue_2.jpg"});
		ro.textureManager.loadDirectArea(2, "prologue_3.jpg", 960, 640, 1, 1, new String[]{"prologue_3.jpg"});
		ro.textureManager.loadDirectArea(2, "prologue_4.jpg", 960, 640, 1, 1, new String[]{"prologue_4.jpg"});
		ro.textureManager.loadDirectArea("UK_65.png", 960, 640, 1, 1, new String[]{"UK_65.png"});

		bg1 = ro.textureManager.findTexture("prologue_1.jpg");
		bg2 = ro.textureManager.findTexture("prologue_2.jpg");
		bg3 = ro.textureManager.findTexture("prologue_3.jpg");
		bg4 = ro.textureManager.findTexture("prologue_4.jpg");
		moving = ro.textureManager.findTexture("UK_65.png");

		Story story = storyList.get(0);
		refresh(ro, story);
	}

	@Override
	public void run() {
		super.run();
		final RootObject ro = (RootObject) getRootObject();

		// Trace after the last tap: the frame at 100 shows the closing image and hides the text;
		// 101 calls setupGame; 102 starts the tutorial; 103 and 104 each wait one frame; 105
		// detaches the layer.
		switch (progress) {
		case 100:
			progress = 101;
			bg.key = "UK_65.png";
			messageWindow.isVisible = false;
			break;
		case 101:
			ro.setupGame();
			progress++;
			break;
		case 102:
			progress++;
			ro.game.tutorial.init(ro);
			ro.game.tutorial.nextAction(ro);
			break;
		case 103:
		case 104:
			progress++;
			break;
		case 105:
			getParentObject().removeChild(this);
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		ro.textureManager.deleteTexture(bg1);
		ro.textureManager.deleteTexture(bg2);
		ro.textureManager.deleteTexture(bg3);
		ro.textureManager.deleteTexture(bg4);
		ro.textureManager.deleteTexture(moving);
	}

	@Override
	public int getTouchPriority() {
		// 150 is far above the 0 and 1 used by the icons in this package.
		return 150;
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
		Platform.debugLog("click");
		if (messageWindow.isComplete == false) {
			messageWindow.completeText();
		} else {
			// The list's head is the entry on screen, so it is removed first. Once the list is
			// empty, later taps change nothing.
			if (storyList.size() > 0) {
				Story story = storyList.remove(0);
				if (storyList.size() > 0) {
					final RootObject ro = (RootObject) getRootObject();
					story = storyList.get(0);
					refresh(ro, story);
				} else {
					progress = 100;
				}
			}
		}
	}

	private void refresh(RootObject ro, Story story) {
		// With an empty filename, bg keeps its previous image, because only this object's own key
		// is cleared.
		if (story.background1_filename.length() > 0) {
			bg.key = story.background1_filename;
		} else {
			key = null;
		}
		messageWindow.setText(story.getSentence(ro));
	}

	@Override
	public int onBack() {
		// Back removes the layer straight away without going through the 100 to 105 steps, and
		// returns 2 to the caller.
		getParentObject().removeChild(this);
		return 2;
	}
}
