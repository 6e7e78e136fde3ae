/*
 * Modal layer that, once attached, centres itself and opens the given URL in the main view's web
 * view layer, then detaches itself from its parent when back is pressed.
 */
package com.quatera.android.peter.framework;

import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public class WebViewDialog extends ModalLayer implements DialogBack
{

	ModalLayer modal;

	boolean isEnd = false;

	RootObject ro;
	private final String url;

	public WebViewDialog(RootObject ro, String url, int depth)
	{
		super(depth, null);
		this.ro = ro;
		this.url = url;
	}

	public WebViewDialog(RootObject ro, String url)
	{
		this(ro, url, 190);
	}

	@Override
	public void onAttach()
	{
		super.onAttach();

		// 中央に設置
		x = -960 / 2;
		// The fixed 960 width and the game height move the origin half a screen up and left.
		y = -ro.game_height / 2;

		// The web view is shown through Platform.runUIThread rather than called directly from this
		// object.
		Platform.runUIThread(ro, new Runnable()
		{
			@Override
			public void run()
			{
				ro.mainView.webViewLayer.show(url);
			}
		});

	}

	// backキーを押した時はダイアログを消すようにする

	@Override
	public int onBack()
	{
		closeDialog();
		return 1;
	}

	private void closeDialog()
	{
		// The isEnd flag makes repeated back presses remove the dialog only once.
		if (!isEnd)
		{
			Platform.debugLog("close WebView Dialog");
			isEnd = true;
			getParentObject().removeChild(this);
		}
	}
}
