/*
 * Shows a full-screen, non-cancelable dialog with a close button above a WebView that loads url.
 * Closing the dialog calls the listener that LoginActivity holds in a static field.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/** The promotion page shown after a login; closing it hands on to LoginActivity.promotionListener. */
public class GrossPromotion {
	public static void show(Activity activity, String url) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		// Back press cannot close the dialog, so the button is the only exit and the only path
		// that reaches the promotion listener.
		dialog.setCancelable(false);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(activity);
		close.setId(android.R.id.closeButton);
		close.setText("Đóng");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LoginActivity.promotionListener.onCancel();
			}
		});
		WebView page = new WebView(activity);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser.
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(url);
		layout.addView(close);
		layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setContentView(layout);
		dialog.show();
	}
}
