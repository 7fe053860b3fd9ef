/*
 * Tests category browsing and search from the main screen's drawer. Category expands into the
 * category names, and choosing one opens the pager at that category. Each page titles its
 * neighbours on the left and right, wrapping at both ends. A search keyword fills a grid with
 * matching products. Pages and grids fill asynchronously, so each check first waits for the
 * expected page or item count.
 */
package com.jalnono.MaxiDress;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnono.MaxiDress.fragments.CategoryFragmentPager;
import com.jalnono.MaxiDress.fragments.HomeFragment;
import com.jalnono.MaxiDress.fragments.SearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatalogTest extends ShopTest {

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.frmContent);
	}

	/** The shown page of the category pager whose middle title is that name. */
	private View page(String name) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.tvDressName).equals(name)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void categoryMenuOpensThatCategory() throws Exception {
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Category");
		// Choosing Category replaces the drawer rows with the three category names.
		assertEquals(Arrays.asList("Maxi Dresses", "Party Wear", "Summer Collection"), menuRows());

		menu("Party Wear");
		assertTrue(content() instanceof CategoryFragmentPager);
		// Party Wear is the second category, so the pager opens on item 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
		// page is called again inside the wait because the pager may still be building its
		// children; the grid must hold both of the category's products.
		waitFor(() -> page("Party Wear") != null
				&& ((GridView) page("Party Wear").findViewById(R.id.gvAllDressList)).getChildCount() == 2);
		View page = page("Party Wear");
		assertEquals("Maxi Dresses", text(page, R.id.tvDressNameLeft));
		assertEquals("Summer Collection", text(page, R.id.tvDressNameRight));
		GridView grid = (GridView) page.findViewById(R.id.gvAllDressList);
		assertEquals("Sequin Evening Gown", text(grid.getChildAt(0), R.id.tvMyCartDressName));
		assertEquals("$89", text(grid.getChildAt(1), R.id.tvMyCartDressPrice));

		main.findViewById(R.id.ivHomeMenu).performClick();
		// The back arrow returns the drawer to its top-level rows, where Login appears because no
		// user is stored.
		main.findViewById(R.id.ivArrowBack).performClick();
		assertEquals(Arrays.asList("Home", "Category", "My Wishlist", "Login", "Contact Us",
				"Privacy Policy", "Term & Condition"), menuRows());
	}

	/** Both ends wrap around: the first page's left title is the last name and vice versa. */
	@Test
	public void categoryTitlesWrapAround() throws Exception {
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Category");
		menu("Summer Collection");
		waitFor(() -> page("Summer Collection") != null);
		// Summer Collection is the last category, so its right title wraps to the first one.
		assertEquals("Party Wear", text(page("Summer Collection"), R.id.tvDressNameLeft));
		assertEquals("Maxi Dresses", text(page("Summer Collection"), R.id.tvDressNameRight));

		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Maxi Dresses");
		waitFor(() -> page("Maxi Dresses") != null);
		assertEquals("Summer Collection", text(page("Maxi Dresses"), R.id.tvDressNameLeft));
		assertEquals("Party Wear", text(page("Maxi Dresses"), R.id.tvDressNameRight));
	}

	@Test
	public void searchShowsMatchingProducts() throws Exception {
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		EditText etSearch = (EditText) main.findViewById(R.id.etSearch);
		// A query of only spaces leaves Home in place and shows no dialog.
		etSearch.setText("   ");
		etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(content() instanceof HomeFragment);
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());

		// An upper-case query still finds the three products whose names contain Maxi, in this
		// order.
		etSearch.setText("MAXI");
		etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> content() instanceof SearchFragment && grid(main).getChildCount() == 3);
		assertEquals("Candy Long Maxi", text(grid(main).getChildAt(0), R.id.tvMyCartDressName));
		assertEquals("Boho Wrap Maxi", text(grid(main).getChildAt(1), R.id.tvMyCartDressName));
		assertEquals("Striped Beach Maxi", text(grid(main).getChildAt(2), R.id.tvMyCartDressName));
	}
}
