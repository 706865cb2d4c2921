/*
 * Keeps a stack of Robolectric ActivityControllers, each with the intent that started it, and
 * plays the activity manager's part around the plug-in. open pushes a page after pausing the one
 * below it. settle idles the main looper, opens whatever the top page started for result, and pops
 * finished pages. It passes each finished page's result to the page below or, for the last page,
 * stores it in result. await repeats settle with short sleeps until a condition holds, because the
 * bridge thread's server calls finish outside the looper.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.PayConfig;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.controller.SetPayPwdController;
import com.evvinia.appayassistex.controller.WelcomeController;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex20.controller.CardNoInputController20;
import com.evvinia.appayassistex20.controller.PayTypeSelectController;
import com.evvinia.appayassistex20.controller.QuickPayController20;
import com.evvinia.appayassistex20.controller.SignQuickPayCardController;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the merchant app's and the Android system's part around the plug-in under Robolectric: starts
 * WelcomeController with an order, starts each page that a page starts for result, hands results back
 * down, and idles the main looper while the command bridge's thread talks to the server stand-in.
 */
final class PluginDriver {

	static final String DEBIT = "6222021234567890128", PWD = "135790", NAME = "张三", ID = "11010119900307123X";

	/**
	 * The server is started once and reused by every test and driver in the JVM.
	 */
	static HttpServer server;

	/**
	 * pages and intents are parallel stacks: the same index holds a page and the intent that
	 * started it, and settle hands that intent back with the result.
	 */
	final List<ActivityController<? extends Activity>> pages = new ArrayList<>();
	final List<Intent> intents = new ArrayList<>();
	// the merchant's result: the "result" extra that WelcomeController finishes with
	String result;
	/**
	 * Optional; it is called for each page right after the page is set up.
	 */
	Listener listener;

