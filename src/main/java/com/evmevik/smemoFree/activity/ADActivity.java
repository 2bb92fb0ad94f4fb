/*
 * The address comes from getPageUrl, which subclasses may override, as FortuneResultActivity does
 * to read its result page. getPageUrl also sets isExternal, which the WebViewClient reads later,
 * so an override that leaves it alone keeps links inside the view. onCreate ends the activity at
 * once when no address is found. Otherwise it configures the WebView, shows a progress dialog that
 * the page's finish or error callback dismisses, and loads the page. Lock data is set false here
 * and true in onPause, and onResume calls getLock.
 */
package com.evmevik.smemoFree.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.JavaScriptInterfaceUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.net.URLEncoder;

/**
 * Shows an ad page in a WebView: the page at KEY_URL, or else the popup page of KEY_INDEX. With
 * KEY_ISEXTERNAL set, links followed from the page open in the browser instead.
 */
public class ADActivity extends FragmentActivity {

	public static String TAG = "ADActivity";
	public static final String KEY_INDEX = "com.evmevik.smemoFree.activity.KEY_INDEX";
	public static final String KEY_ISEXTERNAL = "com.evmevik.smemoFree.activity.KEY_ISEXTERNAL";
	public static final String KEY_URL = "com.evmevik.smemoFree.activity.KEY_URL";

	private WebView webView;
	private Dialog progressDialog = null;
	private boolean isExternal;

	/**
	 * Pads the content view by the system bar insets so the page is not drawn under the status or
	 * navigation bars. It returns the insets unchanged.
	 */
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return insets;
	}

	/**
	 * An indexed popup is recorded in the shown ad IDs, so it is not offered again that day.
	 */
	protected String getPageUrl() {
		Intent intent = getIntent();
		// The flag is stored as a side effect of building the address, so it is in place before
		// the WebViewClient's first callback.
		isExternal = intent.getBooleanExtra(KEY_ISEXTERNAL, false);
		String url = intent.getStringExtra(KEY_URL);
		String index = intent.getStringExtra(KEY_INDEX);
		// KEY_URL wins when both extras are given. With neither extra the result is null, and
		// onCreate then finishes.
		if (url == null && index != null) {
			CommonUtility.setADIDs(index);
			// The popup address carries five query values: the index, the cached user key, the
			// stored device token, a user token from SyncManager and the fixed device type.
			url = ApiUri.MEMO_POPUP.toUri() + "?push_idx=" + URLEncoder.encode(index)
					+ "&user_key=" + URLEncoder.encode(AccessToken.createFromCache().getUserKey())
					+ "&device_id=" + URLEncoder.encode(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN))
					+ "&user_token=" + SyncManager.MakeUserToken()
					+ "&device_type=" + URLEncoder.encode("ANDROID");
		}
		return url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
		CommonUtility.setLockData(this, false);

		TitleLayout title = (TitleLayout) findViewById(R.id.notice_title);
		title.setTitle(TitleLayout.TITLE.NOTICE);
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = getPageUrl();
		Log.d(TAG, "url : " + url);
		// Returning here leaves webView null, which is why onDestroy, onKeyDown, onPause and
		// onResume all check it.
		if (url == null) {
			finish();
			return;
		}

		webView = (WebView) findViewById(R.id.notice_webview);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts can call close() through the name "android".
		webView.addJavascriptInterface(new JavaScriptInterfaceUtility(this), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the link and hands it to whichever
				// app handles ACTION_VIEW. Returning false lets the view load it in place. The
				// first page, loaded by loadUrl, is not routed through here.
				if (isExternal) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// The dialog is shown just before loading so either callback can dismiss it. onDestroy
		// also dismisses it in case neither callback ever ran.
		progressDialog = DialogUtility.showCustomProgressDialog(this);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		if (webView != null)
			webView.destroy();

		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history before leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
		// This is paired with the getLock call in onResume.
		CommonUtility.setLockData(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		CommonUtility.getLock(this);
	}
}
