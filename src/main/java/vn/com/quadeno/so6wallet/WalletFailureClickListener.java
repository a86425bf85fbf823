/*
 * Failure OK-button handler: reports failure to SO6Wallet.m_listener, then dismisses the
 * MessageDialog given at construction.
 */
package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

class WalletFailureClickListener implements View.OnClickListener {
	private final MessageDialog dialog;

	WalletFailureClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		SO6Wallet.m_listener.onWalletFailure();
		this.dialog.dismiss();
	}
}
