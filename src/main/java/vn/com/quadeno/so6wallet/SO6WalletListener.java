/*
 * PaymentCallback reaches these methods through SO6Wallet.m_listener.
 */
package vn.com.quadeno.so6wallet;

/** What the game hears of a wallet payment. */
public interface SO6WalletListener {
	void onWalletSuccess();

	void onWalletFailure();

	void onWalletCancelled();
}
