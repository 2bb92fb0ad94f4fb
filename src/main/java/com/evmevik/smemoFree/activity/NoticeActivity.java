/*
 * Shows the event page in a WebView whose JavaScript can reach the app through the "android"
 * interface. onCreate configures the view, then posts the load of an event URL built from the
 * cached user key, the device token and a user token. A progress dialog stays up until that page
 * finishes or fails. Each onResume also asks the server about popup point "004" and opens
 * ADActivity for a push_idx not yet recorded, after clearing the recorded ad IDs once a day has
 * passed. Lock data is switched off on create and on child results and switched on at pause, and a
 * finish broadcast closes the screen.
 */
package com.evmevik.smemoFree.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.FortuneDialogFragment;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.JavaScriptInterfaceUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends FragmentActivity  implements FortuneDialogFragment.FortuneDialogListener {

	public static String TAG = "NoticeActivity";
	private WebView webView;
	private Dialog progressDialog   = null;
	/**
	 * Request code sent with the FortuneResultActivity launch; onActivityResult does not check it.
	 */
	public static int REQUEST_CODE = 120;
	private Context context;

	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return insets;
	}

	/**
	 * 팝업 정보 요청
	 */
	private void requestPopupInfo(String popup_point){
		// A null popup point sends no request.
		if (popup_point == null)
			return;

		// 현재 ad ids check & 날짜 비교.
		String adToday = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.AD_TODAY);
		Log.d("adToday : " + adToday + "," + SharedPreferencesUtility.get(SharedPreferencesUtility.Command.AD_IDS));

		// The first call only records today's date as the reference day. Later calls compare today
		// with that stored date.
		if(adToday == null){
			SharedPreferencesUtility.set(SharedPreferencesUtility.Command.AD_TODAY, TimeUtil.getToday());
		}else {
			String today = TimeUtil.getToday();
			String gap = TimeUtil.getTimeGap(today, adToday, "yyyy-MM-dd");
			if(!"0".equals(gap)) {
				// The gap is read as milliseconds and reduced to whole days. For example,
				// "172800000" gives 172800 s, 2880 min, 48 h and 2 days, so the recorded ad IDs
				// are cleared; any gap below 86400000 keeps them.
				long second = Long.valueOf(gap) / 1000;
				long min = second / 60;
				long hour = min / 60;
				long day = hour / 24;

				if(day >= 1){
					CommonUtility.setADIDs(null);
				}
			}
		}

		RequestParams params = new RequestParams();
		// Authentication parameter
		ApiUtils.MakeAuthParam(params);
		// data parameter
		params.put("device_type", "ANDROID");
		params.put("popup_point", popup_point);

		// Only a true result with a push_idx that CommonUtility.getIsExistADIDs does not report
		// opens the ad, and the value is passed as an index rather than a URL. Failed requests
		// show nothing.
		NetworkClient.post(ApiUri.MEMO_POPUP_INFO.toUri(), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.AD_IDS) + "MEMO_POPUP_INFO >>",""+response.toString());
				try {
					boolean result = response.getBoolean("result");
					if(result) {
						String push_idx = response.getString("push_idx");

						boolean isExistIDs = CommonUtility.getIsExistADIDs(push_idx);
						if(!isExistIDs){
							moveAD(false, push_idx);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
			}
		});
	}

	private void setupWebView(){
		TitleLayout title = (TitleLayout)findViewById(R.id.notice_title);
		title.setTitle(TitleLayout.TITLE.NOTICE);
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		webView = (WebView)findViewById(R.id.notice_webview);
		WebSettings webSetting = webView.getSettings();

		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Fixed at 100 percent so the page text ignores the system font scale.
		webSetting.setTextZoom(100);
		JavaScriptInterfaceUtility javaScript = new JavaScriptInterfaceUtility(this);
		webView.addJavascriptInterface(javaScript, "android");
		// Clearing the cache together with LOAD_NO_CACHE makes each load fetch the event page
		// afresh from the network.
		webView.clearCache(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// Overview mode with a wide viewport zooms out so the page's full width fits the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webView, true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses the progress dialog created in onCreate when a load finishes or fails.
				// Later loads do not show it again.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
		context = this;
		CommonUtility.setLockData(context, false);
		progressDialog = DialogUtility.showCustomProgressDialog(this);
		setupWebView();

		Handler mHandler = new Handler();
		// Posted so the URL is built and loaded after onCreate returns. The user key, device token
		// and device type are URL-encoded before being appended as query parameters.
		mHandler.post(new Runnable() {
			@Override
			public void run() {


				StringBuffer sb = new StringBuffer(ApiUri.MEMO_EVENT.toUri());

				sb.append("?user_key=" + URLEncoder.encode(AccessToken.createFromCache().getUserKey())
						+ "&device_id=" + URLEncoder.encode(SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN))
						+ "&user_token=" + SyncManager.MakeUserToken()
						+ "&device_type=" + URLEncoder.encode("ANDROID"));

				webView.loadUrl(sb.toString());
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evmevik.smemoFree.ACTION_FINISH");
		filter.addCategory("com.evmevik.smemoFree.CATEGORY_ACTIVITY_REQUEST");
		// Any broadcast with the finish action and this category closes the screen through
		// finishReceiver, which onDestroy unregisters.
		registerReceiver(finishReceiver, filter, Context.RECEIVER_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		if(webView != null)
			webView.destroy();

		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();

		unregisterReceiver(finishReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only when no earlier page is left does it fall
		// through to the default handling, which closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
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
		// Sets the lock data when the screen is left. onActivityResult runs before onResume and
		// clears the lock data again, so it is already cleared when getLock runs after a child
		// activity started here returns.
		CommonUtility.setLockData(context, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		CommonUtility.getLock(this);

		// The popup check runs on every resume, including returns from ADActivity, so the daily
		// reset and the recorded-ID check decide whether an ad appears again.
		requestPopupInfo("004");
	}

	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && "com.evmevik.smemoFree.ACTION_FINISH".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonUtility.setLockData(context, false);
	}

	/**
	 * 포춘팝업 띄워내는 부분
	 */
	public void showForturnDialog() {
		// Shows the fortune dialog under the tag "fortune"; the chosen result comes back through
		// onDialogResultClick.
		FortuneDialogFragment popup = FortuneDialogFragment.newInstance("menu");
		popup.show(getSupportFragmentManager(), "fortune");
	}

	/**
	 * 포춘팝업, 결과 값을 가져왔을때.
	 *
	 * @param dialog
	 * @param result
	 */
	@Override
	public void onDialogResultClick(DialogFragment dialog, String result) {
		// The result is passed as RESULT_PAGE. The activity is started for a result, so
		// onActivityResult clears the lock data when it returns.
		Intent intent = new Intent(this, FortuneResultActivity.class);
		intent.putExtra("RESULT_PAGE", result);

		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 *
	 * 광고 창 띄워내기.
	 * - requestPopupInfo 에서 가져온 idx 추가.
	 * @param isURL
	 */
	public void moveAD(boolean isURL, String idx){
		// isURL picks the extra key: true sends idx as a URL and false as an index. SINGLE_TOP
		// reuses an ADActivity already on top instead of stacking another.
		Intent intent = new Intent(context, ADActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(isURL){
			intent.putExtra("com.evmevik.smemoFree.activity.KEY_URL", idx);
		} else {
			intent.putExtra("com.evmevik.smemoFree.activity.KEY_INDEX", idx);
		}

		startActivity(intent);
	}
}
