/*
 * The entry activity. It passes the extras of the Intent that created it, and of each later
 * Intent, to getDatafromBroadcast, and it keeps itself in a static field so endapp can finish it.
 */
package com.ralrero.studiotime.src;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StudioTimeActivity extends StudioTimeCore {

	static Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		getDatafromBroadcast(getIntent().getExtras());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest Intent instead of the one that first
		// started the activity.
		setIntent(intent);
		getDatafromBroadcast(intent.getExtras());
	}

	static void endapp() {
		((Activity) context).finish();
	}
}
