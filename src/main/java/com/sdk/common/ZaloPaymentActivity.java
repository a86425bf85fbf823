/*
 * Drives a one-item Zalo direct payment and reports success back to native game code.
 * setCurrentActivity must supply the host activity, and it must be a Cocos2dxActivity because
 * paySuccess casts it. setPaymentInfo then builds and signs the ZaloPaymentInfo from the purchase
 * arguments and a JSON string, and pay opens the payment method named in that JSON. Every listener
 * sends a success result to paySuccess, which calls native code on the GL thread and shows a
 * confirmation dialog; cancel and failure results are ignored.
 */
package com.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.zing.zalo.zalosdk.payment.direct.HMACHelper;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentOption;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentResultCode;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService.PaymentMethodType;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaloPaymentActivity {
	/**
	 * appID is sent as the payment's app id and is the first field of the MAC input; privateKey1
	 * is the HMAC key.
	 */
	public static final long appID = 0L;
	public static final String privateKey1 = "YOUR_ZALO_PRIVATE_KEY";

	private ZaloPaymentInfo mPaymentInfo;
	/**
	 * Both are set only by setPaymentInfo, and pay and paySuccess read them. Until then they are
	 * null, and pay does nothing because the resulting exception is caught silently.
	 */
	private JSONObject mObject = null;
	
	protected static Activity _gameActivity;
    public static void setCurrentActivity(Activity activity){
        _gameActivity = activity;
    }
    
    // Set info paymentInfo to Zalo payment
    public void setPaymentInfo(double money, String appserverid,
			String apptransid, String itemID, String itemName, String itemPrice, String itemQuantity,
			String jsonData) {
    	try {
    	     // jsonData must hold an int fixedAmount and a string userId. If either is missing or
    	     // the JSON is malformed, the exception is printed and mPaymentInfo keeps its previous
    	     // value. A non-numeric itemPrice throws NumberFormatException, which is not caught
    	     // here.
    	     mObject = new JSONObject(jsonData);
    	     
    	     ZaloPaymentItem zitem =  new ZaloPaymentItem();
			zitem.itemID = itemID;
			zitem.itemName = itemName;
			zitem.itemQuantity = 1;
			zitem.itemPrice = Long.parseLong(itemPrice);
			List<ZaloPaymentItem> itemlist = new ArrayList<ZaloPaymentItem>();
			itemlist.add(zitem);
			
			ZaloPaymentInfo paymentInfo = new ZaloPaymentInfo();
			paymentInfo.appTime = System.currentTimeMillis();
			paymentInfo.appTranxID = apptransid;
			paymentInfo.appID = appID;
			paymentInfo.description = itemName;
			paymentInfo.embedData = apptransid;
			// Rounds to whole units: 20000.4 becomes 20000, 20000.5 becomes 20001.
			paymentInfo.amount = Math.round(money);
			// fixedAmount 0 switches to an open amount with no items. The amount moves to
			// suggestAmount, e.g. money 50000 gives suggestAmount 50000 and amount 0, so the MAC
			// below signs 0.
			if(mObject.getInt("fixedAmount")!=0){
				paymentInfo.items = itemlist;	
			}else{
				paymentInfo.items = null;
				paymentInfo.suggestAmount = paymentInfo.amount;
				paymentInfo.amount = 0;
			}
			paymentInfo.appUser = mObject.getString("userId");
			Log.i("paymentInfo.appUser",paymentInfo.appUser);
			StringBuilder sb = new StringBuilder();
			// The MAC input joins the fields with no separators, in this order, with each item
			// written as id.name.price.quantity. These fields must be final here, because edits
			// made later are not covered by the mac.
			sb.append(paymentInfo.appID).append(paymentInfo.appTranxID).append(paymentInfo.amount);
			// Item
			if (paymentInfo.items != null) {
				for (ZaloPaymentItem item : paymentInfo.items) {
					sb.append(item.itemID).append(".").append(item.itemName)
							.append(".").append(item.itemPrice).append(".")
							.append(item.itemQuantity);
				}
			}
			sb.append(paymentInfo.appTime).append(paymentInfo.description)
					.append(paymentInfo.embedData);
			
			Log.d("ZaloPaymentActivity", sb.toString());
			
			// Selects the HMACHelper.HMACS entry for mode 1 to hash with privateKey1.
			int securityMode = 1;
			paymentInfo.mac = HMACHelper.HMacHexStringEncode(
					HMACHelper.HMACS.get(securityMode), privateKey1, sb.toString());
			mPaymentInfo = paymentInfo;
			Log.i("setPaymentInfo",mPaymentInfo.toString());
    	} catch (JSONException e) {
			e.printStackTrace();
   	}
    }
    
	// Create and show the dialog.
	 protected void showDialog(Activity owner,long amount) {
		 AlertDialog.Builder alertDialogBuilder;
		  alertDialogBuilder = new AlertDialog.Builder(owner);
		  alertDialogBuilder.setTitle("Gunny");
	      alertDialogBuilder.setMessage("Bạn đã nạp thành công "+ amount +" VNĐ");
	       alertDialogBuilder.setNegativeButton("Tắt", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface arg0, int arg1) {
	          }
	      });
	   	
	      AlertDialog alertDialog = alertDialogBuilder.create();
	      alertDialog.show();
	   } 
    
    private void paySuccess(ZaloPaymentWraper paymentWraper){
		String orderId = mPaymentInfo.appTranxID;
		long paidAmount = paymentWraper.amount;
		// Uses the amount the SDK reports as paid, falling back to the requested amount when that
		// is zero or negative. In open-amount mode the fallback is 0.
		long amount = paidAmount<=0?mPaymentInfo.amount:paidAmount;
		final String txtId_temp = paymentWraper.info==null?"":paymentWraper.info.getOrderId();
		// The order id falls back to an empty string when the result info or its order id is null.
		final String txtId = txtId_temp==null?"":txtId_temp;
		
		switch (paymentWraper.code) {
		 	case ZAC_RESULTCODE_SUCCESS:
				((Cocos2dxActivity)_gameActivity).runOnGLThread(new Runnable(){
			    	public void run(){
			         try {
			 			
						JniCallback.nativePayCallback(true, orderId,Float.parseFloat(String.valueOf(amount)),txtId);
					} catch (Exception e) {
						e.printStackTrace();
					}
			     }
				});
		 		// Shown right after posting, so the dialog may appear before the native callback
		 		// has run.
		 		showDialog(_gameActivity,amount);		 	
		        break;			
	    default:
	            break;   
        }
 	}
    
    // Start the payment with the method chosen by "zalo_payment_type"
    public void pay(){
    	try {
    			 
    		// 1 is SMS, 2 is ATM and 19 is credit card; any other value opens the SDK's chooser
    		// with the listed methods excluded. A missing key throws, and the outer catch drops
    		// the error without a trace.
    		int type = mObject.getInt("zalo_payment_type");
    		if(type == 1){
    	
    			ZaloPaymentService.Instance.pay(_gameActivity, PaymentMethodType.SMS, mPaymentInfo, new ZaloPaymentListener() {
    			
    				@Override
    				public void onSMSCallBack(String rspMsg) {}
    			
    				@Override
    				public void onComplete(ZaloPaymentWraper paymentWraper) {
				
    					if(paymentWraper.code == ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS){
    						paySuccess(paymentWraper);
    					}
    				}
    			
    				@Override
    				public void onCancel() {}
			}); 
    
    		}else if(type == 2){
    		
    			ZaloPaymentService.Instance.pay(_gameActivity, PaymentMethodType.ATM, mPaymentInfo, new ZaloPaymentListener() {
    		
    					@Override
    					public void onSMSCallBack(String rspMsg) {}
    	
    					@Override
    					public void onComplete(ZaloPaymentWraper paymentWraper) {
    		
    						if(paymentWraper.code == ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS){
    							paySuccess(paymentWraper);
    						}
    					}
    		
    					@Override
    					public void onCancel() {}
    			}); 
    		
    		}
    		else if(type == 19){
    			// Copies the amount into suggestAmount for card payments; suggestAmount is not
    			// part of the signed string.
    			mPaymentInfo.suggestAmount = mPaymentInfo.amount;
    			Log.i("CREDIT_CARD",mPaymentInfo.toJSONString());
    			ZaloPaymentService.Instance.pay(_gameActivity, PaymentMethodType.CREDIT_CARD, mPaymentInfo, new ZaloPaymentListener() {
    					
    					@Override
    					public void onComplete(ZaloPaymentWraper paymentWraper) {

    						if(paymentWraper.code == ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS){
    							paySuccess(paymentWraper);
    						}
    					}
    					
    					@Override
    					public void onCancel() {}

    					@Override
    					public void onSMSCallBack(String rspMsg) {
    						
    					}
    			}); 
    		}else{

    			ZaloPaymentOption option = new ZaloPaymentOption();
    			option.addExcludePaymentMethodType(PaymentMethodType.ATM);
    			option.addExcludePaymentMethodType(PaymentMethodType.ZING_XU);
    			option.addExcludePaymentMethodType(PaymentMethodType.SMS);
    			option.addExcludePaymentMethodType(PaymentMethodType.GOOGLE_WALLET);
    			option.addExcludePaymentMethodType(PaymentMethodType.CREDIT_CARD);
    			ZaloPaymentService.Instance.pay(_gameActivity, mPaymentInfo, option, new ZaloPaymentListener() {

				@Override
				public void onSMSCallBack(String appTranxId) {}
    		
				@Override
				public void onComplete(ZaloPaymentWraper paymentWraper) {

    				if(paymentWraper.code == ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS){
    					paySuccess(paymentWraper);
    				}
    			}
    		
    				@Override
    				public void onCancel() {}
    			});
    		}
    	} catch (Exception e) {
    	}	
    }

}
