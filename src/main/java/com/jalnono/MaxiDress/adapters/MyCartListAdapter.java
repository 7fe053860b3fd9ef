/*
 * Renders cart rows: each map in allProductList gives a product's name, colour, size, unit price,
 * quantity and image name. getView inflates a row, binds its views into a Holder, and then fills
 * them through displayInfo. The row subtotal is worked out here as quantity times price, and the
 * product picture is loaded through ImageLoader from a URL built from the image name.
 */
package com.jalnono.MaxiDress.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.network.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCartListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<HashMap<String,String>> allProductList;
	private ImageLoader imageLoader;

	public MyCartListAdapter(Activity context,ArrayList<HashMap<String,String>> allProductList) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allProductList = allProductList;
		activity = context;
		imageLoader = new ImageLoader(context);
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
		// convertView is not reused: every call inflates a new row and builds a new Holder.
		Holder holder = new Holder();
		View view = inflater.inflate(R.layout.mycartlistinflater, null);
		setWidgetReferences(view,holder);
		displayInfo(holder,allProductList.get(position));
		return view;
	}
	
	private void displayInfo(Holder holder,HashMap<String,String> hashMap) {
		// Both values are parsed from strings, and a missing or non-numeric entry throws. For
		// example, price "12.5" and totalProds "3" give a subtotal of 37.5, shown as "$37.5";
		// float concatenation adds no fixed decimals, so 20 shows as "$20.0".
		float price = Float.parseFloat(hashMap.get("productPrice"));
		int qty = Integer.parseInt(hashMap.get("totalProds"));
		float subTotal = qty*price;
		holder.tvMyCartColor.setText(hashMap.get("colorName"));
		holder.tvMyCartDress.setText(hashMap.get("productName"));
		holder.tvMyCartPrice.setText("$"+price);
		holder.tvMyCartQty.setText(String.valueOf(qty));
		holder.tvMyCartSize.setText(hashMap.get("SizeName"));
		holder.tvMyCartSubTotal.setText("$"+subTotal);
		
		// The view's tag holds the same URL that is passed to DisplayImage on the next line.
		holder.ivProductMainImage.setTag("http://store-api.example/shop/uploads/products/" +hashMap.get("imageName"));
		imageLoader.DisplayImage("http://store-api.example/shop/uploads/products/" +hashMap.get("imageName"), holder.ivProductMainImage);
	}

	private void setWidgetReferences(View view, Holder holder) {
		holder.ivProductMainImage = (ImageView)view.findViewById(R.id.ivProductMainImage);
		holder.tvMyCartDress = (TextView)view.findViewById(R.id.tvMyCartDressName);
		holder.tvMyCartPrice = (TextView)view.findViewById(R.id.tvMyCartPrice);
		holder.tvMyCartQty = (TextView)view.findViewById(R.id.tvMyCartQty);
		holder.tvMyCartSize = (TextView)view.findViewById(R.id.tvMyCartSize);
		holder.tvMyCartColor = (TextView)view.findViewById(R.id.tvMyCartColor);
		holder.tvMyCartSubTotal = (TextView)view.findViewById(R.id.tvMyCartSubTotal);
	}
	
	private class Holder{
		private ImageView ivProductMainImage;
		private TextView tvMyCartDress;
		private TextView tvMyCartPrice;
		private TextView tvMyCartQty;
		private TextView tvMyCartSize;
		private TextView tvMyCartColor;
		private TextView tvMyCartSubTotal;
	}
}
