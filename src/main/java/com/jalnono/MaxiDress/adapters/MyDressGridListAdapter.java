/*
 * Fills a two-column product grid in which each map gives a product name, price and main image
 * name. Each cell is a square about half the screen wide. The constructor works out that size once
 * from the display, and getView uses it for both the frame and the image.
 */
package com.jalnono.MaxiDress.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.network.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDressGridListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Half the display width minus 10 pixels; a 1080-pixel-wide display gives 530.
	 */
	int width;
	/**
	 * The single-argument constructor keeps this empty list, so getCount is 0 and no cell is
	 * built; it also leaves imageLoader and width unset.
	 */
	private ArrayList<HashMap<String,String>> allProductList = new ArrayList<HashMap<String,String>>();
	

	public MyDressGridListAdapter(Activity activity, ArrayList<HashMap<String,String>> allProductList) {
		this.allProductList = allProductList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
		Display display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth()/2 - 10;
	}
	public MyDressGridListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return allProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		// convertView is not reused; every call inflates a new cell.
		View view = inflater.inflate(R.layout.home_grid_inflater, null);
		holder.ivDressImageholder = (ImageView)view.findViewById(R.id.ivDressImageMain);
		holder.frmMain = (FrameLayout)view.findViewById(R.id.frmMain);
		holder.frmMain.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		holder.tvMyCartDressName = (TextView)view.findViewById(R.id.tvMyCartDressName);
		holder.tvMyCartDressPrice = (TextView)view.findViewById(R.id.tvMyCartDressPrice);
		holder.tvMyCartDressName.setText(allProductList.get(position).get("productName"));
		// The price is shown exactly as the string received, with a "$" prefix and no number
		// formatting.
		holder.tvMyCartDressPrice.setText("$" + allProductList.get(position).get("productPrice"));
		holder.ivDressImageholder.setLayoutParams(new FrameLayout.LayoutParams(width, width));
		String url = "http://store-api.example/shop/uploads/products/" + allProductList.get(position).get("productMainImage");
		holder.ivDressImageholder.setTag(url);
		imageLoader.DisplayImage(url, holder.ivDressImageholder);
		return view;
	}
	
	private class Holder{
		public ImageView ivDressImageholder;
		private FrameLayout frmMain;
		private TextView tvMyCartDressName;
		private TextView tvMyCartDressPrice;
	}
}
