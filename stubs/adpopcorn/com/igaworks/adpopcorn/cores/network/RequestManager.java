package com.igaworks.adpopcorn.cores.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.cores.model.ApiResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the ad SDK's requester: POSTs the JSON on a background thread and hands the reply
 * (null when the request failed) to the listener on the UI thread. When the system property
 * adpopcorn.endpoint is set (e.g. http://127.0.0.1:8080), it replaces the scheme, host and port
 * of every URL, keeping the path.
 */
public class RequestManager {
    public interface ResponseListener {
        void onNetResponseListener(int requestType, ApiResponse response);
    }

    public RequestManager(Context context) {
    }

    public void request(final int requestType, final String url, final JSONObject params, final ResponseListener listener) {
        new Thread(() -> {
            String body = post(url, params);
            ApiResponse response = body == null ? null : new ApiResponse(body);
            new Handler(Looper.getMainLooper()).post(() -> listener.onNetResponseListener(requestType, response));
        }).start();
    }

    /** The URL, sent to adpopcorn.endpoint when that property is set. */
    public static String endpoint(String url) throws Exception {
        String endpoint = System.getProperty("adpopcorn.endpoint");
        if (endpoint == null || endpoint.length() == 0) {
            return url;
        }
        return endpoint.replaceAll("/+$", "") + new URL(url).getFile();
    }

    /** POSTs params as JSON and returns the reply body, or null when the request failed. */
    public static String post(String url, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads a stream to its end and closes it. */
    public static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
