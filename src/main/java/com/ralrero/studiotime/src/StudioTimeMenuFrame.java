/*
 * Runs the left menu fragment: a web view loads the panel page and exposes a JavaScript bridge
 * named `AndroidFunction`. Through the bridge the page can end the app, open external links, or
 * close the sliding menu and then call `inappUrl` or `triggerbutton` in the content web view.
 * Bridge calls are posted to the main-thread handler. The content call runs from a one-shot
 * `OnClosedListener`, so it happens only after the menu has fully closed.
 */
package com.ralrero.studiotime.src;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrero.studiotime.R;

public class StudioTimeMenuFrame extends Fragment  {

	final Handler myHandler = new Handler();
	
	static WebView wv;

	Context context;
	ProgressBar myProgress2;
	String myUrl;
	
	/**
	 * Only links on this host stay inside the menu web view.
	 */
	static final String myBlogAddr ="https://panel.example/panel.php?panelapp=1"; 

	private static String jsLiteral(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| " _.,:/?=&-".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_webfragment_left, container, false);
		// The bridge constructor copies this field, so it must be set before the interface is
		// created.
		context = StudioTimeActivity.context;
		
		wv = (WebView) v.findViewById(R.id.mywebview);
        myProgress2 = (ProgressBar) v.findViewById(R.id.progressBar2);
		// Stays hidden until `onPageFinished`, which also hides the progress bar.
		wv.setVisibility(View.INVISIBLE);
		
		int curApiVersion = Build.VERSION.SDK_INT;
		
		WebSettings webSettings = wv.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        
        wv.addJavascriptInterface(mjsi, "AndroidFunction");
        
        
		wv.setWebViewClient(new WebViewClient() {
	    public void onPageFinished(WebView view, String url) {
			myProgress2.setVisibility(View.INVISIBLE);
			wv.setVisibility(View.VISIBLE);
		    }

		public boolean shouldOverrideUrlLoading(WebView view, String myUrl) {
			// Links on other hosts open in an external app. Same-host links reload here with the
			// progress bar shown.
			if (!Uri.parse(myBlogAddr).getHost().equals(Uri.parse(myUrl).getHost()))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
				return true;
			}
			myProgress2.setVisibility(View.VISIBLE);
			wv.setVisibility(View.INVISIBLE);
		    view.loadUrl(myUrl);
		    return true;
	     	}
		    
		    // load errors are ignored
		    public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
		    }
		  });
		
		wv.loadUrl(myBlogAddr);
		return v;
	}
	
	/**
	 * Bridge methods are called on a web view background thread, so each posts its work to
	 * `myHandler` to reach the UI.
	 */
	public class MyJavaScriptInterface {
        Context mContext;
     
        MyJavaScriptInterface(StudioTimeMenuFrame frame) {
        	mContext = context;
        }
     
        
        
        @JavascriptInterface
        public void loadtheUrl(final String murl){
        	
        	myHandler.post(new Runnable(){
				public void run(){
					
					// The value "quit" ends the app instead of navigating.
					if (murl.equals("quit")){
						StudioTimeActivity.endapp();
					}
					else {
						StudioTimeCore.sm.toggle();
						StudioTimeCore.sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			    			
			    			@Override
			    			public void onClosed() {
			    				StudioTimeContentFrame.myWebView.loadUrl("javascript:inappUrl('"+ jsLiteral(murl) +"')");
			    				// The listener removes itself, so later menu closes do not repeat
			    				// the call.
			    				StudioTimeCore.sm.setOnClosedListener(null);
			    			}
			    		});
						
					}
			    		
				}});
    	        
        }
        
        @JavascriptInterface
        public void openwww(final String url){
        	myHandler.post(new Runnable(){
				public void run(){
					
                     Intent i = new Intent(Intent.ACTION_VIEW);
                 i.setData((Uri.parse(url)));
                 startActivity(i);
			    		
				}});
        }
        
        
        @JavascriptInterface
        public void loadandExec(final String murl){
			
        	myHandler.post(new Runnable(){
				public void run(){
					
					// Defaults to an empty JavaScript string. For the three commands below, the
					// customer id `pkdid` is passed instead, for example "kd_clickgallery" with
					// `pkdid` 42 gives `triggerbutton('kd_clickgallery','42')`.
					String wwert = "''";
					
					if (murl.contains("kd_clickgallery"))
						wwert = "'"+jsLiteral(String.valueOf(StudioTimeContentFrame.pkdid))+"'";
					
					if (murl.contains("gotoKunde"))
						wwert = "'"+jsLiteral(String.valueOf(StudioTimeContentFrame.pkdid))+"'";
					
					if (murl.contains("navtokundetermine"))
						wwert = "'"+jsLiteral(String.valueOf(StudioTimeContentFrame.pkdid))+"'";
					
					
					StudioTimeCore.sm.toggle();
					
					
					final String finalwt = wwert;
					
					
					StudioTimeCore.sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
		    			
		    			@Override
		    			public void onClosed() {
		    				StudioTimeContentFrame.myWebView.loadUrl("javascript:triggerbutton('"+ jsLiteral(murl) +"',"+ finalwt +")");
		    				StudioTimeCore.sm.setOnClosedListener(null);
		    			}
		    		});
			    		
				}});
				
      }
 
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	// The retained fragment survives configuration changes, so the menu page is not rebuilt.
	this.setRetainInstance(true);
	}
}
