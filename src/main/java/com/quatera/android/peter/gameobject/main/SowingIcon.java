/*
 * Thumbnail icon placed at a fixed offset and hidden on attach; setId changes its picture to the
 * thumbnail of a market item.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.model.data.MarketSd;

public class SowingIcon extends SpriteObject
{

	@Override
	public void onAttach()
	{
		super.onAttach();
		x = 59;
		y = 60 - 5;
		scaleX = 1;
		scaleY = 1;
		// Starts with item 1's thumbnail so a texture key is set before the icon is shown.
		setId(1);
		isVisible = false;
	}

	public void setId(int gid)
	{
		RootObject ro = (RootObject)getRootObject();
		MarketSd msd = ro.dataHolders.marketSdHolder.findById(gid);
		// The id must exist in the market data; the lookup result is used without a null check.
		key = msd.thmb_file;
	}
}
