/*
 * Tests the product details screen and what it writes to the cart and wishlist. They check the
 * shown product data, the cached image files, the quantity bounds and the sold-out state. They
 * also check that broken server data leaves the screen usable and that a second add replaces the
 * cart row's quantity. Some tests change ShopServer.data and put it back in finally, and the
 * wishlist test leaves a screen before its list loads.
 */
package com.jalnono.MaxiDress;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalnono.MaxiDress.database.DatabaseHandler;
import com.jalnono.MaxiDress.fragments.HomeFragment;
import com.jalnono.MaxiDress.fragments.MyWishListFragment;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends ShopTest {

	@Test
	public void detailsShowProductImagesAndTotal() throws Exception {
		startMain();
		DressDetailsScreen details = openDetails(main, 0);
		assertEquals("Candy Long Maxi", text(details, R.id.tvDressName));
		assertEquals("$49.99", text(details, R.id.tvPrice));
		assertEquals("5", text(details, R.id.tvQty));
		assertEquals("Flowing floral maxi dress with a smocked waist.", text(details, R.id.tvProductDetails));
		Spinner spColor = (Spinner) details.findViewById(R.id.spColor);
		assertEquals("Blue", spColor.getAdapter().getItem(1));
		assertEquals(3, ((Spinner) details.findViewById(R.id.spSize)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) details.findViewById(R.id.llAllDresses)).getChildCount());
		assertEquals(2, ((LinearLayout) details.findViewById(R.id.llNoOfPages)).getChildCount());
		// Downloaded images are kept in the private "Maxidress" directory; the red images are
		// there after opening, and choosing Blue fetches the blue ones.
		File cache = details.getDir("Maxidress", Context.MODE_PRIVATE);
		assertTrue(new File(cache, "p1_red_2.png").exists());
		spColor.setSelection(1);
		waitFor(() -> new File(cache, "p1_blue_2.png").exists());
		assertTrue(new File(cache, "p1_blue_1.png").exists());

		details.findViewById(R.id.btnAdd).performClick();
		details.findViewById(R.id.btnAdd).performClick();
		details.findViewById(R.id.btnMinus).performClick();
		// The quantity starts at 1, so add, add, minus gives 2, and the total is 2 * 49.99.
		assertEquals("2", text(details, R.id.tvAddedQty));
		assertEquals("$" + 2 * 49.99f, text(details, R.id.tvTotal));
	}

	/** The quantity stays between 1 and the stock; no stock hides the purchase part. */
	@Test
	public void quantityBoundsAndNoStock() throws Exception {
		startMain();
		DressDetailsScreen details = openDetails(main, 0);
		// Minus at 1 stays at 1; seven adds from 1 stop at the stock of 5.
		details.findViewById(R.id.btnMinus).performClick();
		assertEquals("1", text(details, R.id.tvAddedQty));
		for (int i = 0; i < 7; i++) {
			details.findViewById(R.id.btnAdd).performClick();
		}
		assertEquals("5", text(details, R.id.tvAddedQty));
		assertEquals("$" + 5 * 49.99f, text(details, R.id.tvTotal));

		DressDetailsScreen soldOut = openDetails(main, 1);
		assertEquals("0", text(soldOut, R.id.tvQty));
		// Product 1 has a stock of 0, so the purchase part is hidden and the unavailable label
		// shows.
		assertEquals(View.GONE, soldOut.findViewById(R.id.llProducts).getVisibility());
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tvUnavailable).getVisibility());
	}

	/** An image that is not one leaves its page empty; details that fail to load offer no purchase. */
	@Test
	public void brokenAnswersLeaveDetailsUsable() throws Exception {
		startMain();
		JSONObject product = ShopServer.data.getJSONArray("products").getJSONObject(0);
		JSONObject image = product.getJSONArray("productImages").getJSONObject(0);
		Object name = image.remove("imageName");
		// The first image now names a file that is not an image, yet the pager still has its two
		// pages.
		image.put("imageName", "missing.png");
		try {
			DressDetailsScreen details = openDetails(main, 0);
			assertEquals(2, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
		} finally {
			image.put("imageName", name);
		}

		// Without productPrice the details fail to load; the wait ends once the loading dialog is
		// closed.
		Object price = product.remove("productPrice");
		DressDetailsScreen details;
		try {
			tap(grid(main), 0);
			details = started(main);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			product.put("productPrice", price);
		}
		View addToCart = details.findViewById(R.id.llAddToCart);
		// A raw touch down and up is dispatched instead of performClick, then the looper runs; the
		// screen must not finish, so nothing is added.
		long now = SystemClock.uptimeMillis();
		addToCart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		addToCart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(details.isFinishing());
	}

	@Test
	public void addingToCartTwiceUpdatesItsRow() throws Exception {
		startMain();
		DressDetailsScreen details = openDetails(main, 0);
		details.findViewById(R.id.llAddToCart).performClick();
		returnResult(main, details);
		assertEquals("Product Added to cart", alert());
		// The badge counts cart rows, so it reads 1 after the first add.
		assertEquals("1", text(main, R.id.tvMyCartDressName));

		details = openDetails(main, 0);
		details.findViewById(R.id.btnAdd).performClick();
		details.findViewById(R.id.llAddToCart).performClick();
		returnResult(main, details);
		ArrayList<HashMap<String, String>> rows = new DatabaseHandler(main).executeQuery("select * from cart_list");
		assertEquals(1, rows.size());
		// The second add, with a quantity of 2, replaces the row's quantity instead of adding to
		// it: one row, totalProds 2, and the badge stays at 1.
		assertEquals("2", rows.get(0).get("totalProds"));
		assertEquals("Red", rows.get(0).get("colorName"));
		assertEquals("1", text(main, R.id.tvMyCartDressName));
	}

	@Test
	public void wishlistShowsAddedProduct() throws Exception {
		startMain();
		// Adding the same product twice still leaves one wishlist entry.
		for (int i = 0; i < 2; i++) {
			DressDetailsScreen details = openDetails(main, 1);
			details.findViewById(R.id.btnAddToWishList).performClick();
			returnResult(main, details);
			assertEquals("Product Added to Wishlist", alert());
		}
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("My Wishlist");
		waitFor(() -> grid(main).getChildCount() > 0);
		assertEquals(1, grid(main).getCount());
		assertEquals("Boho Wrap Maxi", text(grid(main).getChildAt(0), R.id.tvMyCartDressName));
		DressDetailsScreen details = openDetails(main, 0);
		assertEquals("Boho Wrap Maxi", text(details, R.id.tvDressName));

		// a list that loads after the user has left the screen is dropped
		main.switchContent(new MyWishListFragment());
		main.getSupportFragmentManager().executePendingTransactions();
		Thread.sleep(300);
		main.switchContent(new HomeFragment());
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
