/*
 * Shows a web page in a WebView that covers part of the screen, with an image close button, and
 * reports link clicks and closes through WebViewJniBridge. Setup waits for the first window focus,
 * when the root view's size is known. It then reads placement and close-button extras from the
 * launching intent, turns percentages into pixel margins and loads the URL once. Every link except
 * mailto: is split into a scheme and parameter arrays for the bridge, which decides whether to
 * close or to keep browsing. Back, closeActivity and a "finish" extra on a new intent all go
 * through stopWebView.
 */
package com.privotec.mobile.services.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.Log;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mpandroid.R;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class WebViewActivity extends Activity
{
    /**
     * Set once setup in onWindowFocusChanged completes, so later focus gains do not lay out the
     * views again or reload the page.
     */
    private boolean mWasInitialized = false;
    /**
     * Replaced by the close-button sound extra during setup and passed to onWebViewClosed on every
     * close path, so a close before setup reports this initial value.
     */
    String mSoundFile = "";
    
    /**
     * Returns a set of the unique names of all query parameters. Iterating
     * over the set will return the names in order of their first occurrence.
     * @throws UnsupportedOperationException if this isn't a hierarchical URI
     * @see Uri#getQueryParameter(String)
     */
    final Set<String> getQueryParameterNames(Uri uri) 
    {
    	// Opaque URIs such as mailto:x have no parsed query; the WebView client skips mailto:
    	// links before calling here.
    	if (uri.isOpaque()) 
    	{
    		throw new UnsupportedOperationException("This isn't a hierarchical URI.");
    	}

    	String query = uri.getEncodedQuery();
    	if (query == null) 
    	{
    		// A URL with no '?' gives an empty set, so the caller builds zero-length key and value
    		// arrays.
    		return Collections.emptySet();
    	}

    	Set<String> names = new LinkedHashSet<String>();
    	int start = 0;
    	do 
    	{
    		// Each pass handles one segment from start up to the next '&', or to the end of the
    		// string.
    		int next = query.indexOf('&', start);
    		int end = (next == -1) ? query.length() : next;

    		int separator = query.indexOf('=', start);
    		// An '=' past the segment end belongs to a later parameter, so a bare name keeps the
    		// whole segment. For "a&b=1": end=1, separator=3 becomes 1, giving "a"; then start=2,
    		// end=5, separator=3, giving "b".
    		if ((separator > end) || (separator == -1)) 
    		{
    			separator = end;
    		}

    		String name = query.substring(start, separator);
    		// Decoding happens after splitting, so an encoded '&' or '=' inside a name does not
    		// split it. The LinkedHashSet drops repeated names and keeps first-occurrence order.
    		names.add(Uri.decode(name));

    		// Move start to the beginning of the next parameter.
    		start = end + 1;
    	} 
    	while (start < query.length());

    	return Collections.unmodifiableSet(names);
    }	
	
	@Override
	public void onBackPressed()
	{
		// super is not called; back goes through stopWebView so the bridge hears of the close like
		// any other close.
		stopWebView();
	}
	
	private void stopWebView()
	{
		// Always passes true as the second argument; only the link handler can pass false, for a
		// "moreapps" scheme.
		this.finish();
		WebViewJniBridge webViewJniBridge = new WebViewJniBridge();
		webViewJniBridge.onWebViewClosed(mSoundFile, true);
	}
	
	public void closeActivity(View view)
	{
		stopWebView();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the layout is set here, because sizing needs the root view's width and height,
        // which are read after layout in onWindowFocusChanged.
        setContentView(R.layout.activity_web_view);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
    	// finish activity if requested
    	if (intent.getBooleanExtra("finish", false)) 
    	{
    		// Reached when WebViewService.closeWebView sends a SINGLE_TOP intent while this
    		// activity is on top. setIntent is not called, so getIntent() still returns the first
    		// intent.
    		stopWebView();
 		}
    }
    
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	if (hasFocus && !mWasInitialized)
    	{
    		Log.e("WebView id is " + R.id.theWebView);
    		WebView webView = (WebView)findViewById(R.id.theWebView);
    		
            webView.setWebViewClient(new WebViewClient()
            {       
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                	// mailto: links are neither loaded nor passed on; returning true below still
                	// swallows them.
                	if(!url.startsWith("mailto:")){
	                	Uri uri = Uri.parse(url);

	                	// extract parameters
                        Set<String> keySet = getQueryParameterNames(uri);
                        String[] keys          = new String[keySet.size()];
                        String[] values        = new String[keySet.size()];
                        int       index         = 0;
                        for(String key : keySet) {
                            keys[index]    = key;
                            values[index]  = uri.getQueryParameter(key);
                            index++;  
                        }
                        
                        
                        WebViewJniBridge webViewJniBridge = new WebViewJniBridge();
                        // The second argument to onWebViewClosed is false only when the scheme is
                        // "moreapps" in any letter case.
                        if (webViewJniBridge.shouldOverrideUrlLoading(uri.getScheme(), keys, values)){
                        	// if true exit WebView
                        	WebViewActivity.this.finish();
                            webViewJniBridge.onWebViewClosed(mSoundFile, !uri.getScheme().equalsIgnoreCase("moreapps"));
                        }
                        else{
                        	// Otherwise the same WebView loads the link, and returning true stops
                        	// it from also being handled by default.
                        	view.loadUrl(url);
                        }
                	}
                    return true;
                }
            });
            
            
            // Pixel sizes of the root view; they are known here because the window has gained
            // focus after layout.
            float screenWidth = webView.getRootView().getWidth();
            float screenHeight = webView.getRootView().getHeight();
            
        	WebViewJniBridge webViewJniBridge = new WebViewJniBridge();
        	float designResolutionWidth  = webViewJniBridge.getDesignResolutionWidth();
        	float designResolutionHeight = webViewJniBridge.getDesignResolutionHeight();
        	
        	// Scale from design resolution to screen, used only for the close-button bitmap size;
        	// a 1536-pixel screen over a 1024 design gives 1.5.
        	float screenFactorX = screenWidth / designResolutionWidth;
        	float screenFactorY = screenHeight / designResolutionHeight;
            
        	Bundle extras = getIntent().getExtras();
        	String url     = extras.getString(EXTRA_URL);
        	// Positions and sizes are percentages of the screen, with Y measured up from the
        	// bottom; missing float extras read as 0.
        	float buttonX     = extras.getFloat(EXTRA_X);
        	float buttonY     = extras.getFloat(EXTRA_Y);
        	float buttonWidth = extras.getFloat(EXTRA_WIDTH);
        	float buttonHeight = extras.getFloat(EXTRA_HEIGHT);
        	float closeBtnX = extras.getFloat(EXTRA_CLOSE_BTN_X);
        	float closeBtnY = extras.getFloat(EXTRA_CLOSE_BTN_Y);
        	String closeBtnFilename = extras.getString(EXTRA_CLOSE_BTN_FILENAME);
        	mSoundFile = extras.getString(EXTRA_CLOSE_BTN_SOUND_FILE);
        	
            MarginLayoutParams webViewMarginParams = (MarginLayoutParams) webView.getLayoutParams();
            // Centres the WebView at (buttonX, buttonY) with size buttonWidth x buttonHeight. On a
            // 1000x500 screen with x=50, y=50, w=80, h=60, the left margin is (50-40)*10=100, top
            // (100-50-30)*5=100, right (100-50-40)*10=100 and bottom (50-30)*5=100.
            webViewMarginParams.setMargins((int)((buttonX - buttonWidth / 2) * screenWidth /100.0),
                                      	   (int)((100 - buttonY - buttonHeight / 2) * screenHeight /100.0),
                                      	   (int)((100 - buttonX - buttonWidth / 2) * screenWidth /100.0), 
                                      	   (int)((buttonY - buttonHeight / 2) * screenHeight /100.0));
            
            webView.setLayoutParams(webViewMarginParams);
            
            ImageButton closeBtn = (ImageButton) findViewById(R.id.closeButton);
            
            // Get local path of closeBtnFilename
            RepositoryService rs = DI.getRootInjector().getInstance(RepositoryService.class);
            // resolveFilename turns the name from the extras into a local path for decodeFile.
            String localPathFname = rs.resolveFilename(closeBtnFilename);
          
            Bitmap bitmap = BitmapFactory.decodeFile(localPathFname);
            closeBtn.setImageBitmap(bitmap);
            
            MarginLayoutParams closeBtnMarginParams = (MarginLayoutParams) closeBtn.getLayoutParams();
            
            // The bitmap is scaled by screen/design ratio; decodeFile returns null if the resolved
            // file cannot be read, and the button then has no size of its own.
            int height = bitmap == null ? 0 : (int)(screenFactorY * bitmap.getHeight());
            int width = bitmap == null ? 0 : (int)(screenFactorX * bitmap.getWidth());
            
            // Centres the button at closeBtnX/closeBtnY percent using half the scaled bitmap size,
            // with int halving. On a 1000x500 screen at 90/90 with a 60x40 bitmap, margins are
            // left 870, top 30, right 70 and bottom 430.
            closeBtnMarginParams.setMargins((int)(closeBtnX * screenWidth / 100.0 - width / 2), 
            							   (int)((100 - closeBtnY) * screenHeight / 100.0 - height / 2), 
            							   (int)(screenWidth * (100 - closeBtnX) / 100.0 - width / 2), 
            							   (int)(screenHeight * (closeBtnY) / 100.0 - height / 2));
            
            closeBtn.setLayoutParams(closeBtnMarginParams);
            
            // Asks the parent to lay out again so both new margin sets take effect.
            webView.getParent().requestLayout();
            
            // Loaded after the client is set, so links on the first page already go through
            // shouldOverrideUrlLoading.
            webView.loadUrl(url);
            
            mWasInitialized = true;
    	}
    }

    /**
     * Keys written by WebViewService.openWebViewWithUrl and read in onWindowFocusChanged.
     */
    public static final String EXTRA_URL = "com.privotec.mobile.services.webview.url";
    public static final String EXTRA_X = "com.privotec.mobile.services.webview.x";
    public static final String EXTRA_Y = "com.privotec.mobile.services.webview.y";
    public static final String EXTRA_WIDTH = "com.privotec.mobile.services.webview.width";
    public static final String EXTRA_HEIGHT = "com.privotec.mobile.services.webview.height";
    public static final String EXTRA_CLOSE_BTN_FILENAME = "com.privotec.mobile.services.webview.closeBtnFilename";
    public static final String EXTRA_CLOSE_BTN_SOUND_FILE = "com.privotec.mobile.services.webview.closeBtnSoundFile";
    public static final String EXTRA_CLOSE_BTN_X = "com.privotec.mobile.services.webview.closeBtnX";
    public static final String EXTRA_CLOSE_BTN_Y = "com.privotec.mobile.services.webview.closeBtnY";      
}
