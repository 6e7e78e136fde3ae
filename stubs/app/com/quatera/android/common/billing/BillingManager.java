package com.quatera.android.common.billing;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the maker's billing library, which can't be had here (see README, stubs/).
 * It answers unpaid: no store is reached, so a purchase fails with BILLING_UNAVAILABLE, no
 * price is known and nothing is ever bought or consumed.
 */
public class BillingManager {
	public static final int BILLING_UNAVAILABLE = 3;

	public void buyItem(String productId, BillingCallback callback) {
		callback.onFailure(productId, BILLING_UNAVAILABLE);
	}

	public void queryAllItem(ArrayList<String> productIds, QueryCallback callback) {
		callback.onResult(new HashMap<String, String>());
	}

	public void consumeAllItems(BillingCallback callback) {
	}
}
