package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.event.data.EventProperty;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.LimitedEvent;

/**
 * Full-screen choice of the rabbit that helps in the limited event. Every chara is a card in a
 * horizontal list (EventRabbitList); only rabbits the player keeps that have an effect in this
 * event can be picked. Picking one sets rabbit and closes the dialog, and the dialog that opened
 * it reads rabbit when this one is detached. Closing without a pick leaves rabbit null.
 */
public class EventSelectCharacter extends DrawObject implements DialogBack {
	/**
	 * One name texture per visible card; EventRabbit uses names[no % 5].
	 */
	private static final int NAME_TEXTURES = 5;

	public final EventProperty eventProperty;
	private final LimitedEvent limitedEvent;
	public Texture[] names = new Texture[NAME_TEXTURES];
	public EventRabbit rabbit;

	public EventSelectCharacter(EventProperty eventProperty, LimitedEvent limitedEvent) {
		this.eventProperty = eventProperty;
		this.limitedEvent = limitedEvent;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		RectangleObject bg = new RectangleObject();
		bg.color = 0xffede8d8;
		bg.x = -dialogI(480);
		bg.y = -ro.game_height / 2;
		bg.w = dialogI(960);
		bg.h = ro.game_height;
		addChild(bg);

		TextObject title = new TextObject();
		title.text = ro.dataHolders.localizableStrings.getText("limited_event7", "");
		title.x = dialogI(-440);
		title.y = dialogI(-290);
		title.size = dialogF(28);
		title.align = 0;
		title.color = 0xff000000;
		addChild(title);

		TextObject note = new TextObject();
		note.text = ro.dataHolders.localizableStrings.getText("limited_event11", limitedEvent.name_of_score_ja);
		note.x = dialogI(-440);
		note.y = dialogI(-240);
		note.width = dialogI(820);
		note.size = dialogF(20);
		note.align = 0;
		note.color = 0xff000000;
		addChild(note);

		for (int i = 0; i < NAME_TEXTURES; i++) {
			names[i] = ro.textureManager.createTexture("event-rabbit-name-" + i, 256, 64);
		}

		EventRabbitList list = new EventRabbitList(this);
		EventRabbitScrollArea scrollArea = new EventRabbitScrollArea(this, list);
		scrollArea.x = -dialogI(480);
		scrollArea.y = -dialogI(190);
		scrollArea.w = dialogI(960);
		scrollArea.h = dialogI(450);
		addChild(scrollArea);

		CloseButton close = new CloseButton(true);
		close.touchPriority = 302;
		close.x = dialogI(425);
		close.y = dialogI(-260);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		for (Texture name : names) {
			if (name != null) {
				ro.textureManager.deleteTexture(name);
			}
		}
	}

	/**
	 * Called by EventRabbitScrollArea for an enabled rabbit.
	 */
	public void onSelect(EventRabbit rabbit) {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		this.rabbit = rabbit;
		closeDialog();
	}

	@Override
	public int onBack() {
		closeDialog();
		return 0;
	}

	private void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}
}
