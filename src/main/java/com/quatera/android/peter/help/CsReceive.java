/*
 * Sends an HTTP GET to the receive URL built from the user data and turns the reply into a
 * callback: onOk when the body exactly matches a fixed expected string, and onError for any other
 * body, an exception or a failed request.
 */
package com.quatera.android.peter.help;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.UserData;

abstract public class CsReceive extends HttpGetBase {
	private final ContextHolder contextHolder;
	private String SUCCESS_DATA = "j0:c0";

	public CsReceive(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
	}

	@Override
	public final void onSuccess(String data) {
		Platform.debugLog("connect-ok:\n" + data);

		try {
			// The comparison is exact and case-sensitive; a null body throws here and is reported
			// through onError.
			if(data.equals(SUCCESS_DATA)){
				this.onOk();
			}else{
				this.onError();
			}
		} catch (Exception ex) {
			Platform.debugLog(ex.getMessage());
			this.onError();
		}
	}

	@Override
	public final void onFailure(int status) {
		this.onError();
	}

	public void connectServer(UserData user, boolean isSync) {
		String url = Network.getCsReceiveUrl(user);
		connect(contextHolder, url, isSync);
	}

	public abstract void onOk();

	public abstract void onError();
}
