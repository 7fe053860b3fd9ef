/*
 * Checks the home screen right after start. The category pager's first page shows its name, the
 * next name on the right and the end of the last name on the left. The banner and product images
 * load as bitmaps, and there is one page dot per category. The grid lists the shown category's
 * products, and moving the pager to the third page reloads both the grid and the featured title.
 */
package com.jalnono.MaxiDress;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends ShopTest {

	@Test
	public void homeShowsCategoriesAndTheirProducts() throws Exception {
		startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals("Maxi Dresses", text(pager.getChildAt(0), R.id.tvDressName));
		assertEquals("Party Wear", text(pager.getChildAt(0), R.id.tvDressNameRight));
		// The left title is the tail of "Summer Collection", the last category, so the first page
		// wraps back to the end.
		assertEquals("llection", text(pager.getChildAt(0), R.id.tvDressNameLeft));
		ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.ivDressImage);
		// Images arrive after a download, so the check waits until the view holds a bitmap.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.llNoOfPages)).getChildCount());
		assertEquals("Candy Long Maxi", text(main, R.id.tvCandyLongMaxi));
		assertEquals(2, grid(main).getCount());
		assertEquals("$64.5", text(grid(main).getChildAt(1), R.id.tvMyCartDressPrice));
		ImageView product = (ImageView) grid(main).getChildAt(0).findViewById(R.id.ivDressImageMain);
		waitFor(() -> product.getDrawable() instanceof BitmapDrawable);
		assertTrue(product.getDrawable() instanceof BitmapDrawable);

		pager.setCurrentItem(2);
		// The grid refills asynchronously, so the wait lasts until its first row is the third
		// category's product.
		waitFor(() -> grid(main).getCount() > 0
				&& text(grid(main).getChildAt(0), R.id.tvMyCartDressName).equals("Linen Sundress"));
		assertEquals("Striped Beach Maxi", text(grid(main).getChildAt(1), R.id.tvMyCartDressName));
		assertEquals("Linen Sundress", text(main, R.id.tvCandyLongMaxi));
	}
}
