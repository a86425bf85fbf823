/*
 * Tests SO6Wallet's purchase flow under Robolectric against a LocalServer and the fake
 * ZaloPaymentService. show asks /balance for a transaction and opens the payment. A paid result
 * sends /billing, and a pending billing also sends /memcache. Each ending shows a message dialog,
 * and the listener given to initialize hears success, failure or cancelled. Answers are queued one
 * per request, in request order, before show. shown lets the paused main clock move while it
 * waits, because some steps run on a delay.
 */
package vn.com.quadeno.so6wallet;

import static com.android.m6.guestlogin.LocalServer.clickOk;
import static com.android.m6.guestlogin.LocalServer.idleUntil;
import static com.android.m6.guestlogin.LocalServer.messageDialog;
import static com.android.m6.guestlogin.LocalServer.messageText;
import static com.android.m6.guestlogin.LocalServer.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.m6.guestlogin.LocalServer;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService.PaymentMethodType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SO6WalletTest {
	/**
	 * A good /balance answer. Its transaction id T1 is what the later /billing and /memcache
	 * requests carry as AppTxID.
	 */
	private static final String BALANCE = "{\"ErrorCode\":\"1\",\"AppTxID\":\"T1\",\"Description\":\"Gem\"}";
	private final List<String> heard = new ArrayList<>();
	private LocalServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		setting("game_id", "g1");
		setting("zalo_app_id", "123");
		setting("secretkey_payment", "secret");
		setting("zalo_private_key", "private");
		setting("wallet_balance_url", server.url("/balance"));
		setting("wallet_billing_url", server.url("/billing"));
		setting("wallet_memcache_url", server.url("/memcache"));
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// initialize is static, so each test sets its own listener, bound to its own heard list.
		SO6Wallet.initialize(new SO6WalletListener() {
			public void onWalletSuccess() {
				heard.add("success");
			}

			public void onWalletFailure() {
				heard.add("failure");
			}

			public void onWalletCancelled() {
				heard.add("cancelled");
			}
		}, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void show() {
		SO6Wallet.show(game, "u1", "s1", "20000", "gem", "tx1", "info");
	}

	/**
	 * From the tests: ErrorCode 1 with ErrorCodeBilling 3 ends in success, 2 ends in failure and 1
	 * reopens the wallet. ErrorCode -1 is pending and triggers the memcache check. Other codes,
	 * such as 7, appear in a failure dialog.
	 */
	private static String billing(int errorCode, int billingCode) {
		return "{\"ErrorCode\":\"" + errorCode + "\",\"Content\":\"Nội dung\",\"ErrorCodeBilling\":\"" + billingCode + "\"}";
	}

	/** Shows the wallet, with the payment paid, and waits for the billing result's dialog. */
	private String paid(String... billingAnswers) throws InterruptedException {
		server.answer("/balance", BALANCE);
		// Each answer serves one /billing request. With none, the billing request fails, as
		// billingErrorsEndInAFailureDialog shows.
		for (String answer : billingAnswers) server.answer("/billing", answer);
		ZaloPaymentService.Instance.answerNextPaid(20000, "O1");
		show();
		return shown();
	}

	/** Lets the clock run, as a pending answer's two-second wait needs, until a message shows. */
	private static String shown() throws InterruptedException {
		// Each poll moves the paused clock 100 ms, so a message posted two seconds later shows
		// after about twenty polls.
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return messageDialog() != null && messageDialog().isShowing();
		});
		return messageText();
	}

	@Test
	public void paidPurchaseIsBilledAndReportedOnOk() throws Exception {
		// The success message is the billing answer's Content. The listener hears success only
		// after OK.
		assertEquals("Nội dung", paid(billing(1, 3)));
		// No channel list was given, so no method is excluded.
		assertTrue(ZaloPaymentService.Instance.getLastOption().getExcludePaymentMethodTypes().isEmpty());
		assertEquals("T1", server.last("/billing").get("AppTxID"));
		assertEquals("20000", server.last("/billing").get("Amount"));
		assertTrue(heard.isEmpty());
		clickOk();
		assertEquals(Arrays.asList("success"), heard);
	}

	@Test
	public void unpaidAndCancelledPaymentsAreReportedAtOnce() throws Exception {
		// No paid answer is queued for the first show, so it ends in failure. The second show is
		// set to cancel. Both are reported without waiting for OK and without any billing request.
		server.answer("/balance", BALANCE).answer("/balance", BALANCE);
		show();
		idleUntil(() -> heard.size() == 1);
		ZaloPaymentService.Instance.answerNextCancel();
		show();
		idleUntil(() -> heard.size() == 2);
		assertEquals(Arrays.asList("failure", "cancelled"), heard);
		assertEquals(0, server.count("/billing"));
	}

	@Test
	public void channelListOffersOnlyTheNamedMethods() throws Exception {
		server.answer("/balance", BALANCE);
		// "atm" kept ATM and "MERGE_CARD" kept ZING_XU, leaving the other three methods excluded.
		// No paid answer is queued, so the flow ends in failure; only the option is checked.
		SO6Wallet.show(game, "u1", "s1", "20000", "gem", "tx1", "info", new ArrayList<>(Arrays.asList("atm", "MERGE_CARD")));
		idleUntil(() -> heard.size() == 1);
		assertEquals(Arrays.asList(PaymentMethodType.SMS, PaymentMethodType.GOOGLE_WALLET, PaymentMethodType.CREDIT_CARD),
				ZaloPaymentService.Instance.getLastOption().getExcludePaymentMethodTypes());
	}

	@Test
	public void pendingBillingAsksTheMemcacheOnce() throws Exception {
		server.answer("/memcache", billing(1, 3));
		// Billing is pending, so /memcache is asked once with T1. Its success answer ends the
		// purchase with its Content.
		assertEquals("Nội dung", paid("{\"ErrorCode\":\"-1\",\"Content\":\"\",\"ErrorCodeBilling\":\"0\"}"));
		assertEquals("T1", server.last("/memcache").get("AppTxID"));
		clickOk();
		server.answer("/memcache", billing(-1, 0));
		// When memcache is also pending, the dialog names the transaction and the listener hears
		// failure. This makes two memcache requests in all, one per purchase.
		assertEquals("Giao dịch đang được xử lí. Mã giao dịch: T1", paid(billing(-1, 0)));
		clickOk();
		assertEquals(Arrays.asList("success", "failure"), heard);
		assertEquals(2, server.count("/memcache"));
	}

	@Test
	public void smsPaymentRetriesInlineOnce() throws Exception {
		// An SMS payment whose billing and memcache stay pending shows the SMS pending message and
		// ends in failure.
		server.answer("/balance", BALANCE).answer("/billing", "{\"ErrorCode\":\"-1\",\"Content\":\"\"}");
		server.answer("/memcache", "{\"ErrorCode\":\"-1\",\"Content\":\"\"}");
		ZaloPaymentService.Instance.answerNextSms("sms");
		show();
		assertEquals("Giao dịch SMS đang được xử lí. Mã giao dịch: T1", shown());
		clickOk();
		assertEquals(Arrays.asList("failure"), heard);
	}

	@Test
	public void billingCodeOneReopensTheWallet() throws Exception {
		server.answer("/balance", BALANCE).answer("/billing", billing(1, 1));
		ZaloPaymentService.Instance.answerNextPaid(20000, "O1");
		show();
		// Billing code 1 sends a second /balance request with the same amount and the original
		// tx1. That request has no answer.
		idleUntil(() -> server.count("/balance") == 2);
		assertEquals("20000", server.last("/balance").get("Amount"));
		assertEquals("tx1", server.last("/balance").get("appTransID"));
		messageText(); // the reopened wallet's unanswered request
	}

	@Test
	public void billingErrorsEndInAFailureDialog() throws Exception {
		assertEquals("Nội dung", paid(billing(1, 2)));
		clickOk();
		// ErrorCode 7 puts the transaction id and the code in the message.
		assertEquals("Có lỗi trong quá trình xử lí. Mã giao dịch: T1.\nMã lỗi: 7", paid(billing(7, 0)));
		clickOk();
		assertEquals("Có lỗi trong quá trình xử lí. Mã giao dịch: T1\n. Lỗi dữ liệu", paid("oops"));
		clickOk();
		// With no billing answer the request fails and a generic message is shown.
		assertTrue(paid().startsWith("Lỗi xảy ra trong quá trình giao dịch."));
		clickOk();
		assertEquals(Arrays.asList("failure", "failure", "failure", "failure"), heard);
	}

	@Test
	public void balanceErrorsEndInAFailureDialog() throws Exception {
		// A /balance ErrorCode other than 1 shows its Content with the code.
		server.answer("/balance", "{\"ErrorCode\":\"0\",\"Content\":\"Hết hàng\"}");
		show();
		assertEquals("Hết hàng. Mã lỗi: 0", messageText());
		clickOk();
		// ErrorCode 1 without the transaction fields is a data error.
		server.answer("/balance", "{\"ErrorCode\":\"1\"}");
		show();
		assertEquals("Có lỗi trong quá trình xử lí.\nLỗi dữ liệu", messageText());
		clickOk();
		show();
		assertTrue(messageText().startsWith("Lỗi xảy ra trong quá trình giao dịch."));
		clickOk();
		assertEquals(Arrays.asList("failure", "failure", "failure"), heard);
	}

	@Test
	public void addMoneyKeepsABalanceAndItemMacJoinsFields() {
		// Both calls add to a long stored as ZDice_amount in the zacCookie preferences: 500 then
		// -200 leaves 300.
		new SO6Wallet().addMoney(game, 500);
		new SO6Wallet().addMoney(game, -200);
		assertEquals(300, game.getSharedPreferences("zacCookie", 0).getLong("ZDice_amount", 0));
		ZaloPaymentItem item = new ZaloPaymentItem();
		item.itemID = "A";
		item.itemName = "Gem";
		item.itemPrice = 1000;
		item.itemQuantity = 2;
		// The MAC input joins the item's id, name, price and quantity with dots.
		assertEquals("A.Gem.1000.2", SO6Wallet.buildItemMac(item));
	}
}
