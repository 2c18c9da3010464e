/*
 * Shows a game in a full-screen WebView whose pages and media come from the app's bundled assets
 * rather than the network. onCreate enables JavaScript and storage, sets a custom user agent,
 * installs the script bridge and a WebViewClient, then loads the start URL. The client keeps
 * navigation to three path prefixes inside the WebView and sends other links to another app. The
 * page's script toggles a flag through the bridge, and that flag decides what the back key does.
 */
package com.norletro.reversi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {
	private static final String LUD_DOMAIN = "game-portal.example";
	private static final String LUD_GAME = "reversi";
	private static final String LUD_PATH = "BcDpos36E1RWOLhpMGYTvtiC8Uop84U4cSNLUW0K3QusHTSgZdpFA6hXWltHEVpPyyQOhUbya61lEMbHp47Q0d3sxugzVWy-IOF8E0Ce18QHLY-KBVW-Ex1gBLFrdvcB_Dw95Q==";

	private WebView webView;

	/**
	 * Picks a MIME type from the file suffix. Any unmatched path falls back to text/html, and the
	 * check is case-sensitive, so "a.PNG" also yields text/html.
	 */
	private String getMimeTypeForPath(String path) {
		if (path.endsWith(".js")) {
			return "text/javascript";

		} else if (path.endsWith(".png")) {
			return "image/png";

		} else if (path.endsWith(".mp3")) {
			return "audio/mpeg";

		} else if (path.endsWith(".wav")) {
			return "audio/wav";

		} else if (path.endsWith(".obj")) {
			return "application/json";

		} else if (path.endsWith(".mtl")) {
			return "application/json";

		} else if (path.endsWith(".css")) {
			return "text/css";

		} else if (path.endsWith(".wasm")) {
			return "application/wasm";
		}

		return "text/html";
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		webView = new WebView(this);
		setContentView(webView);

		// Until the page calls setBackButtonVisible(true), back behaves as a normal Activity back.
		this.backButtonIsVisible = false;

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// For example "android-native-33-com.norletro.reversi".
		webSettings.setUserAgentString("android-native-" + Build.VERSION.SDK_INT + "-" + getPackageName());

		// Page script reaches the JSCallbacks instance as window.gamenativeapp.
		webView.addJavascriptInterface(new JSCallbacks(), "gamenativeapp");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String path = request.getUrl().getPath();
				// && binds tighter than ||, so a null path, or one matching none of the three
				// prefixes, is opened through ACTION_VIEW and not loaded here.
				if (
					path == null ||
					!path.startsWith("/beacons") &&
					!path.startsWith("/" + LUD_GAME) &&
					!path.startsWith("/" + LUD_PATH)
				) {
					Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
					MainActivity.this.startActivity(intent);
					return true;
				}
				return false;
			}

			// Game files are served from the bundled assets instead of the network
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String path = request.getUrl().getPath();
				if (path != null && path.startsWith("/" + LUD_GAME)) {
					// A bare "/reversi" request is served the folder's index.html.
					if (path.equals("/" + LUD_GAME)) {
						path = "/" + LUD_GAME + "/index.html";
					}
					// Asset paths are relative, so "/reversi/a.js" becomes "reversi/a.js".
					path = path.substring(1);
					try {
						return new WebResourceResponse(getMimeTypeForPath(path), "utf-8", getAssets().open(path));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// After the first block strips the leading slash, this prefix test no longer
				// matches, so a failed game asset falls through to the network.
				if (path != null && path.startsWith("/" + LUD_PATH)) {
					path = path.substring(1);
					try {
						return new WebResourceResponse(getMimeTypeForPath(path), "utf-8", getAssets().open(path));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return super.shouldInterceptRequest(view, request);
			}
		});

		// This URL has the path "/reversi", so it is intercepted and answered from the index.html
		// asset.
		webView.loadUrl("https://" + LUD_DOMAIN + "/" + LUD_GAME);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private boolean backButtonIsVisible;

	@Override
	public void onBackPressed() {
		// When the page has asked to handle back, the key runs the page's handler instead of
		// closing the Activity.
		if (this.backButtonIsVisible && this.webView != null) {
		  this.webView.loadUrl("javascript: window.onbackbuttonpressed();");
		} else {
			super.onBackPressed();
		}
	}

	class JSCallbacks {
		@JavascriptInterface
		public void setBackButtonVisible(boolean visible) {
			MainActivity.this.backButtonIsVisible = visible;
		}
	}
}
