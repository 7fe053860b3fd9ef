/*
 * Collects six shipping fields and places the order. The cart's tail from MyCart arrives through
 * setData. On a click, the blank-field checks run in order, then a JSON order string is built from
 * userId, the fields and that tail, and it is posted as PlaceOrder on a worker thread. The handler
 * runs on the main thread: on success it empties cart_list, resets the badge and switches to a
 * HomeFragment, and otherwise it shows the server's error or the network alert.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.database.DatabaseHandler;
import com.jalnono.MaxiDress.network.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the shipping address of the cart that MyCart hands on, then places the order.
 */
public class ShippingFragment extends Fragment implements View.OnClickListener {

	/**
	 * FIELDS, ALERTS and etFields are parallel: index i in each refers to the same input, so all
	 * three must keep the same order and length.
	 */
	private static final String[] FIELDS = { "shippAddress", "shippCity", "shippState",
			"shippCityCode", "shippCountry", "mobilePhone" };
	private static final String[] ALERTS = { "Enter Address.", "Enter City.", "Enter State.",
			"Enter Zip Code.", "Enter Country.", "Enter Mobile Phone." };

	/** The tail of the order object, from "totalAmount" to the closing brace. */
	private String data;
	private EditText[] etFields;
	private Button btnPlaceOrder;
	private ProgressDialog pDialog;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is shown in onClick just before the thread starts, so it is normally
			// showing when the reply arrives.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			JSONObject response = (JSONObject) msg.obj;
			if (response == null) {
				Util.showNewtworkAlert(getActivity());
				return false;
			}
			try {
				if (Boolean.parseBoolean(response.getString("success"))) {
					// A null where removes every cart row, because the order has been accepted.
					new DatabaseHandler(getActivity()).deleteRecord("cart_list", null);
					// Resets the badge directly, because MainActivity.onResume does not run on a
					// fragment switch.
					MainActivity.getInstance().tvMyCartDressName.setText("0");
					HomeFragment home = new HomeFragment();
					home.setData(true);
					MainActivity.getInstance().switchContent(home);
				} else {
					Util.showAlert(getActivity(), "", response.getString("error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.getInstance().setTitleOfScreen("Shipping");
		View view = inflater.inflate(R.layout.shipping, null);
		etFields = new EditText[] { (EditText) view.findViewById(R.id.etAddress),
				(EditText) view.findViewById(R.id.etCity),
				(EditText) view.findViewById(R.id.etState),
				(EditText) view.findViewById(R.id.etCityCode),
				(EditText) view.findViewById(R.id.etCountry),
				(EditText) view.findViewById(R.id.etMobile) };
		btnPlaceOrder = (Button) view.findViewById(R.id.btnPlaceOrder);
		btnPlaceOrder.setOnClickListener(this);
		((TextView) view.findViewById(R.id.tvAmount)).setText("Amount: $"
				+ PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("final", 0));
		return view;
	}

	@Override
	public void onClick(View v) {
		// Stops at the first blank field, and only that field's alert is shown.
		for (int i = 0; i < etFields.length; i++) {
			if (!Util.showAlertForBlankField(getActivity(), etFields[i], "", ALERTS[i])) {
				return;
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// JSONObject.quote adds the quotes and escapes the text. For example, userId "7" and
		// address "1 Main St" start the string as {"userId":"7","shippAddress":"1 Main St". An
		// absent userId becomes "".
		String order = "{\"userId\":" + JSONObject.quote(prefs.getString("userId", ""));
		for (int i = 0; i < etFields.length; i++) {
			order += ",\"" + FIELDS[i] + "\":"
					+ JSONObject.quote(etFields[i].getText().toString().trim());
		}
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "PlaceOrder"));
		// The order is completed by appending "," and data, which must begin with the
		// "totalAmount" key and end with the closing brace; setData has to be called before the
		// button is clicked.
		params.add(new BasicNameValuePair("orderData", order + "," + data));
		pDialog = ProgressDialog.show(getActivity(), "", "Placing order...", true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply, or null when JSONParser fails, reaches the handler as obj, which is
				// all the handler checks.
				handler.sendMessage(Message.obtain(handler, 100, new JSONParser()
						.getJSONFromUrlByPost("http://shop.example/maxi/jsonservice/order.php",
								params)));
			}
		}).start();
	}
}
