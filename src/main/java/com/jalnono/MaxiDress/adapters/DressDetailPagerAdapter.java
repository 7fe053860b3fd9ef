/*
 * Gives the details screen's pager one ImagePage per bitmap. The count is the list's size at the
 * moment the pager asks, and each page gets its bitmap from the list by position.
 */
package com.jalnono.MaxiDress.adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per product image on the details screen.
 */
public class DressDetailPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Held by reference, not copied, so getCount reflects the caller's current list.
	 */
	private ArrayList<Bitmap> images;

	public DressDetailPagerAdapter(FragmentManager fm, ArrayList<Bitmap> images) {
		super(fm);
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Fragment getItem(int position) {
		ImagePage page = new ImagePage();
		// The bitmap is set directly on the page's field before the pager adds the page.
		page.bitmap = images.get(position);
		return page;
	}

	/** Shows one bitmap. */
	public static class ImagePage extends Fragment {
		private Bitmap bitmap;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Builds the ImageView in code, with no layout file.
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageBitmap(bitmap);
			return imageView;
		}
	}
}
