/*
 * Builds a slide-down menu panel of eight icon-and-label pairs and animates it in and out of the
 * screen. Each icon's onClick runs its menu action, and the label button under it forwards its
 * click to that icon. A shared mode field drives the animation in run(): 0 slides the panel in, 1
 * holds it still, and 2 slides it out and then removes it. The close button and onBack only switch
 * mode to 2. Every visible action checks mode != 2 first, so taps during the slide-out are
 * ignored. Every action except the hidden second one removes this menu's ModalLayer before opening
 * its own dialog or text prompt.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.InputTextDialog;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.Title;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.book.BookSelectDialog;
import com.quatera.android.peter.gameobject.dialog.map.WorldMapDialog;
import com.quatera.android.peter.gameobject.dialog.rabbit.RabbitDialog;
import com.quatera.android.peter.gameobject.dialog.weather.WeatherDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.GameState;
import com.quatera.android.peter.model.UserData;

/**
 * Expects to sit directly inside a ModalLayer, because closeDialog casts its parent to one and
 * removes that whole layer.
 */
public class MenuDialog extends SpriteObject implements DialogBack {
	/**
	 * -1 means the slide-in has not started yet; the first run() in mode 0 replaces it with the
	 * current time. The close paths reset it so the slide-out is timed from the tap.
	 */
	private long start_time = -1;
	/**
	 * 0 = sliding in, 1 = resting, 2 = sliding out. run() has no case for 1, so the panel stays
	 * where the slide-in left it.
	 */
	private int mode = 0;
	public static final float BASE_SCALE = 1.6f;
	public static final float ICON_SCALE = 1.8f;
	public static final boolean isBookEnabled = true;

	/**
	 * Size in unscaled units; onAttach uses w (298) to center the panel horizontally.
	 */
	public MenuDialog() {
		super();
		this.w = 298;
		this.h = 292;
	}

	/**
	 * The parent cast throws ClassCastException if this menu was not added inside a ModalLayer.
	 * Removing the layer detaches this dialog with it, which later triggers onDetach.
	 */
	private void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	/**
	 * Subclasses supply onClick. Because the instance initializer creates text before attachment,
	 * callers can set the label's text, align and position right after construction; onAttach then
	 * styles it and adds it as a child.
	 */
	public abstract class MenuButton extends SpriteButtonObject {
		private int[] area;
		public TextObject text;
		{
			this.key = "common_035.png";
			this.text = new TextObject();
		}

		@Override
		public void onAttach() {
			super.onAttach();
			// Computed on attach, so getTouchArea returns null until then. The rectangle is
			// centered on the button: left/top offsets are minus half the width/height (166.4 and
			// 57.6).
			area = new int[] {
					dialogI(-83.200005f), dialogI(-28.800001f), dialogI(166.40001f), dialogI(57.600002f)
					};

			this.scaleX = dialogF40(BASE_SCALE);
			this.scaleY = dialogF40(BASE_SCALE);

			this.text.size = dialogF(14);
			this.text.color = -16777216;

			addChild(this.text);
		}

		@Override
		public int getTouchPriority() {
			return 150;
		}

		@Override
		public void onSelectedChanged(boolean isSelected) {
			if(isSelected) {
				// Tints the button while it is selected and restores the other color when the
				// selection ends.
				this.color = -0x555556;
			} else {
				this.color = -0x000001;
			}
		}

		@Override
		public int[] getTouchArea() {
			return area;
		}
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		//背景
		this.key = "common_067.png";
		this.scaleX = dialogF40(3.2f);
		this.scaleY = dialogF40(2.1f);
		// Centers the panel on a fixed mid-line of 480: 298 * 1.6 * 2 / 2 = 476.8, run through
		// dialogF and truncated, is subtracted from 480.
		this.x = 480 - (int)dialogF(this.w * BASE_SCALE * 2 / 2.0f);
		// Only the starting value; run() takes over y every frame while sliding in and out.
		this.y = 0;
		this.isDirectPosition = true;

		//閉じるボタン
		CloseButton close = new CloseButton();
		close.touchPriority = 150;
		close.x = dialogI(790);
		close.y = dialogI(125);
		// Starts the slide-out from the current time. The guard keeps a second tap from restarting
		// an animation already under way.
		close.click = new Runnable(){
			@Override
			public void run() {
				if(mode != 2) {
					start_time = System.currentTimeMillis();
					mode = 2;
				}
			}
		};
		this.addChild(close);

