/*
 * Supplies images for HTML text shown in a TextView, acting as an Html.ImageGetter. Each image
 * starts as a LevelListDrawable whose level 0 is the btn_close drawable, sized to that drawable's
 * intrinsic size. An AsyncTask downloads the source URL in the background. On success,
 * onPostExecute adds the bitmap as level 1, resizes the bounds, switches to that level and sets
 * the TextView's text again so the new size is shown.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
	Context context = null;
	TextView textView = null;
    public URLImageParser(TextView t, Context c) {
        this.context = c;
        this.textView = t;
    }
    
    @Override
    public Drawable getDrawable(String source) {    
    	LevelListDrawable levelDrawable = new LevelListDrawable();
    	Drawable empty = context.getResources().getDrawable(R.drawable.btn_close);
        levelDrawable.addLevel(0, 0, empty);
        levelDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        
        // The parameter order (source, drawable) must match the casts in doInBackground.
        new ImageFetchTask().execute(source, levelDrawable);
        
        return levelDrawable;
    }

    class ImageFetchTask extends AsyncTask<Object, Void, Bitmap> {
        private LevelListDrawable levelDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Stores the drawable for onPostExecute, which runs on the UI thread after this
            // returns.
            String source = (String) params[0];
            levelDrawable = (LevelListDrawable) params[1];
            
            Log.d("doInBackground " + source);
            try {
                InputStream is = new URL(source).openStream();
                try {
                    // BitmapFactory returns null for data it cannot decode. Like any I/O failure
                    // below, that leaves the placeholder in place.
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }   
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("onPostExecute drawable " + levelDrawable);
            Log.d("onPostExecute bitmap " + bitmap);
        	// With a null bitmap nothing changes, and the btn_close placeholder stays visible.
        	if (bitmap != null) {
        		BitmapDrawable d = new BitmapDrawable(bitmap);
	            levelDrawable.addLevel(1, 1, d);
	            levelDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	            levelDrawable.setLevel(1);
	            // Setting the same text again makes the TextView lay out its image spans with the
	            // enlarged bounds.
	            CharSequence t = textView.getText();
	            textView.setText(t);
        	}
        }
    }
}
