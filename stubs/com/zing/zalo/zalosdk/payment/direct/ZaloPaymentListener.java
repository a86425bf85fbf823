package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo payment SDK (not served): the answer to a payment. */
public interface ZaloPaymentListener {
	void onComplete(ZaloPaymentWraper paymentWraper);

	void onCancel();

	void onSMSCallBack(String rspMsg);
}
