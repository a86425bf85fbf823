/*
 * Drives the login screen end to end under Robolectric. Each test points the login and Zalo OAuth
 * settings at a LocalServer and has the game start login through M6_LoginManager. It then taps a
 * channel button on the sign-in form and lets the looper run until the registered listener hears
 * the result. The fake ZaloSDK answers each tap at once, so the server's queued answers decide
 * what follows: a session, a popup check, an age check or an error dialog. A request with no
 * queued answer ends in a network-error dialog with code 404, which several tests rely on.
 */
package com.android.m6.guestlogin.ui;

import static com.android.m6.guestlogin.LocalServer.clickOk;
import static com.android.m6.guestlogin.LocalServer.idleUntil;
import static com.android.m6.guestlogin.LocalServer.messageDialog;
import static com.android.m6.guestlogin.LocalServer.messageText;
import static com.android.m6.guestlogin.LocalServer.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.m6.guestlogin.LocalServer;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.utils.FileUtils;
import com.vng.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * A successful session answer. answerSession fills the first %s with the userID the app sent,
	 * so a sent userID of 42 comes back as "42-x", and fills the second %s with the session id.
	 */
	private static final String SESSION = "{\"returnCode\":\"1\",\"data\":{\"userID\":\"%s-x\",\"sessionID\":\"%s\"}}";
	/**
	 * Popup.show answer with show false, so the login is reported without opening the promotion
	 * page that promotionWaitsForThePageToClose exercises.
	 */
	private static final String NO_POPUP = "{\"show\":\"false\",\"notify\":\"\"}";
	/**
	 * Each listener call as its seven arguments in order: userID, userName, sessionID, socialType,
	 * fbData, oauthToken, socialID. So got[2] is the session id, got[3] the type and got[6] the
	 * socialID.
	 */
	private final List<String[]> logins = new CopyOnWriteArrayList<>();
	private LocalServer server;
	private Activity game;
	private final M6_LoginManager.OnLoginListener listener = (userID, userName, sessionID, socialType, fbData,
			oauthToken, socialID) -> logins.add(new String[] { userID, userName, sessionID, socialType, fbData, oauthToken, socialID });

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test. The settings below route the screen's requests to it, and
		// server.last reads back what was sent; for example, /oauth is expected to carry app_id
		// 123 from zalo_app_id.
		server = new LocalServer();
		setting("m6_login_url", server.url("/login"));
		setting("zalo_oauth_url", server.url("/oauth"));
		setting("zalo_app_id", "123");
		setting("social_login", "social");
		// The observer list is static and outlives each test, so it is emptied before the listener
		// is registered again.
		M6_LoginManager.observers.clear();
		// A plain Activity stands for the game that calls login.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The game registers its listener and opens the login screen. */
	private LoginActivity start() {
		M6_LoginManager.login(game, listener);
		// Robolectric records the started intent instead of launching it, so the test checks that
		// it targets LoginActivity and builds the screen from it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the child whose text equals the channel name; the stub form labels its buttons with
	 * LoginChannel names. A name with no button clicks nothing. Every child is cast to Button,
	 * which holds for the stub form.
	 */
	private void tap(LoginActivity login, String channel) {
		ViewGroup form = login.findViewById(R.id.login_form_1);
		for (int i = 0; i < form.getChildCount(); i++)
			if (((Button) form.getChildAt(i)).getText().toString().equals(channel)) form.getChildAt(i).performClick();
	}

	private void answerSession(String sessionID) {
		// Echoes the sent userID into the answer, which lets the tests compare what the listener
		// got against what the server saw.
		server.answer("Createv2.SendUserID", p -> String.format(SESSION, p.get("userID"), sessionID));
	}

	/**
	 * Reads a private static String of LoginActivity, so keys and values can be used without being
	 * copied into the test. field.get(null) works only for static fields, and a wrong name throws
	 * NoSuchFieldException.
	 */
	private static String hidden(String name) throws Exception {
		java.lang.reflect.Field field = LoginActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(null);
	}

	/** The server's settings, as M6_LicenseVersion stores them when login starts. */
	private void answerSettings(String json) throws Exception {
		server.answer("License.version", json);
	}

	@Test
	public void guestLoginTellsObserversAndFinishes() throws Exception {
		LoginActivity login = start();
		answerSession("s1");
		server.answer("Popup.show", NO_POPUP);
		tap(login, "GUEST");
		idleUntil(() -> logins.size() == 1);
		String[] got = logins.get(0);
		assertEquals("s1", got[2]);
		// Guest sign-ins are reported as GU_ZL, the same type sent to the server, with no
		// socialID.
		assertEquals("GU_ZL", got[3]);
		assertNull(got[6]);
		// The listener gets the userID the app sent, not the "-x" form the server returned.
		assertEquals(server.last("Createv2.SendUserID").get("userID"), got[0]);
		assertEquals("GU_ZL", server.last("Createv2.SendUserID").get("type"));
		assertTrue(login.isFinishing());
		// A first successful guest login leaves the stored counter at "1".
		assertEquals("1", FileUtils.get(login, "counter"));
	}

	@Test
	public void socialLoginFallsBackToAnEmptyNameWithoutTheProfileOrToken() throws Exception {
		LoginActivity login = start();
		// A display name is stored under the FB key, yet the listener is expected to get an empty
		// name for this login.
		FileUtils.storeSes(login, "Old", Constants.KEY_DISPLAY_NAME + "FB");
		answerSession("s2");
		// The sign-in code is traded for this token at /oauth.
		server.answer("/oauth", "{\"access_token\":\"tok\"}");
		server.answer("Popup.show", NO_POPUP);
		tap(login, "FACEBOOK");
		idleUntil(() -> logins.size() == 1);
		String[] got = logins.get(0);
		assertEquals("FB", got[3]);
		assertEquals("", got[1]);
		// fbData carries the stub's Facebook token, which starts with fb-.
		assertTrue(got[4].contains("fb-"));
		// The stub's socialId is "facebook" plus its uId, so this also shows that the listener's
		// userID for FB is that uId.
		assertEquals("facebook" + got[0], got[6]);
		assertEquals("123", server.last("/oauth").get("app_id"));
		assertEquals("2", FileUtils.getLastestSupport(login, "accType"));

		// A second screen in the same test; the listener must now be called a second time.
		LoginActivity again = start();
		FileUtils.storeSes(again, "Old", Constants.KEY_DISPLAY_NAME + "ZL");
		answerSession("s5");
		server.answer("Popup.show", NO_POPUP);
		tap(again, "ZALO"); // no /oauth answer: the code can't be traded for a token
		idleUntil(() -> logins.size() == 2);
		assertEquals("s5", logins.get(1)[2]);
		// Without a token the name is empty again, even though a ZL name was stored.
		assertEquals("", logins.get(1)[1]);
		assertTrue(again.isFinishing());
	}

	@Test
	public void sameChannelWithinADayReusesTheStoredSessionAfterTwoSeconds() throws Exception {
		LoginActivity first = start();
		answerSession("s1");
		server.answer("Popup.show", NO_POPUP);
		tap(first, "GUEST");
		idleUntil(() -> logins.size() == 1);

		// A name stored under GU_ZL; the delayed second report is expected to carry "Lan" instead
		// of an empty name.
		FileUtils.storeSes(first, "Lan", Constants.KEY_DISPLAY_NAME + "GU_ZL");
		LoginActivity again = start();
		answerSession("s1");
		server.answer("Popup.show", NO_POPUP);
		tap(again, "GUEST");
		// The second tap still sends the session request. The test waits for it before checking
		// that the report is held back.
		idleUntil(() -> server.count("Createv2.SendUserID") == 2);
		// The sleep gives the answer time to come back, and the idle runs what has reached the
		// main looper. There is still only one report, so the reuse waits on a delayed message.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logins.size());
		// Moving the paused clock two seconds releases the delayed report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleUntil(() -> logins.size() == 2);
		assertEquals("s1", logins.get(1)[2]);
		assertEquals("Lan", logins.get(1)[1]);
		assertTrue(again.isFinishing());
	}

	@Test
	public void ageCheckRefusesWithTheServersMessageThenLetsAValidPlayerIn() throws Exception {
		// The License.version answer turns the age check on by mapping the AGE_VALIDATION key to
		// the value kept in LoginActivity's private AGE_VALIDATION_VALUE field.
		answerSettings("{\"" + Constants.AGE_VALIDATION + "\":\"" + hidden("AGE_VALIDATION_VALUE") + "\"}");
		LoginActivity login = start();
		// The settings are fetched when the screen starts, so the tap waits until they are stored.
		idleUntil(() -> FileUtils.checkKeyExist(login, Constants.AGE_VALIDATION));
		// returnCode 0 refuses: the server's message is shown as it is and no session is asked
		// for.
		server.answer("Oauth.send", "{\"returnCode\":0,\"message\":\"Chưa đủ tuổi\"}");
		tap(login, "GUEST");
		assertEquals("Chưa đủ tuổi", messageText());
		assertEquals(0, server.count("Createv2.SendUserID"));

		// returnCode 1 passes, after which the usual session and popup steps run.
		server.answer("Oauth.send", "{\"returnCode\":1}");
		answerSession("s3");
		server.answer("Popup.show", NO_POPUP);
		tap(login, "GUEST");
		idleUntil(() -> logins.size() == 1);
		assertEquals("s3", logins.get(0)[2]);
	}

	@Test
	public void promotionWaitsForThePageToClose() throws Exception {
		LoginActivity login = start();
		answerSession("s4");
		// show "true" with a notify URL makes the screen open that page in a dialog before
		// reporting.
		server.answer("Popup.show", "{\"show\":\"true\",\"notify\":\"" + server.url("/promo") + "\"}");
		tap(login, "GUEST");
		idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton) != null);
		assertTrue(logins.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
		// Closing the page reports the login with no further idling, clears the static
		// promotionListener and finishes the screen.
		assertEquals(1, logins.size());
		assertNull(LoginActivity.promotionListener);
		assertTrue(login.isFinishing());
	}

	@Test
	public void oauthErrorsAnswerByTheirCode() throws Exception {
		LoginActivity login = start();
		// The stub's failNextSignIn makes the tap's sign-in answer onAuthenError with this code.
		// Each dialog is dismissed with clickOk before the next tap.
		ZaloSDK.Instance.failNextSignIn(-1111, "silent");
		tap(login, "GUEST");
		// Code -1111 shows no dialog, and its message is not used.
		assertNull(messageDialog());
		ZaloSDK.Instance.failNextSignIn(-1023, "");
		tap(login, "GUEST");
		// Codes -1023 and -5 each show a fixed message that ignores the SDK's text.
		assertEquals("Thông tin đăng nhập không chính xác", messageText());
		clickOk();
		ZaloSDK.Instance.failNextSignIn(-5, "");
		tap(login, "GUEST");
		assertEquals("Có lỗi xảy ra, xin vui lòng thử lại.", messageText());
		clickOk();
		ZaloSDK.Instance.failNextSignIn(-1004, "expired");
		tap(login, "GUEST");
		// Code -1004 shows the SDK's own message. After OK the screen goes on to a ZL session
		// request, which has no answer and so ends in the 404 dialog.
		assertEquals("expired", messageText());
		clickOk();
		assertEquals("Đăng nhập Zalo thất bại.\nLỗi kết nối mạng, mã lỗi: 404", messageText());
		assertEquals("ZL", server.last("Createv2.SendUserID").get("type"));
	}

	@Test
	public void refusedUnreadableOrFailedSessionShowsADialogAndClearsTheCache() throws Exception {
		LoginActivity login = start();
		// A returnCode other than 1 shows the server's message with that code.
		server.answer("Createv2.SendUserID", "{\"returnCode\":\"-2\",\"message\":\"Bị khóa\"}");
		tap(login, "GUEST");
		assertEquals("Đăng nhập Guest thất bại.\nBị khóa, mã lỗi: -2", messageText());
		clickOk();
		// An unreadable answer shows a data error with code -3.
		server.answer("Createv2.SendUserID", "not json");
		tap(login, "GUEST");
		assertEquals("Đăng nhập Guest thất bại.\nLỗi dữ liệu, mã lỗi: -3", messageText());
		clickOk();
		// No answer is queued, so the request fails with 404.
		tap(login, "GUEST");
		assertEquals("Đăng nhập Guest thất bại.\nLỗi kết nối mạng, mã lỗi: 404", messageText());
		// None of the three failures leaves a GUEST entry in storage or reports a login.
		assertFalse(FileUtils.checkKeyExist(login, "GUEST"));
		assertTrue(logins.isEmpty());
	}

	@Test
	public void protectGuestPromptFollowsTheStoredCounter() throws Exception {
		// The counter is 2. The stub form passes its guest count before each tap, which is 0, 1,
		// then 2. No toast shows before any tap and one shows after the third, so the prompt
		// appears when the count reaches 2.
		answerSettings("{\"" + hidden("BAN") + "\":{\"counter\":\"2\"}}");
		String ban = hidden("BAN");
		LoginActivity login = start();
		idleUntil(() -> FileUtils.checkKeyExist(login, ban));
		for (int i = 1; i <= 3; i++) {
			assertNull(ShadowToast.getTextOfLatestToast());
			tap(login, "GUEST");
			messageText(); // the unanswered session request ends in its dialog
			clickOk();
		}
		assertTrue(ShadowToast.getTextOfLatestToast().contains("bảo vệ"));
	}

	@Test
	public void backKeyIsSwallowedAndResultsReachZaloFirst() {
		LoginActivity login = start();
		// Back returns true, meaning it was handled, and the screen stays open.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(login.isFinishing());
		Intent data = new Intent().putExtra("access_token", "t");
		// The result must be passed on to ZaloSDK.onActivityResult, whose stub keeps the same
		// Intent object.
		login.onActivityResult(1, Activity.RESULT_OK, data);
		assertSame(data, ZaloSDK.Instance.getLastActivityResult());
	}
}
