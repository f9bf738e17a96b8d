/*
 * Hosts the app's main screen: it sets up a two-sided sliding menu around a content fragment and a
 * right sidebar fragment, downloads files into the Pictures/StudioTime folder through the system
 * DownloadManager, and routes notification extras into JavaScript calls on the content web view.
 * `startDownload` stores the file name, MIME type, share flag and download id in static fields.
 * The `onComplete` receiver reads those fields back when the matching download finishes, then
 * either shows a toast or adds the file to the media store and opens a share chooser. `onCreate`
 * must run before `startDownload` or `getDatafromBroadcast`, because it sets `mgr` and `context`.
 */
package com.ralrero.studiotime.src;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrero.studiotime.R;

import java.io.File;

public  class StudioTimeCore extends StudioTimeBase {
	
/**
 * Set to 1 once the "last site" toast has been shown at history index 1, so the next back press
 * there ends the app; any normal `goBack` resets it to 0.
 */
static int lastsiteinfo;
	
	
    WebView wv;
    /**
     * Static, so the menu fragments can toggle the menu and attach close listeners to it.
     */
    static SlidingMenu sm;
    static ProgressDialog upDialog;
    /**
     * Base context saved in `onCreate`; `getDatafromBroadcast` uses it for the notification
     * manager and the toast.
     */
    static Context context;
    static boolean showUserToast;
    /**
     * Must be above 0 before notification deep links are dispatched and before the menu key
     * toggles the sliding menu.
     */
    static int loggedin;
    private static DownloadManager mgr;
    private static String mfilename = "";
    private static String mdltyp = "";
    private static int mshare;
    /**
     * Id of the most recent enqueue, or -1 before any. If `startDownload` runs again before an
     * earlier download finishes, the earlier completion no longer matches and is ignored.
     */
    private static long lastDownload = -1L;

    
    
 
    
    public StudioTimeCore() {
        super(R.string.left_and_right);
    }
    
