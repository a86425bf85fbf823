/*
 * Holds the purchase fields while the balance request is in flight. On ErrorCode 1 it passes them,
 * with the server's transaction fields, to SO6Wallet.pay; otherwise it shows a MessageDialog the
 * user cannot close. option is the hook a subclass overrides to narrow the payment methods.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentOption;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The answer to SO6Wallet.show's balance request. ErrorCode 1 opens the payment with the
 * transaction the server made; anything else ends in a dialog whose OK reports failure.
 */
class WalletBalanceCallback extends M6_HTTPListener {
	private final LoadingDialog loading;
	private final Activity activity;
	private final String userID;
	private final String chargeAmount;
	private final String itemID;
	private final String gameID;
	private final String serverID;
	private final String appTransID;
	private final String addInfo;
	private final String key;
	private final long ZaloAppID;

	WalletBalanceCallback(LoadingDialog loading, Activity activity, String userID, String chargeAmount, String itemID,
			String gameID, String serverID, String appTransID, String addInfo, String key, long ZaloAppID) {
		this.loading = loading;
		this.activity = activity;
		this.userID = userID;
		this.chargeAmount = chargeAmount;
		this.itemID = itemID;
		this.gameID = gameID;
		this.serverID = serverID;
		this.appTransID = appTransID;
		this.addInfo = addInfo;
		this.key = key;
		this.ZaloAppID = ZaloAppID;
	}

	/** The payment methods offered: all of them. */
	ZaloPaymentOption option() {
		return new ZaloPaymentOption();
	}

	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		// The loading dialog closes on every answer before any branch runs.
		this.loading.dismiss();
		// Built up front so both error branches share it; on the payment path it is never shown.
		MessageDialog dialog = new MessageDialog(this.activity, false, false);
		try {
			JSONObject localJsonResponse = new JSONObject(new String(response));
			// ErrorCode arrives as a string and is parsed, so a non-numeric value throws and is
			// caught below as a data error. For example, "1" opens the payment and "3" shows
			// Content with code 3.
			int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
			if (errorCode == 1) {
				// Only AppTxID is required in the answer; Description, GGPubKey, Type and
				// EmbedData become empty strings when missing. chargeAmount must parse as a long.
				SO6Wallet.pay(this.activity, Long.parseLong(this.chargeAmount),
						localJsonResponse.optString("Description"), localJsonResponse.getString("AppTxID"),
						this.itemID, localJsonResponse.optString("GGPubKey"), localJsonResponse.optString("Type"),
						localJsonResponse.optString("EmbedData"), this.userID, this.gameID, this.serverID,
						this.appTransID, this.addInfo, this.key, this.ZaloAppID, option());
				// Returns before dialog.show, so no message appears on the payment path.
				return;
			}
			dialog.setText(localJsonResponse.getString("Content") + ". Mã lỗi: " + errorCode);
			dialog.onOKbtnClick(new WalletFailureClickListener(dialog));
		} catch (Exception e) {
			dialog.setText("Có lỗi trong quá trình xử lí.\nLỗi dữ liệu");
			dialog.onOKbtnClick(new WalletFailureClickListener(dialog));
		}
		dialog.show();
	}

	/**
	 * Network and HTTP errors end in the same failure dialog, with no retry.
	 */
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		this.loading.dismiss();
		MessageDialog dialog = new MessageDialog(this.activity, false, false);
		dialog.setText("Lỗi xảy ra trong quá trình giao dịch. Vui lòng kiểm tra kết nối mạng.");
		dialog.onOKbtnClick(new WalletFailureClickListener(dialog));
		dialog.show();
	}
}
