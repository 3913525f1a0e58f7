/*
 * IntentService whose onHandleIntent only stores the application context on its worker thread; it
 * inserts, reads or returns nothing.
 */
package com.pelvaro.pomgpaquy.base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class SyncServiceHelper extends IntentService {

	private Context appContext;
	
	public SyncServiceHelper() {
		super("SyncServiceHelper");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		appContext = getApplicationContext();
	}
	
}
