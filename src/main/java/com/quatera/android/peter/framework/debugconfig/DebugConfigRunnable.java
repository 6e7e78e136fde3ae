/*
 * Fills the activity's debugData from the RootObject and then makes debugView visible, in that
 * order, reaching both through ro.mainView.mainActivity.
 */
package com.quatera.android.peter.framework.debugconfig;

import android.view.View;

import com.quatera.android.peter.framework.RootObject;

final class DebugConfigRunnable implements Runnable{
	final RootObject ro;

	DebugConfigRunnable(RootObject ro) {
		this.ro = ro;
	}

	@Override
	public void run() {
		ro.mainView.mainActivity.debugData.show(ro);
		ro.mainView.mainActivity.debugView.setVisibility(View.VISIBLE);
	}
}
