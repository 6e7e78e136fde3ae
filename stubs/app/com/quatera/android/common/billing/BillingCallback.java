package com.quatera.android.common.billing;

/**
 * Stand-in for the maker's billing library, which can't be had here (see README, stubs/).
 */
public interface BillingCallback {
	void onSuccess(String productId);

	void onRecover();

	void onPlayDialogClose(boolean isSuccess, String productId);

	void onFailure(String productId, int responseCode);

	void onCancel();

	void onGetItem(String productId);
}
