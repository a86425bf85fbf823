/*
 * Overrides only option, so every answer path of the parent is unchanged and the stored option
 * reaches SO6Wallet.pay on success.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentOption;

/** WalletBalanceCallback that offers only the methods its option does not exclude. */
class WalletBalanceOptionCallback extends WalletBalanceCallback {
	private final ZaloPaymentOption option;

	WalletBalanceOptionCallback(LoadingDialog loading, Activity activity, String userID, String chargeAmount,
			String itemID, String gameID, String serverID, String appTransID, String addInfo, String key,
			long ZaloAppID, ZaloPaymentOption option) {
		super(loading, activity, userID, chargeAmount, itemID, gameID, serverID, appTransID, addInfo, key, ZaloAppID);
		// The reference is kept as given.
		this.option = option;
	}

	@Override
	ZaloPaymentOption option() {
		return option;
	}
}
