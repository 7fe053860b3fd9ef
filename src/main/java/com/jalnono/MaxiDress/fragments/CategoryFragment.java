/*
 * Shows the products of one category in a grid, with the names of the previous, current and next
 * categories across the top. The host must pass in the category list and position through
 * setCategoryList and setCurrentPosition before the view is created, because onCreateView reads
 * both at once to set the header and request that category's products. The reply comes back
 * through the handler as message 100. parseResponse fills allProductList and posts message -1, and
 * only then is a new grid adapter built. Tapping a product opens the details screen, whose result
 * may show an alert or switch to shipping.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnono.MaxiDress.DressDetailsScreen;
import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.adapters.MyDressGridListAdapter;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private TextView tvLeft, tvMiddle, tvRight;
	private GridView gvAllDressesList;
	private String title = "";
	private int totalPages;
	/**
	 * Each TAG_ value is both the key read from a product's JSON object and the key it is stored
	 * under in the product map, so code reading these maps uses the server's own field names.
	 */
	public static final String TAG_PRODUCTLIST = "productList";
	/**
	 * Intent extra key under which onItemClick passes the tapped product's "id" to the details
	 * screen.
	 */
	public static final String SELECTED_PRODUCT = "selectedCate";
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
	public static final String TAG_SUCCESS = "success";

	/**
	 * Index into menuListWithKey of the category shown; it stays 0 unless setCurrentPosition is
	 * called.
	 */
	private int selectedPos;
	/**
	 * Products of the current category in server order; grid positions index this list directly.
	 */
	private ArrayList<HashMap<String, String>> allProductList = new ArrayList<HashMap<String, String>>();
	/**
	 * Category maps supplied by the host; each needs a "name" for the header and an "id" for the
	 * product request.
	 */
	private ArrayList<HashMap<String, String>> menuListWithKey;
	private ParsingMain parsingMain;
	private ProgressDialog pDialog;

	/**
	 * Instantiates a new category fragment.
	 */
	public CategoryFragment() {

	}

	/**
	 * Creates a new CategoryFragment.
	 * 
	 * @return a new instance of CategoryFragment
	 */
	public static CategoryFragment newInstance() {
		return new CategoryFragment();
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Views must be bound and parsingMain created before setTitle and getProducts run, since
		// those use the three labels and parsingMain.
		View root = inflater.inflate(R.layout.category, container, false);
		setWidgetReferences(root);
		bindEventHandlers();
		parsingMain = new ParsingMain();
		setTitle();
		getProducts();
		return root;
	}

	/**
	 * Sets the widget references.
	 * 
	 * @param view
	 *            the view that holds the widgets
	 */
	private void setWidgetReferences(final View view) {
		tvLeft = (TextView) view.findViewById(R.id.tvDressNameLeft);
		tvMiddle = (TextView) view.findViewById(R.id.tvDressName);
		tvRight = (TextView) view.findViewById(R.id.tvDressNameRight);
		gvAllDressesList = (GridView) view.findViewById(R.id.gvAllDressList);
	}

	/**
	 * Bind event handlers.
	 */
	private void bindEventHandlers() {
		gvAllDressesList.setOnItemClickListener(this);
	}

	/**
	 * Sets the all dress listview adapter.
	 */
	private void setAllDressListviewAdapter() {
		// A fresh adapter is built over allProductList each time a parse completes, so the grid
		// shows the latest list.
		gvAllDressesList.setAdapter(new MyDressGridListAdapter(getActivity(),
				allProductList));
	}

	/**
	 * sets the title of the screen according to the position, showing the
	 * neighbouring categories on both sides (wrapping around)
	 */
	private void setTitle() {
		// The left neighbour wraps to the last category when the first is selected: with 4
		// categories and position 0, the left label shows index 3.
		if (selectedPos == 0) {
			tvLeft.setText(menuListWithKey.get(menuListWithKey.size() - 1)
					.get("name"));
		} else {
			tvLeft.setText(menuListWithKey.get(selectedPos - 1).get("name"));
		}
		// The right neighbour wraps to the first: with 4 categories and position 3, the right
		// label shows index 0. With a single category, all three labels show the same name.
		if (selectedPos == menuListWithKey.size() - 1) {
			tvRight.setText(menuListWithKey.get(0).get("name"));
		} else {
			tvRight.setText(menuListWithKey.get(selectedPos + 1).get("name"));
		}

		tvMiddle.setText(menuListWithKey.get(selectedPos).get("name"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DressDetailsScreen.class);
		// position comes from the grid, whose adapter was built over allProductList, so it indexes
		// the same product.
		intent.putExtra(SELECTED_PRODUCT,
				allProductList.get(position).get("id"));
		// Request code 1 is the one onActivityResult checks for this screen's result.
		startActivityForResult(intent, 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the dress details screen (request code 1)
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			System.out.println("ProductAddedToWishList::"
					+ data.getBooleanExtra("ProductAddedToWishList", false));
			// The wishlist alert needs the flag to be present and true; a false flag falls through
			// to the cart and shipping checks. The cart alert needs only the cart extra to be
			// present, whatever its value.
			if (data.hasExtra("ProductAddedToWishList")
					&& data.getBooleanExtra("ProductAddedToWishList", false)) {
				Util.showAlert(getActivity(), "", "Product Added to Wishlist");
			} else if (data.hasExtra("ProductAddedToCart")) {
				Util.showAlert(getActivity(), "", "Product Added to cart");

			}

			else if (data.hasExtra("myJsonData")) {
				// The details screen's JSON string is handed to a new ShippingFragment, which
				// replaces this content through the MainActivity instance.
				ShippingFragment fragment = new ShippingFragment();
				fragment.setData(data.getStringExtra("myJsonData"));
				MainActivity.getInstance().switchContent(fragment);

			}

		}
	}

	/**
	 * Sets the category list.
	 * 
	 * @param menuListWithKey
	 *            the new category list
	 */
	public void setCategoryList(
			ArrayList<HashMap<String, String>> menuListWithKey) {
		// Must be called before the view is created, because onCreateView reads this list in
		// setTitle and getProducts.
		this.menuListWithKey = menuListWithKey;
	}

	/**
	 * Sets the current position.
	 * 
	 * @param i
	 *            the new current position
	 */
	public void setCurrentPosition(int i) {
		this.selectedPos = i;
	}

	/**
	 * Parses the response.
	 * 
	 * @param response
	 *            the response
	 */
	private void parseResponse(JSONObject response) {
		try {
			// Getting Array of Products
			JSONArray productList = response.getJSONArray(TAG_PRODUCTLIST);
			// Cleared first so that a repeated response replaces the earlier products rather than
			// adding to them.
			allProductList.clear();
			// looping through All Products
			for (int productList_i = 0; productList_i < productList.length(); productList_i++) {
				HashMap<String, String> product = new HashMap<String, String>();
				JSONObject productList_obj = productList
						.getJSONObject(productList_i);

				// Storing each json item in variable
				String id = productList_obj.getString(TAG_ID);
				// Every field is read with getString, so a product missing any of these keys
				// throws and ends the loop. The products already added remain, but message -1 is
				// not sent and the grid is not rebuilt.
				product.put(TAG_ID, id);

				String categoryName = productList_obj
						.getString(TAG_CATEGORYNAME);
				product.put(TAG_CATEGORYNAME, categoryName);

				String colorName = productList_obj.getString(TAG_COLORNAME);
				product.put(TAG_COLORNAME, colorName);

				String availableStock = productList_obj
						.getString(TAG_AVAILABLESTOCK);
				product.put(TAG_AVAILABLESTOCK, availableStock);

				String sizeName = productList_obj.getString(TAG_SIZENAME);
				product.put(TAG_SIZENAME, sizeName);

				String productDescription = productList_obj
						.getString(TAG_PRODUCTDESCRIPTION);
				product.put(TAG_PRODUCTDESCRIPTION, productDescription);

				String productMainImage = productList_obj
						.getString(TAG_PRODUCTMAINIMAGE);
				product.put(TAG_PRODUCTMAINIMAGE, productMainImage);

				String categoryId = productList_obj.getString(TAG_CATEGORYID);
				product.put(TAG_CATEGORYID, categoryId);

				String productPrice = productList_obj
						.getString(TAG_PRODUCTPRICE);
				product.put(TAG_PRODUCTPRICE, productPrice);

				String productName = productList_obj.getString(TAG_PRODUCTNAME);
				product.put(TAG_PRODUCTNAME, productName);

				allProductList.add(product);
			}

			// Read after the loop, so a response without "success" also throws before message -1
			// is posted.
			String success = response.getString(TAG_SUCCESS);
			// Message -1 goes back through the handler, which hides the dialog and rebuilds the
			// grid adapter.
			handler.sendEmptyMessage(-1);

		} catch (final JSONException e) {
		}
	}

	/**
	 * Requests the products of the selected category.
	 */
	private void getProducts() {

		// The dialog stays up until the handler receives message 99, 100 or -1.
		showpDialog();
		String url = "http://shop.example/maxi/jsonservice/product.php?action=ProductByCategory&categoryId=";
		// The selected category's "id" is appended to the query, and the reply is delivered to the
		// handler.
		parsingMain.makeJsonObjectRequest(url + menuListWithKey
				.get(selectedPos).get("id"), handler);

	}

	// handler to handle the network response

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			// After the fragment is detached, getActivity() would be null, so messages that arrive
			// late are dropped.
			if (!isAdded()) {
				return false; // the user has left this screen
			}
			// Message 0 only dismisses the dialog.
			if (msg.what == 0) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} else if (msg.what == 99) {
				// Message 99 hides the dialog and shows the network alert.
				hidepDialog();
				Util.showNewtworkAlert(getActivity());
			} else if (msg.what == 100) {
				// Message 100 carries the JSON object in msg.obj; a null object just hides the
				// dialog.
				JSONObject response = (JSONObject) msg.obj;
				if (response != null) {
					parseResponse(response);

				}
				hidepDialog();
			} else if (msg.what == -1) {
				hidepDialog();
				setAllDressListviewAdapter();

			}
			return false;

		}
	});

	/**
	 * Show p dialog.
	 */
	private void showpDialog() {
		// ProgressDialog.show both creates and shows an indeterminate dialog that cannot be
		// cancelled. The instance is kept for later calls.
		if (this.pDialog == null) {
			this.pDialog = ProgressDialog.show(getActivity(), "", "Loading...",
					true, false);

		}
		// On later calls, the kept dialog is shown again if it was dismissed.
		if (this.pDialog != null && !this.pDialog.isShowing()) {
			this.pDialog.show();

		}
	}

	/**
	 * Hidep dialog.
	 */
	private void hidepDialog() {
		if (this.pDialog != null && this.pDialog.isShowing()) {
			this.pDialog.dismiss();

		}
	}
}
