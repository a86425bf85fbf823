/*
 * Starts an in-game wallet purchase: show posts a signed balance request for the order to the
 * server, and pay builds a payment request for ZaloPaymentService and signs it with an HMAC. Both
 * show overloads send the same request parameters; the one taking a channel list also turns that
 * list into a ZaloPaymentOption that hides every other payment method. Static state links the
 * calls: initialize stores the listener that pay's error path and the result dialogs report to,
 * and AdId is filled by a background lookup that later requests read. initialize must run before
 * any path reaches m_listener.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Signature;
import com.android.m6.guestlogin.utils.AdvertisingIdClient;
import com.android.m6.guestlogin.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.zing.zalo.zalosdk.payment.direct.HMACHelper;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentOption;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService.PaymentMethodType;

import java.util.ArrayList;
import java.util.List;

public class SO6Wallet {

	/**
	 * Channel names accepted in the list passed to show; matching ignores case, so "atm" selects
	 * ATM.
	 */
	public static final String CREDIT_CARD = "CREDIT_CARD";
	public static final String GOOGLE_WALLET = "GOOGLE_WALLET";
	public static final String TELCO = "TELCO";
	public static final String ZING_CARD = "ZING_CARD";
	public static final String ATM = "ATM";
	public static final String SMS = "SMS";
	public static final String MERGE_CARD = "MERGE_CARD";

	public SO6Wallet()	{	}

	// general result constants
	public static final int WALLETRES_SUCCESS = 0;  // Thành công
	public static final int WALLETRES_FAILURE = 1;  // Thất bại
	public static final int WALLETRES_CANCELLED = 2; // Nguoi dung bam close
	public static final int WALLETRES_UNKNOWN = 3;  // Không rõ 

	public static final int KEY_EXIST = 1;
	public static final int KEY_NOT_EXIST = -1;
	public static final int POPUP_SHOW = 1;
	public static final int ZALO_FORM_SHOW = 2;

	// order constants
	public static final int ORDER_SUCCESS = 3;

	// field names
	public static final String FIELD_STORE = "store";
	public static final String FIELD_WALLET = "wallet";

	/**
	 * Set only by initialize; read when pay fails and when a result dialog's OK button is pressed.
	 */
	public static SO6WalletListener m_listener = null;

	private static boolean m_devEnv = true;
	/**
	 * Index into HMACHelper.HMACS that picks the HMAC variant used by genPaymentMac.
	 */
	private static final int securityMode = 1;

	public static class Order {

		public long timestamp;
		public String appTranxID;
		public String paymentMac;
		ZaloPaymentItem item;
		public long amount;
		public String description;
		public String embedData;
	}

	/**
	 * 
	 * @param listener a handler to receive status callback from the wallet
	 * @param devEnv  dev (=true) or production (=false)
	 */
	public static void initialize(final SO6WalletListener listener, final boolean devEnv)	{
		m_listener = listener;
		m_devEnv = devEnv;
	}
	
	/**
	 * Advertising ID from the last finished GGAID lookup; stays empty until a lookup succeeds in
	 * this process.
	 */
	private static String AdId = "";

	/**
	 * Looks up the advertising ID on a new thread, so the caller never waits for it; the result is
	 * kept in AdId and saved under "GAID" for later runs. Failures are only printed, leaving AdId
	 * as it was.
	 */
	private static void GGAID(final Context ctx) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
					AdId = adInfo.getId();
					adInfo.isLimitAdTrackingEnabled();

					FileUtils.storeSes(ctx, AdId, "GAID");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Fills a ZaloPaymentInfo and hands it to ZaloPaymentService with a PaymentCallback carrying
	 * the order fields. The requested price goes in suggestAmount while amount is 0, and the MAC
	 * is computed once appTime, appTranxID, description and embedData are set, since those are its
	 * inputs; skuID, payType and appUser are set afterwards and are not part of it. Any exception
	 * raised here is reported to the listener as a cancel.
	 */
	public static void pay(final Activity activity, final long amount, final String description, final String appTxId, final String itemID, final String ggPubkey, final String type,
			final String embedData, final String userID, final String gameID, final String serverID, final String appTransID, final String addInfo, final String key, final long ZaloAppID, final ZaloPaymentOption option) {
		try {
			ZaloPaymentInfo paymentInfo = new ZaloPaymentInfo();
			paymentInfo.appTime = System.currentTimeMillis();
			paymentInfo.appTranxID = appTxId;
			paymentInfo.appID = ZaloAppID;
			paymentInfo.suggestAmount = amount;
			paymentInfo.amount = 0;
			paymentInfo.description = description;
			paymentInfo.embedData = embedData;
			paymentInfo.mac = genPaymentMac(activity, paymentInfo, ZaloAppID);
			paymentInfo.skuID = itemID;
			paymentInfo.payType = type;
			paymentInfo.appUser = userID;
			ZaloPaymentService.Instance.pay(activity, paymentInfo, option, new PaymentCallback(activity, userID, appTxId, itemID, serverID, amount, appTransID, addInfo));

		} catch (Exception e) {
			m_listener.onWalletCancelled();
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Joins one item's fields with dots, e.g. ID "A", name "Gem", price 100, quantity 2 gives
	 * "A.Gem.100.2"; null gives an empty string.
	 */
	public static String buildItemMac(final ZaloPaymentItem item)  {
        return item == null ? "" : item.itemID + "." + item.itemName + "." + item.itemPrice + "." + item.itemQuantity;
    }

    /**
     * Same per-item format, but items are appended with no separator between them, e.g. two items
     * give "A.Gem.100.2B.Coin.50.1"; a null list gives an empty string.
     */
    private static String buildItemMac(List<ZaloPaymentItem> items) {
        if (items != null) {
            StringBuilder s = new StringBuilder(256);
            for (ZaloPaymentItem item : items) {
                s.append(item.itemID).append(".").append(item.itemName).append(".").append(item.itemPrice).append(".").append(item.itemQuantity);
            }
            return s.toString();
        } else {
            return "";
        }
    }

    /**
     * Concatenates app ID, transaction ID, amount, item string, time, description and embed data
     * with no separators, then HMAC-encodes the result as hex with the key from
     * Constants.PRIVATE_KEY_1. Example: app ID 123, "T1", amount 0, no items, time 1000, "d", "e"
     * gives "123T101000de". A null description or embed data is appended as the text "null".
     */
    private static String genPaymentMac(final Activity act, ZaloPaymentInfo paymentInfo, final long ZaloAppID) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(ZaloAppID).append(paymentInfo.appTranxID)
                .append(paymentInfo.amount)
                .append(buildItemMac(paymentInfo.items))
                .append(paymentInfo.appTime)
                .append(paymentInfo.description)
                .append(paymentInfo.embedData);
   
        
        System.out.println(sb.toString());
        return HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(securityMode), Constants.PRIVATE_KEY_1(act), sb.toString());
    }

	/**
	 * Adds money to the balance stored under ZDice_amount in the zacCookie preferences, starting
	 * from 0 if unset; a negative value lowers it. commit writes synchronously before returning.
	 */
	public void addMoney(Activity caller, long money) {
		SharedPreferences prefs = caller.getSharedPreferences("zacCookie", Context.MODE_PRIVATE);
		long balance = prefs.getLong("ZDice_amount", 0);
		balance += money;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ZDice_amount", balance);
		editor.commit();
	}

	/**
	 * Shows a non-cancellable notice whose text is description followed directly by message, with
	 * no space added.
	 */
	protected void showDialog(Activity context, String message, String description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Thông báo");
		builder.setMessage(description + message);

		builder.setCancelable(false);

		builder.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog dialog = builder.create();

		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// getButton only returns the button after show, so the click handler that dismisses the
		// dialog is set here.
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Maps each name in kenh to payment method types, MERGE_CARD adding both TELCO and ZING_CARD,
	 * and ignores unknown names. All six types start in the exclusion list and each selected one
	 * is removed, so only the chosen channels stay visible. Example: ["atm", "sms"] leaves TELCO,
	 * GOOGLE_WALLET, CREDIT_CARD and ZING_CARD excluded. The option goes to
	 * WalletBalanceOptionCallback along with the order fields.
	 */
	public static void show(final Activity activity, final String userID, final String serverID, final String chargeAmount, final String itemID, final String appTransID, final String addInfo, ArrayList<String> kenh) {
		String os_id = "";
		final String gameID = Constants.GAMEID(activity);
		// Parsed before the loading dialog appears, so a non-numeric configured app ID throws out
		// of show with nothing displayed.
		final long ZaloAppID =  Long.parseLong(Constants.ZALO_APP_ID(activity));
		final String key = Constants.SECRETKEY_PAYMENT(activity);
		try {
			// The lookup runs in the background, so the request below may still see an empty AdId
			// and then falls back to the ID saved by an earlier lookup. If reading ANDROID_ID
			// fails, os_id stays empty.
			GGAID(activity);
			os_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {

		}
		final LoadingDialog loading = new LoadingDialog(activity, false, false);
		loading.show();
		ArrayList<ZaloPaymentService.PaymentMethodType> payment = new ArrayList<PaymentMethodType>();

	// Duyet mang kenh

		for (int i=0;i<kenh.size();i++){
			if (kenh.get(i).equalsIgnoreCase(TELCO)){
				payment.add(PaymentMethodType.TELCO);
			}
			if (kenh.get(i).equalsIgnoreCase(ZING_CARD)){
				payment.add(PaymentMethodType.ZING_CARD);
			}
			if (kenh.get(i).equalsIgnoreCase(ATM)){
				payment.add(PaymentMethodType.ATM);
			}
			if (kenh.get(i).equalsIgnoreCase(SMS)){
				payment.add(PaymentMethodType.SMS);
			}
			if (kenh.get(i).equalsIgnoreCase(GOOGLE_WALLET)){
				payment.add(PaymentMethodType.GOOGLE_WALLET);
			}
			if (kenh.get(i).equalsIgnoreCase(CREDIT_CARD)){
				payment.add(PaymentMethodType.CREDIT_CARD);
			}
			if (kenh.get(i).equalsIgnoreCase(MERGE_CARD)){
				payment.add(PaymentMethodType.TELCO);
				payment.add(PaymentMethodType.ZING_CARD);
			}
		}
		ArrayList<ZaloPaymentService.PaymentMethodType> excludepayment = new ArrayList<PaymentMethodType>();
		excludepayment.add(PaymentMethodType.TELCO);
		excludepayment.add(PaymentMethodType.ATM);
		excludepayment.add(PaymentMethodType.SMS);
		excludepayment.add(PaymentMethodType.GOOGLE_WALLET);
		excludepayment.add(PaymentMethodType.CREDIT_CARD);
		excludepayment.add(PaymentMethodType.ZING_CARD);
		for (int i = 0; i < payment.size(); i++) {
			for (int j = 0; j < excludepayment.size(); j++) {
				if (excludepayment.get(j).equals(payment.get(i))) {
					excludepayment.remove(j);
				}
			}

		}
		// phải add tổng trừ đi mảng truyền vào
		final ZaloPaymentOption option = new ZaloPaymentOption();
	

		for (int i = 0; i < excludepayment.size(); i++) {
			option.addExcludePaymentMethodType(excludepayment.get(i));
		}

		
		RequestParams params = new RequestParams();
		params.put("UserID", userID);
		params.put("ItemID", itemID);
		params.put("ServerID", serverID);
		params.put("GameID", gameID);
		params.put("Amount", chargeAmount);
		params.put("appTransID", appTransID);
		params.put("addInfo", addInfo);
		params.put("os_id", os_id);
		params.put("advertising_id", (AdId.equals("")) ? FileUtils.getSes(activity, "GAID") : AdId);
		// The signature covers these seven values in this order; key is signed but never sent as a
		// parameter.
		params.put("Sig", M6_Signature.sign(new String[]{userID, appTransID, itemID, serverID,
				gameID, chargeAmount, key}));
		M6_HTTPModel.doPost(Constants.WALLET_BALANCE(activity.getApplicationContext()), params, new WalletBalanceOptionCallback(loading,
				activity, userID, chargeAmount, itemID, gameID, serverID, appTransID, addInfo,
				key, ZaloAppID, option));
	}

	/**
	 * Sends the same signed balance request as the overload above, without a payment option, and
	 * passes the reply to WalletBalanceCallback. An exception from doPost is only printed.
	 */
	public static void show(final Activity activity, final String userID, final String serverID, final String chargeAmount, final String itemID, final String appTransID, final String addInfo) {
		String os_id = "";
		final String gameID = Constants.GAMEID(activity);
		final long ZaloAppID =  Long.parseLong(Constants.ZALO_APP_ID(activity));
		final String key = Constants.SECRETKEY_PAYMENT(activity);
		try {

			GGAID(activity);
			os_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {

		}
		final LoadingDialog loading = new LoadingDialog(activity, false, false);
		loading.show();
		RequestParams params = new RequestParams();
		params.put("UserID", userID);
		params.put("ItemID", itemID);
		params.put("ServerID", serverID);
		params.put("GameID", gameID);
		params.put("Amount", chargeAmount);
		params.put("appTransID", appTransID);
		params.put("addInfo", addInfo);
		params.put("os_id", os_id);
		params.put("advertising_id", (AdId.equals("")) ? FileUtils.getSes(activity, "GAID") : AdId);
		params.put("Sig", M6_Signature.sign(new String[]{userID, appTransID, itemID, serverID,
				gameID, chargeAmount, key}));
		
		try {
			M6_HTTPModel.doPost(Constants.WALLET_BALANCE(activity.getApplicationContext()), params, new WalletBalanceCallback(loading, activity,
					userID, chargeAmount, itemID, gameID, serverID, appTransID, addInfo, key, ZaloAppID));
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
}
