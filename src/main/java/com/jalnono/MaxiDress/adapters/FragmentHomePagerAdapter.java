/*
 * Gives the home screen's pager one FragmentImageView per category. Each page receives the whole
 * category list and its own position, and it gets a bitmap only when one has been loaded for that
 * position.
 */
package com.jalnono.MaxiDress.adapters;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnono.MaxiDress.fragments.FragmentImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One FragmentImageView per category on the home screen.
 */
public class FragmentHomePagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<HashMap<String, String>> categoryList;
	private ArrayList<Bitmap> categoryImages;

	public FragmentHomePagerAdapter(FragmentManager fm,
			ArrayList<HashMap<String, String>> categoryList, ArrayList<Bitmap> categoryImages) {
		super(fm);
		this.categoryList = categoryList;
		this.categoryImages = categoryImages;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Fragment getItem(int position) {
		FragmentImageView f = FragmentImageView.newInstance();
		f.setCategoryList(categoryList);
		f.setCurrentPos(position);
		// categoryImages may be shorter than categoryList or hold nulls. For example, with 5
		// categories and 2 images, pages 2 to 4 get no bitmap.
		if (position < categoryImages.size() && categoryImages.get(position) != null) {
			f.setBitmap(categoryImages.get(position));
		}
		return f;
	}
}
