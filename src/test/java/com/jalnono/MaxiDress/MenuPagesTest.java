/*
 * Tests the drawer's secondary pages: My Order, Contact Us, Privacy Policy, Terms and Logout. It
 * also checks how the drawer and order list adapters build rows, and what happens when the server
 * is down. Orders and logins are set up against ShopServer first, then the screens are driven
 * through the drawer's menu. Two tests leave a screen while a reply is still pending, then run the
 * main looper to show that the late reply changes nothing.
 */
package com.jalnono.MaxiDress;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnono.MaxiDress.adapters.MyOrderListAdapter;
import com.jalnono.MaxiDress.fragments.HomeFragment;
import com.jalnono.MaxiDress.network.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuPagesTest extends ShopTest {

	/**
	 * Posts an order straight to the server's order action through JSONParser, skipping the cart
	 * screens. The user then has one order with a single Gold item: two gowns at 129, 258.0 in
	 * total, 232.2 after 10 percent.
	 */
	private void placeOrder(String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "PlaceOrder"));
		params.add(new BasicNameValuePair("orderData", "{\"userId\":\"" + userId + "\",\"shippAddress\":\"1 Elm St\","
				+ "\"shippCity\":\"Leeds\",\"shippState\":\"WY\",\"shippCityCode\":\"LS1\",\"shippCountry\":\"UK\","
				+ "\"mobilePhone\":\"0700\",\"totalAmount\":\"258.0\",\"afterDiscountAmount\":\"232.2\","
				+ "\"discountRate\":\"10%\",\"totalItem\":\"1\",\"itemList\":[{\"productId\":\"3\",\"qty\":\"2\","
				+ "\"total\":\"258.0\",\"size\":\"S\",\"color\":\"Gold\"}]}"));
		new JSONParser().getJSONFromUrlByPost("http://shop.example/maxi/jsonservice/order.php", params);
	}

	@Test
	public void myOrderListsAndClearsOrders() throws Exception {
		String userId = loggedIn("emma@example.com", "pw");
		placeOrder(userId);
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("My Order");
		ListView orders = (ListView) main.findViewById(R.id.lvMyOrderList);
		// Two rows means one header row, which carries the order number, and one item row.
		waitFor(() -> orders.getChildCount() == 2);
		assertTrue(text(orders.getChildAt(0), R.id.tvOrderNo).startsWith("Order No: "));
		assertEquals("Sequin Evening Gown", text(orders.getChildAt(1), R.id.tvMyCartDressName));
		assertEquals("Gold", text(orders.getChildAt(1), R.id.tvMyCartColor));

		main.findViewById(R.id.llClearList).performClick();
		// Clearing removes the adapter, and afterwards the server keeps no order for this user.
		waitFor(() -> orders.getAdapter() == null);
		assertEquals(null, orders.getAdapter());
		for (org.json.JSONObject order : ShopServer.orders) {
			assertTrue(!order.getString("userId").equals(userId));
		}
	}

	/** A row with "created" is an order's header; any other row is one of its items. */
	@Test
	public void orderAdapterHeaderAndItemRows() {
		// The "created" key is what marks this map as a header; its date shows as "Dec 01 2026"
		// and its id as "Order No: 7".
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("id", "7");
		header.put("created", "2026-12-01 10:30:00");
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("productName", "Linen Sundress");
		item.put("color", "White");
		item.put("total", "78");
		item.put("qty", "2");
		item.put("productMainImage", "p5_white_1.png");
		MyOrderListAdapter adapter = new MyOrderListAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<HashMap<String, String>>(Arrays.asList(header, item)));
		View headerRow = adapter.getView(0, null, null);
		assertEquals(View.GONE, headerRow.findViewById(R.id.llDetail).getVisibility());
		assertEquals("Dec 01 2026", text(headerRow, R.id.tvOrderDate));
		assertEquals("Order No: 7", text(headerRow, R.id.tvOrderNo));
		View itemRow = adapter.getView(1, null, null);
		assertEquals(View.GONE, itemRow.findViewById(R.id.llLable).getVisibility());
		// The unit price is derived as total / qty, 78 / 2 = 39.0, while the subtotal shows the
		// total as given.
		assertEquals("$39.0", text(itemRow, R.id.tvMyCartPrice));
		assertEquals("$78", text(itemRow, R.id.tvMyCartSubTotal));
	}

	/** Logged out, My Order and Logout are hidden and Account reads Login; only Category has the arrow. */
	@Test
	public void drawerRowsFollowLoginState() throws Exception {
		// The adapter is built straight from the menu string array, without an activity, so each
		// row can be checked by its position.
		ArrayList<String> items = new ArrayList<String>(Arrays.asList(
				RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.menu)));
		DrawerAdapter adapter = new DrawerAdapter(RuntimeEnvironment.getApplication(), items);
		// With no userId stored, positions 3 and 8 (My Order and Logout) are hidden, and position
		// 4 reads Login.
		assertEquals(View.GONE, adapter.getView(3, null, null).findViewById(R.id.llMain).getVisibility());
		assertEquals(View.GONE, adapter.getView(8, null, null).findViewById(R.id.llMain).getVisibility());
		assertEquals("Login", text(adapter.getView(4, null, null), R.id.tvDrawerItemName));
		assertEquals(View.VISIBLE, adapter.getView(1, null, null).findViewById(R.id.ivArrow).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.ivArrow).getVisibility());

		// commit writes the preference at once; a new adapter is built after it, so its rows
		// follow the stored userId.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("userId", "5").commit();
		adapter = new DrawerAdapter(RuntimeEnvironment.getApplication(), items);
		assertEquals(View.VISIBLE, adapter.getView(3, null, null).findViewById(R.id.llMain).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(8, null, null).findViewById(R.id.llMain).getVisibility());
		assertEquals("Account", text(adapter.getView(4, null, null), R.id.tvDrawerItemName));
	}

	@Test
	public void contactUsPrefillsChecksAndSends() throws Exception {
		loggedIn("fay@example.com", "pw");
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Contact Us");
		EditText email = (EditText) main.findViewById(R.id.etContactEmail);
		// The email is filled in from the logged-in account, so the test waits until it is not
		// empty.
		waitFor(() -> email.length() > 0);
		assertEquals("Test User", text(main, R.id.etFullName));
		email.getText().append("x");
		// Appending "x" and then deleting three characters would change editable text; it stays
		// unchanged, so the field refuses edits.
		email.getText().delete(0, 3);
		assertEquals("fay@example.com", email.getText().toString());

		main.findViewById(R.id.btnContactSubmit).performClick();
		// The message is the only empty field at this point, so this is the alert that shows.
		assertEquals("Enter Your Message.", alert());
		((EditText) main.findViewById(R.id.etContactMessage)).setText("Do you ship to Oslo?");
		main.findViewById(R.id.btnContactSubmit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thank you, we have received your message.", ShadowToast.getTextOfLatestToast());
		assertEquals("Do you ship to Oslo?", ShopServer.messages.get(ShopServer.messages.size() - 1)
				.getString("message"));

		// a reply that comes after the user has left the screen is dropped
		int sent = ShopServer.messages.size(), toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.btnContactSubmit).performClick();
		main.switchContent(new HomeFragment());
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> ShopServer.messages.size() > sent);
		// The sleep gives the background reply time to be posted, and the idle then runs it on the
		// main thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void privacyAndTermsShowTheirOwnText() throws Exception {
		startMain();
		// Both menu entries open PrivacyPolicy; each page's title and body must match its own
		// field in the server data.
		for (String page : new String[] { "Privacy Policy", "Term & Condition" }) {
			main.findViewById(R.id.ivHomeMenu).performClick();
			menu(page);
			PrivacyPolicy policy = started(main);
			waitFor(() -> text(policy, R.id.tvPrivacy).length() > 0);
			assertEquals(page, text(policy, R.id.tvTitle));
			assertEquals(ShopServer.data.getString(page.startsWith("Privacy") ? "privacyPolicy" : "termsCondition"),
					text(policy, R.id.tvPrivacy));
		}
	}

	@Test
	public void logoutClearsPreferencesAndShowsHome() throws Exception {
		loggedIn("gina@example.com", "pw");
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Contact Us");
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Logout");
		// After logout the stored userId is empty, and the drawer again shows Login and no My
		// Order or Logout.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("userId", ""));
		assertEquals("You are logged out successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frmContent) instanceof HomeFragment);
		assertEquals(Arrays.asList("Home", "Category", "My Wishlist", "Login", "Contact Us",
				"Privacy Policy", "Term & Condition"), menuRows());
	}

	/**
	 * Counts every shown AlertDialog whose message starts with the network-failure text;
	 * String.valueOf turns a null message into "null" instead of failing.
	 */
	private static long networkAlerts() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && String.valueOf(
				shadowOf((AlertDialog) d).getMessage()).startsWith("Unable to reach the server")).count();
	}

	@Test
	public void serverDownShowsNetworkAlert() throws Exception {
		// The server is started again in finally, so a failure here cannot break the tests that
		// follow.
		ShopServer.stop();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// Each screen adds exactly one alert, so the count rises to 1 and then to 2.
			waitFor(() -> networkAlerts() == 1);
			Robolectric.buildActivity(PrivacyPolicy.class).setup();
			waitFor(() -> networkAlerts() == 2);
			assertEquals(2, networkAlerts());
		} finally {
			ShopServer.start();
		}
	}
}
