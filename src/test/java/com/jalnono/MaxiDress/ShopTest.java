package com.jalnono.MaxiDress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.MaxiDress.network.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import shop.Launch;
import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopTest {

	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;
	private final Map<Activity, Intent> lastStarted = new HashMap<Activity, Intent>();

	/**
	 * Runs before every test. ShopServer.start returns at once while the "shop.server" system
	 * property is set, so only the first call in the JVM binds the ports.
	 */
	@Before
	public void startServer() throws Exception {
		ShopServer.start();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		Launch.waitFor(condition);
	}

	/** Starts MainActivity and waits for the home grid's products. */
	protected MainActivity startMain() throws InterruptedException {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// The products arrive over the network after setup, so the looper is idled until they
		// show. The null check covers the time before the layout holding the grid is in place.
		waitFor(() -> grid(main) != null && grid(main).getChildCount() > 0);
		return main;
	}

	protected static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gvAllDressList);
	}

	/** Clicks the grid's or list's row at position, as a tap would. */
	protected static void tap(AdapterView<?> list, int position) throws InterruptedException {
		// A fresh row is built with a null convertView and passed as the clicked view; the
		// position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Runs what the click posted to the main thread, such as a started activity or a fragment
		// change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The labels of the menu's shown rows. */
	protected List<String> menuRows() {
		ListView lv = (ListView) main.findViewById(R.id.lvList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows whose llMain is hidden do not count as shown and are left out.
			if (row.findViewById(R.id.llMain).getVisibility() == View.VISIBLE) {
				rows.add(((TextView) row.findViewById(R.id.tvDrawerItemName)).getText().toString());
			}
		}
		return rows;
	}

	/** Taps the menu row with that label. */
	protected void menu(String label) throws InterruptedException {
		ListView lv = (ListView) main.findViewById(R.id.lvList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.tvDrawerItemName)).getText().toString().equals(label)) {
				tap(lv, i);
				return;
			}
		}
		// A label with no matching row fails the test rather than doing nothing.
		throw new AssertionError("no menu row " + label);
	}

	/** Taps the product at that grid position and waits for its details. */
	protected DressDetailsScreen openDetails(Activity parent, int position) throws Exception {
		tap(grid(parent), position);
		DressDetailsScreen details = started(parent);
		waitFor(() -> ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter() != null);
		return details;
	}

	/** Builds the activity that the parent (or one of its fragments) started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T started(Activity parent) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so a second call gets the next
		// one. The intent is kept so that returnResult can answer the same request.
		Intent intent = shadowOf(parent).getNextStartedActivity();
		lastStarted.put(parent, intent);
		// The intent needs an explicit component; an implicit one gives a null component here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result back to the parent that started it. */
	protected void returnResult(Activity parent, Activity child) throws InterruptedException {
		ShadowActivity shadow = shadowOf(child);
		if (parent == main) {
			// Main goes through pause, stop and restart around the result, as when coming back
			// from a child. Other parents get the result with no lifecycle steps.
			mainController.pause().stop().saveInstanceState(new Bundle()).restart();
		}
		// The intent is null if started() was never called for this parent.
		shadowOf(parent).receiveResult(lastStarted.get(parent), shadow.getResultCode(), shadow.getResultIntent());
		if (parent == main) {
			mainController.resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert shown last, progress dialogs aside. */
	protected static String alert() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Scans from the newest dialog. ProgressDialog is an AlertDialog, so it is excluded by
		// name. Gives null when no alert was shown, and the text "null" for an alert without a
		// message.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) {
				return String.valueOf(shadowOf((AlertDialog) dialogs.get(i)).getMessage());
			}
		}
		return null;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Registers a user on the server and stores its id, as a login does. */
	protected String loggedIn(String email, String password) throws Exception {
		String userId = register(email, password);
		// commit() writes at once, so the app reads the id on its next start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("userId", userId).commit();
		return userId;
	}

	/** Registers a user on the server through the app's own POST. */
	protected static String register(String email, String password) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "RegisterUser"));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("userName", "Test User"));
		// This must be https: the server refuses a password over plain http or in the query. A
		// duplicate email gets a failure with no userId, so getString throws.
		return new JSONParser().getJSONFromUrlByPost(
				"https://shop.example/maxi/jsonservice/customer.php", params).getString("userId");
	}
}
