/*
 * Shows toasts for one context. getInstance builds a new wrapper on each call, and the resource-id
 * overload resolves the string, then defers to the text overload.
 */
package com.jay.sdk.hm.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private final Context context;

	private ToastUtil(Context context) {
		this.context = context;
	}

	public static ToastUtil getInstance(Context context) {
		return new ToastUtil(context);
	}

	public void showToast(int resId, int duration) {
		showToast(context.getString(resId), duration);
	}

	public void showToast(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
