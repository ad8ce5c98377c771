/*
 * Opens WebViewActivity through WebViewService and checks where it places the page and its close
 * button, each way the page can be closed, and how links are handled. open() asks the service for
 * the page, takes the activity it started for result from the main activity and builds it from
 * that intent. Every close tells the game through onWebViewClosed with the close sound, and the
 * service must be told the page is closed, by the activity result or by onWebViewClosed(), before
 * closeWebView() stops sending close intents.
 */
package com.privotec.mobile.services.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.privotec.mobile.services.FreshApp;
import com.privotec.mpandroid.R;

import java.util.Arrays;

import nativegame.NativeGame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewTest {

	private static final String PAGE = "https://example.org/page.html";
	/**
	 * The expected game call for a close by the button, by back or by the game; a link that goes
	 * to the game closes with false instead.
	 */
	private static final String CLOSED = "onWebViewClosed(sounds/close.mp3, true)";

	private Cocos2dxActivity main;
	private WebViewService service;
	private ActivityController<WebViewActivity> controller;
	private WebViewActivity webViewActivity;
	private WebView webView;

	@Before
	public void openWebView() throws Exception {
		service = FreshApp.start().getInstance(WebViewService.class);
		main = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		service.setMainActivity(main);
		open("platform/webview/close.png");
	}

	private void open(String closeButtonFile) {
		// Centre 50,50 with size 80x60 puts the page from 10 to 90 percent across and from 20 to
		// 80 percent down; the close button goes at 90,90.
		service.openWebViewWithUrl(PAGE, 50, 50, 80, 60, 90, 90, closeButtonFile, "sounds/close.mp3");

		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// Clears the queue so later checks of started activities see only intents sent after the
		// page opened.
		shadowOf(main).clearNextStartedActivities();
		controller = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup();
		controller.windowFocusChanged(true);
		webViewActivity = controller.get();
		webView = (WebView) webViewActivity.findViewById(R.id.theWebView);
	}

	@Test
	public void thePageIsLoadedAndPlacedFromThePercentages() {
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		View root = webView.getRootView();
		float width = root.getWidth();
		float height = root.getHeight();
		assertTrue(width > 0 && height > 0);

		MarginLayoutParams page = (MarginLayoutParams) webView.getLayoutParams();
		// Margins are whole-pixel cuts of the screen size: 10 percent of the width on both sides
		// and 20 percent of the height above and below.
		assertEquals((int) (10 * width / 100.0), page.leftMargin);
		assertEquals((int) (20 * height / 100.0), page.topMargin);
		assertEquals((int) (10 * width / 100.0), page.rightMargin);
		assertEquals((int) (20 * height / 100.0), page.bottomMargin);

		ImageButton close = (ImageButton) webViewActivity.findViewById(R.id.closeButton);
		assertEquals(64, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
		// The 64-pixel close image is scaled from a 1024x768 frame to the screen, separately in
		// each direction.
		int closeWidth = (int) (width / 1024 * 64);
		int closeHeight = (int) (height / 768 * 64);
		MarginLayoutParams button = (MarginLayoutParams) close.getLayoutParams();
		// The button is centred on its point; its y of 90 is counted from the bottom, so the top
		// margin is 10 percent of the height less half the button.
		assertEquals((int) (90 * width / 100.0 - closeWidth / 2), button.leftMargin);
		assertEquals((int) (10 * height / 100.0 - closeHeight / 2), button.topMargin);
	}

	@Test
	public void theCloseButtonClosesItAndTellsTheGame() {
		webViewActivity.findViewById(R.id.closeButton).performClick();
		assertTrue(webViewActivity.isFinishing());
		assertEquals(Arrays.asList(CLOSED), NativeGame.calls());
	}

	@Test
	public void aCloseButtonImageThatCannotBeReadLeavesThePageOpenAndClosable() {
		// The service is told the first page is closed before a second one is opened with an image
		// file that does not exist.
		service.onWebViewClosed();
		open("platform/webview/missing.png");
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		webViewActivity.findViewById(R.id.closeButton).performClick();
		assertEquals(Arrays.asList(CLOSED), NativeGame.calls());
	}

	@Test
	public void theBackButtonClosesIt() {
		webViewActivity.onBackPressed();
		assertTrue(webViewActivity.isFinishing());
		assertEquals(Arrays.asList(CLOSED), NativeGame.calls());
	}

	@Test
	public void theGameClosesItUntilItIsReportedClosed() {
		service.closeWebView();
		Intent close = shadowOf(main).getNextStartedActivity();
		assertTrue(close.getBooleanExtra("finish", false));
		// The close request reaches the open activity as a new intent with the "finish" extra and
		// only the single-top flag.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, close.getFlags());
		controller.newIntent(close);
		assertTrue(webViewActivity.isFinishing());
		assertEquals(Arrays.asList(CLOSED), NativeGame.calls());

		// Once the close is reported, further closeWebView() calls start nothing.
		service.onWebViewClosed();
		service.closeWebView();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void linksGoToTheGameOrLoadInPlace() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertNotNull(client);

		// A mail link is swallowed: nothing is loaded and the game hears nothing.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"));
		assertTrue(NativeGame.calls().isEmpty());

		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/next.html?a=1"));
		// Web links load in the same view and are reported with their scheme, query keys and
		// values.
		assertEquals("https://example.org/next.html?a=1", shadowOf(webView).getLastLoadedUrl());
		assertFalse(webViewActivity.isFinishing());

		// Any other scheme closes the page; "x" has no value, so the values list ends with an
		// empty entry.
		assertTrue(client.shouldOverrideUrlLoading(webView, "moreapps://list?id=3&x"));
		assertTrue(webViewActivity.isFinishing());
		assertEquals(Arrays.asList("shouldOverrideUrlLoading(https, (a), (1))",
				"shouldOverrideUrlLoading(moreapps, (id, x), (3, ))",
				"onWebViewClosed(sounds/close.mp3, false)"), NativeGame.calls());
	}
}
