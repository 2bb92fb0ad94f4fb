/*
 * Performs blocking HTTP calls with HttpURLConnection and returns the response text, or null or an
 * empty string when something fails, so callers run it off the main thread. It offers a form POST
 * with fixed fields, a multipart file upload, a GET that reads one line, and a form POST of a
 * JSONObject that can carry an Authorization header built from the stored device token and the
 * cached access token. Instances keep only the constant multipart boundary pieces, so one object
 * can be reused.
 */
package com.evmevik.smemoFree.util;

import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.session.AccessToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerUtility
{
	private final String newLine = "\r\n";
	private final String twoHyphens = "--";
	private final String boundary = "*****";

	@SuppressWarnings("unused")
	public String HttpDownload(String strUrl)
	{
		try
		{
			URL url = new URL(strUrl);

			String str, buffer;

			// The body is fixed as regnumber=3, sync_table=memo_sync and language=korean,
			// URL-encoded where needed; strUrl is the only input.
			buffer = "regnumber=3";
			buffer += "&sync_table=" + URLEncoder.encode("memo_sync", "UTF-8");
			buffer += "&language=" + URLEncoder.encode("korean", "UTF-8");
			str = "";

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput( true );
			conn.setRequestMethod( "POST" );			/*[POST] 타입 지정*/
			conn.setFixedLengthStreamingMode(buffer.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(buffer);							/*매개변수 출력*/
			out.close();

			Scanner in = new Scanner(conn.getInputStream());

			// Response lines are concatenated with no separator, so line breaks from the server
			// are lost.
			while( in.hasNextLine() )
				str += in.nextLine();					/*서버로부터 읽어 들인 데이터*/

			Log.d("debug", " str :::::: " + str );

			return str;
		}
		catch (MalformedURLException e)
		{
			Log.d("debug", " str :::::: " + e.toString() );
			return null;
		}
		catch (IOException e)
		{
			Log.d("debug", " str :::::: " + e.toString() );
			return null;
		}
	}

	/**
	 * Sends a two-part multipart body: a "data" part holding {"userID":"..."} and an "uploadfile"
	 * part with the file's bytes labelled image/jpeg. Returns the raw response text, or null on
	 * any exception; the file stream is closed in finally even on failure.
	 */
	public String HttpFileUpload(String urlString, String userID, String filePath) {
		  String response_data = null;
		  FileInputStream mFileInputStream = null;

		  try {
		   mFileInputStream = new FileInputStream(filePath);
		   URL connectUrl = new URL(urlString);

		   // A null or empty userID is sent as "-1".
		   if(userID==null || userID.length()==0)
			   userID= "-1";


		   // open connection
		   HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();
		   conn.setDoInput(true);
		   conn.setDoOutput(true);

		   // Waits up to 5 seconds to connect and 20 seconds for each read.
		   conn.setConnectTimeout( 5000 );
		   conn.setReadTimeout( 20000 );
		   conn.setUseCaches( false );

		   conn.setRequestMethod("POST");
		   conn.setRequestProperty("Connection", "Keep-Alive");

		   conn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		   conn.setRequestProperty("Accept-Charset", "ko-kr,ko;q=0.8,en-us;q=0.5,en;windows-949,utf-8;q=0.7,*;q=0.3");
		   conn.setRequestProperty("Accept-Encoding", "identity");
		   conn.setRequestProperty("Accept-Language", "ko-KR,ko;q=0.8,en-US;q=0.6,en;q=0.4");
		   conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:15.0) Gecko/20100101 Firefox/15.0.1");


		   conn.setRequestProperty("Content-Type",
		     "multipart/form-data;"+
		     " boundary="+boundary);

		   DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		   // Each part opens with "--*****" plus CRLF, and the closing delimiter after the file
		   // adds a trailing "--".
		   outStream.writeBytes(twoHyphens + boundary + newLine);

		   //json arg
		   outStream.writeBytes("Content-Disposition: form-data; name=\"data\" " + newLine);
		   outStream.writeBytes(newLine);
		   outStream.writeBytes("{\"userID\":\""+userID+"\"}"+newLine);

		   // file info
		   String extention = filePath.substring( filePath.lastIndexOf('/') + 1);
		   outStream.writeBytes(twoHyphens + boundary + newLine);
		   outStream.writeBytes("Content-Disposition: form-data; name=\"uploadfile\";filename=\"" + extention + "\"" + newLine);
		   outStream.writeBytes("Content-Type: image/jpeg" + newLine);
		   outStream.writeBytes(newLine);

		   // read file data
		   int bytesAvailable = mFileInputStream.available();
		   int maxBufferSize = 1024;
		   int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		   byte[] buffer = new byte[bufferSize];
		   int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
		   while (bytesRead > 0) {
		    outStream.write(buffer, 0, bufferSize);
		    bytesAvailable = mFileInputStream.available();
		    bufferSize = Math.min(bytesAvailable, maxBufferSize);
		    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
		   }

		   outStream.writeBytes(newLine);

		   outStream.writeBytes(twoHyphens + boundary + twoHyphens + newLine);

		   mFileInputStream.close();
		   outStream.flush();

		   //response
		   InputStream is = conn.getInputStream();
		   // Each byte read becomes one char, so the response is taken byte for byte rather than
		   // decoded as UTF-8.
		   StringBuffer b =new StringBuffer();
		   for (int ch; (ch = is.read()) != -1; ) {
		    b.append((char) ch);
		   }
		   response_data=b.toString();

		   outStream.close();

		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally {
			  FileUtil.closeStream(mFileInputStream);
		  }

		  return response_data;
	}

	// Service API GET
	public String getHttpJson(String httpUrl)
	{
		InputStream in = null;
		String retString = null;
		URL url;
		HttpURLConnection c = null;

		try {

			url = new URL(httpUrl);
			c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);

			in = c.getInputStream();
			BufferedReader bis = new BufferedReader(new InputStreamReader(in));
			// Returns only the first line of the body, or null when the request fails; the stream
			// and connection are released in finally.
			retString = bis.readLine();

		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeStream(in);
			if (c != null)
				c.disconnect();
		}

		return retString;
	}

	/**
	 * With isAuth the Authorization header reads device_token='D',access_token='A', and with
	 * isPush_token it also carries ,push_token='P' taken from params. Returns the concatenated
	 * response lines, or "" or whatever was read before an exception.
	 */
	public String sendHttpJson(String httpUrl, JSONObject params, boolean isAuth, boolean isPush_token)
	{
		String retString = "";
		URL url;
		HttpURLConnection c = null;
		Scanner in = null;
		String push_token = "";

		try
		{
			url = new URL(httpUrl);
			c = (HttpURLConnection) url.openConnection();
			c.setDoOutput(true);

			c.setRequestMethod("POST");

			if(isAuth)
			{
				if(isPush_token)
				{
					push_token = params.getString("push_token");
					c.setRequestProperty("Authorization",
							"device_token='" + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN) + "',"
									+ "access_token='" + AccessToken.createFromCache().getAccessTokenString() + "',"
									+ "push_token='" + push_token + "'");
				}
				else
				{
					c.setRequestProperty("Authorization",
							"device_token='" + SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.DEVICE_TOKEN) + "',"
									+ "access_token='" + AccessToken.createFromCache().getAccessTokenString() + "'");
				}
			}

			// Writes the JSON keys as key=value pairs joined by '&', with values URL-encoded as UTF-8. For
			// example, {"push_token":"abc"} becomes "push_token=abc".
			StringBuffer postData = new StringBuffer();
			// An empty params object yields an empty body, since the loop runs zero times.
			JSONArray arr = params.names();

			for (int i = 0; i < params.length(); i++)
			{
				String key = (String)arr.get(i);

				if(i == params.length() - 1)
				{
					postData.append(key + "=" + URLEncoder.encode(params.getString(key), "UTF-8"));
				}
				else
				{
					postData.append(key + "=" + URLEncoder.encode(params.getString(key), "UTF-8") + "&");
				}
			}

			// Fixed-length streaming needs the exact body size before writing, so the length is
			// taken from the finished string.
			c.setFixedLengthStreamingMode(postData.toString().getBytes().length);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(c.getOutputStream());
			out.print(postData.toString());							/*매개변수 출력*/
			out.close();

			in = new Scanner(c.getInputStream());

			while( in.hasNextLine() )
				retString += in.nextLine();					/*서버로부터 읽어 들인 데이터*/
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			FileUtil.closeStream(in);
			if (c != null)
				c.disconnect();
		}

		return retString;
	}

}
