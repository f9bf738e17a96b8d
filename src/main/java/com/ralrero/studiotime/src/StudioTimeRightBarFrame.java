/*
 * Runs the right sidebar fragment: a web view loads the panel page, using a tablet or phone
 * layout. It remembers the last same-host URL in `myUrl`, so a recreated view of the retained
 * fragment reloads that page. Its `AndroidFunction` bridge lets the page call functions in the
 * content web view and toggle the sliding menu. Unlike the left menu, it issues the call right
 * away instead of waiting for the menu to close.
 */
package com.ralrero.studiotime.src;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrero.studiotime.R;

public class StudioTimeRightBarFrame extends Fragment {

	final Handler myHandler = new Handler();
	static WebView myWebView;
	Context context;
	ProgressBar myProgress2;
	String myUrl;
	static final String myBlogAddr ="https://panel.example/panel_load.php?panelapp=1&rnd=5";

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
		View v;
		boolean b;
		// Large and xlarge screens get the tablet layout.
		b = this.isTablet(StudioTimeActivity.context);

		if (b) 
		{
			v = inflater.inflate(R.layout.layout_webfragment_tabright, container, false);
		}else
		{
			v = inflater.inflate(R.layout.layout_webfragment_right, container, false);
		}


		myWebView = (WebView) v.findViewById(R.id.mywebview); 
		myProgress2 = (ProgressBar) v.findViewById(R.id.progressBar2);
		myWebView.setVisibility(View.INVISIBLE);
		context = StudioTimeActivity.context;
		
		int curApiVersion = Build.VERSION.SDK_INT;
		
		WebSettings webSettings = myWebView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		
		myWebView.setWebViewClient(new MyWebViewClient()); 
		
		
		 MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
	        
	        myWebView.addJavascriptInterface(mjsi, "AndroidFunction");

		
		// `myUrl` is null only on first creation. After that it holds the last page loaded through
		// `shouldOverrideUrlLoading`.
		if (myUrl == null) 
		{
			
			myUrl = myBlogAddr;
			
		}
		myWebView.loadUrl(myUrl);
		
		return v;
	}
	
	static int dlpanel;
	
	
	/**
	 * Unlike the core version, this check has no exception guard, so it needs a non-null context.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	
	
	public class MyJavaScriptInterface {
        Context mContext;
     
        MyJavaScriptInterface(StudioTimeRightBarFrame frame) {
        }
     
        
        
        @JavascriptInterface
        public void gotoKunde(final String mid){
        	myHandler.post(new Runnable(){
				public void run(){
					// Shows the progress bar before the content page starts navigating;
					// `onPageFinished` hides it again.
					myProgress2.setVisibility(View.VISIBLE);
					StudioTimeContentFrame.myWebView.loadUrl("javascript:fc_gotoKunde('"+ jsLiteral(mid) +"')");
					StudioTimeCore.sm.toggle();
				}});
        }

		
		
		@JavascriptInterface
       
        
        public void openTermin(final String mid){
        	myHandler.post(new Runnable(){
				public void run(){
					
					StudioTimeContentFrame.myWebView.loadUrl("javascript:openTermin('"+ jsLiteral(mid) +"')");
					StudioTimeCore.sm.toggle();
				}});
         }


        @JavascriptInterface
        public void closeSidebar(){
        	myHandler.post(new Runnable(){
				public void run(){
					
		            StudioTimeCore.sm.toggle();
				}});
        	
		}
        
      
        
        
        
        @JavascriptInterface
        public void loadandExec(final String murl, final String idd){
        	myHandler.post(new Runnable(){
				public void run(){
					// The menu starts closing before the content call runs, which reverses the
					// order used by the other bridge methods here.
					StudioTimeCore.sm.toggle();
					StudioTimeContentFrame.myWebView.loadUrl("javascript:triggerbutton('"+ jsLiteral(murl) +"','"+jsLiteral(idd)+"')");
			}});
        } 
        
    	@JavascriptInterface
        public void addImage(final String mid, final String mtid){
    		myHandler.post(new Runnable(){
    			public void run(){
    				StudioTimeContentFrame.myWebView.loadUrl("javascript:fc_addimage('"+ jsLiteral(mid) +"','"+ jsLiteral(mtid) +"')");
    				StudioTimeCore.sm.toggle();
    		   }});
    }

      
    }
	
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url){
			myProgress2.setVisibility(View.INVISIBLE);
			myWebView.setVisibility(View.VISIBLE);
			// While `dlpanel` is non-zero, every finished page load opens the right menu.
			if (dlpanel!=0)
			{
				StudioTimeCore.sm.showSecondaryMenu();
				Log.i("ggfg", url);
			}
				

		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String myUrl) {
			// Other hosts open externally. Same-host URLs are saved and loaded here with the
			// progress bar shown.
			if (!Uri.parse(myBlogAddr).getHost().equals(Uri.parse(myUrl).getHost()))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
				return true;
			}
			myWebView.setVisibility(View.INVISIBLE);
			myProgress2.setVisibility(View.VISIBLE);
			// Saved on the fragment so `onCreateView` can restore this page after recreation.
			StudioTimeRightBarFrame.this.myUrl = myUrl;
			view.loadUrl(myUrl);
			return true;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	// The retained instance keeps `myUrl` across configuration changes.
	this.setRetainInstance(true);
	} 
	
	
	
}
