/*
 * Builds, without showing, a long-duration toast of the given text.
 */
package com.jay.sdk.hm.utils;

import android.content.Context;
import android.widget.Toast;

public class LoginToast {
	public static Toast MakeText(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}
}
