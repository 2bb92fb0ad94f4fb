/*
 * Sends app requests to the server off the main thread. Each public method packs its input into
 * string arguments, the API name first and, for most, a JSON string or path segment after it, then
 * starts a fresh SMemoASyncTask. doInBackground picks the URL and method from that name, and
 * onPostExecute splits the "name^body" result and hands both parts to the listener. The listener
 * is read only when a task finishes, so setInterface must run before then for a result to be
 * delivered.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;
import android.os.AsyncTask;

import com.evmevik.smemoFree.debug.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SMemoServerInterface
{
	@SuppressWarnings("unused")
	private static final String TAG = "SMemoServerInterface";
	Context context;
	SMemoServiceInterfaceListener listener = null;
	public SMemoServerInterface(Context context)
	{
		this.context = context;
	}

	public void setInterface(SMemoServiceInterfaceListener listener)
	{
		this.listener = listener;
	}


	/* 서버 버전 */
	SMemoASyncTask asyncTask;
	public void appVersion()
	{
		// An AsyncTask can execute only once, so every request builds a new task and the field
		// keeps only the most recent one.
		asyncTask = new SMemoASyncTask();
		JSONObject jsonData = new JSONObject();
		try
		{
			jsonData.put("version", "ANDROID");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		asyncTask.execute("current_version", jsonData.toString());
	}

	/* 🔹 PushToken 변경 */
	public int changePushToken(String push_token) {
		asyncTask = new SMemoASyncTask();
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("push_token", push_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		asyncTask.execute("push_update", postParams.toString());
		return 0;
	}

	/* 🔹 비밀번호 확인 */
	public void checkPassword(String password) {
		asyncTask = new SMemoASyncTask();
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		asyncTask.execute("password_check", postParams.toString());
	}

	/* 유형 게시물 */
	public int typeNotice(String type)
	{
		// type travels as a URL path segment, not JSON, and is appended to the URL as given.
		asyncTask = new SMemoASyncTask();
		asyncTask.execute("type_info", type);
		return 0;
	}

	/* FAQ */
	public int faq(String type)
	{
		asyncTask = new SMemoASyncTask();
		asyncTask.execute("faq", type);
		return 0;
	}

	/* 공지사항 */
	public int notice()
	{
		asyncTask = new SMemoASyncTask();
		asyncTask.execute("notice");
		return 0;
	}

	public void terms(String terms_type) {
		asyncTask = new SMemoASyncTask();
		asyncTask.execute("terms", terms_type);
	}

	/* 문의 */
	public int inquire(String type, String name, String email, String title, String content)
	{
		JSONObject postParams = new JSONObject();
		// result becomes 0 only if every field was added; the request is sent either way, possibly
		// with fewer fields.
		int result = -1;
		try
		{
			postParams.put("type", type);
			postParams.put("name", name);
			postParams.put("email", email);
			postParams.put("title", title);
			postParams.put("content", content);
			result = 0;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		asyncTask = new SMemoASyncTask();
		asyncTask.execute("inquire", postParams.toString());
		return result;
	}

	/** <pre>
	 * 	Name : SMemoASyncTask
	 *  Desc : 서버 API
	 *  #1 params[0] : API명
	 *  #2 params[1...] : 해당 API Parameter
	 * </pre> */
	public class SMemoASyncTask extends AsyncTask<String, Integer, String>
	{
		ServerUtility serverUtility = new ServerUtility();
		private final String serverUrl = CommonUtility.SERVER_URL;

		@Override
		protected String doInBackground(String... params)
		{
			String result = null;
			String tempResult = null;

			// Routes by API name: type_info, faq and terms GET /apis/support/<name>/<param>;
			// notice GETs /apis/support/notice; password_check POSTs to /apis/user with
			// authorization; inquire and current_version POST to /apis/support without it. Any
			// other name leaves tempResult null, giving for example "foo^null".
			if (params[0].equals("type_info") || params[0].equals("faq") || params[0].equals("terms"))
			{
				tempResult = serverUtility.getHttpJson(serverUrl + "/apis/support/" + params[0] + "/" + params[1]);
			}
			else if (params[0].equals("notice"))
			{
				tempResult = serverUtility.getHttpJson(serverUrl + "/apis/support/" + params[0]);
			}
			else if(params[0].equals("password_check"))
			{
				try
				{
					JSONObject postParams = new JSONObject(params[1]);
					tempResult = serverUtility.sendHttpJson(serverUrl + "/apis/user/" + params[0], postParams, true, false);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else if(params[0].equals("inquire")
					|| params[0].equals("current_version"))
			{
				try
				{
					JSONObject postParams = new JSONObject(params[1]);
					tempResult = serverUtility.sendHttpJson(serverUrl + "/apis/support/" + params[0], postParams, false, false);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else if(params[0].equals("push_update"))
			{
				// push_update is the only route that sends the push token in the Authorization
				// header and appends the token to the result, as in "push_update^<body>^tok".
				String push_token = "";
				try
				{
					JSONObject postParams = new JSONObject(params[1]);
					push_token = postParams.getString("push_token");
					tempResult = serverUtility.sendHttpJson(serverUrl + "/apis/user/" + params[0], postParams, true, true);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				result = params[0] + "^" + tempResult + "^" + push_token;
				return result;
			}
			result = params[0] + "^" + tempResult;
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.d("debug", listener + "onPostExecute::"+ result);

			if (listener != null)
			{
				String paramName = null;
				String paramValue = null;

				if (result != null)
				{
					// Splits at the first '^' only, so for push_update the value keeps body and
					// token together, as in "<body>^tok"; a null body arrives as the text "null".
					int i = result.indexOf("^");
					paramName = result.substring(0, i);
					paramValue = result.substring(i + 1, result.length());
				}
				listener.onResult(paramName, paramValue);
			}

			super.onPostExecute(result);
		}
	}

	@FunctionalInterface
	public interface SMemoServiceInterfaceListener
	{
		void onResult(String name, String result);
	}
}
