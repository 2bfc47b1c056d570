package com.talmetia.vachnamrut.notification_demo;

import android.app.ActivityManager;
import android.content.Context;

public class UtilFunctions {

	/**
	 * True if a service with this class name is among the running services.
	 */
	public static boolean isServiceRunning(String className, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
