package com.quatera.android.peter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web page shown over the game (three quarters of the screen, centred), used by WebViewDialog.
 * show and hide must run on the UI thread.
 */
public class WebViewLayer extends FrameLayout {
	final WebView webView;

	public WebViewLayer(Context context) {
		super(context);
		webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient());
		webView.setBackgroundColor(0xffaaaaaa);
		addView(webView);
		setVisibility(View.GONE);
	}

	public void show(String url) {
		final int w = getResources().getDisplayMetrics().widthPixels;
		final int h = getResources().getDisplayMetrics().heightPixels;
		webView.setLayoutParams(new FrameLayout.LayoutParams((int) (w * 0.75f), (int) (h * 0.75f), Gravity.CENTER));
		webView.loadUrl(url);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (getVisibility() != View.GONE) {
			webView.stopLoading();
			setVisibility(View.GONE);
		}
	}
}
