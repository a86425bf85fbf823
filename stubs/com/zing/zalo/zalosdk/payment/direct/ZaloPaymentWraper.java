package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo payment SDK (not served): a payment's answer. */
public class ZaloPaymentWraper {
	public ZaloPaymentResultCode code;
	public long amount;
	public Order info;

	public static class Order {
		private final String orderId;

		Order(String orderId) {
			this.orderId = orderId;
		}

		public String getOrderId() {
			return orderId;
		}
	}
}
