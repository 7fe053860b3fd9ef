/*
 * Shows the shopping-cart rows stored in the local database, totals them, applies a discount and a
 * shipping percentage fetched from two JSON requests, and returns an order summary to the calling
 * activity. onCreate fires the discount request, and the handler's 100 branch uses isToGetDiscount
 * to route the first response to setDiscount, which fires the shipping request. The second
 * response goes to setShippingRate and then getProdList, which queries the database on a worker
 * thread and posts -2 so setAdapter builds the list and totals on the main thread. A long press
 * stores the row index, and a -1 message deletes that row. Checkout requires a userId preference;
 * otherwise it opens the login screen first.
 */
package com.jalnono.MaxiDress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnono.MaxiDress.adapters.MyCartListAdapter;
import com.jalnono.MaxiDress.database.DatabaseHandler;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCart extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener{

	
	private ImageView ivBack;
	private ListView lvMyCartList;
	private LinearLayout llMyCartCheckout;
	private MyCartListAdapter myCartListAdapter;
	private ArrayList<HashMap<String,String>> allProductList = new ArrayList<>();
	private DatabaseHandler db;
	private Context context;
	/**
	 * Index of the row last long-pressed; deleteItem removes exactly this index from both the
	 * database and the list.
	 */
	private int pos = 0;
	/**
	 * Routes the next 100 message: true sends it to setDiscount, false to setShippingRate, so the
	 * discount response must arrive before the shipping one.
	 */
	private Boolean isToGetDiscount = true;
	private TextView tvCostTotal,tvFinalCost,tvDiscount,tvShippingDiscount;
	
	/**
	 * Recomputed by setAdapter on every rebuild and read by finishActWithIntent when building the
	 * checkout summary.
	 */
	float totalCost = 0;
	float finalTotal = 0;
	
	
	private ParsingMain parsingMain;
	private ProgressDialog pDialog;
	// Value to get discount for today
	
	private String str_price;
	/**
	 * With str_price, these hold the discount response: setAdapter applies the discount only when
	 * the cart total reaches str_price, and reads str_discountRate as a percentage when str_rateIn
	 * is "percent".
	 */
	private String str_rateIn;
	private String str_created;
	private String str_discountRate;
	
	/**
	 * str_shipping_rate must contain a '%', because setAdapter parses only the text before it.
	 */
	private String str_shipping_price;
	private String str_shipping_rate;
	/**
	 * Used both as the JSON key in the shipping response and as the preference key setAdapter
	 * writes.
	 */
	public static String TAG_SHIPPINGRATE = "shippingRate";
	
	/**
	 * Handles network responses, item deletion and loaded cart list
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// 99 is treated as a failed request; it closes the dialog and shows the network alert.
			if(msg.what == 99)
			{
				hidepDialog();
				Util.showNewtworkAlert(MyCart.this);
			}
			else if(msg.what == 100)
			{
				JSONObject json = (JSONObject) msg.obj;
				try 
				{
					if(isToGetDiscount)
					{
						setDiscount(json);
					}
					else
					{
						setShippingRate(json);
						getProdList();
					}
				} 
				catch (JSONException e){
					e.printStackTrace();
					hidepDialog();
					Util.showNewtworkAlert(MyCart.this);
				}
			}
			else if(msg.what == -1)
			{
				// Deletes the row at pos, the index saved by onItemLongClick.
				deleteItem();
			}
			else if(msg.what == -2)
			{
				// Posted by getProdList once the query finishes, so the list view is updated on
				// the main thread.
				setAdapter();
				hidepDialog();
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		db = new DatabaseHandler(context);
		setContentView(R.layout.mycart);
		setWidgetReferences();
		bindEventHandlers();
		parsingMain = new ParsingMain();
		
		// The cart list is loaded only after both the discount and shipping responses parse.
		getDiscountForToday();
	}
	
	
	/**
	 * To get discount today
	 * */
	private void getDiscountForToday()
	{
		showpDialog();
		parsingMain.makeJsonObjectRequest("http://shop.example/jsonservice/product.php?action=GetDiscountRate" ,handler);
	}
	
	/**
	 * To set discount
	 * */
	private static String TAG_PRICE = "price";
	private static String TAG_ID = "id";
	private static String TAG_SUCCESS = "success";
	private static String TAG_GETDISCOUNTRATE = "getDiscountRate";
	private static String TAG_CREATED = "created";
	private static String TAG_RATEIN = "rateIn";
	private static String TAG_DISCOUNTRATE = "discountRate";
	private static String TAG_GETSHIPPINGRATE = "getShippingRate";
	 
	private void setDiscount(JSONObject json) throws JSONException{
		
		String success = json.getString(TAG_SUCCESS);
		JSONObject getDiscountRate_obj = json.getJSONObject(TAG_GETDISCOUNTRATE);
		String id = getDiscountRate_obj.getString(TAG_ID);
		str_price = getDiscountRate_obj.getString(TAG_PRICE);
		str_rateIn = getDiscountRate_obj.getString(TAG_RATEIN);
		str_created = getDiscountRate_obj.getString(TAG_CREATED);
		str_discountRate = getDiscountRate_obj.getString(TAG_DISCOUNTRATE);
		// The flag must flip before the next request, so its response is routed to
		// setShippingRate.
		isToGetDiscount = false;
		parsingMain.makeJsonObjectRequest("http://shop.example/jsonservice/product.php?action=GetShippingRate" ,handler);
	}
	
	/**
	 * Only the shipping price and rate are kept in fields; the other values read here are held in
	 * locals.
	 */
	private void setShippingRate(JSONObject json) throws JSONException{
		JSONObject getShippingRate_obj = json.getJSONObject(TAG_GETSHIPPINGRATE);
		String id = getShippingRate_obj.getString(TAG_ID);
		str_shipping_price = getShippingRate_obj.getString(TAG_PRICE);
		str_shipping_rate = getShippingRate_obj.getString(TAG_SHIPPINGRATE);
		String created = getShippingRate_obj.getString(TAG_CREATED);
		String success = json.getString(TAG_SUCCESS);
	}
		
	
	/**
	 * To show dialog
	 * */
	private void showpDialog() {
		// The dialog is created once and reused, so repeated calls never stack dialogs.
		if (pDialog == null) {
			pDialog = ProgressDialog.show(this, "", "Loading...", true, false);
		}
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
	}
	
	/**
	 * To hide dialog
	 * */
	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	
	/**
	 * To get product list
	 * */
	private void getProdList()
	{
		// The database query runs off the main thread, and the result is handed back through
		// message -2.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
			allProductList = db.executeQuery("select * from cart_list");
			handler.sendEmptyMessage(-2);
			}
		}).start();
	}
	
	/**
	 * To Delete Item From List
	 * */
	private void deleteItem()
	{
		// Removes the database row by its id, then the same index from the in-memory list, then
		// rebuilds the adapter and totals.
		db.deleteRecord("cart_list", "id ='"+allProductList.get(pos).get("id")+"'");
		allProductList.remove(pos);
		setAdapter();
	}
	
	
	/**
	 * Initialize layout's variables
	 * */
	private void setWidgetReferences()
	{
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvMyCartList = (ListView) findViewById(R.id.lvMyCartList);
		llMyCartCheckout = (LinearLayout) findViewById(R.id.llMyCartCheckout);		
		tvCostTotal = (TextView)findViewById(R.id.tvCost);
		tvFinalCost = (TextView)findViewById(R.id.tvFinalCost);
		tvDiscount = (TextView)findViewById(R.id.tvDiscount);
		tvShippingDiscount = (TextView)findViewById(R.id.tvShipping);
		
	}
	
	/**
	 * Sets on click listener on buttons or layouts
	 * */
	private void bindEventHandlers()
	{
		ivBack.setOnClickListener(this);
		lvMyCartList.setOnItemLongClickListener(this);
		llMyCartCheckout.setOnClickListener(this);
	}
	
	/**
	 * Sets product list adapter
	 * */
	private void setAdapter()
	{
		myCartListAdapter = new MyCartListAdapter(this,allProductList);
		lvMyCartList.setAdapter(myCartListAdapter);
		
		// An empty cart hides the cost view and skips all parsing, including the discount and
		// shipping strings.
		if(allProductList.size() > 0){
			finalTotal = 0.0f;
			totalCost = 0.0f;
			findViewById(R.id.llCostView).setVisibility(View.VISIBLE);
			// Example: rows priced 10.5 with quantity 2 and 4 with quantity 1 give a totalCost of
			// 21 + 4 = 25.0.
			for(int i=0;i<allProductList.size();i++){
				float prodPrise = Float.parseFloat(allProductList.get(i).get("productPrice"));
				int qty = Integer.parseInt(allProductList.get(i).get("totalProds"));
				
				totalCost += qty * prodPrise;
			}
			finalTotal =  totalCost;
			// Example: a threshold of "20" and a total of 25 apply the discount; "10%" gives 25 -
			// 2.5 = 22.5, and a non-percent rate subtracts the plain amount.
			if(totalCost >= Float.parseFloat(str_price)){
				
				tvDiscount.setText(str_discountRate);
				if(str_rateIn.equalsIgnoreCase("percent")){
					String str = str_discountRate.substring(0, str_discountRate.indexOf("%"));
					finalTotal = totalCost - (totalCost*Float.parseFloat(str)/100);
				}
				else{
					finalTotal = totalCost - Float.parseFloat(str_discountRate);
				}
			}
			else{
				// Below the threshold, the discount and final rows are hidden, and finalTotal
				// stays equal to totalCost.
				tvDiscount.setText("");
				findViewById(R.id.llDis).setVisibility(View.GONE);
				findViewById(R.id.llFinal).setVisibility(View.GONE);
			}
			tvCostTotal.setText("$"+totalCost);
			tvFinalCost.setText("$"+finalTotal);
			// Shipping adds a percentage on top of finalTotal. Example: "5%" on 22.5 gives 105 *
			// 22.5 / 100 = 23.625.
			String str = str_shipping_rate.substring(0, str_shipping_rate.indexOf("%"));
			float finalCostWithShipping = (100+Float.parseFloat(str))*finalTotal/100;
			tvShippingDiscount.setText(str_shipping_rate);
			
			// Stores the shipping-inclusive total under "final", together with the raw shipping
			// rate, in the default preferences.
			SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = spref.edit();
			editor.putFloat("final", finalCostWithShipping);
			editor.putString(TAG_SHIPPINGRATE, str_shipping_rate);
			editor.commit();
		}
		else{
			findViewById(R.id.llCostView).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) 
	{
		if(v == ivBack)
		{
			super.onBackPressed();
		}
		else if(v == llMyCartCheckout)
		{
			SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
			// The presence of userId counts as being logged in; request code 1 is the value
			// onActivityResult checks.
			if(!spref.contains("userId")){
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			}
			else{
				finishActWithIntent();
			}
		}
	}
	
	private void finishActWithIntent(){
		// The summary is built by string concatenation, with values inserted as-is. The item loop
		// adds ',' between items and "]}" after the last one.
		String data = "\"totalAmount\":\""+ totalCost +"\""
				+ ",\"afterDiscountAmount\":\"" + finalTotal + "\""
				+ ",\"discountRate\":\""+ str_discountRate +"\""
				+ ",\"totalItem\":\""+allProductList.size()+"\""
				+ ",\"itemList\":[";
		for(int i=0;i<allProductList.size();i++){
			HashMap<String, String> hashmap = allProductList.get(i);
			float totalSubCost = Integer.parseInt(hashmap.get("totalProds")) * Float.parseFloat(hashmap.get("productPrice"));
			data += "{\"productId\":\""+hashmap.get("productId")+"\""
					+ ",\"qty\":\""+hashmap.get("totalProds")+"\""
					+ ",\"total\":\""+totalSubCost+"\""
					+ ",\"size\":\""+hashmap.get("SizeName")+"\""
					+ ",\"color\":\""+hashmap.get("colorName")+"\"}";
			
			if(i<allProductList.size()-1){
				data += ",";
			}
			else{
				data += "]}";
			}
		}
		
		// The summary is returned only for a non-empty cart, under the extra key "myJsonData", and
		// the activity then finishes.
		if(allProductList.size() > 0){
			Intent intent = new Intent();
			intent.putExtra("myJsonData",data);
			setResult(RESULT_OK, intent);
			finish();
		}		
		else{
			Util.showAlert(context, "", "Add products to cart.No Product exits now.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues checkout after login reports success for request code 1.
		if(resultCode == RESULT_OK && requestCode == 1){
			finishActWithIntent();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// Saves the index for deleteItem, which runs only when a -1 message arrives.
		pos = position;
		Util.showAlert(context, "", "This item will be deleted.", handler);
		return false;
	}
}
