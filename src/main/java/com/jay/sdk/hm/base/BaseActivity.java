/*
 * Gives subclasses one non-cancelable loading dialog, built on first use and reused by later show
 * and hide calls, and formats server error codes into the server_error string.
 */
package com.jay.sdk.hm.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.jay.sdk.hm.R;

public class BaseActivity extends Activity {
	private ProgressDialog loadingDialog;

	public void doShowLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	public void doHideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public String analysisError(int error, Context context) {
		return context.getString(R.string.server_error, error);
	}
}
