/*
 * Base activity that takes a title resource id from its subclass's constructor and sets it as the
 * title. It puts the menu_frame layout behind the content, fills that layout with a
 * StudioTimeMenuFrame fragment, and publishes the sliding menu in a static field.
 */
package com.ralrero.studiotime.src;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ralrero.studiotime.R;

public class StudioTimeBase extends SlidingFragmentActivity {

	private int mTitleRes;
	static SlidingMenu sm;

	public StudioTimeBase(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(mTitleRes);

		// the left menu
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new StudioTimeMenuFrame())
		.commit();

		// Static, so other classes and the tests reach the menu through StudioTimeCore.sm.
		sm = getSlidingMenu();
	}
}
