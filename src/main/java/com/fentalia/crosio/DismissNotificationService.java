/*
 * Cancels the notification whose ID is the event ID in the intent, and does nothing when that
 * extra is absent.
 */
package com.fentalia.crosio;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

public class DismissNotificationService extends IntentService {	
	
	public DismissNotificationService() {
		super("DismissNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.hasExtra("com.fentalia.crosio.MainActivity.EVENT_ID")) {
			long eventId = intent.getLongExtra("com.fentalia.crosio.MainActivity.EVENT_ID", 0);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The long event ID is narrowed to the int ID that cancel takes.
			notificationManager.cancel((int) eventId);	
		}
	}
}
