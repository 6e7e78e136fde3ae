/*
 * Floating toolbar that follows a decoration while the player moves it, offering confirm, cancel,
 * flip, sell and a warehouse option. refresh writes the target tile into the moved TileData,
 * converts the tile to screen coordinates with the farm camera, and puts the button row above or
 * below the tile. Each button reads the shared newTileX/newTileY, data and msd set by refresh, so
 * refresh must run before any click. onAttach creates the buttons, so it must also run before the
 * setters that recolor or hide them.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.data.MarketSd;

public class MoveTool extends DrawObject
{
	CancelButton cancel;
	MarketSd msd;
	SellButton sell;
	WarehouseButton ware;

	public DrawObject buttons = new DrawObject();
	/**
	 * Touch rectangle shared by every button: x, y, width, height, a 96 px square centered on the
	 * button.
	 */
	int[] area = { -48, -48, 96, 96 };
	private TileData data;
	public int newTileX;
	public int newTileY;
	/**
	 * The sell button and the cancel button check these flags on click; while a flag is false the
	 * button is grey and a click does nothing.
	 */
	boolean isSellEnabled;
	boolean isCancelEnabled;

	@Override
	public void onAttach()
	{
		super.onAttach();
		RootObject rootObject = (RootObject)getRootObject();

		buttons.y = 128;
		addChild(buttons);

		cancel = new CancelButton();
		buttons.addChild(cancel);

		OkButton ok = new OkButton();
		buttons.addChild(ok);

		FlipButton flip = new FlipButton();
		buttons.addChild(flip);

		sell = new SellButton();
		buttons.addChild(sell);

		ware = new WarehouseButton();
		buttons.addChild(ware);
	}

	/**
	 * The warehouse and cancel buttons share x = -46, so only one of them is shown at a time.
	 */
	public void setWarehouseMode(boolean isEnabled)
	{
		if(isEnabled)
		{
			ware.isVisible = true;
			cancel.isVisible = false;
		} else
		{
			ware.isVisible = false;
			cancel.isVisible = true;
		}
	}

	public void setSellEnabled(boolean enabled)
	{
		isSellEnabled = enabled;
		if(enabled)
		{
			// Full white draws the button at normal color; 0xFF888888 dims it to grey.
			sell.color = 0xFFFFFFFF;
		} else
		{
			sell.color = 0xFF888888;
		}
	}

	public void setCancelEnabled(boolean cancelEnable)
	{
		isCancelEnabled = cancelEnable;
		if(cancelEnable)
		{
			cancel.color = 0xFFFFFFFF;
		} else
		{
			cancel.color = 0xFF888888;
		}
	}

	public boolean isCancelEnabeld()
	{
		return isCancelEnabled;
	}

	/**
	 * The caller's TileData is changed in place: its x and y become the new tile.
	 */
	public void refresh(int tileX, int tileY, TileData data)
	{
		data.x = tileX;
		newTileX = tileX;
		data.y = tileY;
		newTileY = tileY;
		this.data = data;

		RootObject ro = (RootObject)getRootObject();
		// Tile to screen is the isometric step (40, 20) per tile plus the 1472, -768 origin, minus
		// the camera offset, all times zoom. At scale 1 with farm_x 100, tile (5, 2) gives 1472 -
		// 100 + 200 - 80 = 1492, which the clamp below pulls to 768.
		x = (int)((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		y = (int)((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);

		msd = ro.dataHolders.marketSdHolder.findById(data.id);

		// place the buttons above the tile when it is near the bottom of the screen
		if(y >= ro.game_height - 128.0f * ro.game.farm_scale - 64)
		{
			// At scale 1 the row sits 96 px above the tile; in the other branch it sits 160 px
			// below.
			buttons.y = (int)(-80.0f * ro.game.farm_scale) - 64 + 48;
		} else
		{
			buttons.y = (int)(+80.0f * ro.game.farm_scale) + 80;
		}
		// Horizontal clamp to 192..768 keeps the side buttons (at -142 and +142) on screen; it
		// runs after buttons.y is chosen, so it does not affect that choice.
		if(x < 192) x = 192;
		if(x >= 768) x = 768;
	}

	class OkButton extends SpriteButtonObject
	{

		public OkButton()
		{
			key = "common_007.png";
			// Buttons sit 96 px apart (-142, -46, 46, 142), matching the touch width so their
			// areas just meet.
			x = 46;
			isMoveResult = true;
		}

		@Override
		public void onAttach()
		{
			super.onAttach();
			scaleX = scale40(2);
			scaleY = scale40(2);
		}

		@Override
		public int getTouchPriority()
		{
			return 50;
		}

		@Override
		public void onSelectedChanged(boolean isSelected)
		{
		}

		@Override
		public int[] getTouchArea()
		{
			return area;
		}

		@Override
		public void onClick()
		{
			final RootObject ro = (RootObject)getRootObject();
			// Commits only when the target tiles are free for the moved tile; otherwise an n1
			// message is shown and the move stays open.
			if(ro.userData.tiles.isSpace(ro, newTileX, newTileY, ro.game.moveToolTile))
			{
				ro.game.endMoveTool(ro, true);
			} else
			{
				String title = ro.dataHolders.localizableStrings.getText("n1title");
				String text = ro.dataHolders.localizableStrings.getText("n1content");
				MessageDialog messageDialog = new MessageDialog(title, text)
				{
					@Override
					public void onOk()
					{
					}
				};
				messageDialog.show(ro);
			}
		}
	}

	class SellButton extends SpriteButtonObject
	{
		public SellButton()
		{
			key = "common_010.png";
			x = -142;
			isMoveResult = true;
		}

		@Override
		public void onAttach()
		{
			super.onAttach();
			scaleX = scale40(2);
			scaleY = scale40(2);
		}

		@Override
		public int getTouchPriority()
		{
			return 50;
		}

		@Override
		public void onSelectedChanged(boolean isSelected)
		{
		}

		@Override
		public int[] getTouchArea()
		{
			return area;
		}

		@Override
		public void onClick()
		{
			final RootObject ro = (RootObject)getRootObject();
			if(isSellEnabled)
			{
				// Effect codes 30 to 32 inclusive are blocked; msd comes from the last refresh.
				if(((msd.effect_code >= 30) && ((msd.effect_code <= 32))))
				{
					// items with these effect codes cannot be sold
					MessageDialog messageDialog = new MessageDialog(
							ro.dataHolders.localizableStrings.getText("n94title"),
							ro.dataHolders.localizableStrings.getText("n94content"))
					{
						@Override
						public void onOk()
						{
						}
					};
					messageDialog.show(ro);
				} else
				{
					SelectDialog select = new SelectDialog("n2title", "n2content")
					{
						@Override
						public void onOk()
						{
							ro.soundManager.playSE("bur_sell.wav");
							// Writes the position again because the tile object may have been
							// changed since refresh.
							data.x = newTileX;
							data.y = newTileY;
							ro.game.endMoveTool(ro, data);
							ro.game.isLimitedDecoMode = false;
						}

						@Override
						public void onCancel()
						{
						}
					};
					select.show(ro);
				}
			}
		}
	}

	class FlipButton extends SpriteButtonObject
	{
		public FlipButton()
		{
			key = "common_009.png";
			x = 142;
			isMoveResult = true;
		}

		@Override
		public void onAttach()
		{
			super.onAttach();
			scaleX = scale40(2);
			scaleY = scale40(2);
		}

		@Override
		public int getTouchPriority()
		{
			return 50;
		}

		@Override
		public void onSelectedChanged(boolean isSelected)
		{
		}

		@Override
		public int[] getTouchArea()
		{
			return area;
		}

		@Override
		public void onClick()
		{
			RootObject ro = (RootObject)getRootObject();
			// Toggles the mirror flag on the moved tile and redraws the drag layer at the current
			// target so the flip shows at once.
			ro.game.moveToolTile.isFlip = !ro.game.moveToolTile.isFlip;
			ro.game.farm.dragLayer.refresh(newTileX, newTileY, ro.game.moveToolTile);
		}
	}

	class CancelButton extends SpriteButtonObject
	{
		public CancelButton()
		{
			key = "common_008.png";
			x = -46;
			isMoveResult = true;
		}

		@Override
		public void onAttach()
		{
			super.onAttach();
			scaleX = scale40(2);
			scaleY = scale40(2);
		}

		@Override
		public int getTouchPriority()
		{
			return 50;
		}

		@Override
		public void onSelectedChanged(boolean isSelected)
		{
		}

		@Override
		public int[] getTouchArea()
		{
			return area;
		}

		@Override
		public void run()
		{
			super.run();
			RootObject ro = (RootObject)getRootObject();
		}

		@Override
		public void onClick()
		{
			RootObject ro = (RootObject)getRootObject();
			if(isCancelEnabled)
			{
				ro.game.endMoveTool(ro, false);
			}
		}
	}

	class WarehouseButton extends SpriteButtonObject
	{
		public WarehouseButton()
		{
			key = "common_207.png";
			x = -46;
			isMoveResult = true;
		}

		@Override
		public void onAttach()
		{
			super.onAttach();
			scaleX = scale40(2);
			scaleY = scale40(2);
		}

		@Override
		public int getTouchPriority()
		{
			return 50;
		}

		@Override
		public void onSelectedChanged(boolean isSelected)
		{
		}

		@Override
		public int[] getTouchArea()
		{
			return area;
		}

		@Override
		public void run()
		{
			super.run();
			RootObject ro = (RootObject)getRootObject();
		}

		@Override
		public void onClick()
		{
			RootObject ro = (RootObject)getRootObject();
			// Unlike cancel, this click checks no enable flag.
			ro.game.endMoveToolWarehourse(ro, data);
		}
	}
}
