package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo payment SDK (not served): one item of a payment. */
public class ZaloPaymentItem {
	public String itemID;
	public String itemName;
	public long itemPrice;
	public int itemQuantity;
}