		//テキスト
		TextObject to = new TextObject();
		to.text = ro.dataHolders.localizableStrings.getText("menu1text4");
		to.color = -16777216;
		to.size = dialogI(40);
		to.x = dialogI(480);
		to.y = dialogI(112);
		to.align = 1;
		this.addChild(to);

//		ボタンアイコン1
//		ボタンテキスト1
		SpriteButtonObject icon = new SpriteButtonObject(){
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				// Unlike the other icons, this one uses fixed scales: 2.16 at rest and 2.376 (2.16
				// * 1.1) while selected.
				this.key = "map.png";
				this.x = dialogI(200);
				this.y = dialogI(230);
				this.scaleX = dialogF40(2.16f);
				this.scaleY = dialogF40(2.16f);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(2.376f);
					this.scaleY = dialogF40(2.376f);
				} else {
					this.scaleX = dialogF40(2.16f);
					this.scaleY = dialogF40(2.16f);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					ro.soundManager.playSE("menuClose_Open.wav");
					// The menu's layer is removed before the map layer is added, so the two modal
					// layers are never stacked.
					closeDialog();

					// Captured once at click time; isRain is true when the remainder is 1, e.g. 4
					// % 3 = 1. The same value decides both calls below, so rain sound stopped on
					// attach is restarted on detach even if the weather changes while the map is
					// open.
					final boolean isRain = ro.userData.currentWeather % 3 == 1;
					final ModalLayer modal = new ModalLayer(100, new WorldMapDialog()){
						@Override
						public void onAttach() {
							super.onAttach();
							if(isRain) {
								ro.soundManager.stopRain();
							}
						}

						@Override
						public void onDetach() {
							super.onDetach();
							if(isRain) {
								ro.soundManager.playRain();
							}
						}
					};
					ro.game.dialogLayer.addChild(modal);
				}
			}

		};
		// Tapping the label behaves exactly like tapping the icon, including the mode check inside
		// the icon's onClick.
		MenuButton btn = new MenuButton(){
			@Override
			public void onClick() {
				icon.onClick();
			}
		};
		btn.x = dialogI(200);
		btn.y = dialogI(320);
		btn.text.text = ro.dataHolders.localizableStrings.getText("menu1text5");
		btn.text.align = 1;
		btn.text.x = dialogI(0);
		btn.text.y = dialogI(-12);

		this.addChild(icon);
		this.addChild(btn);

//		ボタンアイコン2
//		ボタンテキスト2
		SpriteButtonObject icon1 = new SpriteButtonObject(){
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				// This icon and its label are both hidden: the icon sets isVisible false in its
				// own onAttach, and its label is hidden directly. It also scales with dialogF, not
				// dialogF40.
				this.key = "common_099.png";
				this.x = dialogI(380);
				this.y = dialogI(230);
				this.scaleX = dialogF(ICON_SCALE);
				this.scaleY = dialogF(ICON_SCALE);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};

				isVisible = false;
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF(ICON_SCALE * 1.1f);
					this.scaleY = dialogF(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF(ICON_SCALE);
					this.scaleY = dialogF(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				// isBookEnabled is a compile-time true, so this only plays the sound. Unlike the
				// other actions, it neither checks mode nor closes the menu.
				if(isBookEnabled) {
					ro.soundManager.playSE("menuClose_Open.wav");
				}
			}

		};
		MenuButton btn1 = new MenuButton(){
			@Override
			public void onClick() {
				icon1.onClick();
			}
		};
		btn1.x = dialogI(380);
		btn1.y = dialogI(320);
		btn1.text.text = ro.dataHolders.localizableStrings.getText("menu1text6");
		btn1.text.align = 1;
		btn1.text.x = dialogI(0);
		btn1.text.y = dialogI(-12);
		btn1.isVisible = false;

		this.addChild(icon1);
		this.addChild(btn1);

		//ボタンアイコン3
