/*
 * Supplies drawer rows built from a list of label strings, styling each row by its label and by
 * the stored userId preference. getView inflates a row and sets the label text. It shows an arrow
 * only for Category. When userId is empty or absent, it hides Logout and My Order and relabels
 * Account as Login.
 */
package com.jalnono.MaxiDress;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Used to inflate custom drawer list.
 */
public class DrawerAdapter extends BaseAdapter {

	private ArrayList<String> drawerListItem;
	private LayoutInflater inflater;
	private SharedPreferences sPref;

	/**
	 * 
	 * @param dwritem
	 *            It is a list of main drawer menu item.
	 */
	public DrawerAdapter(Context ctx, ArrayList<String> dwritem) {
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		drawerListItem = dwritem;

		sPref = PreferenceManager.getDefaultSharedPreferences(ctx);

	}

	@Override
	public int getCount() {
		return drawerListItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the label, matching getItemId.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();

		// A new row is inflated on every call and convertView is not reused, so the Holder only
		// groups lookups within this call.
		View v = inflater.inflate(R.layout.drawerinflater, null);

		holder.ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
		holder.tvDrawerItemName = (TextView) v
				.findViewById(R.id.tvDrawerItemName);
		holder.llMain = (LinearLayout) v.findViewById(R.id.llMain);

		holder.tvDrawerItemName.setText(drawerListItem.get(position));

		if (drawerListItem.get(position).equals("Category")) {
			holder.ivArrow.setVisibility(View.VISIBLE);
		} else {
			holder.ivArrow.setVisibility(View.INVISIBLE);
		}

		// A missing userId defaults to the empty string, so both absent and empty values count as
		// logged out.
		if (sPref.getString("userId", "").equals("")) {
			if (drawerListItem.get(position).equals("Logout")
					|| drawerListItem.get(position).equals("My Order"))
				holder.llMain.setVisibility(View.GONE);
			else
				holder.llMain.setVisibility(View.VISIBLE);

			if (drawerListItem.get(position).equals("Account")) {
				holder.tvDrawerItemName.setText("Login");
			}
		} else {
			holder.llMain.setVisibility(View.VISIBLE);
			// The text already equals the label from the earlier setText, so a logged-in Account
			// row reads Account.
			if (drawerListItem.get(position).equals("Account")) {
				holder.tvDrawerItemName.setText(drawerListItem.get(position));
			}
		}

		return v;
	}

	private class Holder {
		TextView tvDrawerItemName;
		ImageView ivArrow;
		LinearLayout llMain;
	}

}
