/*
 * Shows messages through a single shared Toast, so a new message replaces the text of the existing
 * toast instead of creating another. The first call records that toast's default gravity and
 * offsets. A gravity of -1 restores those defaults; any other value positions the toast with zero
 * offsets.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtility {
	private static Toast toast;

	private static int gravity;

	private static int xOffset;

	private static int yOffset;


	public static void show(final Context context, final int resId) {
		show(context, resId, Toast.LENGTH_SHORT, -1);
	}

	public static void show(final Context context, final int resId, final int duration) {
		show(context, resId, duration, -1);
	}

	/**
	 * The duration and context take effect only when the shared toast is first created. Later
	 * calls change just the text and gravity.
	 */
	public static void show(final Context context, final int resId, final int duration, final int gravity) {
		if (toast == null) {

			toast = Toast.makeText(context, resId, duration);

			ToastUtility.gravity = toast.getGravity();
			xOffset = toast.getXOffset();
			yOffset = toast.getYOffset();
		} else {
			toast.setText(resId);
		}

		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		} else {
			toast.setGravity(ToastUtility.gravity, xOffset, yOffset);
		}

		toast.show();
	}

	public static void show(final Context context, final CharSequence cs) {
		show(context, cs, Toast.LENGTH_SHORT, -1);
	}

	/**
	 * Mirrors the resource-id overload for plain text, with the same reuse and gravity rules.
	 */
	public static void show(final Context context, final CharSequence cs, final int duration,
				final int gravity) {
		if (toast == null) {
			toast = Toast.makeText(context, cs, duration);
			ToastUtility.gravity = toast.getGravity();
			xOffset = toast.getXOffset();
			yOffset = toast.getYOffset();
		} else {
			toast.setText(cs);
		}

		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		} else {
			toast.setGravity(ToastUtility.gravity, xOffset, yOffset);
		}

		toast.show();
	}

	/**
	 * Does nothing before the first show. Afterward the same Toast object is reused, so a later
	 * show displays it again.
	 */
	public static void cancel() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
