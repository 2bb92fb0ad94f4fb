/*
 * Runs when the password dialog closes. It turns off MainActivity's soft input mode when the
 * context is that activity, then toggles the keyboard with HIDE_IMPLICIT_ONLY. After 100 ms it
 * runs HideKeyboardTask, which reads these fields to finish hiding the keyboard and remove the
 * watcher.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evmevik.smemoFree.activity.MainActivity;

class DismissListener implements DialogInterface.OnDismissListener {

	final Context context;
	final InputMethodManager manager;
	final EditText text;
	final TextWatcher watcher;

	DismissListener(Context applicationContext, InputMethodManager iManager, EditText editText,
			TextWatcher watcher) {
		context = applicationContext;
		manager = iManager;
		this.text = editText;
		this.watcher = watcher;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (context instanceof MainActivity) {
			((MainActivity) context).setSoftInputMode(false);
		}

		manager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

		new Handler().postDelayed(new HideKeyboardTask(DismissListener.this), 100);
	}
}
