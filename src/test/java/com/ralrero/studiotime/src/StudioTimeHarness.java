/*
 * Base for the app's Robolectric tests. Before each test it resets the static state an earlier
 * test may have left behind, then builds StudioTimeActivity and runs its full start. The helpers
 * fetch each WebView's AndroidFunction bridge object so tests can call page callbacks directly,
 * and lastUrl runs pending main-thread work before reading a WebView's last loaded URL.
 */
package com.ralrero.studiotime.src;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Launches the app as its launcher does; the pages' parts are played through AndroidFunction.
@RunWith(RobolectricTestRunner.class)
public abstract class StudioTimeHarness {

	ActivityController<StudioTimeActivity> controller;
	StudioTimeActivity activity;

	@Before
	public void launch() {
		// Static fields outlive each activity, so without this reset one test's login, overlay or
		// panel state would carry into the next test.
		StudioTimeCore.loggedin = 0;
		StudioTimeCore.lastsiteinfo = 0;
		StudioTimeContentFrame.Overlay = "";
		StudioTimeContentFrame.pkdid = "";
		StudioTimeRightBarFrame.dlpanel = 0;
		controller = Robolectric.buildActivity(StudioTimeActivity.class).setup();
		activity = controller.get();
	}

	static StudioTimeContentFrame.MyJavaScriptInterface content() {
		return (StudioTimeContentFrame.MyJavaScriptInterface) page(StudioTimeContentFrame.myWebView);
	}

	static StudioTimeMenuFrame.MyJavaScriptInterface left() {
		return (StudioTimeMenuFrame.MyJavaScriptInterface) page(StudioTimeMenuFrame.wv);
	}

	static StudioTimeRightBarFrame.MyJavaScriptInterface right() {
		return (StudioTimeRightBarFrame.MyJavaScriptInterface) page(StudioTimeRightBarFrame.myWebView);
	}

	private static Object page(WebView webView) {
		// Callers cast the result to that page's own interface class.
		return shadowOf(webView).getJavascriptInterface("AndroidFunction");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastUrl(WebView webView) {
		// Bridge calls post their loads to the main looper, so idling first makes the returned URL
		// current.
		idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}
}
