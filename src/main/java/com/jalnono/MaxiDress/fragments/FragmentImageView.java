/*
 * Shows one category page: its name, shortened names of the previous and next categories, and its
 * image loaded through Util.displayImage. setCategoryList and setCurrentPos must be called before
 * the view is created, because onCreateView indexes the list at currentPos. The neighbours wrap
 * around, so the first page's left name is the last category. The image bitmap comes back through
 * the handler as message 0.
 */
package com.jalnono.MaxiDress.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.ui.DynamicImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentImageView extends Fragment{


	private String title="";
	private int currentPos;	
	private TextView tvMiddle,tvLeft,tvRight;
	private DynamicImageView  ivDressImage;
	private int totalPages;


	private Bitmap bitmap;
	/**
	 * Starts empty; with an empty list, onCreateView fails on its first get, so a non-empty list
	 * must be supplied first.
	 */
	private ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String,String>>();

	public static FragmentImageView newInstance() {

		return new FragmentImageView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.home_top_inflater, container, false);
		setWidgetReferences(root);
		setTitle();

		// The category's image name is appended to the uploads path. The loaded bitmap is
		// delivered to the handler below.
		Util.displayImage(getActivity(), "http://shop.example/maxi/uploads/products/"+categoryList.get(currentPos).get("categoryImage"), categoryList.get(currentPos).get("categoryImage"), handler);
		return root;
	}

	private void setTitle() {
		String leftText="";
		// Wraparound example with 3 categories: at position 0 the left is index 2 and the right is
		// index 1; at position 2 the right wraps to index 0.
		if(currentPos==0){			
			leftText = categoryList.get(categoryList.size()-1).get("name");			
		}else{
			leftText = categoryList.get(currentPos-1).get("name");
		}
		// Keeps only the last 8 characters, so "Long Maxi Dress" (15 chars) becomes "xi Dress".
		// Math.max keeps names shorter than 8 whole.
		leftText = leftText.substring(Math.max(0, leftText.length() - 8));
		tvLeft.setText(leftText);
		if(currentPos==categoryList.size()-1){
			tvRight.setText(categoryList.get(0).get("name"));
		}else{
			tvRight.setText(categoryList.get(currentPos+1).get("name"));
		}
		tvMiddle.setText(categoryList.get(currentPos).get("name"));
	}

	private void setWidgetReferences(View view) {
		tvLeft = (TextView) view.findViewById(R.id.tvDressNameLeft);
		tvMiddle = (TextView) view.findViewById(R.id.tvDressName);
		tvRight = (TextView) view.findViewById(R.id.tvDressNameRight);
		ivDressImage = (DynamicImageView) view.findViewById(R.id.ivDressImage);
		// Start ellipsizing matches the cut above, which drops the beginning of the left name.
		tvLeft.setEllipsize(TextUtils.TruncateAt.START);
	}

	public void setCurrentPos(int position) {
		this.currentPos = position;		
	}

	public void setCategoryList(ArrayList<HashMap<String,String>> allCategroyList) {
		this.categoryList = allCategroyList;

	}

	/**
	 * Message 0 carries the downloaded Bitmap in msg.obj; other codes are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				ivDressImage.setImageBitmap((Bitmap)msg.obj);
			}
			return false;
		}
	});

	public void setBitmap(Bitmap bitmap) {
		this.bitmap=bitmap;
	}

}
