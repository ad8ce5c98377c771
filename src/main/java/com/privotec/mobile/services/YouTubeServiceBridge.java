/*
 * Forwards YouTube web view requests to the service held by ServiceManager, posting each call that
 * touches the view onto the activity's UI thread. setActivity must run before init, loadUrl,
 * downloadThumbnail or destroy post work through mActivity. loadUrl remembers the last URL so
 * reloadYouTubeUrl can replay it, and destroy clears it.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.YouTubeWebView;

@Singleton
public class YouTubeServiceBridge {
    private Activity mActivity;
    /**
     * Recorded by loadUrl even when no service exists yet. It is null after destroy, which makes
     * reloadYouTubeUrl do nothing.
     */
    private String mLastUrl = null;
    RelativeLayout mRelativeLayout ; 


    public YouTubeServiceBridge() {
    }
    
 	public void setActivity(Activity a){
		 mActivity=a;
	}
 	public void setRelativeLayout(RelativeLayout rl){
		 mRelativeLayout=rl;
	}
 	
    /**
     * Creates the web view at most once: if the manager already holds a created service, nothing
     * is posted. Off the UI thread, creation happens after this returns.
     */
    public void init(final int posX, final int posY, final int width, final int height, final String notificationId ){
		  final ServiceManager manager = ServiceManager.instance();
          if (null != manager.getYouTubeService()) {
             if (manager.getYouTubeService().isCreated()) {
                 return;
             }
          }
          
  		  mActivity.runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
		    	  manager.createYouTubeWebView(width,height, posX, posY, new YouTubeDelegateWrapperJni(notificationId));
		      }
		  });         
    }

    
    public void destroy() {
    	mLastUrl=null;
    	ServiceManager manager = ServiceManager.instance();
        if (null != manager) {
           // The service is captured here, so the posted destroy acts on the instance present at
           // call time.
           final YouTubeWebView youTubeService = manager.getYouTubeService();
           if (null != youTubeService) {
        	  
        		  mActivity.runOnUiThread(new Runnable(){
        		      @Override
        		      public void run() {
                      youTubeService.destroy();
        		      }
        		  });
           }
        }
    }

    public void loadUrl(final String url) {
    	mLastUrl=url;
    	ServiceManager manager = ServiceManager.instance();
        if (null != manager) {
           final YouTubeWebView youTubeService = manager.getYouTubeService();
           if (null != youTubeService) {
          		  mActivity.runOnUiThread(new Runnable() {
        		      @Override
        		      public void run() {
                           // mRelativeLayout is read when the task runs, so a layout set between
                           // posting and running is the one used.
                           youTubeService.loadUrl(url, mRelativeLayout);
        		      }
        		  });           	   
           }
        }
    }
  
    public void downloadThumbnail(final String videoId, final String srcPath, final String dstPath) {
    	ServiceManager manager = ServiceManager.instance();
        if (null != manager) {
           final YouTubeWebView youTubeService = manager.getYouTubeService();
           if (null != youTubeService) {
        		  mActivity.runOnUiThread(new Runnable(){
        		      @Override
        		      public void run() {
                          youTubeService.downloadThumnail(videoId, srcPath, dstPath);
        		      }
        		  });           	   
           }
        }
    }

    /**
     * Returns false when the manager or its service is missing. It runs on the calling thread and
     * is not posted.
     */
    public boolean isCreated() {
    	boolean ret = false;
        ServiceManager manager = ServiceManager.instance();
        if (null != manager) {
           final YouTubeWebView youTubeService = manager.getYouTubeService();
           if (null != youTubeService) {
        	   ret = youTubeService.isCreated();
           }
        }
        return ret;
    }
    
    public void reloadYouTubeUrl(){
        // Null and empty both mean there is nothing to replay, such as before any loadUrl or after
        // destroy.
        if (mLastUrl==null || mLastUrl.isEmpty()){
        	return;
        }else{
        	loadUrl(mLastUrl);
        }
    }
    
}
