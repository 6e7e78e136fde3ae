/*
 * Builds the weather and day/night screen in onAttach: a black backdrop, a background image with a
 * title, a status display and a close button, three weather buttons, a buy button under each
 * unowned weather, and a day/night toggle. Picking an owned weather or toggling night asks for
 * confirmation through SelectDialog, saves userData, then rebuilds the game at the title through
 * gotoTitle. Buying costs candy, records the id in buyWeather, saves, restores the button's colour
 * and hides its buy button; with too little candy, ShortCandyDialog opens instead. All changes go
 * through the shared ro.userData.
 */
package com.quatera.android.peter.gameobject.dialog.weather;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.gameobject.Title;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.MiniStatus;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.model.DialogBack;

public class WeatherDialog extends DrawObject implements DialogBack {
	/**
	 * These ids are stored in userData.currentWeather and userData.buyWeather.
	 */
	public static final int WEATHER_ID_FINE = 0;
	public static final int WEATHER_ID_RAIN = 1;
	public static final int WEATHER_ID_SNOW = 2;
	/**
	 * Candy cost per weather, read by the buy buttons and by buyWeatherItem.
	 */
	public static final int JEWEL_RAIN = 10;
	public static final int JEWEL_SNOW = 30;
	
	StaticTextObject title = new StaticTextObject();
	MiniStatus status = new MiniStatus();

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject)getRootObject();
		// Centres the dialog on the game area, so children are placed relative to its middle.
		x = ro.game_width / 2; y = ro.game_height / 2;
		{
			RectangleObject bgcolor = new RectangleObject() {
				@Override
				public void onAttach() {
					super.onAttach();
					x = dialogI(-ro.screen_width / 2 - 1);
					y = dialogI(-ro.screen_height / 2 - 1);
					w = ro.screen_width / 2 + 1;
					h = ro.screen_height / 2 + 1;
					color = 0xFF000000;
				}
			};
			addChild(bgcolor);
		}
		
		SpriteObject bgImage = new SpriteObject() {
			@Override
			public void onAttach() {
				super.onAttach();
				key = "PK_015.png";
				scaleX = dialogF(3.75f / 2f);
				scaleY = dialogF(2.5f / 2f);
			}
		};
		addChild(bgImage);
		
		title.isRepaint = true;
		title.tex = ro.textureManager.createTexture("weather-dialog-title", 256, 64);
		title.text = ro.dataHolders.localizableStrings.getText("menu1text9");
		title.size = dialogF(40f);
		title.x = dialogI(150f);
		title.y = dialogI(-260f);
		title.align = 1;
		title.color = 0xFF000000;
		// 357 degrees tilts the title 3 degrees off level.
		title.angle = 360 - 3;
		bgImage.addChild(title);

		status.x = dialogI(-480f);
		status.y = dialogI(-320f);
		bgImage.addChild(status);
		
		{
			CloseButton close = new CloseButton(true);
			// Uses the same priority as the other buttons in this dialog.
			close.touchPriority = 151;
			close.x = dialogI(425); close.y = dialogI(-275f);
			close.click = new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			};
			bgImage.addChild(close);
		}
		
		// Fine weather is never purchased, so its click always offers the switch.
		SpriteButtonObject fine = new WeatherBaseButton() {
			@Override
			public void onAttach() {
				super.onAttach();
				SpriteObject icon = new SpriteObject();
				icon.key = "sunny.png";
				icon.scaleX = icon.scaleY = dialogF(1.2f);
				addChild(icon);
			}
			@Override
			public void onClick() {
				SelectDialog msg = new SelectDialog("n132title", "n132content") {
					@Override
					public void onOk() {
						ro.userData.currentWeather = WEATHER_ID_FINE;
						ro.dataHolders.saveDataManager.saveImpl(ro.userData);
						gotoTitle(ro);
					}
					@Override
					public void onCancel() {
					}
				};
				msg.show(ro);
			}
		};
		fine.x = dialogI(-320f);
		fine.y = dialogI(10f);
		addChild(fine);

		final SpriteButtonObject rain = new WeatherBaseButton() {
			@Override
			public void onAttach() {
				super.onAttach();
				SpriteObject icon = new SpriteObject();
				icon.key = "rainy.png";
				icon.scaleX = icon.scaleY = dialogF(1.2f);
				addChild(icon);
			}
			@Override
			public void onClick() {
				// An unowned weather does nothing here; its separate buy button handles the
				// purchase.
				if(ro.userData.buyWeather.contains(WEATHER_ID_RAIN)){
					SelectDialog msg = new SelectDialog("n133title", "n133content") {
						@Override
						public void onOk() {
							ro.userData.currentWeather = WEATHER_ID_RAIN;
							ro.dataHolders.saveDataManager.saveImpl(ro.userData);
							gotoTitle(ro);
						}
						@Override
						public void onCancel() {
						}
					};
					msg.show(ro);
				}
			}
		};
		rain.x = dialogI(0f);
		rain.y = dialogI(10f);
		addChild(rain);
		
		// Ownership is checked only once, at attach. An unowned weather is greyed out and given a
		// buy button, which buyWeatherItem later hides rather than removes.
		if(!ro.userData.buyWeather.contains(WEATHER_ID_RAIN)){
			rain.color = 0xFF808080;
			BuyBaseButton rainBuy = new BuyBaseButton(JEWEL_RAIN) {
				@Override
				public void onClick() {
					// Keeps a reference to this buy button, because inside the SelectDialog below,
					// this would refer to the dialog.
					final BuyBaseButton o = this;
					SelectDialog msg = new SelectDialog("n131title", "n156content") {
						@Override
						public void onOk() {
							buyWeatherItem(WEATHER_ID_RAIN, rain, o);
						}
						@Override
						public void onCancel() {
						}
					};
					msg.show(ro);
				}
			};
			rainBuy.x = dialogI(-30f);
			rainBuy.y = dialogI(200f);
			addChild(rainBuy);
		}
		
		final SpriteButtonObject snow = new WeatherBaseButton() {
			@Override
			public void onAttach() {
				super.onAttach();
				SpriteObject icon = new SpriteObject();
				icon.key = "snowy.png";
				icon.scaleX = icon.scaleY = dialogF(1.2f);
				addChild(icon);
			}
			@Override
			public void onClick() {
				if(ro.userData.buyWeather.contains(WEATHER_ID_SNOW)){
					SelectDialog msg = new SelectDialog("n134title", "n134content") {
						@Override
						public void onOk() {
							ro.userData.currentWeather = WEATHER_ID_SNOW;
							ro.dataHolders.saveDataManager.saveImpl(ro.userData);
							gotoTitle(ro);
						}
						@Override
						public void onCancel() {
						}
					};
					msg.show(ro);
				}
			}
		};
		snow.x = dialogI(320f);
		snow.y = dialogI(10f);
		addChild(snow);
		
		if(!ro.userData.buyWeather.contains(WEATHER_ID_SNOW)){
			snow.color = 0xFF808080;
			BuyBaseButton snowBuy = new BuyBaseButton(JEWEL_SNOW) {
				@Override
				public void onClick() {
					final BuyBaseButton o = this;
					SelectDialog msg = new SelectDialog("n131title", "n131content") {
						@Override
						public void onOk() {
							buyWeatherItem(WEATHER_ID_SNOW, snow, o);
						}
						@Override
						public void onCancel() {
						}
					};
					msg.show(ro);
				}
			};
			snowBuy.x = dialogI(270f);
			snowBuy.y = dialogI(200f);
			addChild(snowBuy);
		}
		
		//night and day
		SpriteButtonObject change = new SpriteButtonObject() {
			final float BASE_SCALE = 0.75f;
			int[] area;
			@Override
			public void onAttach() {
				super.onAttach();
				key = "daynight.png";
				scaleX = dialogF(BASE_SCALE);
				scaleY = dialogF(BASE_SCALE);
				area = new int[] {-60, -60, 120, 120};
			}
			@Override
			public int getTouchPriority() {
				return 151;
			}
			@Override
			public void onSelectedChanged(boolean isSelected) {
				if(isSelected) {
					scaleX = scaleY = dialogF(BASE_SCALE*1.1f);
				}else{
					scaleX = scaleY = dialogF(BASE_SCALE);
				}
			}
			@Override
			public int[] getTouchArea() {
				return area;
			}
			
			@Override
			public void onClick() {
				Platform.debugLog("before isNight=" + ro.userData.isNight);
				// Chooses the prompt from the current state, so the message describes switching to
				// the other mode.
				String s = ro.userData.isNight ? "n141content" : "n140content";
				String text = ro.dataHolders.localizableStrings.getText(s, "");
				SelectDialog msg = new SelectDialog("", text, false) {
					@Override
					public void onOk() {
						ro.userData.isNight = !ro.userData.isNight;
						ro.dataHolders.saveDataManager.saveImpl(ro.userData);
						// Unlike the weather choices, this closes the dialog before rebuilding at
						// the title.
						WeatherDialog.this.closeDialog();
						gotoTitle(ro);
						Platform.debugLog("after isNight=" + ro.userData.isNight);
					}
					@Override
					public void onCancel() {
					}
				};
				msg.show(ro);
			}
		};
		change.x = dialogI(-320f);
		change.y = dialogI(240f);
		addChild(change);
	}

	/**
	 * Expects the parent to be a ModalLayer and removes it, then refreshes the status window text
	 * so any candy spent here shows.
	 */
	public void closeDialog(){
		RootObject ro = (RootObject)getRootObject();
		ModalLayer layer = (ModalLayer)getParentObject();
		DrawObject parent = layer.getParentObject();
		parent.removeChild(layer);
		ro.game.statusWindow.statusWindowText.refresh(ro.userData);
	}
	
	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
	
	private void buyWeatherItem(int id, SpriteButtonObject target, SpriteButtonObject click) {
		// Snow costs 30, and every other id costs 10.
		int jewel = (id == WEATHER_ID_SNOW) ? JEWEL_SNOW : JEWEL_RAIN;
		RootObject ro = (RootObject)getRootObject();
		// Example: with 25 candy, snow (30) opens ShortCandyDialog and leaves everything
		// unchanged, while rain (10) leaves 15 candy and adds id 1 to buyWeather.
		if(ro.userData.candy < jewel){
			ShortCandyDialog dialog = new ShortCandyDialog(ro) {
				@Override
				public void onJewelDialogDetach() {
					// Refreshes the status when the candy dialog goes away, so candy gained there
					// shows here.
					WeatherDialog.this.status.refresh();
				}
			};
			dialog.show(ro);
		}else{
			ro.userData.candy -= jewel;
			ro.userData.buyWeather.add(id);
			ro.dataHolders.saveDataManager.saveImpl(ro.userData);

			status.refresh();
			// Full white undoes the grey tint applied at attach, and hiding the buy button stops
			// the item from being bought twice.
			target.color = 0xFFFFFFFF;
			click.isVisible = false;
		}
	}
	
	private void gotoTitle(RootObject ro) {
		// Removes the current game, then puts a new Title on the game's message dialog layer and
		// stores it in ro.game.title.
		ro.removeGame();
		ro.game.messageDialogLayer.addChild(ro.game.title = new Title());
	}
}
