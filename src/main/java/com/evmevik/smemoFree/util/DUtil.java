/*
 * Static Android helpers that return the app's package name, send debug logging to the app's own
 * Log class, show a one-button alert, and compute a Base64 SHA-1 fingerprint of the signing
 * certificate.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.evmevik.smemoFree.R;

import java.security.MessageDigest;

public class DUtil {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static void Log(String tag, String msg) {
        com.evmevik.smemoFree.debug.Log.d(tag, msg);
    }

    /**
     * One-button alert with the given message; OK only closes it.
     */
    public static void alertShow(Activity activity, String msg) {
        // A null or finishing activity cannot host a dialog, so the alert is silently dropped.
        if (activity == null || activity.isFinishing()) return;
        DialogUtility.showOneButtonAlertDialog(activity, null, msg, activity.getString(R.string.dialog_btn_ok), null).show();
    }

    /**
     * Base64 of the SHA-1 of the app's first signing certificate, or null when none is found.
     */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                // Only the first signature is hashed, and any further certificates are ignored.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // A SHA-1 digest is 20 bytes, so the result is 28 Base64 characters; NO_WRAP keeps
                // them on one line with no trailing newline.
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, is logged and then falls through
            // to the null return.
            com.evmevik.smemoFree.debug.Log.exception(e);
        }
        return null;
    }
}
