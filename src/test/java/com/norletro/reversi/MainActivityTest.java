/*
 * Robolectric tests that start MainActivity from the package's launcher intent and check how its
 * WebView behaves. Before each test, launch() stores the controller, activity, the first child of
 * the content view and that view's WebViewClient, and every test works on these fields. The tests
 * feed the client hand-built requests to check which files come from bundled assets and which
 * links leave for another app. They also check the settings, the JavaScript bridge, rotation and
 * back handling.
 */
package com.norletro.reversi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Path prefix of the bundled game files, built from a build-time constant, so that asset URLs
	 * can be written as plain paths.
	 */
	private static final String BUNDLE = "/" + BuildConfig.ludPath;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(intent);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		webView = content();
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void launchOpensTheGameInAWebView() {
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertEquals("android-native-35-com.norletro.reversi", settings.getUserAgentString());
		assertNotNull(shadowOf(webView).getJavascriptInterface("gamenativeapp"));
		assertEquals("https://game-portal.example/reversi", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Reversi", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
	}

	@Test
	public void rotationKeepsTheActivityAndItsWebView() {
		// Copies the current configuration and flips it: landscape becomes portrait, and any other
		// value, including undefined, becomes landscape.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
			? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		// Same instances before and after mean the activity was not recreated, so it must handle
		// the orientation change itself.
		assertSame(activity, controller.get());
		assertSame(webView, content());
	}

	@Test
	public void gameFilesAreServedFromTheBundledAssets() throws Exception {
		WebResourceResponse page = client.shouldInterceptRequest(webView, request("/reversi"));
		assertEquals("text/html", page.getMimeType());
		// Expected bytes are read from a path relative to the test's working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/assets/reversi/index.html")), page.getData().readAllBytes());
		assertEquals("text/javascript", client.shouldInterceptRequest(webView, request(BUNDLE + "/app.js")).getMimeType());
		// Null means the WebView loads the request itself: a missing asset, a path outside the
		// game files, or a non-http scheme.
		assertNull(client.shouldInterceptRequest(webView, request("/reversi/none.png")));
		assertNull(client.shouldInterceptRequest(webView, request("/beacons/hit")));
		assertNull(client.shouldInterceptRequest(webView, request("data:text/plain,hi")));
	}

	@Test
	public void linksLeavingTheGameGoToAnotherApp() {
		// URLs on the game host stay in the WebView (false), and no activity is started for them.
		for (String path : new String[] {"/beacons/hit", "/reversi/rules", BUNDLE + "/app.js"}) {
			assertFalse(path, client.shouldOverrideUrlLoading(webView, request(path)));
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Other hosts and schemes return true and start an ACTION_VIEW intent carrying the same
		// URL; getNextStartedActivity removes each intent as it reads it.
		assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/")));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.org/", started.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@example.org")));
		assertEquals("mailto:a@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backGoesToThePageWhileItShowsABackButton() {
		// The bridge flag decides what back does: visible sends it to the page as a javascript:
		// URL, hidden finishes the activity.
		MainActivity.JSCallbacks bridge = (MainActivity.JSCallbacks) shadowOf(webView).getJavascriptInterface("gamenativeapp");
		bridge.setBackButtonVisible(true);
		activity.onBackPressed();
		assertEquals("javascript: window.onbackbuttonpressed();", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		bridge.setBackButtonVisible(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private WebView content() {
		// Relies on the WebView being the first child of android.R.id.content.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WebResourceRequest request(String url) {
		Uri uri = Uri.parse(url.startsWith("/") ? "https://game-portal.example" + url : url);
		return new WebResourceRequest() {
			public Uri getUrl() { return uri; }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}
}