//		ボタンテキスト3
		SpriteButtonObject icon2 = new SpriteButtonObject(){
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				this.key = "common_100.png";
				this.x = dialogI(560);
				this.y = dialogI(230);
				this.scaleX = dialogF40(ICON_SCALE);
				this.scaleY = dialogF40(ICON_SCALE);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(ICON_SCALE * 1.1f);
					this.scaleY = dialogF40(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF40(ICON_SCALE);
					this.scaleY = dialogF40(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					ro.soundManager.playSE("menuClose_Open.wav");
					closeDialog();
					final DrawObject iconLayer = ro.game.iconLayer;
					final DrawObject farmLayer = ro.game.farmLayer;
					final GameState game = ro.game;
					// Hides the weather, icon and farm layers and stops the farm from running
					// while the dialog is open. The dialog's onDetach reverses all four settings,
					// so closing it always restores the farm view.
					ro.game.weatherLayer.isVisible = false;
					game.isFarmRunnable = false;
					iconLayer.isVisible = false;
					farmLayer.isVisible = false;

					// Added to messageDialogLayer with 150, not dialogLayer with 100 like the map
					// and book dialogs.
					final ModalLayer modal = new ModalLayer(150, new RabbitDialog(null){
						@Override
						public void onDetach() {
							super.onDetach();
							ro.game.iconLayer.isVisible = true;
							ro.game.farmLayer.isVisible = true;
							ro.game.weatherLayer.isVisible = true;
							ro.game.isFarmRunnable = true;
						}
					});
					ro.game.messageDialogLayer.addChild(modal);
				}
			}

		};
		MenuButton btn2 = new MenuButton(){
			@Override
			public void onClick() {
				icon2.onClick();
			}
		};
		btn2.x = dialogI(560);
		btn2.y = dialogI(320);
		btn2.text.text = ro.dataHolders.localizableStrings.getText("menu1text7");
		btn2.text.align = 1;
		btn2.text.x = dialogI(0);
		btn2.text.y = dialogI(-12);

		this.addChild(icon2);
		this.addChild(btn2);

		//ボタンアイコン4
//		ボタンテキスト4
		SpriteButtonObject icon3 = new SpriteButtonObject(){
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				this.key = "weather_icon.png";
				this.x = dialogI(740);
				this.y = dialogI(230);
				this.scaleX = dialogF40(ICON_SCALE);
				this.scaleY = dialogF40(ICON_SCALE);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(ICON_SCALE * 1.1f);
					this.scaleY = dialogF40(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF40(ICON_SCALE);
					this.scaleY = dialogF40(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					ro.soundManager.playSE("menuClose_Open.wav");
					closeDialog();
					final DrawObject iconLayer = ro.game.iconLayer;
					final DrawObject farmLayer = ro.game.farmLayer;
					final GameState game = ro.game;
					// Same hide-and-restore sequence as the previous action, here wrapped around
					// the weather dialog.
					ro.game.weatherLayer.isVisible = false;
					game.isFarmRunnable = false;
					iconLayer.isVisible = false;
					farmLayer.isVisible = false;

					final ModalLayer modal = new ModalLayer(150, new WeatherDialog(){
						@Override
						public void onDetach() {
							super.onDetach();
							ro.game.iconLayer.isVisible = true;
							ro.game.farmLayer.isVisible = true;
							ro.game.weatherLayer.isVisible = true;
							ro.game.isFarmRunnable = true;
						}
					});
					ro.game.messageDialogLayer.addChild(modal);
				}
			}

		};
		MenuButton btn3 = new MenuButton(){
			@Override
			public void onClick() {
				icon3.onClick();
			}
		};
		btn3.x = dialogI(740);
		btn3.y = dialogI(320);
		btn3.text.text = ro.dataHolders.localizableStrings.getText("menu1text9");
		btn3.text.align = 1;
		btn3.text.x = dialogI(0);
		btn3.text.y = dialogI(-12);

		this.addChild(icon3);
		this.addChild(btn3);

		//ボタンアイコン5
//		ボタンテキスト5
		SpriteButtonObject icon4 = new SpriteButtonObject() {
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				this.key = "common_037.png";
				this.x = dialogI(200);
				this.y = dialogI(430);
				this.scaleX = dialogF40(ICON_SCALE);
				this.scaleY = dialogF40(ICON_SCALE);
				this.area = new int[] {
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
				};

				// Set explicitly, along with its label further down.
				this.isVisible = true;
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(ICON_SCALE * 1.1f );
					this.scaleY = dialogF40(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF40(ICON_SCALE);
					this.scaleY = dialogF40(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					ro.soundManager.playSE("menuClose_Open.wav");
					// Advances each active quest of type 23 by 1 before the menu closes.
					// progressQuest takes ro, so it may depend on game state that is still in
					// place at this point.
					for(UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
						if(qp.quest.quest_type == 23) {
							ro.userData.progressQuest(ro, qp, 1);
						}
					}

					closeDialog();
					final DrawObject iconLayer = ro.game.iconLayer;
					final DrawObject farmLayer = ro.game.farmLayer;
					// Unlike the rabbit and weather actions, the weather layer stays visible here;
					// onDetach restores only the icon and farm layers and the run flag.
					ro.game.isFarmRunnable = false;
					iconLayer.isVisible = false;
					farmLayer.isVisible = false;

					final BookSelectDialog dialog = new BookSelectDialog();

					final ModalLayer modal = new ModalLayer(100, dialog){
						@Override
						public void onDetach() {
							super.onDetach();
							ro.game.iconLayer.isVisible = true;
							ro.game.farmLayer.isVisible = true;
							ro.game.isFarmRunnable = true;
						}
					};
					ro.game.dialogLayer.addChild(modal);
				}
			}
		};
		MenuButton btn4 = new MenuButton() {
			@Override
			public void onClick() {
				icon4.onClick();
			}
		};
		btn4.x = dialogI(200);
		btn4.y = dialogI(520);
		btn4.text.text = ro.dataHolders.localizableStrings.getText("menu1text1");
		btn4.text.align = 1;
		btn4.text.x = dialogI(0);
		btn4.text.y = dialogI(-12);

		btn4.isVisible = true;

		this.addChild(icon4);
		this.addChild(btn4);

