/*
 * Delayed step posted by DismissListener that hides the keyboard with the activity's root window
 * token and then detaches the password field's watcher.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;

class HideKeyboardTask implements Runnable {

	final DismissListener listener;

	HideKeyboardTask(DismissListener l) {
		listener = l;
	}

	@Override
	public void run() {
		listener.manager.hideSoftInputFromWindow(
				((Activity) listener.context).getWindow().getDecorView().getRootView().getWindowToken(), 0);
		listener.text.removeTextChangedListener(listener.watcher);

	}
}
