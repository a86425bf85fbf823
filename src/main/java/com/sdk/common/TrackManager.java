/*
 * Forwards game analytics events to Facebook App Events and AppsFlyer. init must run first: it
 * stores the activity and context in static fields, starts AppsFlyer and registers the device
 * identifiers, and every later call reads those fields. The game then calls send with a comma list
 * of tracker codes, an event name and a "||"-separated parameter string. send parses the
 * parameters once, then replays the event to each listed tracker in order. onResume and onPause
 * switch Facebook app activation on and off with the activity lifecycle.
 */
package com.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class TrackManager {
	/**
	 * Codes matched against each comma-separated entry of send's trackers argument; only FB and AF
	 * have a branch there, so any other code, this one included, is skipped.
	 */
	public  static final String GOOGLE = "GL"; 	
	public  static final String FACEBOOK = "FB"; 
	public  static final String APPSFLYER = "AF"; 
	private static Activity _gameActivity;
	private static Context _context;
	
	public static void init(Activity gameActivity, Context context){
		_gameActivity = gameActivity;
		_context = context;
		AppsFlyerLib.getInstance().startTracking(_gameActivity.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.getInstance().sendDeepLinkData(gameActivity);
		AppsFlyerLib.getInstance().setAppId(_gameActivity.getPackageName());
		initParam();
	}
	
	public static void initParam(){
		try {
			// The Android ID is handed to AppsFlyer before the IMEI lookup, so if getIMEI throws
			// (getDeviceId raises SecurityException without phone-state permission) the Android ID
			// is still set and the error is swallowed. Before init the null context fails inside
			// the try, so the call does nothing.
			String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			AppsFlyerLib.getInstance().setAndroidIdData(android_id);
			AppsFlyerLib.getInstance().setImeiData(getIMEI(_context));
		} catch (Exception e) {
		}
	}
	/**
	 * Has no error handling of its own, so callers other than initParam must catch what
	 * getDeviceId throws.
	 */
	public static String getIMEI(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = telephonyManager.getDeviceId(); 
		return imei;
		
	}
	
	public static void onDestroy() {
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	/**
	 * The null check turns lifecycle calls made before init into no-ops.
	 */
	public static void onResume() {
		if(_gameActivity != null)
			AppEventsLogger.activateApp(_gameActivity);
	}
	
	public static void onPause() {		
		if(_gameActivity != null)
			AppEventsLogger.deactivateApp(_gameActivity);
	}
	
	/**
	 * Example: listParam "[allKeys]level;coins||[allValues]5;100||[sumValue]1.99||[currency]USD"
	 * yields allKeys "level;coins", allValues "5;100", sumValue "1.99" and currency "USD". A null
	 * listParam, or an exception in any tracker, lands in the final catch, so trackers later in
	 * the list are not sent.
	 */
	public static void send(final String trackers, final String eventname, final String listParam) {
		try{
			String[] params = listParam.split("\\|\\|");
			String allKeys = "";
			String allValues = "";
			String sumValue = "";
			String currency = "";
			String customerUserID = "";
			
			for(int i =0; i< params.length; i++){
				String param = params[i];
				// A tag may appear anywhere in a segment and is cut out. Only the first matching
				// tag in a segment counts, and a repeated tag keeps the value from the last
				// segment that has it.
				if(param.indexOf("[allKeys]")>=0){
					allKeys = param.replace("[allKeys]", "");
				}
				else if(param.indexOf("[allValues]")>=0){
					allValues = param.replace("[allValues]", "");
				}
				else if(param.indexOf("[sumValue]")>=0){
					sumValue = param.replace("[sumValue]", "");
				}
				else if(param.indexOf("[currency]")>=0){
					currency = param.replace("[currency]", "");
				}
				else if(param.indexOf("[customerUserID]")>=0){
					customerUserID = param.replace("[customerUserID]", "");
				}
			}
			Log.i("TrackManager", trackers+"|"+eventname+"|"+listParam);
			String[] split = TextUtils.split(trackers, ",");
			for(int i = 0; i< split.length; i++){
				String tracker = split[i];
				if(tracker.equals(FACEBOOK)){
					Log.i("TrackManager", "fb send " + eventname);
					AppEventsLogger logger = AppEventsLogger.newLogger(_gameActivity, AccessToken.getCurrentAccessToken());
					Bundle paramerters = new Bundle();
					boolean hasParamerters = false;
					// Keys and values pair by position after splitting on ";". If the counts
					// differ (e.g. "a;b" with "1"), no parameters are sent at all and
					// hasParamerters stays false.
					if (!allKeys.equals("") && !allValues.equals("")) {
						String[] listKeys = TextUtils.split(allKeys, ";");
						String[] listValues = TextUtils.split(allValues, ";");
						
						if(listKeys.length>0 && listValues.length>0)
						{
							if(listKeys.length == listValues.length){
								hasParamerters = true;
								for (int index = 0; index < listValues.length; index++) {
									String key = listKeys[index];
									String value = listValues[index];
									paramerters.putString(key, value);
								}
							}
						}
					}
					
					// Purchases and valued events end this tracker's part; the next tracker still gets the event
					if(hasParamerters){
						if(eventname.equals("Purchase")){							
							// sumValue must be a decimal and currency an ISO 4217 code; an empty
							// or malformed value throws into send's catch.
							logger.logPurchase(new BigDecimal(sumValue), Currency.getInstance(currency), paramerters);
							continue;
						} else {
							if(!sumValue.equals("")){
								logger.logEvent(eventname, Double.parseDouble(sumValue), paramerters);
								continue;
							} else {
								logger.logEvent(eventname, paramerters);
							}
						}
					} else {
						if(eventname.equals("Purchase")){							
							logger.logPurchase(new BigDecimal(sumValue), Currency.getInstance(currency));
							continue;
						} else {
							if(!sumValue.equals("")){
								logger.logEvent(eventname, Double.parseDouble(sumValue));
								continue;
							} else {
								logger.logEvent(eventname);
							}
						}
					}
					
				} else if(tracker.equals(APPSFLYER)){
					// Refreshes the device identifiers before every AppsFlyer event.
					// customerUserID is set only when given, so an id from an earlier call stays
					// in effect.
					initParam();
					Log.i("TrackManager", "APPSFLYER send " + eventname + " | "+listParam);
					if (!customerUserID.equals("")) {
						AppsFlyerLib.getInstance().setCustomerUserId(customerUserID);
					}
					Map<String, Object> eventValue = new HashMap<String, Object>();
					if (!allKeys.equals("") && !allValues.equals("")) {
						String[] listKeys = TextUtils.split(allKeys, ";");
						String[] listValues = TextUtils.split(allValues, ";");
						
						if(listKeys.length>0 && listValues.length>0)
						{
							if(listKeys.length == listValues.length){
								for (int index = 0; index < listValues.length; index++) {
									String key = listKeys[index];
									String value = listValues[index];
									eventValue.put(key, value);
								}
							}
						}
					}
					
					if(eventname.equals("Purchase")){							
						// The currency code is set on the shared AppsFlyer instance, so it carries
						// over to later events. Revenue is passed as the raw sumValue string.
						AppsFlyerLib.getInstance().setCurrencyCode(currency);
						eventValue.put("af_revenue", sumValue);
						AppsFlyerLib.getInstance().trackEvent(_gameActivity, "af_purchase", eventValue);		
						continue;
					} else 	if(eventname.startsWith("Lv.",0) && eventname.length() > 3){							
						Map<String, Object> levelValues = new HashMap<String, Object>();
						levelValues.put("af_level", eventname.substring(3));
						AppsFlyerLib.getInstance().trackEvent(_gameActivity, "af_level_achieved", levelValues);		
						continue;
					} else {
						if(!sumValue.equals("")){
							eventValue.put("af_price", sumValue);
						}
						AppsFlyerLib.getInstance().trackEvent(_gameActivity, eventname, eventValue);		
					}
					
				}
			}
			
			
		}catch(Exception e){
			Log.e("TrackManager", "send failed: " + trackers + "|" + eventname, e);
		}
	}
	
}
