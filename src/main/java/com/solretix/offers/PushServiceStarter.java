/*
 * Starts the push MyService on a background thread unless it already appears among the running
 * services. It reads AdManager.context, which must be set before the thread starts.
 */
package com.solretix.offers;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.solretix.push.MyService;

import java.util.List;

final class PushServiceStarter extends Thread {

	@Override
	public void run() {
		boolean isServiceRunning = false;
		int maxNum = 30;
		ActivityManager activityManager = (ActivityManager) AdManager.context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are returned, and the match is made on the class name
		// string.
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(maxNum);
		for (RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals("com.solretix.push.MyService")) {
				isServiceRunning = true;
				break;
			}
		}
		if (!isServiceRunning) {
			Intent intent = new Intent(AdManager.context, MyService.class);
			AdManager.context.startService(intent);
		}
	}
}
