/*
 * Builds a title-less dialog in code: a vertical layout with a message TextView above an OK
 * Button. Both views carry framework ids, so callers and tests find them as android.R.id.message
 * and android.R.id.button1.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with an OK button, which closes the dialog unless another listener is given. */
public class MessageDialog extends Dialog {
	private final TextView text;
	private final Button ok;

	public MessageDialog(Activity activity) {
		this(activity, true, true);
	}

	public MessageDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in raw pixels, not dp.
		layout.setPadding(32, 32, 32, 32);
		text = new TextView(activity);
		text.setId(android.R.id.message);
		ok = new Button(activity);
		ok.setId(android.R.id.button1);
		ok.setText("OK");
		// This is the default action. onOKbtnClick replaces the listener outright, so a
		// replacement that should also close the dialog must call dismiss itself.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(text);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setText(String message) {
		text.setText(message);
	}

	public void onOKbtnClick(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}
}
