package com.igaworks.adpopcorn.cores.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.cores.model.NetResponse;
import com.igaworks.adpopcorn.cores.network.RequestManager;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's second requester: the same as RequestManager (POST on a background
 * thread, adpopcorn.endpoint, reply on the UI thread) with NetResponse replies.
 */
public class ApiRequester {
    public interface ResponseListener {
        void onNetResponseListener(int id, NetResponse response);
    }

    public ApiRequester(Context context) {
    }

    public void request(final int id, final String url, final JSONObject params, final ResponseListener listener) {
        new Thread(() -> {
            String body = RequestManager.post(url, params);
            NetResponse response = body == null ? null : new NetResponse(body);
            new Handler(Looper.getMainLooper()).post(() -> listener.onNetResponseListener(id, response));
        }).start();
    }
}
