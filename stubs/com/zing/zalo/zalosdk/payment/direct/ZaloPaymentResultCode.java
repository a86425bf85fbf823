package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo payment SDK (not served): how a payment ended. */
public enum ZaloPaymentResultCode {
	ZAC_RESULTCODE_SUCCESS, ZAC_RESULTCODE_FAIL
}