	interface Listener {
		void pageOpened(Activity page);
	}

	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from the
		// server's address.
		if (server == null)
			server = PayServer.start(0);
		// The URL is set on every call, even when the server is already running, so each test
		// points the plug-in at it.
		PayConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apay";
	}

	static JSONObject order(String resource) throws Exception {
		// An unknown resource name gives a null stream, and readAllBytes then throws a
		// NullPointerException.
		try (InputStream in = PluginDriver.class.getResourceAsStream("/orders/" + resource + ".json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	Activity launch(JSONObject order, String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeController.class);
		// The order goes in as its JSON text under payData.
		intent.putExtra("payData", order.toString());
		intent.putExtra("mode", mode);
		return launch(intent);
	}

	Activity launch(Intent intent) {
		open(intent);
		return top();
	}

	private void open(Intent intent) {
		// The page below is paused as another page opens over it, and settle resumes it when the
		// new page finishes.
		if (!pages.isEmpty())
			pages.get(pages.size() - 1).pause();
		ActivityController<? extends Activity> page;
		try {
			// The class is taken from the intent's component, so every intent a page starts must
			// name an explicit class.
			page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		pages.add(page);
		intents.add(intent);
		// setup runs create, start, postCreate, resume and visible, so the page is laid out before
		// the listener sees it.
		page.setup();
		// A page that finished during setup gets no focus, and the next settle pops it.
		if (!page.get().isFinishing())
			page.windowFocusChanged(true);
		if (listener != null)
			listener.pageOpened(page.get());
	}

	Activity top() {
		// Returns null once the last page has finished.
		return pages.isEmpty() ? null : pages.get(pages.size() - 1).get();
	}

	/** One round of the system's work: run what is posted, start requested pages, return results. */
	void settle() {
		// Runs what the pages have posted before looking for started or finished pages.
		shadowOf(Looper.getMainLooper()).idle();
		// The loop runs until a round neither opens nor closes a page. So chains, such as a page
		// finishing and the page below then starting another, are handled in one call.
		for (boolean moved = true; moved && !pages.isEmpty();) {
			moved = false;
			Activity top = top();
			// Only starts made for result are seen here, and reading one removes it, so each start
			// is opened once.
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent);
				moved = true;
			} else if (top.isFinishing()) {
				ActivityController<? extends Activity> done = pages.remove(pages.size() - 1);
				Intent startedBy = intents.remove(intents.size() - 1);
				done.pause();
				// The result code and intent are read from the finished page before it is
				// destroyed.
				int code = shadowOf(top).getResultCode();
				Intent data = shadowOf(top).getResultIntent();
				if (pages.isEmpty()) {
					// The bottom page is WelcomeController, and its result extra is what the
					// merchant receives; result stays null if it set no intent.
					result = data == null ? null : data.getStringExtra("result");
				} else {
					// The page below gets the result together with the intent that started the
					// finished page.
					shadowOf(top()).receiveResult(startedBy, code, data);
					pages.get(pages.size() - 1).resume();
					pages.get(pages.size() - 1).windowFocusChanged(true);
				}
				// The finished page is destroyed only after its result has been delivered and the
				// page below has resumed.
				done.stop().destroy();
				moved = true;
			}
			// Work posted by onActivityResult or by the resumed page runs before the next round
			// checks again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Settles until the condition holds; the bridge's thread works meanwhile. */
	void await(String what, BooleanSupplier condition) {
		// The wait is 15000 ms in all. Replies arrive on the bridge's thread, so elapsed time, not
		// looper idling, bounds it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			settle();
			if (condition.getAsBoolean())
				return;
			// Fails with what was awaited, but only after a settle and a check in the same pass.
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T awaitPage(Class<T> type) {
		// Any page of that class counts, including one that was already on top before the call.
		await(type.getSimpleName(), () -> type.isInstance(top()));
		return (T) top();
	}

	void awaitResult() {
		await("the merchant's result", () -> pages.isEmpty());
	}

	void click(int id) {
		View view = top().findViewById(id);
		// A missing or hidden view fails the test, because performClick would still run a hidden
		// view's listener.
		assertTrue("no view " + id, view != null && view.isShown());
		view.performClick();
		settle();
	}

	/**
	 * Sets the text directly, so text watchers run but no key events or focus changes happen, and
	 * nothing is settled.
	 */
	void type(int id, String text) {
		((TextView) top().findViewById(id)).setText(text);
	}

	/** A new user's first payment up to the card number: pay password, the debit pay type. */
	CardNoInputController20 toCardNoInput(String userId, String orderNo) throws Exception {
		launch(order("signed").put("orderNo", orderNo).put("userId", userId), "01");
		awaitPage(SetPayPwdController.class);
		type(R.id.pay_pwd, PWD);
		type(R.id.confirm_pwd, PWD);
		click(R.id.btn_goNext);
		ListView list = awaitPage(PayTypeSelectController.class).findViewById(R.id.pay_type_list);
		// The debit row is found by its label in the flow's pay types, so this follows whatever
		// order the server gives; a missing label gives position -1.
		list.performItemClick(null, PayAssistant.getInstance().session.quickPayFlow.payTypes.indexOf("借记卡支付"), 0);
		return awaitPage(CardNoInputController20.class);
	}

	/** A new user's first payment up to SignCard: pay password, the debit pay type, the card number. */
	SignQuickPayCardController toSignCard(String userId, String orderNo) throws Exception {
		toCardNoInput(userId, orderNo);
		type(R.id.card_No, DEBIT);
		click(R.id.btn_goNext);
		return awaitPage(SignQuickPayCardController.class);
	}

	/** Signs the card on SignCard with the holder's identity; the card's quick pay page opens. */
	QuickPayController20 signCard(String mobile) throws Exception {
		type(R.id.name, NAME);
		type(R.id.id, ID);
		type(R.id.mobile, mobile);
		click(R.id.mobile_verify_req);
		// The countdown shows that the server has sent the code.
		await("the SMS code", () -> !top().findViewById(R.id.mobile_verify_req).isEnabled());
		type(R.id.auth_code, sms(mobile));
		((CheckBox) top().findViewById(R.id.agree_license)).setChecked(true);
		click(R.id.btn_goNext);
		return awaitPage(QuickPayController20.class);
	}

	/** Hands the page a server reply as the command bridge does. */
	static void reply(PayCallDispatcher page, String name, String value) throws Exception {
		// Wraps the reply as a one-entry property array, with name and key both set to the command
		// name. It is applied on the calling thread without settling.
		page.applyProperties(new JSONArray().put(new JSONObject().put("name", name).put("key", name).put("value", new JSONObject(value))));
	}

	/** Check-card replies whose returnParam is a one-element array, or missing: the page opens nothing. */
	static void oddCheckCardRepliesOpenNothing(PayCallDispatcher page) throws Exception {
		reply(page, "mobilePayCheckCard", "{\"cardNo\":\"" + DEBIT + "\",\"returnParam\":[{\"ZFLX\":\"01\"}]}");
		reply(page, "mobilePayCheckCard", "{\"cardNo\":\"" + DEBIT + "\"}");
		// Both replies go to the same page before this one check that nothing was started.
		assertNull(shadowOf(page).getNextStartedActivityForResult());
	}

	/** Clicks a button of the dialog showing now. */
	static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is used, so an older dialog still showing beneath it cannot be
		// clicked here.
		assertTrue("no dialog showing", dialog != null && dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	/** The last SMS code that the server stand-in sent to the mobile. */
	static String sms(String mobile) throws Exception {
		// The mobile goes into the query unencoded; the test numbers are plain digits.
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/sms?mobile=" + mobile);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
