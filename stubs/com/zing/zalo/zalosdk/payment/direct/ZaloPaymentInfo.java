package com.zing.zalo.zalosdk.payment.direct;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Stand-in for the Zalo payment SDK (not served): what a payment asks for, and its MAC. */
public class ZaloPaymentInfo {
	public long appID;
	public String appTranxID;
	public long appTime;
	public long amount;
	public long suggestAmount;
	public List<ZaloPaymentItem> items;
	public String description;
	public String embedData;
	public String mac;
	public String skuID;
	public String payType;
	public String appUser;

	public String toJSONString() {
		try {
			return new JSONObject().put("appID", appID).put("appTranxID", appTranxID).put("appTime", appTime)
					.put("amount", amount).put("suggestAmount", suggestAmount).put("description", description)
					.put("embedData", embedData).put("mac", mac).put("appUser", appUser).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
