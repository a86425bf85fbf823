/*
 * Handles OK on the purchase-success dialog: it reports success to the static
 * SO6Wallet.m_listener, then closes the dialog.
 */
package vn.com.quadeno.so6wallet;

import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;

class SuccessClickListener implements View.OnClickListener {

  final SO6WalletListener handler;
  private final MessageDialog dialog;

  SuccessClickListener(SO6WalletListener handler, MessageDialog dialog) {
    this.handler = handler;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
  	SO6Wallet.m_listener.onWalletSuccess();
    dialog.dismiss();
    // gọi về game
  }
}
