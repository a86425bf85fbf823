/*
 * A ProgressDialog with a fixed message; the two flags decide whether back press or an outside
 * touch may close it.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/** The progress dialog shown while a request is under way. */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
		super(activity);
		setMessage("Đang xử lý...");
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
	}
}
