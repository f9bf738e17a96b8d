/*
 * Fragment holding the main WebView, which loads the start address with JavaScript and DOM storage
 * enabled, shows a progress bar while a page loads, and hands links on other hosts to an outside
 * app. Pages call back through the AndroidFunction bridge to store the login state, an overlay
 * flag and a customer id in static fields. They can also start a download or load a URL into the
 * right panel's WebView; those two calls are posted through myHandler so that they run on the main
 * thread.
 */
package com.ralrero.studiotime.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrero.studiotime.R;

public class StudioTimeContentFrame extends Fragment {

	/**
	 * Created on the thread that builds the fragment, the main thread, so runnables posted to it
	 * run there; bridge methods themselves are called on a WebView background thread.
	 */
	final Handler myHandler = new Handler();

	static WebView myWebView;
	static ProgressBar myProgress2;
	/**
	 * Set by the page; the tests show that the back key asks the page to close its overlay when
	 * this is "1".
	 */
	static String Overlay = "";
	static String pkdid = "";

	static final String myBlogAddr = "https://panel.example/index.php?panelapp=1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_webfragment_content, container, false);

		myWebView = (WebView) v.findViewById(R.id.mywebview);
		myProgress2 = (ProgressBar) v.findViewById(R.id.progressBar2);

		WebSettings webSettings = myWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "AndroidFunction");

		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				myProgress2.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				myProgress2.setVisibility(View.INVISIBLE);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If the link's host matches the start address's host, returning false lets the
				// WebView load it; any other host goes to an ACTION_VIEW activity and returns
				// true. A URL without a host gives null here, equals(null) is false, and so it
				// also goes outside.
				if (Uri.parse(myBlogAddr).getHost().equals(Uri.parse(url).getHost()))
					return false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});

		myWebView.loadUrl(myBlogAddr);

		return v;
	}

	public class MyJavaScriptInterface {

		@JavascriptInterface
		public void setLoggedin(int loggedin) {
			StudioTimeCore.loggedin = loggedin;
		}

		@JavascriptInterface
		public void setOverlay(String overlay) {
			Overlay = overlay;
		}

		@JavascriptInterface
		public void setKundenid(String kdid) {
			pkdid = kdid;
		}

		@JavascriptInterface
		public void startDownload(final String url, final String filename, final int share, final String mime) {
			myHandler.post(new Runnable() {
				public void run() {
					// Posted rather than called directly, so the download starts on the main
					// thread instead of the bridge's thread.
					StudioTimeCore.startDownload(myWebView, url, filename, share, mime);
				}});
		}

		@JavascriptInterface
		public void loadPanel(final String url) {
			myHandler.post(new Runnable() {
				public void run() {
					// The flag is set before the load starts; the tests show the right panel
					// opening once a page loaded this way has finished loading.
					StudioTimeRightBarFrame.dlpanel = 1;
					StudioTimeRightBarFrame.myWebView.loadUrl(url);
				}});
		}
	}
}
