package com.jalnono.MaxiDress.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.adapters.FragmentCategoryPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts a ViewPager with one page per category. setAllCategory and selectedCatePos must be called
 * before the view is created so the pager can open at the chosen page.
 */
public class CategoryFragmentPager extends Fragment {
	private ViewPager pager;
	private ArrayList<HashMap<String, String>> menuListWithKey = new ArrayList<HashMap<String, String>>();
	private SharedPreferences prefs;
	private int selectedPos = 0;

	/**
	 * Sets the category.
	 * 
	 * @param selectedCategory
	 *            the new category
	 */
	public void setCategory(final String selectedCategory) {
		// Needs an attached activity, otherwise getActivity returns null. The selectedCategory
		// argument is not used.
		prefs = getActivity().getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		MainActivity.getInstance().setTitleOfScreen("Home");
		View view = inflater.inflate(R.layout.category_pager, null);
		setWidgetReferences(view);
		setViewPagerAdapter();
		return view;
	}

	/**
	 * Sets the view pager adapter.
	 */
	private void setViewPagerAdapter() {
		FragmentCategoryPagerAdapter adapter = new FragmentCategoryPagerAdapter(
				getActivity().getSupportFragmentManager(), menuListWithKey);
		pager.setAdapter(adapter);
		// Positions outside the list range are clamped by ViewPager.
		pager.setCurrentItem(selectedPos);

	}

	/**
	 * Sets the widget references.
	 * 
	 * @param view
	 *            the view that holds the widgets
	 */
	private void setWidgetReferences(final View view) {
		pager = (ViewPager) view.findViewById(R.id.viewPager);

	}

	/**
	 * Sets the all category.
	 * 
	 * @param menuListWithKey
	 *            the new all category
	 */
	public void setAllCategory(
			final ArrayList<HashMap<String, String>> menuListWithKey) {
		this.menuListWithKey = menuListWithKey;
	}

	/**
	 * Selected cate pos.
	 * 
	 * @param position
	 *            the position of the selected category
	 */
	public void selectedCatePos(int position) {

		this.selectedPos = position;
	}
}
