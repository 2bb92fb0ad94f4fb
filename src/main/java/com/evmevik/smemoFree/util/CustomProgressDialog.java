/*
 * Shows a modal Dialog, themed with R.style.AppTheme, whose only content is a ProgressBar drawn
 * with a white drawable. The shorter show overloads take an Activity and each passes defaults on
 * to the six-argument Activity version. That version builds, configures and shows the dialog, then
 * returns it so the caller can dismiss it later. The Context overload does the same without
 * setting the bar to indeterminate.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evmevik.smemoFree.R;

public class CustomProgressDialog extends Dialog{

    LayoutInflater inflater = getLayoutInflater();

    public static CustomProgressDialog show(Activity context, CharSequence title, CharSequence message) 
    {
        return show(context, title, message, false);
    }

    public static CustomProgressDialog show(Activity context, CharSequence title, CharSequence message, boolean indeterminate) 
    {
        return show(context, title, message, indeterminate, false, null);
    }


    public static CustomProgressDialog show(Activity context, CharSequence title, CharSequence message, boolean indeterminate, 
            boolean cancelable)
    {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * The cancel listener and cancelable flag are set before show; with cancelable false, the back
     * key does not dismiss the dialog.
     */
    public static CustomProgressDialog show(Activity context, CharSequence title, CharSequence message, boolean indeterminate, 
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) 
    {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCancelable(cancelable);
        ProgressBar pb = new ProgressBar(context);
        pb.setIndeterminate(true);
        pb.setIndeterminateDrawable(new ColorDrawable(0xffffffff));
        dialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();
        return dialog;
    }

    /**
     * Chosen when the caller holds a plain Context; an Activity argument resolves to the Activity
     * overload as the more specific match.
     */
    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, 
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) 
    {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCancelable(cancelable);
        ProgressBar pb = new ProgressBar(context);
        
        pb.setIndeterminateDrawable(new ColorDrawable(0xffffffff));
        
         dialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    
        dialog.show();
        return dialog;
    }

    /**
     * Uses AppTheme as the dialog theme instead of the default dialog style.
     */
    public CustomProgressDialog(Context context) 
    {
        super(context, R.style.AppTheme);
    }
}
