package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

/**
 * OK button of a failure, pending or unreadable reply: reports failure, then closes.
 */
class FailureClickListener implements View.OnClickListener {

  final SO6WalletListener handler;
  private final MessageDialog dialog;

  FailureClickListener(SO6WalletListener handler, MessageDialog dialog) {
    this.handler = handler;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
	  SO6Wallet.m_listener.onWalletFailure();
    dialog.dismiss();
    // gọi về game
  }
}
