/*
 * Handles the reply to an SMS wallet payment with the same branching as the billing handler, but
 * with a bounded pending check. ErrorCodeBilling is read only when ErrorCode is not -1. ErrorCode
 * 1 settles the order by that billing code, other codes show a coded error, and -1 schedules one
 * delayed memcache query. That query's reply goes to an anonymous listener that repeats the
 * ErrorCode 1 handling but turns a second -1 into a final still-processing notice rather than
 * polling again. All dialogs report to SO6Wallet.m_listener when OK is pressed, and the loading
 * dialog stays up only while the follow-up is pending.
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

class WalletSmsListener extends M6_HTTPListener {
	private final LoadingDialog loading;
	private final Activity owner;
	private final String userID;
	private final String serverID;
	private final long amount;
	private final String itemID;
	private final String appTransID;
	private final String addInfo;
	/**
	 * Original request parameters; the single follow-up query posts them again unchanged.
	 */
	private final RequestParams params;
	/**
	 * Transaction id appended to dialog texts so the user can quote it; it is distinct from
	 * appTransID, which only goes back to SO6Wallet.show.
	 */
	private final String appTxId;

	WalletSmsListener(LoadingDialog loading, Activity owner, String userID, String serverID, long amount, String itemID,
			String appTransID, String addInfo, RequestParams params, String appTxId) {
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
	 * Network or HTTP failure of the first request: status, body and exception are ignored, and
	 * the dialog's OK button reports failure.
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

	/**
	 * A missing key or a non-numeric code throws and is caught at the end with a data-error
	 * dialog, as is any exception raised while the dialogs are built.
	 */
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		String strResponse = new String(response);
		try {
			JSONObject localJsonResponse = new JSONObject(strResponse);
			int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
			String content = localJsonResponse.getString("Content");
			// Defaults to 0 because a pending reply (ErrorCode -1) may omit ErrorCodeBilling; the
			// -1 branch never compares it, so the default is not acted on.
			int ErrorCodeBilling = 0;
			if (errorCode != -1) {
				ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
			}
			switch (errorCode) {
			case 1: {
				this.loading.dismiss();
				View.OnClickListener oclose;
				final MessageDialog dialog;
				// Order settled: the server's Content text is shown as is, and success is reported
				// only after the user taps OK.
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
					// The failure text gets the transaction id appended, e.g. Content "X" and
					// appTxId "T42" give "X. Mã giao dịch: T42".
					dialog.setText(content + ". Mã giao dịch: " + this.appTxId);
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
				// the memcache endpoint once more
				// This reuses the original params. The anonymous listener below repeats the outer
				// handling once and never posts again, so at most one follow-up request is made.
				new Handler(Looper.getMainLooper()).postDelayed(() -> M6_HTTPModel.doPost(
						Constants.WALLET_MEMCACHE(this.owner.getApplicationContext()), this.params,
						new M6_HTTPListener() {
							// Reply to the follow-up query, parsed the same way as the first.
							// Every branch here ends in a dialog or a restart, so no further
							// request is scheduled.
							public void onSuccess(int statusCode, Header[] headers, byte[] response) {
								String strResponse = new String(response);
								try {
									JSONObject localJsonResponse = new JSONObject(strResponse);
									int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
									String content = localJsonResponse.getString("Content");
									int ErrorCodeBilling = 0;
									if (errorCode != -1) {
										ErrorCodeBilling = Integer
												.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
									}
									switch (errorCode) {
									case 1: {
										// Inside the anonymous listener, this refers to that
										// listener, so the outer instance's loading dialog and
										// purchase data are reached through
										// WalletSmsListener.this.
										WalletSmsListener.this.loading.dismiss();
										View.OnClickListener oclose;
										final MessageDialog dialog;
										if (ErrorCodeBilling == SO6Wallet.ORDER_SUCCESS) {
											dialog = new MessageDialog(WalletSmsListener.this.owner, false,
													false);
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
											SO6Wallet.show(WalletSmsListener.this.owner,
													WalletSmsListener.this.userID,
													WalletSmsListener.this.serverID,
													Long.toString(WalletSmsListener.this.amount),
													WalletSmsListener.this.itemID,
													WalletSmsListener.this.appTransID,
													WalletSmsListener.this.addInfo);
										} else {
											dialog = new MessageDialog(WalletSmsListener.this.owner, false,
													false);
											dialog.setText(content + ". Mã giao dịch: "
													+ WalletSmsListener.this.appTxId);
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
									// A second pending reply ends the flow: the loading dialog is
									// closed, a notice that the SMS payment is still being
									// processed is shown, and OK reports failure to the caller.
									case -1: {
										WalletSmsListener.this.loading.dismiss();
										View.OnClickListener oclose;
										final MessageDialog dialog = new MessageDialog(
												WalletSmsListener.this.owner, false, false);
										dialog.setText("Giao dịch SMS đang được xử lí. Mã giao dịch: "
												+ WalletSmsListener.this.appTxId);
										oclose = new View.OnClickListener() {
											public void onClick(View arg0) {
												SO6Wallet.m_listener.onWalletFailure();
												dialog.dismiss();
											}
										};
										dialog.onOKbtnClick(oclose);
										dialog.show();
										break;
									}
									// Any other code on the follow-up shows the cancelled-SMS text
									// with errorCode appended, then reports failure.
									default:
										WalletSmsListener.this.loading.dismiss();
										View.OnClickListener oclose;
										final MessageDialog dialog = new MessageDialog(
												WalletSmsListener.this.owner, false, false);
										dialog.setText("Giao dịch SMS đã hủy. Mã giao dịch: " + errorCode);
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
									WalletSmsListener.this.loading.dismiss();
									View.OnClickListener oclose;
									final MessageDialog dialog = new MessageDialog(WalletSmsListener.this.owner,
											false, false);
									dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dịch: "
											+ WalletSmsListener.this.appTxId + ".\nLỗi dữ liệu");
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

							// The follow-up's transport failure is reported like the first
							// request's, with the same network-error text.
							public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
									Throwable e) {
								WalletSmsListener.this.loading.dismiss();
								View.OnClickListener oclose;
								final MessageDialog dialog = new MessageDialog(WalletSmsListener.this.owner,
										false, false);
								dialog.setText(
										"Lỗi xảy ra trong quá trình giao dịch. Vui lòng kiểm tra kết nối mạng. Mã giao dịch: "
												+ WalletSmsListener.this.appTxId);
								oclose = new View.OnClickListener() {
									public void onClick(View arg0) {
										SO6Wallet.m_listener.onWalletFailure();
										dialog.dismiss();
									}
								};
								dialog.onOKbtnClick(oclose);
								dialog.show();
							}
						}), 2000L);
				break;
			// Any first-reply ErrorCode besides 1 and -1 shows the transaction id and the raw
			// code, e.g. 0 ends the text with "Mã lỗi: 0".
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
}
