/*
 * Shows one list that mixes order header rows with product line rows. A map with a "created" key
 * is a header that shows the order date and number; any other map is a product line. Every row
 * inflates the same layout with both sections, and displayInfo shows one section and hides the
 * other. Line rows show a unit price derived from the order total divided by the quantity.
 */
package com.jalnono.MaxiDress.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.network.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyOrderListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<HashMap<String,String>> allOrderList;
	private ImageLoader imageLoader;

	public MyOrderListAdapter(Context context, ArrayList<HashMap<String,String>> allOrderList) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allOrderList = allOrderList;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return allOrderList.size();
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
		// Each call inflates a new row and ignores convertView.
		Holder holder = new Holder();
		View view = inflater.inflate(R.layout.myorderlistinflater, null);
		setWidgetReferences(view,holder);
		displayInfo(holder,allOrderList.get(position));
		return view;
	}
	
	private void displayInfo(Holder holder,HashMap<String,String> order) {
		// Only the presence of the key decides the row type, not its value.
		if(order.containsKey("created")){
			holder.llDetail.setVisibility(View.GONE);
			holder.llLable.setVisibility(View.VISIBLE);
			try {
				// Reformats the "yyyy-MM-dd HH:mm:ss" timestamp to a month abbreviation, day and
				// year in the default locale; if parsing fails, the trace is printed and the date
				// view keeps its layout text.
				Date orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.get("created"));
				String formatedDate = new SimpleDateFormat("MMM dd yyyy").format(orderDate);
				holder.tvOrderDate.setText(formatedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.tvOrderNo.setText("Order No: " + order.get("id"));
		} else{
			holder.llDetail.setVisibility(View.VISIBLE);
			holder.llLable.setVisibility(View.GONE);
			holder.ivDressImage.setTag("http://store-api.example/shop/uploads/products/" + order.get("productMainImage"));
			imageLoader.DisplayImage("http://store-api.example/shop/uploads/products/" + order.get("productMainImage"), holder.ivDressImage);
			holder.myCartColor.setText(order.get("color"));
			holder.myCartDress.setText(order.get("productName"));
			// The numerator is a float, so this is float division: total "60" with qty "4" gives
			// 15.0, shown as "$15.0"; a qty of "0" gives Infinity instead of throwing.
			float price = Float.parseFloat(order.get("total"))/Integer.parseInt(order.get("qty"));
			holder.myCartPrice.setText("$" + price);
			// The subtotal is the server's total string unchanged.
			holder.myCartSubTotal.setText("$" + order.get("total"));
		}
	}

	private void setWidgetReferences(View view, Holder holder) {
		holder.ivDressImage = (ImageView)view.findViewById(R.id.ivProductMainImage);
		holder.myCartDress = (TextView)view.findViewById(R.id.tvMyCartDressName);
		holder.myCartPrice = (TextView)view.findViewById(R.id.tvMyCartPrice);
		holder.myCartColor = (TextView)view.findViewById(R.id.tvMyCartColor);
		holder.myCartSubTotal = (TextView)view.findViewById(R.id.tvMyCartSubTotal);
		holder.tvOrderNo = (TextView)view.findViewById(R.id.tvOrderNo);
		holder.tvOrderDate = (TextView)view.findViewById(R.id.tvOrderDate);
		holder.llLable = (LinearLayout)view.findViewById(R.id.llLable);
		holder.llDetail = (LinearLayout)view.findViewById(R.id.llDetail);
	}
	
	private class Holder{
		private ImageView ivDressImage;
		private TextView myCartDress;
		private TextView myCartPrice;
		private TextView myCartColor;
		private TextView myCartSubTotal;
		private TextView tvOrderNo;
		private TextView tvOrderDate;
		private LinearLayout llLable;
		private LinearLayout llDetail;
	}
}
