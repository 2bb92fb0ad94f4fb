package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Stand-in for the ad SDK's own dialogs: a loading spinner and a two-button retry message.
 */
public class DialogHelper {
    public static int getTheme(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_Dialog;
    }

    public static class LoadingDialog extends Dialog {
        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            setContentView(new ProgressBar(context));
        }
    }

    /**
     * A message with the confirm button, then the cancel button; each listener decides what its
     * tap does. isTablet is not used.
     */
    public static class RetryDialog extends CommonDialogs.MessageDialog {
        public RetryDialog(Context context, int theme, String title, String message, float widthRatio,
                           String confirmText, View.OnClickListener onConfirm, String cancelText, View.OnClickListener onCancel,
                           boolean isTablet, DialogInterface.OnDismissListener onDismiss) {
            super(context, theme, title, message, widthRatio, confirmText, onConfirm, false, true);
            addButton(cancelText, onCancel);
            setOnDismissListener(onDismiss);
        }
    }
}
