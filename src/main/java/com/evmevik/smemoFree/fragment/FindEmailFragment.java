/*
 * Screen for entering an email address and asking the server to send either a password or a
 * confirmation number to it. The layout is inflated in onCreateView, and AQuery binds the two
 * confirm buttons and the clear button to public methods by name. Both send actions run checkInput
 * first and then POST the email with the auth params through NetworkClient. When the response has
 * result true, its message is toasted and the host FindActivity is finished. Validation messages
 * appear in an in-layout alert overlay that fades in and hides itself after a delay.
 */
package com.evmevik.smemoFree.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.FindActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.MZValidator;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FindEmailFragment extends Fragment implements ISMemoFragment {
	private final static String TAG = "FindEmailFragment";
	/**
	 * Set in onCreate and cast to FindActivity, so this fragment only works inside that activity;
	 * onCreateView and the response handlers rely on it being set.
	 */
	private FindActivity activity = null;
	private AQuery query;
	private ViewGroup rootView;

	private String pendingEmail = null;

	/**
	 * Only alertDelay is passed to alert in this class; each value is in milliseconds.
	 */
	int defaultDelay = 5000;
	int alertDelay = 3000;

	/**
	 * Shows an alert and returns false unless the email field passes MZValidator.checkEmail. An
	 * empty field gets the input-request message, and any other rejected text gets the invalid
	 * message.
	 */
	private boolean checkInput()
	{
		String emailStr = query.id(R.id.input_email_text).getText().toString();

		if( MZValidator.checkEmail(emailStr) == false)
		{
			if(emailStr.length() > 0)
				alert(""+getString(R.string.invalid_msg), alertDelay);
			else
				alert(""+getString(R.string.input_request_msg), alertDelay);

			return false;
		}

		return true;
	}

	private void showRequestFailure() {
		Toast.makeText(activity, R.string.dialog_network_fail_msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (FindActivity)getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_find_pw_cn, container, false);

		// AQuery is scoped to rootView, so each query.id(...) call below looks up views inside
		// this fragment's layout.
		query = new AQuery(activity, rootView);
		// title
		query.id(R.id.titletextview).typeface(CommonUtility.getNanumBarunLightTypeface());
		query.id(R.id.TextView02).typeface(CommonUtility.getNanumBarunLightTypeface());

		// AQuery's clicked(handler, name) calls the named method on this fragment, passing the
		// tapped View. Renaming sendPWClick, sendCNClick or inputClearClicked, or changing their
		// parameter, would break these bindings without any compile error.
		query.id(R.id.btn_confirm_pw).clicked(this, "sendPWClick").typeface(CommonUtility.getNanumBarunTypeface());
		query.id(R.id.btn_confirm_cn).clicked(this, "sendCNClick").typeface(CommonUtility.getNanumBarunTypeface());

		// 얼럿 설정
		query.id(R.id.alert_layout).gone();
		// The tag 0 is read back in inputClearClicked to choose which field to clear.
		query.id(R.id.btn_clear_01).tag(0).clicked(this, "inputClearClicked");

		// 본문 이메일 입력
		query.id(R.id.input_email_text).typeface(CommonUtility.getLightTypeface()).typeface(CommonUtility.getNanumBarunTypeface());
		return rootView;
	}

	/**
	 * Shows message in the alert overlay and hides it again after delay milliseconds. For example,
	 * with alertDelay the overlay disappears about 3 seconds later.
	 */
	public void alert(String message, int delay) {
		Log.i("alert 111 >>", "" + message);

		query.id(R.id.alert_text).text(message);
		query.id(R.id.alert_layout).visible();
		// The hide step below leaves alpha at 0, so it has to be restored here, or every later
		// alert would stay invisible.
		query.id(R.id.alert_layout).getView().setAlpha(1f);

		final Animation fadein = AnimationUtils.loadAnimation(activity, R.anim.fadein);
		query.id(R.id.alert_layout).getView().startAnimation(fadein);

		Log.i("alert 222 >>", "" + message);

		// The Handler is bound to the calling thread's looper, which is the UI thread for click
		// callbacks, so the Runnable can touch views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("alert 444 >>", "444");
				final Animation fadeout = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
				query.id(R.id.alert_layout).getView().setAlpha(0f);
				query.id(R.id.alert_layout).getView().startAnimation(fadeout);
				// The view becomes gone right after the fade-out starts and is not delayed until
				// the fade-out ends.
				query.id(R.id.alert_layout).gone();

				Log.i("alert 555 >>", "555");
			}
		}, delay);
	}

	public void inputClearClicked(View v)
	{
		// Relies on the Integer tag set in onCreateView; a view without a tag would fail this
		// unboxing cast.
		int type = (Integer) ((ImageButton) v).getTag();

		switch(type)
		{
			case 0:
				query.id(R.id.input_email_text).text("");
				break;
		}
	}

	public void sendPWClick(View view)
	{
		// Read before checkInput, which reads the same field again, so the validated text and the
		// posted text are the same.
		String email = query.id(R.id.input_email_text).getText().toString();

		if (!checkInput()) return;

		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("email", email);

		String serverUrl = ApiUri.FIND_PASSWORD.toUri();
		NetworkClient.post(serverUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
				showRequestFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				showRequestFailure();
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

				Log.i("paymentCallback >>", "" + json.toString());

				try {
					// On true the message shows as a long toast and the screen closes. On false it
					// shows as a short toast and the user stays here to try again. A response
					// without result or result_msg only prints the JSONException.
					if (json.getBoolean("result")) {
						Toast.makeText(activity, json.getString("result_msg"), Toast.LENGTH_LONG).show();
						activity.finish();
					}
					else {
						Toast.makeText(activity, json.getString("result_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry(int retryNo) {
				// called when request is retried
			}
		});
	}

	/**
	 * Same flow as sendPWClick, posting to FIND_CONFIRM_NUMBER instead of FIND_PASSWORD.
	 */
	public void sendCNClick(View view)
	{
		String email = query.id(R.id.input_email_text).getText().toString();
		if (!checkInput()) return;

		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("email", email);

		String serverUrl = ApiUri.FIND_CONFIRM_NUMBER.toUri();
		NetworkClient.post(serverUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
				showRequestFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				showRequestFailure();
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

				Log.i("paymentCallback >>", "" + json.toString());

				try {
					if (json.getBoolean("result")) {
						Toast.makeText(activity, json.getString("result_msg"), Toast.LENGTH_LONG).show();
						activity.finish();
					}
					else {
						Toast.makeText(activity, json.getString("result_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry(int retryNo) {
				// called when request is retried
			}
		});
	}

	@Override
	public void onResume() {
		Log.d(TAG, "[onResume]");
		// onDetectorKeyboard has an empty body in this class, so this call has no effect here.
		onDetectorKeyboard(true);

		super.onResume();
	}

	@Override
	public void onDetectorKeyboard(final boolean focus) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
    public void dismiss() {
    }

	@Override
	public void onResult(String type, String message) {

	}
}
