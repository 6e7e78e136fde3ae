package com.quatera.android.peter.framework;

import android.content.Context;

import com.quatera.android.peter.MainActivity;

/**
 * Hands the activity to the code that needs a Context. context is the MainActivity itself.
 */
public class ContextHolder {
	public final Context context;

	public ContextHolder(MainActivity mainActivity) {
		this.context = mainActivity;
	}
}
