package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.igaworks.adpopcorn.cores.network.RequestManager;

import java.net.URL;

/**
 * Stand-in for the ad SDK: fetches an image on a background thread (through adpopcorn.endpoint
 * when that property is set, as RequestManager does) and, on the UI thread, gives it to the
 * listener, or with no listener sets it into the view. A failed download leaves the view as it is.
 */
public class ImageDownloader {
    public interface OnDownloadListener {
        void onDownloaded(Bitmap bitmap);
    }

    /** Nothing to set up in the stand-in. */
    public static void initialize(Context context) {
    }

    /** A width or height of 0 keeps the image's own size. */
    public static void download(Context context, final String url, final ImageView view, final int width, final int height, final OnDownloadListener listener) {
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                byte[] bytes = RequestManager.read(new URL(RequestManager.endpoint(url)).openStream());
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null && width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onDownloaded(result);
                } else if (result != null) {
                    view.setImageBitmap(result);
                }
            });
        }).start();
    }
}
