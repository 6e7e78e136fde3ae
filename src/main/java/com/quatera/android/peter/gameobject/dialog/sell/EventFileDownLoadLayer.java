/*
 * Shows a download dialog with a percentage label and a cancel button, and starts the
 * limited-event download in onAttach once both are built. The download callbacks post label
 * updates and the dialog's closing to the game thread. Closing removes the enclosing ModalLayer.
 * The cancel button and the Back key both cancel through the limited-event manager and set
 * isCanceld, and a failure sets isFilure before closing.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetStreamBase;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

import java.io.File;

public class EventFileDownLoadLayer extends DrawObject implements DialogBack
{
	/**
	 * Passed to limitedEventManager.download, which reports progress, success, failure or cancel
	 * through it.
	 */
	private HttpGetStreamBase callback;
	TextObject progressText;
	
	public EventFileDownLoadLayer()
	{
		progressText = new TextObject();
	}
	
	
	/**
	 * Set by the cancel button or the Back key; onBack checks it so its own cancel request is made
	 * at most once.
	 */
	public boolean isCanceld;
	/**
	 * Set on the game thread, only by onFailure and just before the dialog closes.
	 */
	public boolean isFilure;
	
	@Override
	public void onAttach()
	{
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		
		progressText.width = dialogI(400);
		progressText.size = dialogF(22);
		progressText.align = 1;
		progressText.color = 0xffffffff;
		progressText.x = 480;
		// Placed 50 units above the cancel button, which sits at the vertical centre of the
		// screen.
		progressText.y = ro.game_height/2 - 50;
		addChild(progressText);
		refreshProgress(0);


		//キャンセルボタン
		final SpriteButtonObject cancel = new SpriteButtonObject() {
			int[] area;
			@Override
			public void onAttach() {
			    super.onAttach();
	
			    key = "common_080.png";
			    x = 480;
			    y = ro.game_height / 2;
			    w = dialogI(150);
			    h = dialogI(50);
			    scaleX = dialogF40(3);
			    scaleY = dialogF40(2);
	
				TextObject text = new TextObject();
				text.text = ro.dataHolders.localizableStrings.getText("button2_CANCEL", "");
				text.width = dialogI(400);
				text.size = dialogF(22);
				text.y = dialogI(-10);
				text.align = 1;
				text.color = 0xff000000;
				addChild(text);
	
	
			    // The rectangle starts at minus half the width and height, so the touch area is
			    // centred on the button's x and y.
			    area = new int[] { -w/2, -h/2, w, h };
			}
		
			@Override
			public int getTouchPriority() {
				return 401;
			}
		
			@Override
			public void onSelectedChanged(boolean isSelected) {
			}
		
			@Override
			public int[] getTouchArea() {
			    return area;
			}

			@Override
			public void onClick() {
				ro.dataHolders.limitedEventManager.cancelDownload();
				isCanceld = true;
			}
    };addChild(cancel);


    callback = new HttpGetStreamBase()
	{
		@Override
		public void onRead(final int progress, final int maxlen)
		{
	    	try{
	    		// Pauses the calling thread 1 ms per progress report, and any exception from the
	    		// sleep is ignored.
	    		Thread.sleep(1L);
			} catch (Exception e) {

			}

			// The label is changed only inside a Runnable posted to the game thread, never
			// directly in this callback.
			Platform.runGameThread(ro, new Runnable()
			{
				@Override
				public void run()
				{
					// Widened to long before dividing so large byte counts don't overflow, e.g.
					// progress 512 of maxlen 2048 gives 25 and shows "25/100".
					refreshProgress((int) (100L*progress/maxlen));
				}
			});
		}
		@Override
		public void onSuccess(File file)
		{
			Platform.debugLog("LimitedEvent.zip download success.");
			// Extraction runs in this callback before the close is posted, so the dialog stays
			// open until extract returns.
			ro.dataHolders.limitedEventManager.extract();
			Platform.runGameThread(ro, new Runnable()
			{
				@Override
				public void run()
				{
					closeDialog();
				}
			});
		}
		@Override
		public void onFailure(int status)
		{
			Platform.debugLog("LimitedEvent.zip download failed with status: " + status);
			Platform.runGameThread(ro, new Runnable()
			{
				@Override
				public void run()
				{
					isFilure = true;
					closeDialog();
				}
			});
		}
		@Override
		public void onCancel()
		{
			Platform.debugLog("LimitedEvent.zip download cancel");
			Platform.runGameThread(ro, new Runnable()
			{
				@Override
				public void run()
				{
					closeDialog();
				}
			});
		}
    };
    //限定イベントzipダウンロード開始
    ro.dataHolders.limitedEventManager.download(ro.userData, callback);
	
	}//onAttach

	private void closeDialog() {
		// Requires the parent to be a ModalLayer; the whole layer is detached from its own parent,
		// not only this object.
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}
	
	private void refreshProgress(int progress)
	{
		progressText.text = progress + "/100";
	}


	@Override
	public int onBack()
	{
		
		RootObject ro = (RootObject)getRootObject();
		//Backキーでダウンロードをキャンセル（一度だけ）
		if(isCanceld == false){
			ro.dataHolders.limitedEventManager.cancelDownload();
			isCanceld = true;
		}
		return 0;
	}
}//class
