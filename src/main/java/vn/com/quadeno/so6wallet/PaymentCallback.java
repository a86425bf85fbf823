/*
 * One instance carries one purchase's fields to the Zalo payment result. A success or SMS result
 * builds the same signed billing parameters, shows a loading dialog the user cannot close and
 * posts to the manifest's billing address. The dialog and the parameters go to the matching
 * listener, which finishes the work. A non-success code or a cancel goes straight to
 * SO6Wallet.m_listener.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Signature;
import com.loopj.android.http.RequestParams;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentResultCode;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

/**
 * The Zalo payment's answer for one purchase. A paid or SMS answer asks the game server for the
 * billing result; an unpaid one reports failure, a cancel reports a cancel.
 */
class PaymentCallback implements ZaloPaymentListener {
	private final Activity activity;
	private final String userID;
	/**
	 * appTxId is among the signed values and appTransID is sent unsigned; the two are separate
	 * values.
	 */
	private final String appTxId;
	private final String itemID;
	private final String serverID;
	private final long amount;
	private final String appTransID;
	private final String addInfo;

	PaymentCallback(Activity activity, String userID, String appTxId, String itemID, String serverID, long amount,
			String appTransID, String addInfo) {
		this.activity = activity;
		this.userID = userID;
		this.appTxId = appTxId;
		this.itemID = itemID;
		this.serverID = serverID;
		this.amount = amount;
		this.appTransID = appTransID;
		this.addInfo = addInfo;
	}

	@Override
	public void onComplete(ZaloPaymentWraper paymentWraper) {
		// Any code other than ZAC_RESULTCODE_SUCCESS reports failure at once, with no billing
		// request and no dialog.
		if (paymentWraper.code != ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS) {
			SO6Wallet.m_listener.onWalletFailure();
			return;
		}
		// The user cannot close this dialog; it goes to the listener together with the parameters.
		LoadingDialog loading = new LoadingDialog(activity, false, false);
		RequestParams params = billingParams();
		requestBilling(params, new WalletBillingListener(loading, activity, userID, serverID, amount, itemID,
				appTransID, addInfo, params, appTxId), loading);
	}

	@Override
	public void onSMSCallBack(String rspMsg) {
		// An SMS answer is billed without checking any result code and goes through
		// WalletSmsListener instead.
		LoadingDialog loading = new LoadingDialog(activity, false, false);
		RequestParams params = billingParams();
		requestBilling(params, new WalletSmsListener(loading, activity, userID, serverID, amount, itemID,
				appTransID, addInfo, params, appTxId), loading);
	}

	@Override
	public void onCancel() {
		SO6Wallet.m_listener.onWalletCancelled();
	}

	/** The transaction's values, signed like the balance request. */
	private RequestParams billingParams() {
		String gameID = Constants.GAMEID(activity);
		RequestParams params = new RequestParams();
		params.put("UserID", userID);
		params.put("AppTxID", appTxId);
		params.put("ItemID", itemID);
		params.put("ServerID", serverID);
		params.put("GameID", gameID);
		params.put("Amount", Long.toString(amount));
		params.put("appTransID", appTransID);
		params.put("addInfo", addInfo);
		// The signed values are, in order, userID, appTxId, itemID, serverID, gameID, amount and
		// the payment secret; appTransID and addInfo are sent unsigned. For example, amount 20000
		// enters the signature as the text "20000".
		params.put("Sig", M6_Signature.sign(new String[] { userID, appTxId, itemID, serverID, gameID, Long.toString(amount),
				Constants.SECRETKEY_PAYMENT(activity) }));
		return params;
	}

	private void requestBilling(RequestParams params, M6_HTTPListener listener, LoadingDialog loading) {
		loading.show();
		// The meta-data lookup uses the application context, while the activity is kept for the
		// dialog.
		M6_HTTPModel.doPost(Constants.WALLET_BILLING(activity.getApplicationContext()), params, listener);
	}
}