    BroadcastReceiver onComplete =new BroadcastReceiver() {
  	  public void onReceive(Context ctxt, Intent intent) {
  		// Completion broadcasts for any other download id are dropped here.
  		if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != lastDownload)
  			return;
  		StudioTimeContentFrame.myProgress2.setVisibility(View.INVISIBLE);
  		Cursor c = mgr.query(new DownloadManager.Query().setFilterById(lastDownload));
  		// `done` is true only if the row exists and its status is successful. A failed download
  		// returns below with the progress bar hidden and no message.
  		boolean done = c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
  		c.close();
  		if (!done)
  			return;
  		// A share flag of 0 means a plain download with a toast; any other value registers the
  		// image and opens a share chooser.
  		if (mshare==0)
  		Toast.makeText(ctxt, R.string.downloadfinish, Toast.LENGTH_LONG).show();
  		else
  		{
  			// Same path that `startDownload` passed to `setDestinationInExternalPublicDir`:
  			// Pictures/StudioTime/<mfilename>.
  			String galleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/StudioTime/"+mfilename;
 
  			
  			File file = new File(galleryPath);
  			ContentValues image = new ContentValues();
  			
  			image.put(Images.Media.TITLE, "StudioTime");
  			image.put(Images.Media.DISPLAY_NAME, mfilename);
  			image.put(Images.Media.DESCRIPTION, "App Image");
  			image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
  			image.put(Images.Media.MIME_TYPE, mdltyp);
  			image.put(Images.Media.ORIENTATION, 0);
  			// The bucket id is the hash of the lowercased parent path, and the bucket name is the
  			// lowercased folder name, for example "studiotime", so the image groups under that
  			// album.
  			File parent = file.getParentFile();
  			String path = parent.toString().toLowerCase();
  			String name = parent.getName().toLowerCase();
  			image.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
  			image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
  			// `File.length` returns 0 if the file is not found, so the size column would then be
  			// 0.
  			image.put(Images.Media.SIZE, file.length());
  			image.put(Images.Media.DATA, file.getAbsolutePath());
  			ContentResolver cr = ctxt.getContentResolver();
  			// Inserting the row into the external images table lets gallery apps list the file.
  			cr.insert(Images.Media.EXTERNAL_CONTENT_URI, image);
  			  			
  	  		// The chooser sends the downloaded file as a file URI stream, typed with the MIME type
  	  		// given to `startDownload`.
  	  		Intent share = new Intent(Intent.ACTION_SEND);
  	  	  	       share.setType(mdltyp);
  	  		   share.putExtra(Intent.EXTRA_STREAM,
  	  			Uri.fromFile(new File((Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/StudioTime/"+mfilename))));
  	  		        startActivity(Intent.createChooser(share, "Teilen"));
  		}
      }
    };
 
    BroadcastReceiver onNotificationClick=new BroadcastReceiver() {
  	  public void onReceive(Context ctxt, Intent intent) {
  	  }
    };
    
       
    static String terminid = "";
    static String kundenid = "";
    static String mitarbeiterid = "";
    static int NOTIFICATION_ID;
    static String noti_typ = "";
    
    
    /**
     * Static entry point for notification extras. It cancels the notification, and for a type
     * containing "1" it opens an appointment or a customer in the content web view if the user is
     * logged in, or shows a log-in toast if not.
     */
    public static void getDatafromBroadcast(Bundle extras)
    {
 	   
 	   // Reset on every call so a bundle without "typ" leaves the type empty.
 	   showUserToast = false;
 	   noti_typ = "";
        if (extras != null) {
              if (extras.containsKey("nid")) {
            	  ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(extras.getInt("nid"));
            }
            
            if (extras.containsKey("typ")) {
          	  noti_typ = extras.getString("typ");
             }
            
            
            
            
        // Ids are only overwritten when their key is present, so an id left from an earlier call
        // stays in place until it is dispatched.
        if (noti_typ.contains("1"))
     {
            
              if (extras.containsKey("terminid")) {
            	  terminid = extras.getString("terminid");
            	  
                }
              
              if (extras.containsKey("kundenid")) {
            	  kundenid = extras.getString("kundenid");
            	
                }
              
              if (extras.containsKey("mitarbeiterid")) {
            	  mitarbeiterid = extras.getString("mitarbeiterid");
            	 
                }
              
              Log.i("studiotime", "drin in get "+terminid);
              
              if (!"".equals(terminid) || !"".equals(kundenid))
              {        	
            	
            	  if (loggedin>0)
            	  {
            	  // The appointment id takes priority: if both ids are set, only `openTermin`
            	  // runs, and both are cleared afterwards.
            	  if (!"".equals(terminid))
            	  {
            		  // The id is placed into the JavaScript call without quotes.
            		  StudioTimeContentFrame.myWebView.loadUrl("javascript:openTermin("+terminid+");");
            	  }else if (!"".equals(kundenid))
            	  {
            		  StudioTimeContentFrame.myWebView.loadUrl("javascript:fc_gotoKunde("+kundenid+");");
            	  }
            	  
            	  
                   // Cleared after dispatch so a later notification without these keys does not
                   // repeat the navigation.
                   terminid = "";
                   kundenid = "";
            	  }else
               {
            	  
            	  // When not logged in, the ids are kept. `showUserToast` is set back to false
            	  // once the toast shows, so it stays true only if the toast throws.
            	  showUserToast=true;
            		 
            	  Log.i("studiotime", "usertoast");
           try {   Toast.makeText(context, R.string.ersteinloggen, Toast.LENGTH_LONG).show();
           showUserToast = false;
          } catch (Exception ex)
          {
        	  
          }
               }
            	  
               }
        }
            
        }
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Hides the download progress bar each time the activity resumes.
    	StudioTimeContentFrame.myProgress2.setVisibility(View.INVISIBLE);
    	
    	
    }
    
    
  
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        int m = _getScreenOrientation();
    
        // Only tablets resize the menu; on phones the behind width set elsewhere is kept.
        boolean b = this.isTablet(StudioTimeActivity.context);
    
    	if (b)
    	{
        Display display = this.getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	int width = size.x;
    	int height = size.y;
    		
    	   if (m==Configuration.ORIENTATION_LANDSCAPE)
    	   {
    		   // Landscape uses half the screen width. Otherwise the width is divided by 1.3, for
    		   // example 1200 px becomes 923.
    		   sm.setBehindWidth(width/2);
    		  
    	   }else
    		   sm.setBehindWidth((int) (width/1.3));
    		   
    	}
        
    }
    
    private int _getScreenOrientation() {
        return getResources().getConfiguration().orientation;
   }
           
      
    
    
  
   
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        
        context = this.getBaseContext();
        upDialog = new ProgressDialog(this);
       
        // customize the SlidingMenu
        sm = StudioTimeBase.sm;
        // LEFT_RIGHT lets a secondary menu sit on the right; it is filled with the right sidebar
        // fragment below.
        sm.setMode(SlidingMenu.LEFT_RIGHT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
       
       setContentView(R.layout.content_frame);
       // `startDownload`, `onComplete` and `queryStatus` all depend on this service handle.
       mgr=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        // Both receivers are unregistered in `onDestroy`, matching this registration.
        registerReceiver(onComplete,
                               new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

              //register notification onclick listener
             registerReceiver(onNotificationClick,
                              new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
       
       // The content fragment goes into the main frame, and the right sidebar fragment into the
       // secondary menu layout.
       getSupportFragmentManager()
       .beginTransaction()
       .replace(R.id.content_frame, new StudioTimeContentFrame()).commit();
       sm.setSecondaryMenu(R.layout.menu_frame_two);
	   sm.setSecondaryShadowDrawable(R.drawable.shadowright);
       getSupportFragmentManager()
       .beginTransaction()
       .replace(R.id.menu_frame_two, new StudioTimeRightBarFrame())
       .commit();
       
       sm.setSoundEffectsEnabled(true);
       
       
       Display display = this.getWindowManager().getDefaultDisplay();
   	Point size = new Point();
   	display.getSize(size);
    int width = size.x;
  	int height = size.y;
   
   	boolean b = this.isTablet(StudioTimeActivity.context);

 	// With swiping off, the menu opens only through `sm.toggle` or `showSecondaryMenu` calls, such
 	// as the menu key or the JavaScript bridges.
 	sm.setSlidingEnabled(false);
       
    }
    
    

    
    
    /**
     * Counts large and xlarge screen layouts as tablets. Any exception, such as a null context,
     * yields false.
     */
    public static boolean isTablet(Context context) {
        try{
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception ex)
        {
        	return false;
        }
    }
 
  
    
    
    @Override
    public void onBackPressed() {
 	
    
    WebBackForwardList mWebBackForwardList = StudioTimeContentFrame.myWebView.copyBackForwardList();
    int currentIndex = mWebBackForwardList.getCurrentIndex();
    Log.i("studiotime", "index "+currentIndex);
    	
	// While an overlay flagged with "1" is open, the page's own JavaScript back handler runs
	// instead of browser history.
	if (StudioTimeContentFrame.Overlay.contains("1"))
		StudioTimeContentFrame.myWebView.loadUrl("javascript:kundeninfo_back();");
		else if (StudioTimeContentFrame.myWebView.canGoBack())
	    {
	  		// Index 1 with history behind means only the start page remains. The first press
	  		// warns, and the second press ends the app.
	  		if (currentIndex==1)
	  		{
	  			if (lastsiteinfo==1)
	  			StudioTimeActivity.endapp();
	  			else
	  			{
	  			Toast.makeText(this, R.string.last_site, Toast.LENGTH_LONG).show();
	  		    lastsiteinfo = 1;
	  			}
	  		}else
	  		{
	  			lastsiteinfo = 0;
	  			StudioTimeContentFrame.myWebView.goBack();
	  		}
	  		
	    }  else 
	   super.onBackPressed();
    }
    

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true to consume the menu key only while logged in; otherwise the default
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (loggedin>0)) {
        	sm.toggle();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    
	
    /**
     * Needs `mgr` from `onCreate`. Static, so callers can start a download without an activity
     * reference; the stored fields are read back by `onComplete`.
     */
    public static void startDownload(View view, String strurl, String filname, int share, String mime) {
   	 
     	 Uri Download_Uri = Uri.parse(strurl);

          StudioTimeContentFrame.myProgress2.setVisibility(View.VISIBLE);
          
          //Create request for android download manager
          
          
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
          
          // The target folder must exist before the DownloadManager writes into it.
          File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StudioTime");
          if(!myDir.exists()) {
              myDir.mkdirs();
          }
          
          mshare = share;
          mdltyp = mime;
          mfilename = filname;
          
          DownloadManager.Request request;
          
          // Plain downloads show a system notification when complete; share downloads keep the
          // default notification visibility.
          if (share==0)
          {
        	  request = new DownloadManager.Request(Download_Uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
        			 
              .setAllowedOverRoaming(false)
            .setTitle("StudioTime")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "StudioTime/"+filname);
          }else
          {
        	  request = new DownloadManager.Request(Download_Uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
        		 
              .setAllowedOverRoaming(false)
            .setTitle("StudioTime")
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "StudioTime/"+filname);
          }
           
         

          //Enqueue download and remember its id
         lastDownload = mgr.enqueue(request);
          
          // Disables the tapped view so the same download cannot be started twice from it.
          view.setEnabled(false);

      }
    
    /**
     * Logs the current DownloadManager row for `lastDownload`, or shows a toast if there is none,
     * including before the first download (id -1).
     */
    public void queryStatus(View v) {
        Cursor c=mgr.query(new DownloadManager.Query().setFilterById(lastDownload));
       
        if (c==null || !c.moveToFirst()) {
          Toast.makeText(this, "Download not found!", Toast.LENGTH_LONG).show();
        }
        else {
          
          Log.d(getClass().getName(),
                         "COLUMN_ID: "+
                         c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
          Log.d(getClass().getName(),
                        "COLUMN_BYTES_DOWNLOADED_SO_FAR: "+
                        c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
          Log.d(getClass().getName(),
                        "COLUMN_LAST_MODIFIED_TIMESTAMP: "+
                        c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
          Log.d(getClass().getName(),
                        "COLUMN_LOCAL_URI: "+
                        c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
          Log.d(getClass().getName(),
                        "COLUMN_STATUS: "+
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
          Log.d(getClass().getName(),
                        "COLUMN_REASON: "+
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));       
          
        }
        if (c!=null)
          c.close();
      }

    
    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        
        unregisterReceiver(onComplete);
        unregisterReceiver(onNotificationClick);
    }
    
    public void viewLog(View v) {
        // Opens the system downloads list.
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
      }
  


}
