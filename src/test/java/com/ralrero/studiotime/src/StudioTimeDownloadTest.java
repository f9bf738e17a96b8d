/*
 * Tests downloads started through the content page's bridge. startDownload queues a
 * DownloadManager request into Pictures/StudioTime and shows the progress bar. The completion
 * broadcast hides the bar and then either shows a toast or, with share set to 1, adds the file to
 * the MediaStore and opens a share chooser. complete fakes the finish of the first queued request,
 * and MediaStoreRows records the inserted row.
 */
package com.ralrero.studiotime.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ralrero.studiotime.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StudioTimeDownloadTest extends StudioTimeHarness {

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private void complete() {
		// The status is set before the broadcast, so the completion handling sees a successful
		// download.
		shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Runs the main-thread work the broadcast caused before the test checks toasts and views.
		idle();
	}

	@Test
	public void saveQueuesTheImageAndToastsWhenComplete() {
		content().startDownload("https://panel.example/img/a.png", "a.png", 0, "image/png");
		// startDownload is posted to the main thread, so idle is what actually runs it.
		idle();
		assertEquals(1, downloads().getRequestCount());
		DownloadManager.Request request = downloads().getRequest(0);
		assertEquals(Uri.parse("https://panel.example/img/a.png"), shadowOf(request).getUri());
		// Only the end of the path is checked, since the external storage root depends on the
		// environment.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Pictures/StudioTime/a.png"));
		assertEquals(View.VISIBLE, StudioTimeContentFrame.myProgress2.getVisibility());

		complete();
		assertEquals(View.INVISIBLE, StudioTimeContentFrame.myProgress2.getVisibility());
		assertEquals(activity.getString(R.string.downloadfinish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareEntersTheImageAndOpensTheChooser() {
		MediaStoreRows media = new MediaStoreRows();
		// Registered before the download, so the insert made when sharing reaches this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		content().startDownload("https://panel.example/img/b.jpg", "b.jpg", 1, "image/jpeg");
		idle();
		complete();

		assertEquals("b.jpg", media.row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("image/jpeg", media.row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Teilen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream's path equals the _data column written into the row, which is the
		// downloaded file.
		assertEquals(media.row.getAsString(MediaStore.Images.Media.DATA), stream.getPath());
		assertTrue(stream.getPath().endsWith("/Pictures/StudioTime/b.jpg"));
	}

	@Test
	public void statusLogsTheLastDownloadAndTheListOpens() {
		content().startDownload("https://panel.example/img/a.png", "a.png", 0, "image/png");
		idle();
		// Both handlers are called with null in place of the clicked View.
		activity.queryStatus(null);
		String tag = StudioTimeActivity.class.getName();
		// The first log entry is the download id, and the fourth ends with the file's local path.
		assertEquals("COLUMN_ID: 0", ShadowLog.getLogsForTag(tag).get(0).msg);
		assertTrue(ShadowLog.getLogsForTag(tag).get(3).msg.endsWith("/Pictures/StudioTime/a.png"));

		activity.viewLog(null);
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// Takes the row as a device does for a legacy-storage app, _data included.
	static class MediaStoreRows extends ContentProvider {
		/**
		 * The values from the last insert; null until insert runs.
		 */
		ContentValues row;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			row = values;
			// Returns the table URI with row id 1 appended, in the way a provider returns a new
			// row's URI.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