//		ボタンアイコン6
//		テキスト6
		SpriteButtonObject icon5 = new SpriteButtonObject(){
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				this.key = "common_038.png";
				this.x = dialogI(380);
				this.y = dialogI(430);
				this.scaleX = dialogF40(ICON_SCALE);
				this.scaleY = dialogF40(ICON_SCALE);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(ICON_SCALE * 1.1f);
					this.scaleY = dialogF40(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF40(ICON_SCALE);
					this.scaleY = dialogF40(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					ro.soundManager.playSE("menuClose_Open.wav");
					closeDialog();

					// The blocker goes into inputBlockerLayer before the text prompt opens and is
					// closed in the result callback. If the callback never runs, the blocker stays
					// in place.
					final InputBackBlockObject bbo = new InputBackBlockObject();
					ro.game.inputBlockerLayer.addChild(bbo);
					// The current name is passed as the starting text. The callback stores the new
					// text, refreshes the status window, advances type-24 quests by 1 and requests
					// a save, in that order.
					ro.inputTextDialog.show(ro, 20, ro.userData.name, new InputTextDialog.InputTextResult(){

						@Override
						public void run(String inputText) {
							bbo.closeDialog();

							// The text is stored as returned, with no length or empty check here.
							ro.userData.name = inputText;
							Platform.debugLog(ro.userData.name);

							ro.game.statusWindow.statusWindowText.refresh(ro.userData);

							for(UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
								if(qp.quest.quest_type == 24) {
									ro.userData.progressQuest(ro, qp, 1);
								}
							}
							ro.dataHolders.saveDataManager.requestSave();
						}

					});
				}
			}

		};
		MenuButton btn5 = new MenuButton(){
			@Override
			public void onClick() {
				icon5.onClick();
			}
		};
		btn5.x = dialogI(380);
		btn5.y = dialogI(520);
		btn5.text.text = ro.dataHolders.localizableStrings.getText("menu1text2");
		btn5.text.align = 1;
		btn5.text.x = dialogI(0);
		btn5.text.y = dialogI(-12);

		this.addChild(icon5);
		this.addChild(btn5);

		//ボタンアイコン7
