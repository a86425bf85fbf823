package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

/**
 * OK button for a pending transaction: it is still reported to the listener as a failure.
 */
class FailureClickListenerC implements View.OnClickListener {

  final SO6WalletListener handler;
  private final MessageDialog dialog;

  FailureClickListenerC(SO6WalletListener handler, MessageDialog dialog) {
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
