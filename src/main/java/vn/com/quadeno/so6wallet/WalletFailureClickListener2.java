package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

/**
 * Same as WalletFailureClickListener: it reports failure, then closes the dialog.
 */
class WalletFailureClickListener2 implements View.OnClickListener {
	private final MessageDialog dialog;

	WalletFailureClickListener2(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		SO6Wallet.m_listener.onWalletFailure();
		this.dialog.dismiss();
	}
}
