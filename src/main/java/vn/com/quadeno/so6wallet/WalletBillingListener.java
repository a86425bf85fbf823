/*
 * Turns the server's reply to a wallet billing request into a dialog or a retry. onSuccess parses
 * ErrorCode, Content and ErrorCodeBilling from the JSON body and branches on ErrorCode. A value of
 * 1 settles the order by billing code, -1 schedules a delayed memcache query handled by
 * PaymentHttpListener, and anything else shows a coded error. Each dialog's OK button calls
 * SO6Wallet.m_listener before dismissing the dialog, so the caller learns the outcome only after
 * the user confirms. The loading dialog is closed on every path except -1, which leaves it up for
 * the follow-up.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

class WalletBillingListener extends M6_HTTPListener {
	/**
	 * Transaction id shown in every error dialog and handed to the follow-up listener; appTransID
	 * is the separate value passed back to SO6Wallet.show.
	 */
	private final String appTxId;
	private final Activity owner;
	private final LoadingDialog loading;
	private final String userID;
	private final String serverID;
	private final long amount;
	private final String itemID;
	private final String appTransID;
	private final String addInfo;
	/**
	 * Parameters of the original request, posted again unchanged for the pending check.
	 */
	private final RequestParams params;

	WalletBillingListener(LoadingDialog loading, Activity owner, String userID, String serverID, long amount,
			String itemID, String appTransID, String addInfo, RequestParams params, String appTxId) {
		this.loading = loading;
		this.owner = owner;
		this.userID = userID;
		this.serverID = serverID;
		this.amount = amount;
		this.itemID = itemID;
		this.appTransID = appTransID;
		this.addInfo = addInfo;
		this.params = params;
		this.appTxId = appTxId;
	}

	/**
	 * The three JSON fields arrive as strings and are parsed to int. A missing key or a
	 * non-numeric value throws and lands in the catch at the end, as does any exception raised
	 * while a dialog is built.
	 */
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		String strResponse = new String(response);
		try {
			JSONObject localJsonResponse = new JSONObject(strResponse);
			int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
			String content = localJsonResponse.getString("Content");
			// ErrorCodeBilling is required on every reply here, including ErrorCode -1, so a
			// pending reply without it takes the data-error path instead of being polled.
			int ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
			switch (errorCode) {
			case 1: {
				this.loading.dismiss();
				final MessageDialog dialog;
				View.OnClickListener oclose;
				if (ErrorCodeBilling == SO6Wallet.ORDER_SUCCESS) {
					dialog = new MessageDialog(this.owner, false, false);
					dialog.setText(content);
					oclose = new View.OnClickListener() {
						public void onClick(View arg0) {
							SO6Wallet.m_listener.onWalletSuccess();
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(oclose);
					dialog.show();
				} else if (ErrorCodeBilling == 1) {
					SO6Wallet.show(this.owner, this.userID, this.serverID, Long.toString(this.amount), this.itemID,
							this.appTransID, this.addInfo);
				} else {
					dialog = new MessageDialog(this.owner, false, false);
					dialog.setText(content);
					oclose = new View.OnClickListener() {
						public void onClick(View arg0) {
							SO6Wallet.m_listener.onWalletFailure();
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(oclose);
					dialog.show();
				}
				break;
			}
			case -1:
				// still pending: two seconds later, on the main thread and without blocking it, ask
				// the memcache endpoint for the result
				// The loading dialog stays open here. The follow-up receives the same params and
				// appTxId.
				new Handler(Looper.getMainLooper()).postDelayed(() -> M6_HTTPModel.doPost(
						Constants.WALLET_MEMCACHE(this.owner.getApplicationContext()), this.params,
						new PaymentHttpListener(SO6Wallet.m_listener, this.loading, this.owner, this.userID, this.serverID,
								this.amount, this.itemID, this.appTransID, this.addInfo, this.appTxId)), 2000L);

				break;
			// Any other ErrorCode, such as 0 or -2, shows the transaction id and the raw code.
			default:
				this.loading.dismiss();
				View.OnClickListener oclose;
				final MessageDialog dialog = new MessageDialog(this.owner, false, false);
				dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dịch: " + this.appTxId + ".\nMã lỗi: "
						+ errorCode);
				oclose = new View.OnClickListener() {
					public void onClick(View arg0) {
						SO6Wallet.m_listener.onWalletFailure();
						dialog.dismiss();
					}
				};
				dialog.onOKbtnClick(oclose);
				dialog.show();
			}
		} catch (Exception e) {
			this.loading.dismiss();
			View.OnClickListener oclose;
			final MessageDialog dialog = new MessageDialog(this.owner, false, false);
			dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dịch: " + this.appTxId + "\n. Lỗi dữ liệu");
			oclose = new View.OnClickListener() {
				public void onClick(View arg0) {
					SO6Wallet.m_listener.onWalletFailure();
					dialog.dismiss();
				}
			};
			dialog.onOKbtnClick(oclose);
			dialog.show();
		}
	}

	/**
	 * Transport-level failure: status, body and exception are ignored, only the transaction id is
	 * shown, and OK reports failure.
	 */
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		this.loading.dismiss();
		View.OnClickListener oclose;
		final MessageDialog dialog = new MessageDialog(this.owner, false, false);
		dialog.setText("Lỗi xảy ra trong quá trình giao dịch. Vui lòng kiểm tra kết nối mạng. Mã giao dịch: "
				+ this.appTxId);
		oclose = new View.OnClickListener() {
			public void onClick(View arg0) {
				SO6Wallet.m_listener.onWalletFailure();
				dialog.dismiss();
			}
		};
		dialog.onOKbtnClick(oclose);
		dialog.show();
	}
}
