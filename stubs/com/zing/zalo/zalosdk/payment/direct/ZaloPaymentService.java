package com.zing.zalo.zalosdk.payment.direct;

import android.app.Activity;

/**
 * Stand-in for the Zalo payment service (a billing service, not rebuilt). Every payment answers
 * unpaid, unless a test's own call set the next answer: paid, an SMS callback, or a cancel.
 */
public enum ZaloPaymentService {
	Instance;

	public enum PaymentMethodType {
		TELCO, ZING_CARD, ZING_XU, ATM, SMS, GOOGLE_WALLET, CREDIT_CARD
	}

	private ZaloPaymentWraper nextPaid;
	private String nextSms;
	private boolean nextCancel;
	private PaymentMethodType lastMethod;
	private ZaloPaymentOption lastOption;

	/** A test's own call: the next payment is paid. */
	public void answerNextPaid(long amount, String orderId) {
		nextPaid = new ZaloPaymentWraper();
		nextPaid.code = ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS;
		nextPaid.amount = amount;
		nextPaid.info = new ZaloPaymentWraper.Order(orderId);
	}

	/** A test's own call: the next payment answers with an SMS callback. */
	public void answerNextSms(String message) {
		nextSms = message;
	}

	/** A test's own call: the next payment is cancelled. */
	public void answerNextCancel() {
		nextCancel = true;
	}

	public void pay(Activity activity, ZaloPaymentInfo info, ZaloPaymentOption option, ZaloPaymentListener listener) {
		lastMethod = null;
		lastOption = option;
		answer(listener);
	}

	public void pay(Activity activity, PaymentMethodType method, ZaloPaymentInfo info, ZaloPaymentListener listener) {
		lastMethod = method;
		lastOption = null;
		answer(listener);
	}

	/** The method of the last payment, null when it was opened with an option. */
	public PaymentMethodType getLastMethod() {
		return lastMethod;
	}

	public ZaloPaymentOption getLastOption() {
		return lastOption;
	}

	private void answer(ZaloPaymentListener listener) {
		ZaloPaymentWraper paid = nextPaid;
		String sms = nextSms;
		boolean cancel = nextCancel;
		nextPaid = null;
		nextSms = null;
		nextCancel = false;
		if (cancel) {
			listener.onCancel();
		} else if (sms != null) {
			listener.onSMSCallBack(sms);
		} else if (paid != null) {
			listener.onComplete(paid);
		} else {
			ZaloPaymentWraper unpaid = new ZaloPaymentWraper();
			unpaid.code = ZaloPaymentResultCode.ZAC_RESULTCODE_FAIL;
			listener.onComplete(unpaid);
		}
	}
}
