package com.quatera.android.peter.framework.service;

/**
 * One scheduled notice: its text and the time (epoch ms) it is due. Stored as JSON by
 * NotificationServiceManager.
 */
public class PeterNotifyData {
	public String text;
	public long time;
}
