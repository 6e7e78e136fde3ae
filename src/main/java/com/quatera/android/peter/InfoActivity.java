/*
 * Shows a web page from the URL extra on a full-screen, title-less screen. A WebView at three
 * quarters of the display size sits centered over a background image scaled to the display height,
 * with back, forward and close buttons in a strip across the top. onCreate builds the layout and
 * then the WebView, loads the page and sets how the navigation buttons look; after that, the
 * WebView client refreshes their look whenever a page finishes. Links that UrlChecker does not
 * accept as internal are handed to BrowserLauncher instead of being loaded here. The close button
 * and the back key both end the activity with result code 2.
 */
package com.quatera.android.peter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatera.android.peter.common.UrlChecker;
import com.quatera.android.peter.util.BrowserLauncher;
import com.quatera.android.peter.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class InfoActivity extends Activity
{
    FrameLayout rootLayout;
    LinearLayout contentLayout;
    WebView webView;
    ImageButton backButton;
    ImageButton forwardButton;

    String url;
    Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log("info-onCreate" + this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, since Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.rootLayout = new FrameLayout(this);
        this.setContentView(this.rootLayout);

        this.url = this.getIntent().getStringExtra("URL");
        // buildLayout must run before createWebView, because the WebView is added to the
        // contentLayout that buildLayout creates; updateNavButtons below needs both the WebView
        // and the buttons.
        this.buildLayout();

        final Display display = this.getWindowManager().getDefaultDisplay();
        this.createWebView(display.getWidth(), display.getHeight());
        this.webView.loadUrl(this.url);
        // History is empty right after loadUrl, so this dims both buttons until a page finishes
        // loading.
        this.updateNavButtons();
    }

    private void buildLayout()
    {
        final Display display = this.getWindowManager().getDefaultDisplay();
        final int w = display.getWidth();
        final int h = display.getHeight();
        // Everything is sized against a 960x640 layout scaled to the display height. On a 1280x720
        // display, scale is 1.125, the background is 1080x720 and the buttons are 101 pixels
        // square.
        final float scale = h / 640f;

        final int bgW = (int)(960 * scale);
        final int bgH = (int)(640 * scale);

        final int size = (int)(90 * scale);

        try {
            final BitmapDrawable bg = new BitmapDrawable(this.getResources(), this.decodeAsset("image/information.png"));
            // Centers the background on the display: with w 1280 and bgW 1080, left is 640 - 540 =
            // 100, and with h 720 and bgH 720, top is 0.
            final int left = w / 2 - bgW / 2;
            final int top = h / 2 - (bgH / 2);

            bg.setBounds(left, top, (w / 2) + (bgW / 2), (h / 2) + (bgH / 2));
            this.rootLayout.setBackgroundDrawable(bg);
        } catch (final Exception e) {
            // imageNotFound
        }

        // Fills the root and centers the WebView that createWebView adds later.
        this.contentLayout = new LinearLayout(this);
        this.contentLayout.setGravity(Gravity.CENTER);
        this.rootLayout.addView(this.contentLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        final LinearLayout linear = new LinearLayout(this);
        linear.setBackgroundColor(Color.TRANSPARENT);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_HORIZONTAL);
        linear.setPadding(0, 0, 0, 0);
        // Added after contentLayout, so this strip is drawn above the WebView. Its width w is
        // split between the nav group (w - size) and the close button (size), for example 1179 +
        // 101 on a 1280-wide display.
        this.rootLayout.addView(linear, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout navLinear = new LinearLayout(this);
        navLinear.setOrientation(LinearLayout.HORIZONTAL);
        navLinear.setGravity(Gravity.LEFT);
        this.backButton = new ImageButton(this);
        try {
            // the back arrow is the forward image mirrored horizontally
            final Bitmap b = this.decodeAsset("image/map_008.png");
            final Bitmap on = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(on);
            // scale(-1, 1) negates x, so drawing at -width puts source column x at canvas column
            // width - x, which lies inside the new bitmap.
            canvas.scale(-1, 1);
            canvas.drawBitmap(b, -b.getWidth(), 0, new Paint());
            // The source bitmap is released once copied; only the mirrored copy is kept.
            b.recycle();
            this.backButton.setImageBitmap(on);
        } catch (final IOException e) {
            // imageNotFound
        }
        this.backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.backButton.setPadding(0, 0, 0, 0);
        this.backButton.setBackgroundDrawable(null);

        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // This button walks the WebView history, unlike the back key, which closes the
                // activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        navLinear.addView(this.backButton, new ViewGroup.LayoutParams(size, size));

        this.forwardButton = new ImageButton(this);
        try {
            this.forwardButton.setImageBitmap(this.decodeAsset("image/map_008.png"));
            this.forwardButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (final IOException e) {
            // imageNotFound
        }
        this.forwardButton.setPadding(0, 0, 0, 0);
        this.forwardButton.setBackgroundDrawable(null);

        this.forwardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        navLinear.addView(this.forwardButton, new ViewGroup.LayoutParams(size, size));
        linear.addView(navLinear, new ViewGroup.LayoutParams(w - size, size));

        final ImageButton closeButton = new ImageButton(this);
        try {
            closeButton.setImageBitmap(this.decodeAsset("image/close.png"));
            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (final IOException e) {
            // imageNotFound
        }
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundDrawable(null);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finishToTitle();
            }
        });
        linear.addView(closeButton, new ViewGroup.LayoutParams(size, size));

    }

    /**
     * Decodes an image from the assets and closes its stream.
     */
    private Bitmap decodeAsset(final String name) throws IOException
    {
        // The finally closes the stream even if decoding throws; BitmapFactory returns null rather
        // than throwing for data it cannot decode.
        final InputStream is = this.getResources().getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    @SuppressWarnings("deprecation")
    private void createWebView(final int w, final int h)
    {
        this.webView = new WebView(this);
        final WebViewClient client = new WebViewClient()
        {
            @Override
            public void onPageFinished(final WebView view, final String url)
            {
                super.onPageFinished(view, url);
                // Refreshes the button dimming after each load, including loads caused by back and
                // forward moves.
                updateNavButtons();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                final boolean result;
                // Returning super's result, false by default, lets the WebView load internal links
                // itself. Returning true after handing the link to BrowserLauncher stops the
                // WebView from loading it.
                if (UrlChecker.isInternalUrl(url)) {
                    result = super.shouldOverrideUrlLoading(view, url);
                } else {
                    // other pages open outside the app
                    Logger.log("browser:" + url);
                    view.stopLoading();
                    final BrowserLauncher helper = new BrowserLauncher(InfoActivity.this);
                    helper.open(url);
                    result = true;
                }
                return result;
            }
        };

        final WebSettings settings = this.webView.getSettings();
        // The WebView takes 75% of each display dimension, for example 960x540 on a 1280x720
        // display; wide viewport with overview mode zooms the page out to fit that width.
        final float rate = 0.75f;
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setBackgroundColor(0xffaaaaaa);
        this.webView.setWebViewClient(client);
        this.webView.setPadding(0, 0, 0, 0);

        this.contentLayout.addView(this.webView, new ViewGroup.LayoutParams((int)(w * rate), (int)(h * rate)));

    }

    /**
     * Full opacity (255) marks a button that can move through history, and half opacity (128) one
     * that cannot. The buttons stay clickable either way, and their listeners check canGoBack or
     * canGoForward again.
     */
    final void updateNavButtons()
    {
        if (this.webView.canGoBack()) {
            this.backButton.setAlpha(255);
        } else {
            this.backButton.setAlpha(128);
        }
        if (this.webView.canGoForward()) {
            this.forwardButton.setAlpha(255);
        } else {
            this.forwardButton.setAlpha(128);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean result = false;
        switch (keyCode) {
            // The back key closes the screen instead of going back in the WebView history.
            case KeyEvent.KEYCODE_BACK:
                this.finishToTitle();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Shared by the close button and the back key: result code 2 with an empty intent, then
     * finish.
     */
    final void finishToTitle()
    {
        Logger.log("go to title");
        final Intent intent = new Intent();
        this.setResult(2, intent);
        this.finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
