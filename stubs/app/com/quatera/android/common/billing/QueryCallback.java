package com.quatera.android.common.billing;

import java.util.Map;

/**
 * Stand-in for the maker's billing library, which can't be had here (see README, stubs/).
 */
public interface QueryCallback {
	void onResult(Map<String, String> result);
}
