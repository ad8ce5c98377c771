/*
 * Singleton that starts and closes WebViewActivity from a stored main activity. A non-null mIntent
 * marks an open web view: openWebViewWithUrl sets it, onWebViewClosed clears it, and closeWebView
 * acts only while it is set. setMainActivity must come first, since both launch methods build
 * intents from that activity.
 */
package com.privotec.mobile.services.webview;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Singleton;
import com.privotec.mpandroid.MainActivity;

@Singleton
public class WebViewService 
{
	private Intent mIntent = null;
	
	private Activity mMainActivity;
	
	public void setMainActivity(Activity mainActivity)
	{
		mMainActivity = mainActivity;
	}
	
	public void closeWebView() 
	{
		if(mIntent != null)
	    {
	    	Intent intent = new Intent(mMainActivity, WebViewActivity.class);
	    	// With SINGLE_TOP, a WebViewActivity already on top gets this intent in onNewIntent
	    	// instead of a new instance being created.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	intent.putExtra("finish", true);
			mMainActivity.startActivity(intent);
	    }
	}
	
	public void onWebViewClosed() 
	{
		mIntent = null;
	}
	
	public void openWebViewWithUrl(String url, float buttonX, float buttonY, float buttonWidth, 
			float buttonHeight, float closeBtnX, float closeBtnY, String closeBtnFilename, String closeBtnSoundFile)
	{
		mIntent = new Intent(mMainActivity, WebViewActivity.class);
	    
	    	mIntent.putExtra(WebViewActivity.EXTRA_URL, url);
	    	mIntent.putExtra(WebViewActivity.EXTRA_X, buttonX);
	    	mIntent.putExtra(WebViewActivity.EXTRA_Y, buttonY);
	    	mIntent.putExtra(WebViewActivity.EXTRA_WIDTH, buttonWidth);
	    	mIntent.putExtra(WebViewActivity.EXTRA_HEIGHT, buttonHeight);
	    	mIntent.putExtra(WebViewActivity.EXTRA_CLOSE_BTN_X, closeBtnX);
	    	mIntent.putExtra(WebViewActivity.EXTRA_CLOSE_BTN_Y, closeBtnY);
	    	mIntent.putExtra(WebViewActivity.EXTRA_CLOSE_BTN_FILENAME, closeBtnFilename);
	    	mIntent.putExtra(WebViewActivity.EXTRA_CLOSE_BTN_SOUND_FILE, closeBtnSoundFile);
	    
	    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    mMainActivity.startActivityForResult(mIntent, MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE);
	}

}
