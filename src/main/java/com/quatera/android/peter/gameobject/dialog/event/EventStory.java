package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.MessageWindow;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.LimitedEventStory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One scene of the limited event's story, covering the whole game area. The scene is made of the
 * LimitedEventStory lines whose story_type names the mode, in ascending orders; each click steps
 * through them and the last one closes the dialog. A scene without lines closes at once.
 */
public class EventStory extends SpriteButtonObject implements DialogBack {
	public enum Mode {
		OPENING,
		STAGE1_START, STAGE1_1, STAGE1_2, STAGE1_3, STAGE1_CLEAR,
		STAGE2_START, STAGE2_1, STAGE2_2, STAGE2_3, STAGE2_CLEAR,
		STAGE3_START, STAGE3_1, STAGE3_2, STAGE3_3, STAGE3_CLEAR,
		STAGE4_START, STAGE4_1, STAGE4_2, STAGE4_3
	}

	private static final String BACKGROUND_KEY = "EventBackground.png";

	private final ArrayList<LimitedEventStory> storyList = new ArrayList<LimitedEventStory>();
	public MessageWindow messageWindow;
	public SpriteObject right = new SpriteObject();
	public SpriteObject left = new SpriteObject();
	int[] area;
	private boolean isClosed;

	public EventStory(LimitedEventStory[] stories, Mode mode) {
		if (stories != null) {
			for (LimitedEventStory story : stories) {
				if (mode.name().equalsIgnoreCase(story.story_type)) {
					storyList.add(story);
				}
			}
		}
		Collections.sort(storyList, new Comparator<LimitedEventStory>() {
			@Override
			public int compare(LimitedEventStory o1, LimitedEventStory o2) {
				return o1.orders - o2.orders;
			}
		});
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		w = 960; h = ro.game_height; x = ro.game_width / 2; y = ro.game_height / 2;
		area = new int[] {-w / 2, -h / 2, w, h};

		// The event's own background comes with the event zip; it is registered here, before
		// the story and the EventDetail that follows an action show it.
		File background = ro.dataHolders.limitedEventManager.getBackgroundFile();
		if (background.exists()) {
			ro.textureManager.setupFileTexture(background, BACKGROUND_KEY);
		}

		messageWindow = new MessageWindow();
		messageWindow.y = dialogI(160f);
		addChild(messageWindow);

		right.x = dialogI(360f);
		right.y = dialogI(170f);
		left.x = dialogI(-360f);
		left.y = dialogI(170f);
		left.isFlip = true;
		addChild(right);
		addChild(left);

		if (storyList.size() > 0) {
			refreshChara(ro, storyList.get(0));
		} else {
			// Nothing to tell in this scene: close on the next frame, once the caller has
			// finished adding the dialog.
			Platform.runGameThread(ro, new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			});
		}
	}

	private void refreshChara(RootObject ro, LimitedEventStory story) {
		setFace(ro, right, story.right_character);
		setFace(ro, left, story.left_character);

		if (story.background_filename.length() > 0) {
			key = story.background_filename;
		} else if (ro.textureManager.findTexture(BACKGROUND_KEY) != null) {
			key = BACKGROUND_KEY;
		} else {
			key = null;
		}
		scaleX = scaleY = dialogF(1f);

		messageWindow.setText(story.sentence_ja);
	}

	/**
	 * An empty, unknown or non-numeric chara id hides that side.
	 */
	private void setFace(RootObject ro, SpriteObject face, String charaId) {
		Chara chara = null;
		try {
			chara = ro.dataHolders.charaHolder.findById(Integer.parseInt(charaId.trim()));
		} catch (NumberFormatException e) {
		}
		face.scaleX = face.scaleY = dialogF(2f);
		if (chara != null) {
			face.key = chara.face_image;
			face.isVisible = true;
		} else {
			face.isVisible = false;
		}
	}

	@Override
	public int getTouchPriority() {
		// above the ModalLayer (250) that holds it
		return 251;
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
		if (storyList.isEmpty()) {
			return;
		}
		// The first click finishes the text, the next one moves on.
		if (!messageWindow.isComplete) {
			messageWindow.completeText();
		} else {
			storyList.remove(0);
			if (storyList.size() > 0) {
				refreshChara((RootObject) getRootObject(), storyList.get(0));
			} else {
				closeDialog();
			}
		}
	}

	private void closeDialog() {
		if (isClosed) {
			return;
		}
		isClosed = true;
		ModalLayer layer = (ModalLayer) getParentObject();
		DrawObject parent = layer.getParentObject();
		parent.removeChild(layer);
	}
}
