/*
 * Callbacks for a reward fetch: addItem gets the summed amount and the response, none means
 * nothing is pending, and onFail means an error.
 */
package com.quatera.android.peter.framework.appdriver;

import com.quatera.android.peter.framework.appdriver.dto.GetRewardResponse;

public interface AppDriverCallback {
	/**
	 * ダイヤモンドの付与
	 * @param diamond
	 * @param response
	 */
	void addItem(int diamond, GetRewardResponse response);
	void none();
	void onFail();
	void onSuccess();
}
