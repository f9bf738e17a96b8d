/*
 * Starts the activity from the package's launcher intent instead of a bare Intent. It idles the
 * main looper so that posted work runs, then prints the title and the URL each of the three
 * WebViews loaded last.
 */
package com.ralrero.studiotime.src;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: launches the app from its launcher intent and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class StudioTimeLaunch {

	@Test
	public void start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralrero.studiotime");
		StudioTimeActivity activity = Robolectric.buildActivity(StudioTimeActivity.class, launcher).setup().get();
		// Runs the loads and fragment work posted during setup, so the printed URLs are current.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title: " + activity.getTitle());
		print("content", StudioTimeContentFrame.myWebView);
		print("left menu", StudioTimeMenuFrame.wv);
		print("right panel", StudioTimeRightBarFrame.myWebView);
	}

	private static void print(String name, WebView webView) {
		System.out.println(name + ": " + shadowOf(webView).getLastLoadedUrl());
	}
}
