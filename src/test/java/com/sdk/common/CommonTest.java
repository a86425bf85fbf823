/*
 * Tests the common helpers under Robolectric against library stubs. TrackManager events are
 * checked through the debug lines that the Facebook and AppsFlyer SDKs write to ShadowLog.
 * ZaloHelper's sign-in is checked through the fake ZaloSDK, and ZaloPaymentActivity's pay through
 * the fake ZaloPaymentService and the JniCallback stub's log line. Tracking tests call trackedGame
 * first, which sets the Facebook app and user, turns on debug logging and calls TrackManager.init
 * then onResume. Payment tests set the static current activity before each pay.
 */
package com.sdk.common;

import static com.android.m6.guestlogin.LocalServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.zing.zalo.zalosdk.oauth.LoginChannel;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService.PaymentMethodType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	/**
	 * True when any line under the tag contains the text. ShadowLog keeps every line of the test,
	 * so earlier lines count too.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** The game's part: its Facebook app and signed-in player; debug logs show what the trackers got. */
	private static Activity trackedGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookSdk.setApplicationId("1234");
		FacebookSdk.sdkInitialize(game.getApplicationContext());
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		// A signed-in Facebook user whose app id matches the 1234 set above.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "1234", "user1", null, null, null, null, null, null));
		AppsFlyerLib.getInstance().setDebugLog(true);
		TrackManager.init(game, game);
		TrackManager.onResume();
		return game;
	}

	@Test
	public void sendReachesFacebookAndAppsFlyer() throws Exception {
		trackedGame();
		// The third argument holds fields split by ||, each with a [name] prefix. allKeys and
		// allValues are ;-separated lists in matching order, here a=1 and b=2.
		TrackManager.send("FB,AF", "Level_up", "[allKeys]a;b||[allValues]1;2");
		TrackManager.send("AF", "Lv.7", "");
		// On AppsFlyer, Level_up keeps its name while the AF-only Lv.7 is expected to go out as
		// af_level_achieved.
		idleUntil(() -> logged("FacebookSDK.AppEvents", "\"_eventName\":\"Level_up\"")
				&& logged("AppsFlyer_4.8.13", "sendTrackingWithEvent: Level_up")
				&& logged("AppsFlyer_4.8.13", "sendTrackingWithEvent: af_level_achieved"));
		TrackManager.onPause();
	}

	@Test
	public void purchasesAndValuedEventsReachEveryTracker() throws Exception {
		trackedGame();
		TrackManager.send("FB,AF", "Purchase", "[currency]VND||[sumValue]10000||[customerUserID]u8");
		TrackManager.send("FB,AF", "Score", "[allKeys]a||[allValues]1||[sumValue]5");
		// The channel order "AF,FB" works like "FB,AF". AppsFlyer's user id and currency then hold
		// the last purchase's values, u9 and VND.
		TrackManager.send("AF,FB", "Purchase", "[currency]VND||[sumValue]30000||[customerUserID]u9");
		assertEquals("u9", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
		assertEquals("VND", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.CURRENCY_CODE));
		// sumValue becomes Facebook's _valueToSum for purchases and plain events alike. On
		// AppsFlyer, Purchase goes out as af_purchase, counted twice, while Score keeps its name.
		idleUntil(() -> logged("FacebookSDK.AppEvents", "\"_valueToSum\":10000")
				&& logged("FacebookSDK.AppEvents", "\"_valueToSum\":5")
				&& logged("FacebookSDK.AppEvents", "\"_valueToSum\":30000")
				&& logged("AppsFlyer_4.8.13", "sendTrackingWithEvent: Score")
				&& ShadowLog.getLogsForTag("AppsFlyer_4.8.13").stream()
						.filter(item -> item.msg.contains("sendTrackingWithEvent: af_purchase")).count() == 2);
	}

	@Test
	public void zaloHelperSignsInAndForwardsResults() {
		// login is static. The built ZaloHelper activity is the one that later receives
		// onActivityResult.
		ZaloHelper game = Robolectric.buildActivity(ZaloHelper.class).setup().get();
		List<OauthResponse> answers = new ArrayList<>();
		ZaloHelper.login(LoginChannel.GOOGLE, new OAuthCompleteListener() {
			@Override
			public void onGetOAuthComplete(OauthResponse response) {
				answers.add(response);
			}
		});
		// The stub answers synchronously, so the listener has already run when login returns.
		assertEquals(LoginChannel.GOOGLE, answers.get(0).getChannel());
		ZaloHelper.login(LoginChannel.FACEBOOK);
		// The one FACEBOOK sign-in without a listener is expected to leave two ZaloHelper log
		// lines reading FACEBOOK.
		assertEquals(2, ShadowLog.getLogsForTag("ZaloHelper").stream().filter(item -> item.msg.equals("FACEBOOK")).count());
		Intent data = new Intent();
		game.onActivityResult(5, Activity.RESULT_OK, data);
		// Results are handed on to ZaloSDK.onActivityResult, whose stub keeps the Intent.
		assertSame(data, ZaloSDK.Instance.getLastActivityResult());
	}

	/**
	 * setCurrentActivity is static and is set before pay. In the last argument's JSON,
	 * zalo_payment_type picks the method: 1 gives SMS, 2 ATM and 19 CREDIT_CARD, while 7 opens
	 * none.
	 */
	private static ZaloPaymentActivity payment(int type) {
		ZaloPaymentActivity.setCurrentActivity(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get());
		ZaloPaymentActivity payment = new ZaloPaymentActivity();
		payment.setPaymentInfo(20000, "s1", "tx1", "gem", "Gem", "20000", "1",
				"{\"fixedAmount\":1,\"userId\":\"u1\",\"zalo_payment_type\":" + type + "}");
		return payment;
	}

	@Test
	public void paidPaymentCallsTheGameAndShowsTheAmount() {
		// The next payment comes back paid with order id O9.
		ZaloPaymentService.Instance.answerNextPaid(0, "O9");
		payment(2).pay();
		assertEquals(PaymentMethodType.ATM, ZaloPaymentService.Instance.getLastMethod());
		// The game hears success through JniCallback with tx1, the float amount 20000.0 and the
		// order id. The dialog shows the amount as 20000.
		assertEquals(Arrays.asList("nativePayCallback true tx1 20000.0 O9"),
				ShadowLog.getLogsForTag("JniCallback").stream().map(item -> item.msg).toList());
		assertEquals("Bạn đã nạp thành công 20000 VNĐ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void paymentTypePicksTheMethodAndUnpaidCallsNothing() {
		payment(1).pay();
		assertEquals(PaymentMethodType.SMS, ZaloPaymentService.Instance.getLastMethod());
		payment(19).pay();
		assertEquals(PaymentMethodType.CREDIT_CARD, ZaloPaymentService.Instance.getLastMethod());
		payment(7).pay();
		// Type 7 opens no method, and the option it built excludes all five methods.
		assertNull(ZaloPaymentService.Instance.getLastMethod());
		assertEquals(Arrays.asList(PaymentMethodType.ATM, PaymentMethodType.ZING_XU, PaymentMethodType.SMS,
				PaymentMethodType.GOOGLE_WALLET, PaymentMethodType.CREDIT_CARD),
				ZaloPaymentService.Instance.getLastOption().getExcludePaymentMethodTypes());
		// Nothing was paid in these three runs, so the game got no callback.
		assertEquals(0, ShadowLog.getLogsForTag("JniCallback").size());
	}
}
