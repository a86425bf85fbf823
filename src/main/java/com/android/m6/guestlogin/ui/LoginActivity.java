/*
 * Runs the login screen: a login form hands each completed OAuth login to LoginListener, which
 * turns it into a server session, caches that session per channel and reports success to the
 * observers in M6_LoginManager. A login goes through an optional age check, then
 * checkloginchannel, which calls requestSession to post the user ID and OAuth code and get a
 * session ID back. On success, storeLastestSocial and storeChannelLogin record the result. For
 * non-guest channels an access token and profile name are fetched next. onSucessful then sends
 * tracking, asks the server whether to show a promotion popup, notifies observers and finishes.
 * The callbacks share the static loading dialog and the channel maps. onCreate fills those maps,
 * so it must run before any callback arrives.
 */
package com.android.m6.guestlogin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.M6_LoginManager.OnLoginListener;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_AgeRestrictedCompleted;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.android.m6.guestlogin.model.M6_LicenseVersion;
import com.android.m6.guestlogin.model.M6_Signature;
import com.android.m6.guestlogin.utils.DevicesIDUtils;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;
import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;
import com.zing.zalo.zalosdk.core.exception.InitializedException;
import com.zing.zalo.zalosdk.core.log.Log;
import com.zing.zalo.zalosdk.oauth.LoginForm;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ValidateOAuthCodeCallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.social.ZLSocialManagement;