//		ボタンテキスト７
		SpriteButtonObject icon6 = new SpriteButtonObject(){
			int[] area;
			// These fields shadow the class constants inside this icon, so it scales at 2.0 when
			// resting and 2.2 when selected. Its texture is the one freed in onDetach.
			float ICON_SCALE = 2.0f;
			float BASE_SCALE = 2.0f;

			@Override
			public void onAttach() {
				super.onAttach();

				this.key = "common_105.png";
				this.x = dialogI(560);
				this.y = dialogI(430);
				this.scaleX = dialogF40(ICON_SCALE);
				this.scaleY = dialogF40(ICON_SCALE);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(ICON_SCALE * 1.1f);
					this.scaleY = dialogF40(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF40(ICON_SCALE);
					this.scaleY = dialogF40(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					ro.soundManager.playSE("menuClose_Open.wav");
					closeDialog();

					final InputBackBlockObject bbo = new InputBackBlockObject();
					ro.game.inputBlockerLayer.addChild(bbo);
					// Same blocker-and-prompt flow as the name edit, but for the note: no quest
					// progress, then refresh and save.
					ro.inputTextDialog.show(ro, 70, ro.userData.note, new InputTextDialog.InputTextResult(){

						@Override
						public void run(String inputText) {
							bbo.closeDialog();

							ro.userData.note = inputText;
							Platform.debugLog(ro.userData.note);

							ro.game.statusWindow.statusWindowText.refresh(ro.userData);
							ro.dataHolders.saveDataManager.requestSave();
						}

					});
				}
			}

		};
		MenuButton btn6 = new MenuButton(){
			@Override
			public void onClick() {
				icon6.onClick();
			}
		};
		btn6.x = dialogI(560);
		btn6.y = dialogI(520);
		btn6.text.text = ro.dataHolders.localizableStrings.getText("menu1text8");
		// Sets a text width and a higher offset (-20) than the other labels (-12), giving this
		// label more room.
		btn6.text.width = dialogI(200);
		btn6.text.align = 1;
		btn6.text.x = dialogI(0);
		btn6.text.y = dialogI(-20);

		this.addChild(icon6);
		this.addChild(btn6);

		//ボタンアイコン8
//		ボタンテキスト8
		SpriteButtonObject icon7 = new SpriteButtonObject(){
			int[] area;

			@Override
			public void onAttach() {
				super.onAttach();

				this.key = "common_039.png";
				this.x = dialogI(740);
				this.y = dialogI(430);
				this.scaleX = dialogF40(ICON_SCALE);
				this.scaleY = dialogF40(ICON_SCALE);
				this.area = new int[]{
						dialogI(-55), dialogI(-55), dialogI(110), dialogI(110)
						};
			}

			@Override
			public int getTouchPriority() {
				return 149;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					this.scaleX = dialogF40(ICON_SCALE * 1.1f );
					this.scaleY = dialogF40(ICON_SCALE * 1.1f);
				} else {
					this.scaleX = dialogF40(ICON_SCALE);
					this.scaleY = dialogF40(ICON_SCALE);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				if(mode != 2) {
					// Looks the root up again at click time instead of using the one captured in
					// onAttach.
					RootObject ro = (RootObject) getRootObject();
					ro.soundManager.playSE("menuClose_Open.wav");
					// The menu is closed first; then the game is removed and a new Title is both
					// stored in ro.game.title and added to ro.game.messageDialogLayer, read after
					// removeGame.
					closeDialog();
					ro.removeGame();
					ro.game.messageDialogLayer.addChild(ro.game.title = new Title());
				}
			}

		};
		MenuButton btn7 = new MenuButton(){
			@Override
			public void onClick() {
				icon7.onClick();
			}
		};
		btn7.x = dialogI(740);
		btn7.y = dialogI(520);
		btn7.text.text = ro.dataHolders.localizableStrings.getText("menu1text3");
		btn7.text.align = 1;
		btn7.text.x = dialogI(0);
		btn7.text.y = dialogI(-12);

		this.addChild(icon7);
		this.addChild(btn7);
	}

	@Override
	public void run() {
		// super.run() runs first so the base sprite updates before this frame's y is set.
		super.run();
		RootObject ro = (RootObject) getRootObject();
		long now = System.currentTimeMillis();
		double a;
		int time;

		switch(mode) {
		case 0:
			if(start_time == -1)
				start_time = now;
			time = (int) (now - start_time);
			// Maps 0–400 ms onto 0–90 degrees. Every y in both slides is sin(a) * game_height -
			// game_height - dialogI(40). At 0 ms this is -game_height - dialogI(40), fully above
			// the screen; at 200 ms it is about -0.29 * game_height - dialogI(40).
			a = Math.toRadians(time * 90 / 400f);
			y = (int) (Math.sin(a) * ro.game_height) - ro.game_height - dialogI(40);
			// Snaps to the exact resting y so a late frame cannot overshoot, then switches to mode
			// 1 so run() leaves y alone.
			if(time >= 400) {
				y = -dialogI(40);
				mode = 1;
			}
			break;
		case 2:
			time = (int)(now - start_time);
			// Adds 90 degrees so the slide-out mirrors the slide-in. At 0 ms sin is 1 and y is the
			// resting -dialogI(40); at 400 ms sin is 0 and y is back to -game_height -
			// dialogI(40).
			a = Math.toRadians(time * 90 / 400f + 90);
			y = (int) (Math.sin(a) * ro.game_height) - ro.game_height - dialogI(40);
			if(time >= 400) {
				// Removes the enclosing modal layer once the panel is off screen.
				this.closeDialog();
			}
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		// Frees the memory of the texture used by the seventh icon whenever the menu leaves the
		// tree, whichever action closed it.
		ro.textureManager.findTexture("common_105.png").texFile.freeMemory();
	}

	@Override
	public int onBack() {
		// Same guard as the close button: starts the slide-out once and ignores repeated back
		// presses. The method returns 0 whatever the mode.
		if(mode != 2) {
			mode = 2;
			start_time = System.currentTimeMillis();
		}
		return 0;
	}

}
