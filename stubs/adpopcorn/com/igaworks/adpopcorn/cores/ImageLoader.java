package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for the ad SDK: sets an image bundled on the class path (e.g.
 * "com/igaworks/adpopcorn/res/ic_play.png") into a view. A missing image leaves the view as it
 * is. The boolean that callers pass (always false) is not used.
 */
public class ImageLoader {
    public static void load(Context context, String path, ImageView view, boolean flag) {
        try (InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, String path, ImageView view, boolean flag) {
        load(context, path, view, flag);
    }

    public static void loadAsset(Context context, String path, ImageView view, boolean flag) {
        load(context, path, view, flag);
    }
}
