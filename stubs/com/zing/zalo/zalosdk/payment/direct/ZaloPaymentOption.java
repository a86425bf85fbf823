package com.zing.zalo.zalosdk.payment.direct;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Zalo payment SDK (not served): the methods a payment does not offer. */
public class ZaloPaymentOption {
	private final List<ZaloPaymentService.PaymentMethodType> excludes = new ArrayList<ZaloPaymentService.PaymentMethodType>();

	public void addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType type) {
		excludes.add(type);
	}

	public List<ZaloPaymentService.PaymentMethodType> getExcludePaymentMethodTypes() {
		return excludes;
	}
}
