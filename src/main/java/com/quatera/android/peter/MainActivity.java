package com.quatera.android.peter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.quatera.android.common.billing.BillingManager;
import com.quatera.android.peter.framework.MotionManager;
import com.quatera.android.peter.framework.NotificationServiceManager;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.debugconfig.DebugData;
import com.quatera.android.peter.framework.metaps.MetapsUtil;

/**
 * The launcher. It shows the game (MainView) with the web page layer, the text field and the debug
 * mark over it, forwards the back key to the game, and schedules the player's notifications while
 * the game is in the background.
 */
public class MainActivity extends Activity {
	/** request and result code of InfoActivity (help page) */
	public static final int INFO = 2;
	/** request and result code of DebugControlPanelActivity */
	public static final int DEBUG_PANEL = 3;

	public BillingManager billingManager;
	public Chartboost cb;
	public DebugData debugData;
	public View debugView;
	public MetapsUtil metaps;
	public MotionManager motionManager;
	public MainView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		billingManager = new BillingManager();
		cb = new Chartboost();
		metaps = new MetapsUtil();
		motionManager = new MotionManager(this);
		debugData = new DebugData(this);

		final EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setBackgroundColor(Color.WHITE);
		input.setTextColor(Color.BLACK);
		input.setVisibility(View.GONE);

		final WebViewLayer webViewLayer = new WebViewLayer(this);
		mainView = new MainView(this, input, webViewLayer);

		final TextView debugMark = new TextView(this);
		debugMark.setText("DEBUG");
		debugMark.setTextColor(Color.RED);
		debugMark.setVisibility(View.GONE);
		debugView = debugMark;

		final FrameLayout root = new FrameLayout(this);
		root.addView(mainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(webViewLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		root.addView(debugView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		setContentView(root);

		if (Build.VERSION.SDK_INT >= 33) {
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
		}
	}

	/**
	 * The back key goes to the game once it exists.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final RootObject ro = mainView.rootObject;
		if (keyCode == KeyEvent.KEYCODE_BACK && ro != null) {
			ro.onReturnButtonClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The game thread is stopped first, so the notice schedule reads a still player state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mainView.onPause();
		motionManager.stop();
		final RootObject ro = mainView.rootObject;
		if (ro != null) {
			ro.soundManager.pause();
			if (ro.userData != null) {
				NotificationServiceManager.computeNotifyData(this, ro);
				NotificationServiceManager.startRepeatService(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationServiceManager.stopRepeatService(this);
		motionManager.start();
		final RootObject ro = mainView.rootObject;
		if (ro != null) {
			ro.soundManager.resume();
		}
		mainView.onResume();
	}

	/**
	 * InfoActivity's close returns to the game; the debug panel's values go to the player's data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final RootObject ro = mainView.rootObject;
		if (ro == null) return;
		switch (resultCode) {
		case INFO:
			ro.helpDialog.onClose(ro);
			break;
		case DEBUG_PANEL:
			if (data != null) {
				debugData.apply(ro, data);
			}
			break;
		default:
			break;
		}
	}
}
