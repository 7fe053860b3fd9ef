/*
 * Robolectric tests that drive the cart screen against the shop server's data. They cover the
 * cart's rows, costs and deletion, the discount rules and the stored final amount, and a full
 * checkout through login, shipping and placing an order. Each test builds its cart in one of two
 * ways: through the product screens, or by writing one row straight into the cart_list table. It
 * then waits for the cart list's adapter before reading any views. Tests that change
 * ShopServer.data restore the original values in finally blocks, so later tests again see a 10
 * percent discount.
 */
package com.jalnono.MaxiDress;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnono.MaxiDress.database.DatabaseHandler;
import com.jalnono.MaxiDress.fragments.HomeFragment;
import com.jalnono.MaxiDress.fragments.ShippingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CartTest extends ShopTest {

	/**
	 * Returns the fragment that fills the main content frame; checkout follows the app's
	 * navigation by asserting on this fragment's type.
	 */
	private android.support.v4.app.Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.frmContent);
	}

	/** Opens My Cart from the badge and waits for its rows. */
	private MyCart openCart() throws Exception {
		main.findViewById(R.id.tvMyCartDressName).performClick();
		MyCart cart = started(main);
		// The rows are only read after this wait ends, once the list has an adapter; counting
		// children before that would see an empty list.
		waitFor(() -> ((ListView) cart.findViewById(R.id.lvMyCartList)).getAdapter() != null);
		return cart;
	}

	/** Opens My Cart on a cart that holds only one row of that price. */
	private MyCart cartWith(String price) throws Exception {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// Emptying cart_list before the insert is what leaves exactly this one row, so every total
		// below comes from the price times one.
		db.deleteRecord("cart_list", null);
		ContentValues row = new ContentValues();
		row.put("productId", "3");
		row.put("productName", "Sequin Evening Gown");
		row.put("productPrice", price);
		row.put("totalProds", 1);
		row.put("imageName", "p3_gold_1.png");
		db.insertRecord("cart_list", row);
		// setup() takes the activity through create, start and resume, so the cart loads without
		// going through the badge on the main screen.
		MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
		waitFor(() -> ((ListView) cart.findViewById(R.id.lvMyCartList)).getAdapter() != null);
		return cart;
	}

	@Test
	public void myCartShowsRowsCostsAndDeletes() throws Exception {
		startMain();
		DressDetailsScreen details = openDetails(main, 0);
		details.findViewById(R.id.btnAdd).performClick();
		details.findViewById(R.id.llAddToCart).performClick();
		returnResult(main, details);

		MyCart cart = openCart();
		ListView list = (ListView) cart.findViewById(R.id.lvMyCartList);
		assertEquals(1, list.getChildCount());
		assertEquals("Red", text(list.getChildAt(0), R.id.tvMyCartColor));
		assertEquals("S", text(list.getChildAt(0), R.id.tvMyCartSize));
		assertEquals("2", text(list.getChildAt(0), R.id.tvMyCartQty));
		// The quantity is 2 after one tap of btnAdd from its start value of 1. The expected text
		// uses the same float expression, so it matches the app's float formatting without
		// hard-coding a rounded number.
		assertEquals("$" + 2 * 49.99f, text(list.getChildAt(0), R.id.tvMyCartSubTotal));
		assertEquals("$" + 2 * 49.99f, text(cart, R.id.tvCost));
		assertEquals("5%", text(cart, R.id.tvShipping));

		// The long-click listener is called directly rather than simulating a gesture; the row is
		// only removed once the confirm dialog's positive button is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("This item will be deleted.", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 0);
		// Checking the table as well as the list proves that the delete reaches the database and
		// not just the adapter.
		assertEquals(0, new DatabaseHandler(cart).executeQuery("select * from cart_list").size());
	}

	/** The discount applies from the threshold, as a percent or a flat amount; "final" adds shipping. */
	@Test
	public void discountRulesAndStoredFinal() throws Exception {
		// This is the server's live JSON object, so each edit below takes effect for the next cart
		// that loads.
		JSONObject discount = ShopServer.data.getJSONObject("discount");
		MyCart cart = cartWith("129");
		// Worked number: 129 minus 10 percent is 129 - 12.9 = 116.1, the expected final cost.
		float percentOff = 129f - (129f * 10 / 100);
		assertEquals("10%", text(cart, R.id.tvDiscount));
		assertEquals("$" + percentOff, text(cart, R.id.tvFinalCost));
		// The stored "final" is the discounted total plus 5 percent shipping, about 116.1 * 105 /
		// 100 = 121.9. The delta is zero because the same float expression is used on both sides.
		assertEquals((100 + 5f) * percentOff / 100,
				PreferenceManager.getDefaultSharedPreferences(cart).getFloat("final", 0), 0);

		// A flat discount of 15 turns 129 into 114 instead of the percent result.
		discount.put("rateIn", "amount").put("discountRate", "15");
		try {
			cart = cartWith("129");
		} finally {
			// Restoring in finally keeps a failed load from leaving the flat discount in place for
			// later tests.
			discount.put("rateIn", "percent").put("discountRate", "10%");
		}
		assertEquals("$" + (129f - 15), text(cart, R.id.tvFinalCost));

		// A price of 30 is below the threshold, so no discount shows, llDis is hidden, and "final"
		// is 30 plus 5 percent shipping = 31.5.
		cart = cartWith("30");
		assertEquals("", text(cart, R.id.tvDiscount));
		assertEquals(android.view.View.GONE, cart.findViewById(R.id.llDis).getVisibility());
		assertEquals(105 * 30f / 100,
				PreferenceManager.getDefaultSharedPreferences(cart).getFloat("final", 0), 0);

		// a rates reply without one of its fields ends the wait with an alert
		Object rateIn = discount.remove("rateIn");
		try {
			// The cart's list never fills on this path, so the test waits for the alert instead of
			// an adapter.
			Robolectric.buildActivity(MyCart.class).setup();
			waitFor(() -> alert() != null);
		} finally {
			discount.put("rateIn", rateIn);
		}
		assertTrue(alert().startsWith("Unable to reach the server"));
		// No progress dialog may still be showing, which shows the failure path also closes the
		// loading dialog.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void checkoutLogsInPlacesOrderAndListsIt() throws Exception {
		// The account is registered first so that the login screen later accepts these
		// credentials.
		register("buyer@example.com", "secret1");
		startMain();
		DressDetailsScreen details = openDetails(main, 0);
		details.findViewById(R.id.llAddToCart).performClick();
		returnResult(main, details);
		MyCart cart = openCart();
		// Checkout with nobody logged in must open LoginActivity, as the started call below
		// expects.
		cart.findViewById(R.id.llMyCartCheckout).performClick();
		LoginActivity login = started(cart);
		((EditText) login.findViewById(R.id.etEmail)).setText("buyer@example.com");
		((EditText) login.findViewById(R.id.etPwd)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		// The login result goes back to the cart, which then finishes; the cart's result then goes
		// to main, which shows the shipping form.
		returnResult(cart, login);
		assertTrue(cart.isFinishing());
		returnResult(main, cart);
		assertTrue(content() instanceof ShippingFragment);

		main.findViewById(R.id.btnPlaceOrder).performClick();
		// An empty form stops at the first check, the address.
		assertEquals("Enter Address.", alert());
		int[] fields = { R.id.etAddress, R.id.etCity, R.id.etState, R.id.etCityCode, R.id.etCountry,
				R.id.etMobile };
		// The same text goes into every field, including mobile; the order goes through with this,
		// so it passes the form's checks.
		for (int id : fields) {
			((EditText) main.findViewById(id)).setText("12 Rose Lane");
		}
		main.findViewById(R.id.btnPlaceOrder).performClick();
		// A placed order returns to Home, resets the badge to "0" and empties cart_list.
		waitFor(() -> content() instanceof HomeFragment);
		assertEquals("Order placed successfully.", alert());
		assertEquals("0", text(main, R.id.tvMyCartDressName));
		assertEquals(0, new DatabaseHandler(main).executeQuery("select * from cart_list").size());

		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("My Order");
		ListView orders = (ListView) main.findViewById(R.id.lvMyOrderList);
		// Two rows means the order's header row plus its one item row.
		waitFor(() -> orders.getChildCount() == 2);
		assertEquals("Candy Long Maxi", text(orders.getChildAt(1), R.id.tvMyCartDressName));

		cart = openCart();
		cart.findViewById(R.id.llMyCartCheckout).performClick();
		// With the cart now empty, checkout shows this alert instead of opening login.
		assertEquals("Add products to cart.No Product exits now.", alert());
	}
}
