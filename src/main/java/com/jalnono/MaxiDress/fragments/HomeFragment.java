/*
 * Home screen: a pager of categories with page-indicator dots above a grid of products for the
 * selected category. Every page selection redraws the dots and requests that category's products.
 * The handler parses the reply into allProductList, then via message -1 sets the title and
 * rebuilds the grid adapter. Tapping a product opens DressDetailsScreen with request code 1, and
 * onActivityResult reacts to the extras it returns. The category list is taken from MainActivity
 * when the fragment is constructed.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnono.MaxiDress.DressDetailsScreen;
import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.adapters.FragmentHomePagerAdapter;
import com.jalnono.MaxiDress.adapters.MyDressGridListAdapter;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements
AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener{

	public static final String TAG_SUCCESS = "success";
	public static final String TAG_PRODUCTLIST = "productList";
	public static final String TAG_ID = "id";
	public static final String TAG_CATEGORYNAME = "categoryName";
	public static final String TAG_COLORNAME = "colorName";
	public static final String TAG_AVAILABLESTOCK = "availableStock";
	public static final String TAG_SIZENAME = "SizeName";
	public static final String TAG_PRODUCTDESCRIPTION = "productDescription";
	public static final String TAG_PRODUCTMAINIMAGE = "productMainImage";
	public static final String TAG_CATEGORYID = "categoryId";
	public static final String TAG_PRODUCTPRICE = "productPrice";
	public static final String TAG_PRODUCTNAME = "productName";

	/**
	 * Intent extra key under which the tapped product's id is passed to DressDetailsScreen.
	 */
	public static final String SELECTED_PRODUCT = "selectedCate";

	private GridView gvAllDressesList;
	private ViewPager pager;

	private LinearLayout llNoOfPages;
	private ParsingMain parsingMain;
	private ProgressDialog pDialog;
	private ArrayList<Bitmap> allCategoryImages = new ArrayList<Bitmap>();

	private ArrayList<HashMap<String,String>> allCategroyList = new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String,String>> allProductList = new ArrayList<HashMap<String,String>>();
	private TextView tvCandyLongMaxi;
	/**
	 * Read only in onCreateView, so setData must be called before the view is created.
	 */
	private Boolean isToDisplayAlert = false;


	/**
	 * Takes MainActivity's menuListWithKey when both exist. Otherwise the list stays empty, so no
	 * dots are drawn and getProducts sends no request.
	 */
	public HomeFragment(){
		isToDisplayAlert = false;
		if(MainActivity.getInstance()!=null && MainActivity.getInstance().menuListWithKey !=null){
			allCategroyList =  MainActivity.getInstance().menuListWithKey;
		}
	}

	private void setCateTitle() {
		// The title uses the first product's name; an empty result leaves the previous text in
		// place.
		if(!allProductList.isEmpty()){
			tvCandyLongMaxi.setText(allProductList.get(0).get("productName"));
		}
	
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		MainActivity.getInstance().setTitleOfScreen("Home");
		View view = inflater.inflate(R.layout.home_fragment   , null);
		parsingMain = new ParsingMain();
		Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "FLbrsa1.ttf");
		setWidgetReferences(view);
		tvCandyLongMaxi.setTypeface(custom_font);
		bindEventHandlers();
		// Draws dots with the first page highlighted and, through getProducts, starts the first
		// product request before the pager adapter is set.
		addCircles(0);
		setViewPagerAdapter();


		if(isToDisplayAlert){			
			Util.showAlert(getActivity(),"", "Order placed successfully.");
		}

		return view;

	}

	private void parseResponse(JSONObject response) {
		try {
			// getJSONArray and each getString throw when a key is missing. The empty catch then
			// abandons the parse with the list cleared and possibly half-filled, and no -1 message
			// is sent.
			JSONArray productList = response.getJSONArray(TAG_PRODUCTLIST);
			allProductList.clear();

			for(int i=0;i<productList.length();i++){
				HashMap<String,String> tempmap = new HashMap<String, String>();
				JSONObject tempProduct = productList.getJSONObject(i);
				tempmap.put(TAG_ID,tempProduct.getString(TAG_ID));
				tempmap.put(TAG_CATEGORYNAME,tempProduct.getString(TAG_CATEGORYNAME));
				tempmap.put(TAG_COLORNAME,tempProduct.getString(TAG_COLORNAME));
				tempmap.put(TAG_AVAILABLESTOCK,tempProduct.getString(TAG_AVAILABLESTOCK));
				tempmap.put(TAG_SIZENAME,tempProduct.getString(TAG_SIZENAME));
				tempmap.put(TAG_PRODUCTDESCRIPTION,tempProduct.getString(TAG_PRODUCTDESCRIPTION));
				tempmap.put(TAG_PRODUCTMAINIMAGE,tempProduct.getString(TAG_PRODUCTMAINIMAGE));
				tempmap.put(TAG_CATEGORYID,tempProduct.getString(TAG_CATEGORYID));
				tempmap.put(TAG_PRODUCTPRICE,tempProduct.getString(TAG_PRODUCTPRICE));
				tempmap.put(TAG_PRODUCTNAME,tempProduct.getString(TAG_PRODUCTNAME));
				allProductList.add(tempmap);

			}
			// The value is ignored; the call only requires a "success" key, so a reply without it
			// also skips the -1 message.
			response.getString(TAG_SUCCESS);
			// Posts -1 so the title and grid are refreshed on a later pass of the handler, after
			// this 100 message finishes.
			handler.sendEmptyMessage(-1);
		} catch (JSONException e) {
			
		}

	}

	private void downLoadCategoryMainImages() {
		// Replaces pDialog, so later showpDialog calls reuse this "Downloading..." dialog. The
		// thread posts 0 at once, which dismisses it.
		pDialog = ProgressDialog.show(getActivity(), "", "Downloading...");		
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();		
	}

	
	private void setViewPagerAdapter() {
		// The adapter receives the same list objects this fragment holds, not copies made here.
		FragmentHomePagerAdapter adapter = new FragmentHomePagerAdapter(getActivity().getSupportFragmentManager(), allCategroyList,allCategoryImages);
		pager.setAdapter(adapter);

	}

	private void setWidgetReferences(View view) {
		gvAllDressesList = (GridView) view.findViewById(R.id.gvAllDressList);
		pager = (ViewPager)view.findViewById(R.id.viewPager);
		tvCandyLongMaxi = (TextView) view.findViewById(R.id.tvCandyLongMaxi);		
		llNoOfPages = (LinearLayout) view.findViewById(R.id.llNoOfPages);
	}

	private void bindEventHandlers() {
		gvAllDressesList.setOnItemClickListener(this);
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DressDetailsScreen.class);
		// The position indexes allProductList, the same list the grid adapter was built from in
		// setAllDressListviewAdapter.
		intent.putExtra(SELECTED_PRODUCT, allProductList.get(position).get("id"));
		startActivityForResult(intent, 1);
	}

	private void setAllDressListviewAdapter() {
		MyDressGridListAdapter dressListAdapter = 
				new MyDressGridListAdapter(getActivity(), allProductList);
		gvAllDressesList.setAdapter(dressListAdapter);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		addCircles(position);
	}

	private void addCircles(int currentPosition) {
		llNoOfPages.removeAllViews();
		// One ImageView per category, pink for the current page and gray otherwise. With 4
		// categories at position 2 that gives gray, gray, pink, gray.
		for(int i=0;i<allCategroyList.size();i++){
			ImageView ivCircle = new ImageView(getActivity());
			if(i == currentPosition){
				ivCircle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pink));					
			}else{
				ivCircle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graycircle));				
			}
			llNoOfPages.addView(ivCircle);
		}
		// Every redraw, and therefore every page change, fetches the current category's products
		// again.
		getProducts();
	}

	private void getProducts() {
		if(allCategroyList.size()>0){
			showpDialog();
			// The category id comes from pager.getCurrentItem(), not from the position passed to
			// addCircles.
			parsingMain.makeJsonObjectRequest("http://shop.example/maxi/jsonservice/product.php?" 
					+ "action=ProductByCategory"
					+ "&" + "categoryId=" + allCategroyList.get(pager.getCurrentItem()).get("id"), handler);
		}
	}


	private void showpDialog() {
		if (pDialog == null){
			pDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
		}
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
	}

	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Codes: 0 dismisses the download dialog, 99 is a network failure, 100 carries the JSON reply,
	 * and -1 means allProductList is ready to display.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(!isAdded()){
				return false; // the user has left this screen
			}
			//volley handler
			if(msg.what == 0){
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}else if(msg.what == 99){
				hidepDialog();
				Util.showNewtworkAlert(getActivity());
			} else if(msg.what == 100){
				JSONObject responseObject = (JSONObject) msg.obj;
				if(responseObject!=null){
					parseResponse(responseObject);
				}
				// Closes the dialog even when parsing failed; the later -1 pass calls hidepDialog
				// again, which does nothing if the dialog is already hidden.
				hidepDialog();
			} 
			else if (msg.what == -1){
				   setCateTitle();				
				hidepDialog();
				setAllDressListviewAdapter();
			}
			return false;
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Request code 1 matches onItemClick. The checks run in order, so a true wishlist flag
		// wins over a cart extra, and a cart extra wins over myJsonData.
		if(resultCode == Activity.RESULT_OK && requestCode == 1) {  
			System.out.println("ProductAddedToWishList::"+data.getBooleanExtra("ProductAddedToWishList",false));

			if(data.hasExtra("ProductAddedToWishList") &&  data.getBooleanExtra("ProductAddedToWishList",false)){
				Util.showAlert(getActivity(),"","Product Added to Wishlist");
			}else if(data.hasExtra("ProductAddedToCart")){
				Util.showAlert(getActivity(),"","Product Added to cart");
			}else if(data.hasExtra("myJsonData")){						
				// The JSON string from the details screen is handed to a new ShippingFragment,
				// which MainActivity swaps in as the content.
				ShippingFragment shipFragment = new ShippingFragment();
				shipFragment.setData(data.getStringExtra("myJsonData"));
				MainActivity.getInstance().switchContent(shipFragment);
			}					
		}  
	}

	/**
	 * Must be called before onCreateView, which is the only place the flag is read.
	 */
	public void setData(boolean isToDisplayAlert) {
		this.isToDisplayAlert=isToDisplayAlert;		
	}
}