/**
 * Hosts the login form and acts as its OAuth validation callback. The OAuth result arrives through
 * the inner LoginListener, not through the methods declared here.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		ValidateOAuthCodeCallback {
	private LoginForm loginForm;
	/**
	 * Static, so every callback reaches the same dialog. onCreate replaces it on each creation,
	 * and most callers check it for null before dismissing it.
	 */
	private static LoadingDialog loading = null;

	private LoginListener listener;
	private final String ACTION_CHECK_AGE = "Oauth.send";
	/**
	 * Key of a stored JSON entry whose "counter" field sets the guest-login threshold in the
	 * protect-guest-account callback.
	 */
	private static final String BAN = "4450544b2e42414e";
	/**
	 * Compared case-insensitively with the stored AGE_VALIDATION value. When the two match, each
	 * login path runs the age-restriction request before asking for a session.
	 */
	private static final String AGE_VALIDATION_VALUE = "766e672e6d746f2e74727565";
	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";
	private static final String classname = "LoginActivity";
	private String agevalidate = "";
	private String agevalidate_errormgs = "";
	private boolean valid = true;
	/**
	 * Set just before GrossPromotion.show. Its onCancel notifies observers, clears this field and
	 * finishes the activity, so the login result waits until the popup is dismissed.
	 */
	public static M6_PromotionListener promotionListener;
	/**
	 * Maps a short channel code to the name shown in error dialogs, for example "FB" to
	 * "Facebook".
	 */
	private HashMap<String, String> channelNames = new HashMap<String, String>();
	/**
	 * Maps a short channel code to the account-type number saved as accType. For example, "ZL"
	 * gives 3, which is stored as the string "3".
	 */
	private HashMap<String, Integer> accountTypes = new HashMap<String, Integer>();
	/**
	 * Maps the channel name the SDK reports to its short code, for example "FACEBOOK" to "FB". The
	 * other two maps and the display-name keys are looked up by that code.
	 */
	private HashMap<String, String> channelCodes = new HashMap<String, String>();

	/**
	 * Receives OAuth results from the login form and drives the login flow. Its four fields are
	 * only set by the constructor, and onCreate passes empty strings for them.
	 */
	private class LoginListener extends OAuthCompleteListener {
		private Activity ctx;
		private String uID;
		private String sessionID;
		private String logintype;

		public LoginListener(Activity ctx, String _uID, String _sessionID,
				String _logintype) {
			super();
			this.ctx = ctx;
			uID = _uID;
			sessionID = _sessionID;
			logintype = _logintype;
		}

		/**
		 * -1004 signs out and starts authentication again, then still shows the dialog with the
		 * original message. -1023 swaps in a fixed message. -1111 and -1114 return after the
		 * toast, with no dialog and no super call. Any other code gets a generic message when the
		 * SDK message is null or empty.
		 */
		@Override
		public void onAuthenError(int errorCode, String message) {
			System.out.println("Login - ErrorCode: " + errorCode + " Message: "
					+ message);
			Toast.makeText(LoginActivity.this, "ErrorCode: " + errorCode,
					Toast.LENGTH_SHORT).show();
			switch (errorCode) {
			case -1004: {
				try {
					// Clears the current SDK session before authenticate is called again with the
					// same listener. A failure to clear is only printed, and the retry goes ahead
					// anyway.
					ZaloSDK.Instance.unauthenticate();
				} catch (InitializedException e) {

					e.printStackTrace();
				}

				ZaloSDK.Instance.authenticate(LoginActivity.this, listener);
				break;
			}
			case -1023:
				message = "Thông tin đăng nhập không chính xác";
				break;
			case -1114:
			case -1111: {
				return;
			}
			default:
				if (message == null || message.length() == 0) {
					message = "Có lỗi xảy ra, xin vui lòng thử lại.";
				}
				break;
			}

			MessageDialog dialog = new MessageDialog(LoginActivity.this);
			dialog.setText(message);
			dialog.show();

			// The superclass receives the message as rewritten above, not the SDK's original text.
			super.onAuthenError(errorCode, message);
		}

		@Override
		public void onGetOAuthComplete(OauthResponse response) {
			// Saves the Facebook token and its expiry only when one is present. On other channels
			// the saved Facebook data is left unchanged.
			String fbToken = response.getFacebookAccessToken();
			long fbTokenExpireTime = response.getFacebookExpireTime();
			if (fbToken != null) {
				FileUtils.saveFbData(LoginActivity.this, fbToken,
						fbTokenExpireTime);
				System.out.println("fb token 1 received, Expired Time "
						+ fbTokenExpireTime);
			}

			String socialID = ZaloSDK.Instance.getSocialId();
			// The literal string "null" counts as no social ID, so an empty string is saved in its
			// place rather than stale data being kept.
			if (socialID != null && !socialID.isEmpty()
					&& !socialID.equals("null"))
				FileUtils.saveSocialID(LoginActivity.this, socialID);
			else
				FileUtils.saveSocialID(LoginActivity.this, "");
			super.onGetOAuthComplete(response);
		}

		/**
		 * Main entry after OAuth. If a cache entry exists under the channel name, a session is
		 * requested silently, and a delayed check then decides between reusing the cache and a
		 * full login. With no cache entry, a full login runs, which ends in onSucessful. In both
		 * cases the age check can come first.
		 */
		@Override
		public void onGetOAuthComplete(long uId, String oauthCode,
				final String channel) {
			loading.show();
			final String userID = Long.toString(uId);
			// The channel is saved as the last login channel before any branch runs;
			// submitAppUserData further down reads it back.
			FileUtils.set(LoginActivity.this, channel,
					Constants.LOGIN_CHANNEL);
			String agevalidation = FileUtils.get(LoginActivity.this,
					Constants.AGE_VALIDATION);
			if (FileUtils.checkKeyExist(LoginActivity.this, channel)) {
				// logged in before:
				// check if logged in less than 1 day, use cached data to login,
				// else login to Oauth.send then get userID
				System.out.println("CACHED Login");
				// Cached path: the session request is sent with _returnonSuccessful false. It
				// refreshes the session and the cache but never calls onSucessful itself;
				// completing the login is left to the delayed check below.
				if (agevalidation.equalsIgnoreCase(AGE_VALIDATION_VALUE)) {
					RequestParams params = new RequestParams();
					params.put(
							"sig",
							M6_Signature.sign(new String[] { userID, oauthCode }));
					params.put("userID", userID);
					params.put("oauthCode", oauthCode);
					params.put("do", ACTION_CHECK_AGE);
					M6_LicenseVersion.AgeRestricted(LoginActivity.this, params,
							new M6_AgeRestrictedCompleted() {
								@Override
								public void isValid() {
									checkloginchannel(channel, userID,
											oauthCode, false);
								}

								@Override
								public void isNotValid(String errormgs) {
									try {

										cleanChannelLogin(channel); // Clear cache login
										if (loading != null) {
											loading.dismiss();
										}
										MessageDialog dialog = new MessageDialog(
												LoginActivity.this);
										dialog.setText(errormgs);
										dialog.show();
										if (channel.equals("ZINGME")) {
											ZaloSDK.Instance.unauthenticate();
										}
									} catch (Exception e) {

									}
								}
							});
				} else {
					checkloginchannel(channel, userID, oauthCode, false);
				}
				if (loading == null) {
					loading.show();
				}

				// Posted on the main looper so the dialog and activity calls run on the UI thread.
				// The 2000 ms delay gives the silent request above time to answer first.
				Handler handle = new Handler(Looper.getMainLooper());
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						String jsonStr = FileUtils.get(LoginActivity.this,
								channel);
						try {
							JSONObject localJson = new JSONObject(jsonStr);
							// ExpireTime holds the second at which the entry was last written. For
							// example, now = 100000 and ExpireTime = 20000 gives a delta of 80000,
							// under 86400, so the cached session is used. If the silent request
							// has already finished, storeChannelLogin will have rewritten the
							// entry with a fresh time.
							long deltaTime = System.currentTimeMillis() / 1000
									- Long.parseLong(localJson
											.getString("ExpireTime"));
							System.out.println("delta time: " + deltaTime);
							// 86400 seconds is one day. The cache is reused only when it is newer
							// than that and belongs to the same user ID; otherwise a full login
							// with onSucessful is started.
							if (deltaTime < 86400L
									&& userID.equalsIgnoreCase(localJson
											.getString("UserID"))) {
								if (loading != null) {
									loading.dismiss();
								}
								System.out.println("onSucessful");
								// The display name comes from the per-channel key, built from
								// KEY_DISPLAY_NAME and the channel code, that the profile fetch
								// wrote.
								onSucessful(
										localJson.getString("UserID"),
										FileUtils.getSes(LoginActivity.this,
												Constants.KEY_DISPLAY_NAME + channelCodes.get(channel)),
										localJson.getString("SessionID"),
										channelCodes.get(channel));
							} else {
								if (agevalidation
										.equalsIgnoreCase(AGE_VALIDATION_VALUE)) {
									RequestParams params = new RequestParams();
									params.put(
											"sig",
											M6_Signature.sign(new String[] {
													userID, oauthCode }));
									params.put("userID", userID);
									params.put("oauthCode", oauthCode);
									params.put("do", ACTION_CHECK_AGE);
									M6_LicenseVersion.AgeRestricted(
											LoginActivity.this, params,
											new M6_AgeRestrictedCompleted() {
												@Override
												public void isValid() {
													checkloginchannel(channel,
															userID, oauthCode,
															true);
												}

												@Override
												public void isNotValid(
														String errormgs) {
													try {

														cleanChannelLogin(channel); // Clear cache login
														if (loading != null) {
															loading.dismiss();
														}
														MessageDialog dialog = new MessageDialog(
																LoginActivity.this);
														dialog.setText(errormgs);
														dialog.show();
														if (channel
																.equals("ZINGME")) {
															ZaloSDK.Instance
																	.unauthenticate();
														}
													} catch (Exception e) {
														if (loading != null) {
															loading.dismiss();
														}
													}
												}
											});
								} else {
									checkloginchannel(channel, userID,
											oauthCode, true);
								}
							}
						} catch (Exception e) {
							if (loading != null) {
								loading.dismiss();
							}
							MessageDialog dialog = new MessageDialog(
									LoginActivity.this);
							dialog.setText("Đăng nhập "
									+ channelNames.get(channelCodes.get(channel))
									+ " thất bại.\n"
									+ "Lỗi jsonObject, mã lỗi: -0911");
							dialog.show();
						}
					}
				}, 2000);

			} else {
				// No cache for this channel: a full login, whose success ends in onSucessful.
				System.out.println("NO CACHED LOGIN");
				if (agevalidation.equalsIgnoreCase(AGE_VALIDATION_VALUE)) {
					RequestParams params = new RequestParams();
					params.put(
							"sig",
							M6_Signature.sign(new String[] { userID, oauthCode }));
					params.put("userID", userID);
					params.put("oauthCode", oauthCode);
					params.put("do", ACTION_CHECK_AGE);
					M6_LicenseVersion.AgeRestricted(LoginActivity.this, params,
							new M6_AgeRestrictedCompleted() {
								@Override
								public void isValid() {
									checkloginchannel(channel, userID,
											oauthCode, true);
								}

								@Override
								public void isNotValid(String errormgs) {
									try {

										cleanChannelLogin(channel); // Clear cache login
										if (loading != null) {
											loading.dismiss();
										}
										MessageDialog dialog = new MessageDialog(
												LoginActivity.this);
										dialog.setText(errormgs);
										dialog.show();
										if (channel.equals("ZINGME")) {
											ZaloSDK.Instance.unauthenticate();
										}
									} catch (Exception e) {

									}
								}
							});
				} else {
					checkloginchannel(channel, userID, oauthCode, true);
				}
			}

			// Reports the user and the saved login channel to the SDK. The result callback is
			// empty, so failures here do not affect the login.
			ZaloSDK.Instance.submitAppUserData(userID,
					FileUtils.get(LoginActivity.this, Constants.LOGIN_CHANNEL),
					"", "", new AppUserDataCallback() {

						@Override
						public void onResult(int responseCode,
								String responseMessage) {
						}

					});

			// ZINGME sessions are signed out of the SDK as soon as the flow has been handed off;
			// the user ID and OAuth code are already captured in the callbacks.
			if (channel.equals("ZINGME")) {
				ZaloSDK.Instance.unauthenticate();
			}

		}
	};

	/**
	 * Completes a login. It stores the session, posts tracking through an off-screen WebView, then
	 * asks the server whether to show a promotion. Observers receive onLoginSuccessful on every
	 * outcome of that request: when no popup is needed, on an error in the reply, on a failed
	 * request, or after the popup is cancelled. The activity then finishes.
	 */
	private void onSucessful(String userID, String userName, String sessionID,
			String socialType) {
		String oauthToken;
		// An absent "token" entry becomes an empty string, so observers never receive null for the
		// token.
		if (FileUtils.getLastestSupport(LoginActivity.this,
				"token") == null)
			oauthToken = "";
		else
			oauthToken = FileUtils.getLastestSupport(LoginActivity.this,
					"token");

		String socialID = FileUtils.getsocialID(this);
		try {
			LogIUtils.sendLog(userID, socialType, LoginActivity.this);
		} catch (Exception e) {
			System.out.println("Error in sendlog:" + e.getMessage());
		}
		System.out.println("onSucessful....");
		// Each char is moved up by 256, so '1' (49) becomes 305. The shifted session is saved
		// under the shifted user ID as its key, and the write is tried once more if it reports
		// failure.
		char[] shiftedSession = sessionID.toCharArray();
		for (int i = 0; i < shiftedSession.length; i++) {
			shiftedSession[i] = (char) (shiftedSession[i] + 256);
		}
		char[] shiftedUser = userID.toCharArray();
		for (int i = 0; i < shiftedUser.length; i++) {
			shiftedUser[i] = (char) (shiftedUser[i] + 256);
		}
		boolean success = FileUtils.set(LoginActivity.this, new String(shiftedSession),
				new String(shiftedUser));
		if (!success) {
			FileUtils.set(LoginActivity.this, new String(shiftedSession), new String(shiftedUser));
		}
		// Saves the value "1" under the social-type code, for example under "FB".
		FileUtils.set(LoginActivity.this, "1", socialType);

		WebView webview = new WebView(LoginActivity.this);
		// Retries only connection errors, through the retry state below. Other errors are just
		// recorded as the last failing URL.
		webview.setWebViewClient(new WebViewClient() {

			int MAX_RETRIES = 5;
			String lastFailingUrl;
			int retryCount;

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Only ERROR_CONNECT is retried. Reloads count per failing URL, up to
				// MAX_RETRIES. A different failing URL restarts the count at 1.
				if (errorCode == ERROR_CONNECT) {
					if (lastFailingUrl != null
							&& lastFailingUrl.equals(failingUrl))
						retryCount++;
					else
						retryCount = 1;

					if (retryCount <= MAX_RETRIES) {
						System.out.println("onReceivedError --> reload");
						// reload
						view.reload();
					} else {
						System.out.println("Too many reload attempts. Giving up.");
					}
				}

				// Updated after every error, whatever its code, so the next failure on the same
				// URL keeps counting. For example, A fails three times (count 1, 2, 3), then B
				// fails (count resets to 1).
				lastFailingUrl = failingUrl;
			}
		});

		try {
			// The request body is a form-encoded tracking string carrying the install ID, package
			// name and user ID, posted to the same server URL as the other requests.
			byte data[] = EncodingUtils.getBytes("do=Tracking.submitTracking"
					+ "&firstInstallTime="
					+ M6_Installation.id(LoginActivity.this) + "&package="
					+ getApplicationInfo().packageName + "&userID=" + userID,
					"BASE64");
			webview.postUrl(Constants.getURL(LoginActivity.this), data);
		} catch (Exception e) {
			M6_Installation.id(LoginActivity.this);
		}

		// Asks the server whether to show a popup. The reply is read in onSuccess; onFailure
		// completes the login without a popup.
		RequestParams data = new RequestParams();
		data.put("do", "Popup.show");
		data.put("os", "android");
		data.put("userID", userID);
		data.put("package", getPackageName());

		M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(LoginActivity.this), data,
				new M6_HTTPListener() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String mResponse = new String(responseBody);

						try {
							// Guest logins increment a stored "counter", for example "3" to "4",
							// or write "1" when the key is missing. A non-numeric value throws,
							// and the catch below then completes the login.
							if (socialType.equalsIgnoreCase("GU_ZL")) {
								// Thành công --> ghi note: socialtype,
								// counter=counter+1
								if (FileUtils.checkKeyExist(LoginActivity.this,
										"counter")) {
									int count = Integer.parseInt(FileUtils
											.get(LoginActivity.this, "counter")) + 1;
									FileUtils.set(LoginActivity.this, count
											+ "", "counter");
								} else
									FileUtils.set(LoginActivity.this, "1",
											"counter");
							}

							// A missing "show" or "notify" field also jumps to the catch. Any
							// value of "show" other than exactly "true" skips the popup.
							JSONObject localJson = new JSONObject(mResponse);
							String isShow = localJson.getString("show");
							String url = localJson.getString("notify");
							if (!isShow.equals("true")) {
								OnLoginListener lsn;
								for (Iterator<OnLoginListener> i = M6_LoginManager.observers
										.iterator(); i.hasNext();) {
									lsn = i.next();
									// Facebook logins pass the saved Facebook data and the social
									// ID. Guest logins pass null for both. All other channels pass
									// null Facebook data and the social ID.
									if (socialType.equalsIgnoreCase("FB"))
										lsn.onLoginSuccessful(
												userID,
												userName,
												sessionID,
												socialType,
												FileUtils.getFbData(getApplicationContext()),
												oauthToken, socialID);
									else if (socialType.equalsIgnoreCase("GU_ZL")) {
										lsn.onLoginSuccessful(userID, userName,
												sessionID, socialType, null,
												oauthToken, null);
									} else {
										lsn.onLoginSuccessful(userID, userName,
												sessionID, socialType, null,
												oauthToken, socialID);
									}
								}
								LoginActivity.this.finish();
							} else {
								// A popup is needed: completion is postponed to
								// promotionListener.onCancel, and the activity stays open while
								// GrossPromotion shows the notify URL.
								promotionListener = new M6_PromotionListener() {

									@Override
									public void onCancel() {
										OnLoginListener lsn;
										for (Iterator<OnLoginListener> i = M6_LoginManager.observers
												.iterator(); i.hasNext();) {
											lsn = i.next();
											if (socialType
													.equalsIgnoreCase("FB"))
												lsn.onLoginSuccessful(
														userID,
														userName,
														sessionID,
														socialType,
														FileUtils
																.getFbData(getApplicationContext()),
														oauthToken,
														socialID);
											else if (socialType
													.equalsIgnoreCase("GU_ZL")) {
												lsn.onLoginSuccessful(
														userID, userName,
														sessionID,
														socialType, null,
														oauthToken, null);
											} else {
												lsn.onLoginSuccessful(
														userID, userName,
														sessionID,
														socialType, null,
														oauthToken,
														socialID);
											}
										}
										try {
											promotionListener = null;
											LoginActivity.this.finish();
										} catch (Exception e) {
										}
									}
								};
								System.out.println("Gọi hàm:");
								GrossPromotion.show(LoginActivity.this, url);

							}
						} catch (Exception e) {
							System.out.println("Lỗi nè");

							OnLoginListener lsn;
							for (Iterator<OnLoginListener> i = M6_LoginManager.observers
									.iterator(); i.hasNext();) {
								lsn = i.next();
								if (socialType.equalsIgnoreCase("FB"))
									lsn.onLoginSuccessful(
											userID,
											userName,
											sessionID,
											socialType,
											FileUtils.getFbData(getApplicationContext()),
											oauthToken, socialID);
								else if (socialType.equalsIgnoreCase("GU_ZL")) {
									lsn.onLoginSuccessful(userID, userName,
											sessionID, socialType, null,
											oauthToken, null);
								} else {
									lsn.onLoginSuccessful(userID, userName,
											sessionID, socialType, null,
											oauthToken, socialID);
								}
							}
							LoginActivity.this.finish();
							FileUtils.set(LoginActivity.this, "false", "pmShow");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable error) {
						// A failed popup request does not fail the login. The session already
						// exists, so observers get success and the activity finishes.
						OnLoginListener lsn;
						for (Iterator<OnLoginListener> i = M6_LoginManager.observers
								.iterator(); i.hasNext();) {
							lsn = i.next();
							if (socialType.equalsIgnoreCase("FB"))
								lsn.onLoginSuccessful(
										userID,
										userName,
										sessionID,
										socialType,
										FileUtils.getFbData(getApplicationContext()),
										oauthToken, socialID);
							else if (socialType.equalsIgnoreCase("GU_ZL")) {
								lsn.onLoginSuccessful(userID, userName,
										sessionID, socialType, null,
										oauthToken, null);
							} else {
								lsn.onLoginSuccessful(userID, userName,
										sessionID, socialType, null,
										oauthToken, socialID);
							}
						}
						LoginActivity.this.finish();
					}
				});
	}

	/**
	 * Sets a cancelled result with an empty intent; it does not finish the activity.
	 */
	private void onFailed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new LoadingDialog(this, false, false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		toggleHideyBar();

		setContentView(R.layout.zalo_login_activity);
		final View decorView = getWindow().getDecorView();
		decorView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// Note that system bars will only be "visible" if none
						// of the
						// LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags
						// are set.
						decorView.getHeight();
					}
				});
		// Cancelled is the default result; no path in this class sets RESULT_OK.
		this.setResult(RESULT_CANCELED);
		/**
		 * Map value of channel login
		 */
		channelNames.put("ZL", "Zalo");
		channelNames.put("FB", "Facebook");
		channelNames.put("ZM", "ZingMe");
		channelNames.put("GG", "Google");
		channelNames.put("GU_ZL", "Guest");
		/**
		 * Map channel Type value of channel login
		 */
		channelCodes.put("ZALO", "ZL");
		channelCodes.put("GOOGLE", "GG");
		channelCodes.put("FACEBOOK", "FB");
		channelCodes.put("ZINGME", "ZM");
		channelCodes.put("GUEST", "GU_ZL");

		accountTypes.put("GU", 1);
		accountTypes.put("FB", 2);
		accountTypes.put("ZL", 3);
		accountTypes.put("ZM", 4);
		accountTypes.put("GG", 5);
		accountTypes.put("GU_ZL", 6);

		getWindow()
				.getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		// Form setup failures are only printed, which leaves the screen without a working login
		// listener.
		try {
			listener = new LoginListener(this, "", "", "");
			loginForm = findViewById(R.id.login_form_1);
			loginForm.setZaloLoginVia(LoginVia.APP_OR_WEB);
			loginForm.setOAuthCompleteListener(listener);
			loginForm
					.setOnShowProtectGuestAccountListener(new LoginForm.ShowProtectGuestAccountListener() {
						@Override
						public boolean onShowProtectGuestAccount(
								int guestlogin_count, int showprotect_count,
								Date expirationTime) {
							// The threshold starts at 1. When the stored entry exists, its JSON
							// "counter" replaces it, and a parse failure keeps 1. The prompt is
							// shown once guestlogin_count reaches the threshold: with a threshold
							// of 3, a count of 2 returns false and 3 returns true.
							int counter = 1;
							if (FileUtils.checkKeyExist(LoginActivity.this,
									BAN)) {
								try {
									JSONObject jSonRefer = new JSONObject(
											FileUtils.get(LoginActivity.this,
													BAN));
									System.out.println("Get counter"
											+ jSonRefer);
									counter = Integer.parseInt(jSonRefer
											.getString("counter"));
								} catch (Exception ex) {
									System.out.println("Get counter: "
											+ ex.getMessage());
								}
							}
							if (guestlogin_count < counter) {
								return false;
							} else
								return true;
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// adword
		try {
			// Reports a conversion using the ID and label that LogIUtils reads for this app. Any
			// failure is ignored, so it never blocks login.
			AdWordsConversionReporter.reportWithConversionId(
					this.getApplicationContext(),
					LogIUtils.retrieveKey(this.getApplicationContext(),
							"conversion_id"),
					LogIUtils.retrieveKey(this.getApplicationContext(),
							"mto_label"), "0", true);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the full sticky immersive flags whenever the window regains focus, so the bars
		// stay hidden after something else, such as a dialog, has taken focus. This runs only on
		// KitKat or later, where sticky immersive mode exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * XORs each flag, so each call flips the bars between hidden and shown. From the default
	 * state, the one call in onCreate turns hiding on. The enabled check only chooses the log
	 * text.
	 */
	public void toggleHideyBar() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// OR-ing the flag in leaves the value unchanged only when the bit is already set.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.i("test", "Turning immersive mode mode off. ");
		} else {
			Log.i("test", "Turning immersive mode mode on.");
		}
		// Navigation bar hiding: Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Immersive mode.
		// Note that this flag doesn't do anything by itself, it only augments
		// the behavior
		// of HIDE_NAVIGATION and FLAG_FULLSCREEN.
		// Sticky immersive mode makes the navigation and
		// status bars
		// semi-transparent, and the UI flag does not get cleared when the user
		// interacts with
		// the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	/**
	 * Required by ValidateOAuthCodeCallback; validation results are not used here.
	 */
	@Override
	public void onValidateComplete(boolean isValidated, int errorCode,
			long userId, String oauthCode) {
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed, so the user cannot leave the login screen with the back key.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming always dismisses any loading dialog left from an earlier step.
		if (loading != null)
			loading.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK handles the result first, so its login flow can finish and call LoginListener.
		// The extras are then only logged, with the token reduced to whether it is present.
		ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data);
		if (data != null) {
			String access_token = data.getStringExtra("access_token");
			String error = data.getStringExtra("error");
			String error_type = data.getStringExtra("error_type");
			System.out.println("Access_token received: " + (access_token != null)
					+ " Error: " + error + " Error_Type: " + error_type);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * HÀM NÀY LÀ THEO YÊU CẦU CỦA TRONG MỖI LẦN CREATE USER; YÊU CẦU CẦN CÓ 1
	 * MÃ SESSION
	 */
	private void requestSession(final String type, final String userID,
			final String oauthcode, final M6_GuestLoginListener listener) {
		// Asks the server to create or fetch a session for this user. The signature covers the
		// timestamp, user ID and type in that order, so the same values must be sent as
		// parameters. The timestamp is in milliseconds.
		RequestParams params = new RequestParams();
		/* Check SIG */
		String unixTime = Long.toString(new Date().getTime());
		params.put("timestamp", unixTime);
		params.put(
				"sig",
				M6_Signature.sign(new String[] { unixTime,
						userID, type }));
		params.put("userID", userID);
		params.put("sessionID", "");
		params.put("type", type);
		params.put("device_id",
				DevicesIDUtils.getUniquePsuedoID(LoginActivity.this));
		params.put("oauthcode", oauthcode);
		params.put("do", ACTION_SEND_USERID);

		M6_HTTPModel.doPost(Constants.getURL(LoginActivity.this), params,
				new M6_HTTPListener() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String mResponse = new String(responseBody);
						try {
							JSONObject localJson = new JSONObject(mResponse);

							// returnCode 1 means success. "data" is itself a JSON string, and only
							// the part of userID before the first '-' is kept, so "12345-ZL" gives
							// "12345". Callers get an empty user name and 0 as the mapping flag.
							if (Integer.parseInt(localJson
									.getString("returnCode")) == 1) {
								String str = localJson
										.getString("data");
								JSONObject data = new JSONObject(str);
								String uID = data.getString("userID").split("-")[0];
								listener.onResult(
										uID, "",
										data.getString("sessionID"), 0);
							} else {
								listener.onError(
										localJson.getString("returnCode"),
										localJson.getString("message"));
							}
						} catch (Exception ex) {
							// A parse error or a missing field is reported as code -3. A network
							// failure is reported with the HTTP status code instead.
							ex.printStackTrace();
							listener.onError("-3", "Lỗi dữ liệu");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable error) {
						listener.onError(Integer.toString(statusCode),
								"Lỗi kết nối mạng");
					}
				});
	}

	/* HÀM NÀY SẼ LƯU LẠI CHANNEL CUỐI CÙNG ĐƯỢC ĐĂNG NHẬP VÀO LOGINACTIVITY */
	private void checkloginchannel(final String channel, final String userID,
			final String oauthCode, final boolean _returnonSuccessful) {
		try {
			this.requestSession(channelCodes.get(channel), userID, oauthCode,
					new M6_GuestLoginListener() {

						public void onResult(String userID, String userName,
								String sessionID, int isMaping) {
							if (loading != null) {
								loading.dismiss();
							}
							// accType is the number from accountTypes for the channel code, for
							// example ZALO to "ZL" to "3"; token holds the OAuth code.
							storeLastestSocial(
									LoginActivity.this,
									Integer.toString(accountTypes
											.get(channelCodes.get(channel))),
									oauthCode, userID, channelCodes.get(channel));
							// thiết lập tracking
							try {
								AppsFlyerLib.getInstance()
										.setCustomerUserId(userID);
							} catch (Exception ex) {
							}
							// Rewriting the cache here resets its one-day window, whether or not
							// the login goes on to onSucessful.
							storeChannelLogin(userID, sessionID, channel);
							// false comes from the silent refresh on the cached path; the delayed
							// cache check decides completion there.
							if (_returnonSuccessful) {
								if (channel.equals("GUEST")) {
									onSucessful(
											userID,
											"",
											sessionID,
											channelCodes
													.get(channel));
								} else {

									Log.d("OauthCode: ", ZaloSDK.Instance
											.getOAuthCode().isEmpty() ? "Empty"
											: "Present");
									ZLSocialManagement obj = new ZLSocialManagement();
									try {
										// A user ID that is not numeric throws
										// NumberFormatException here, and onSucessful is then not
										// reached.
										obj.GetAccesToken(
												LoginActivity.this,
												Long.parseLong(userID),
												oauthCode,
												new ZLSocialManagement.onGetAccessTokenCompleted() {
													// Without a token there is no profile: the login
													// completes with an empty name, as on a failed
													// profile request.
													@Override
													public void onFailure() {
														FileUtils.storeSes(getApplicationContext(), "",
																Constants.KEY_DISPLAY_NAME + channelCodes.get(channel));
														if (loading != null) {
															loading.dismiss();
														}
														onSucessful(userID, "", sessionID, channelCodes.get(channel));
													}

													@Override
													public void onComplete(
															long uID,
															String accessToken) {
														// Profile request with the access token. On success
														// the display name is stored under the channel's key
														// and read back for onSucessful. A parse error or a
														// failed request stores an empty name, so
														// onSucessful is still called.
														M6_HTTPModel.doGet(
																"https://openapi.zaloapp.com/query?act=profile&appid="
																		+ Constants.ZALO_APP_ID(LoginActivity.this)
																		+ "&accessTok="
																		+ accessToken
																		+ "&version=2",
																new M6_HTTPListener() {
																	@Override
																	public void onSuccess(
																			int statusCode,
																			Header[] headers,
																			byte[] responseBody) {
																		try {
																			JSONObject data = new JSONObject(
																					new String(
																							responseBody));
																			System.out
																					.println("profile: "
																							+ data);
																			JSONObject result = data
																					.getJSONObject("result");
																			String displayName = result
																					.getString(Constants.KEY_DISPLAY_NAME);
																			FileUtils
																					.storeSes(
																							getApplicationContext(),
																							displayName,
																							Constants.KEY_DISPLAY_NAME
																									+ channelCodes
																											.get(channel));
																		} catch (JSONException e) {
																			System.out
																					.println("Error: "
																							+ e.getMessage());
																			FileUtils
																					.storeSes(
																							getApplicationContext(),
																							"",
																							Constants.KEY_DISPLAY_NAME
																									+ channelCodes
																											.get(channel));
																		}
																		onSucessful(
																				userID,
																				FileUtils
																						.getSes(getApplicationContext(),
																								Constants.KEY_DISPLAY_NAME
																										+ channelCodes
																												.get(channel)),
																				sessionID,
																				channelCodes
																						.get(channel));
																	}

																	@Override
																	public void onFailure(
																			int statusCode,
																			Header[] headers,
																			byte[] errorResponse,
																			Throwable error) {
																		FileUtils
																				.storeSes(getApplicationContext(),
																						"",
																						Constants.KEY_DISPLAY_NAME + channelCodes.get(channel));
																		if (loading != null) {
																			loading.dismiss();
																		}
																		onSucessful(
																				userID,
																				FileUtils
																						.getSes(getApplicationContext(),
																								Constants.KEY_DISPLAY_NAME
																										+ channelCodes
																												.get(channel)),
																				sessionID,
																				channelCodes
																						.get(channel));
																	}
																});
													}
												});
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
						}

						// Clearing the cache makes the next attempt on this channel run as a full
						// login and not reuse a stale session.
						public void onError(String errorCode, String msg) {
							if (loading != null) {
								loading.dismiss();
							}
							MessageDialog dialog = new MessageDialog(
									LoginActivity.this);
							dialog.setText("Đăng nhập "
									+ channelNames.get(channelCodes.get(channel))
									+ " thất bại.\n" + msg + ", mã lỗi: "
									+ errorCode);
							cleanChannelLogin(channel);
							dialog.show();
						}

					});

			// Runs right after the asynchronous request is sent, not after its answer.
			if (channel.equals("ZINGME")) {
				ZaloSDK.Instance.unauthenticate();
			}
		} catch (Exception ex) {
			if (loading != null) {
				loading.dismiss();
			}
			MessageDialog dialog = new MessageDialog(LoginActivity.this);
			dialog.setText("Đăng nhập "
					+ channelNames.get(channelCodes.get(channel))
					+ " thất bại.\n" + ex.getMessage() + ", mã lỗi: " + "1");
			System.err.println(ex.getMessage());
			dialog.show();
			if (channel.equals("ZINGME")) {
				ZaloSDK.Instance.unauthenticate();
			}
		}

	}

	/*
	 * HAM NAY LUU LAI ACCESSTOKEN CUA SUCCESS LOGIN
	 */
	private boolean storeLastestSocial(Context ctx, String accType,
			String token, String userId, String channel) {
		SharedPreferences settings;
		boolean result = false;
		try {
			settings = ctx.getSharedPreferences(
					Constants.SOCIAL_LOGIN(this), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("accType", accType);
			editor.putString("token", token);
			editor.putString("userId", userId);
			editor.putString("channel", channel);
			editor.commit();
			result = true;
		} catch (Exception ex) {
		}
		return result;
	}

	/*
	 * HÀM NÀY VẼ STORE CHANNEL LOGIN THÀNH CÔNG GUEST, ZALO, GOOGLE, FACEBOOK, ZINGME // MỖI LOGIN
	 * SUCCESS THÌ SẼ RESET LẠI NEW TIME
	 */
	private void storeChannelLogin(String userID, String sessionID,
			String channel) {
		try {
			JSONObject localJson = new JSONObject();
			localJson.put("UserID", userID);
			localJson.put("SessionID", sessionID);
			localJson.put("ExpireTime", System.currentTimeMillis() / 1000);
			FileUtils.set(LoginActivity.this, localJson.toString(), channel);
		} catch (Exception ex) {
		}
	}

	/**
	 * Removing the key makes the next login on this channel take the no-cache path.
	 */
	private void cleanChannelLogin(String channel) {
		FileUtils.remove(this, channel);
	}
	

}
