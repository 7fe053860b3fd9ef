/*
 * Runs the main screen: a header, a content frame and a sliding menu that holds ColorMenuFragment.
 * onCreate stores the instance for getInstance, shows a progress dialog and asks ParsingMain for
 * all categories. The handler turns the reply's categoryList into id/name/categoryImage maps in
 * menuListWithKey, and only then shows HomeFragment. onResume refreshes the cart badge from the
 * local cart table. When MyCart returns OK with myJsonData, ShippingFragment opens with that data
 * through switchContent.
 */
package com.jalnono.MaxiDress;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.MaxiDress.database.DatabaseHandler;
import com.jalnono.MaxiDress.fragments.ColorMenuFragment;
import com.jalnono.MaxiDress.fragments.HomeFragment;
import com.jalnono.MaxiDress.fragments.ShippingFragment;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen: a header above the content, with the side menu behind it. It loads the
 * categories, then shows the home screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the most recently created MainActivity and is null before the first onCreate.
	 * ShippingFragment reaches the title, badge and switchContent through it.
	 */
	private static MainActivity instance;

	/**
	 * Filled only by the handler on the main thread. It is cleared before each refill, so a
	 * repeated load does not duplicate categories.
	 */
	public ArrayList<HashMap<String, String>> menuListWithKey = new ArrayList<HashMap<String, String>>();
	public TextView tvTitle, tvMyCartDressName;
	public ImageView ivHomeMenu, ivHomeMaxiDress;
	public FrameLayout frmMenu;
	private ProgressDialog pDialog;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hidepDialog();
			// ParsingMain sends 99 on a request error and 100 with the JSONObject on success. Any
			// other what value only dismisses the dialog.
			if (msg.what == 99) {
				Util.showNewtworkAlert(MainActivity.this);
			} else if (msg.what == 100) {
				try {
					// A reply without categoryList, or a category without one of the three keys,
					// throws JSONException. The exception is printed and the home screen is not
					// shown.
					JSONArray categoryList = ((JSONObject) msg.obj).getJSONArray("categoryList");
					menuListWithKey.clear();
					for (int i = 0; i < categoryList.length(); i++) {
						JSONObject category = categoryList.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", category.getString("id"));
						map.put("name", category.getString("name"));
						map.put("categoryImage", category.getString("categoryImage"));
						menuListWithKey.add(map);
					}
					// HomeFragment is created only after menuListWithKey has been filled.
					switchContent(new HomeFragment());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so code that runs while the superclass restores state already
		// finds this instance.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMyCartDressName = (TextView) findViewById(R.id.tvMyCartDressName);
		ivHomeMenu = (ImageView) findViewById(R.id.ivHomeMenu);
		ivHomeMaxiDress = (ImageView) findViewById(R.id.ivHomeMaxiDress);
		frmMenu = (FrameLayout) findViewById(R.id.frmMenu);
		ivHomeMenu.setOnClickListener(this);
		tvMyCartDressName.setOnClickListener(this);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frmMenu, new ColorMenuFragment()).commit();

		pDialog = ProgressDialog.show(this, "", "Loading...", true, false);
		new ParsingMain().makeJsonObjectRequest(
				"http://shop.example/maxi/jsonservice/product.php?action=GetAllCategory", handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge counts rows in cart_list, not item quantities. For example, three rows show
		// "3" whatever their amounts.
		tvMyCartDressName.setText(String.valueOf(new DatabaseHandler(this)
				.executeQuery("select * from cart_list").size()));
	}

	@Override
	public void onClick(View v) {
		if (v == ivHomeMenu) {
			// The menu frame is made visible before the sliding menu opens.
			frmMenu.setVisibility(View.VISIBLE);
			getSlidingMenu().showMenu();
		} else if (v == tvMyCartDressName) {
			// Request code 1 is what onActivityResult checks for when the cart hands back an
			// order.
			startActivityForResult(new Intent(this, MyCart.class), 1);
		}
	}

	public void setTitleOfScreen(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Replaces the content with the fragment, then closes the menu to show it.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.frmContent, fragment)
				.commit();
		// Closes the sliding menu so that the new content is in view.
		getSlidingMenu().showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All four conditions must hold. Any other result goes to super, which also delivers
		// results to fragments.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null
				&& data.hasExtra("myJsonData")) {
			ShippingFragment fragment = new ShippingFragment();
			fragment.setData(data.getStringExtra("myJsonData"));
			switchContent(fragment);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
