/*
 * Starts the app's notification service whenever this receiver gets a broadcast, using the
 * received context.
 */
package com.dorridex.bibleholytales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Utilities.initNotificationService(context);
	}
}
