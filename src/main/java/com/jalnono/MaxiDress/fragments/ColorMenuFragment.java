/*
 * Drives the side menu: a ListView filled from the menu string array, a search box, and a category
 * header that takes the search box's place when the user opens the category list. Menu taps lead
 * to the category list, the category pager, the policy screens, login, or a fragment created by
 * name from the parallel menuFragment array. A search sends the encoded term to the product
 * service. The handler passes the reply to parseResponse, which builds product maps and opens
 * SearchFragment with them. Views are bound in onCreateView and wired in onActivityCreated, so
 * setAdapter runs only once the list and headers exist.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnono.MaxiDress.DrawerAdapter;
import com.jalnono.MaxiDress.LoginActivity;
import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.PrivacyPolicy;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorMenuFragment extends Fragment {

	/** The lv menu list. */
	private ListView lvMenuList;

	/** The tv selected menu. */
	private TextView tvSelectedMenu;

	/** The menu list. */
	private ArrayList<String> menuList = new ArrayList<String>();

	/** The ll search. */
	private LinearLayout llSearch;

	/** The ll category. */
	private LinearLayout llCategory;

	/** The iv back. */
	private ImageView ivBack;

	/**
	 * Fragment class names from R.array.menuFragment, read at the same position as the top-level
	 * menu entries, so both arrays must list their items in the same order.
	 */
	private String[] fragmentArray;
	private EditText etSearch;
	/**
	 * Rebuilt by each displayList call; onActivityResult and the logout path refresh it.
	 */
	public DrawerAdapter adapter;
	private SharedPreferences prefs;
	/**
	 * Products from the last search reply, cleared at the start of each parse.
	 */
	private ArrayList<HashMap<String, String>> allProducts = new ArrayList<HashMap<String, String>>();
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
	public static final String TAG_SUCCESS = "success";
	private ProgressDialog pDialog;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		prefs = getActivity().getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Sets the adapter.
	 */
	private void setAdapter() {
		// Fills menuList with the top-level menu before any tap can index it.
		displayList(R.array.menu);
		fragmentArray = getResources().getStringArray(R.array.menuFragment);
		this.lvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checked first: the "Category" entry switches the list in place to category names
				// and shows the category header instead of the search box.
				if (menuList.get(position).equals("Category")) {
					tvSelectedMenu.setText(menuList.get(position));
					createMenuList();
					lvMenuList.setAdapter(new DrawerAdapter(getActivity(),
							menuList));
					llSearch.setVisibility(View.GONE);
					llCategory.setVisibility(View.VISIBLE);
				}

				else if (llCategory.isShown()) {
					// While the category header is visible, positions refer to category names, so
					// this branch must come before fragmentArray is indexed. The tapped position
					// becomes the pager's starting page.
					final CategoryFragmentPager fragment = new CategoryFragmentPager();
					fragment.setAllCategory(MainActivity.getInstance().menuListWithKey);
					fragment.selectedCatePos(position);
					switchFragment(fragment);
				} else if (menuList.get(position).equals("Privacy Policy")
						|| menuList.get(position).equals("Term & Condition")) {
					final Intent intent = new Intent(getActivity(),
							PrivacyPolicy.class);
					// The tapped entry's text is passed as the screen title, so one activity
					// serves both entries.
					intent.putExtra("title", menuList.get(position));
					startActivity(intent);
				} else if (fragmentArray[position].equals("AccountFragment")
						&& PreferenceManager.getDefaultSharedPreferences(
								ColorMenuFragment.this.getActivity()).getString(
								"userId", "").equals("")) {

					// Opening the account screen with no stored "userId" (read as empty by
					// default) goes to login instead. Request code 100 is checked in
					// onActivityResult.
					startActivityForResult(new Intent(getActivity(),
							LoginActivity.class), 100);
				} else {
					try {
						// Any other entry names a fragment class in this package; an entry
						// "HomeFragment" would resolve to
						// com.jalnono.MaxiDress.fragments.HomeFragment.
						Class<?> c = Class
								.forName("com.jalnono.MaxiDress.fragments."
										+ fragmentArray[position]);

						// newInstance needs a public no-argument constructor. If instantiation
						// fails, the error is printed and no fragment is switched.
						Fragment fragment = (Fragment) c.newInstance();
						switchFragment(fragment);
					} catch (ClassNotFoundException e) {
						// an entry without a fragment class logs the user out
						// and returns to the first screen
						PreferenceManager
								.getDefaultSharedPreferences(
										ColorMenuFragment.this.getActivity())
								.edit().clear().commit();
						Toast.makeText(getActivity(),
								"You are logged out successfully.",
								Toast.LENGTH_LONG).show();
						adapter.notifyDataSetChanged();
						try {
							// The fallback opens the first entry's fragment, so that entry must
							// name an existing class.
							Class<?> c = Class
									.forName("com.jalnono.MaxiDress.fragments."
											+ fragmentArray[0]);
							Fragment fragment = (Fragment) c.newInstance();
							switchFragment(fragment);
						} catch (ClassNotFoundException e1) {
							e1.printStackTrace();
						} catch (java.lang.InstantiationException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}

						e.printStackTrace();
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}

				}

			}

		});
	}

	/*
	 * For Setting Content of the Fragment
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drawerlayout, null);
		lvMenuList = (ListView) view.findViewById(R.id.lvList);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		ivBack = (ImageView) view.findViewById(R.id.ivArrowBack);
		llCategory = (LinearLayout) view.findViewById(R.id.llCategory);
		llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
		tvSelectedMenu = (TextView) view
				.findViewById(R.id.tvDrawerItemNameSelected);

		// Only the keyboard's search action starts a search; other actions return false and keep
		// their default handling.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}

		});

		return view;
	}

	/**
	 * Perform search.
	 */
	private void performSearch() {
		// Text that is empty after trimming sends no request and shows no dialog.
		if (!etSearch.getText().toString().trim().equals("")) {
			showpDialog();
			String searchTerm = etSearch.getText().toString().trim();
			try {
				// UTF-8 URL encoding makes the term fit for use as a query value, so "red dress"
				// becomes "red+dress". If encoding throws, the unencoded term is sent.
				searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ParsingMain parsingMain = new ParsingMain();
			// A new ParsingMain is created for each search, and its reply arrives on the handler.
			parsingMain.makeJsonObjectRequest(
					"http://shop.example/maxi/jsonservice/product.php?action=ProductBySearchTerm&searchTerm="
							+ searchTerm, handler);
		}
	}

	/**
	 * Parses the response.
	 * 
	 * @param json
	 *            the json
	 */
	private void parseResponse(JSONObject json) {
		// Cleared before parsing so that an earlier search's products never mix into this result.
		allProducts.clear();
		try {

			// Getting Array of Products
			JSONArray productList = json.getJSONArray(TAG_PRODUCTLIST);

			// looping through All Products
			for (int productList_i = 0; productList_i < productList.length(); productList_i++) {
				JSONObject productList_obj = productList
						.getJSONObject(productList_i);
				HashMap<String, String> hashmap = new HashMap<String, String>();

				// Storing each json item in variable
				String str_id = productList_obj.getString(TAG_ID);
				// Each product map uses the same keys as the JSON fields. Any missing field, or
				// any other exception, ends parsing, and SearchFragment is not opened.
				hashmap.put(TAG_ID, str_id);

				String str_categoryName = productList_obj
						.getString(TAG_CATEGORYNAME);
				hashmap.put(TAG_CATEGORYNAME, str_categoryName);

				String str_colorName = productList_obj.getString(TAG_COLORNAME);
				hashmap.put(TAG_COLORNAME, str_colorName);

				String str_availableStock = productList_obj
						.getString(TAG_AVAILABLESTOCK);
				hashmap.put(TAG_AVAILABLESTOCK, str_availableStock);

				String str_sizeName = productList_obj.getString(TAG_SIZENAME);
				hashmap.put(TAG_SIZENAME, str_sizeName);

				String str_productDescription = productList_obj
						.getString(TAG_PRODUCTDESCRIPTION);
				hashmap.put(TAG_PRODUCTDESCRIPTION, str_productDescription);

				String str_productMainImage = productList_obj
						.getString(TAG_PRODUCTMAINIMAGE);
				hashmap.put(TAG_PRODUCTMAINIMAGE, str_productMainImage);

				String str_categoryId = productList_obj
						.getString(TAG_CATEGORYID);
				hashmap.put(TAG_CATEGORYID, str_categoryId);

				String str_productPrice = productList_obj
						.getString(TAG_PRODUCTPRICE);
				hashmap.put(TAG_PRODUCTPRICE, str_productPrice);

				String str_productName = productList_obj
						.getString(TAG_PRODUCTNAME);
				hashmap.put(TAG_PRODUCTNAME, str_productName);

				allProducts.add(hashmap);

			}
			// Read before navigation, so a reply without "success" also stops SearchFragment from
			// opening.
			String str_success = json.getString(TAG_SUCCESS);
			SearchFragment fragment = new SearchFragment();
			Bundle bundle = new Bundle();
			// The product list goes to SearchFragment under the "search" key; ArrayList and
			// HashMap are both Serializable.
			bundle.putSerializable("search", allProducts);
			fragment.setArguments(bundle);
			// Switched directly through MainActivity, without the title and icon changes that
			// switchFragment makes.
			MainActivity.getInstance().switchContent(fragment);

		} catch (Exception e) {

		}
	}

	/**
	 * Show p dialog.
	 */
	private void showpDialog() {
		// Hides the soft keyboard from the search box before showing the loading dialog.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		// Created once, indeterminate and not cancellable; later searches show the same dialog
		// again.
		if (pDialog == null) {
			pDialog = ProgressDialog.show(getActivity(), "", "Loading...",
					true, false);

		}
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();

		}
	}

	/**
	 * Hide p dialog.
	 */
	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();

		}
	}

	// handler to handle the network response
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 99 ends a failed request with the network alert, and message 100 carries the
			// reply in msg.obj. Other codes are ignored.
			if (msg.what == 99) {
				hidepDialog();
				Util.showNewtworkAlert(getActivity());

			} else if (msg.what == 100) {
				JSONObject response = (JSONObject) msg.obj;
				if (response != null) {
					parseResponse(response);

				}
				hidepDialog();
			}
			return false;

		}
	});

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setAdapter needs the views from onCreateView, which are bound by this point.
		setAdapter();
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow undoes the Category branch: the top-level menu returns and the
				// search box replaces the category header.
				displayList(R.array.menu);
				llSearch.setVisibility(View.VISIBLE);
				llCategory.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Creates the menu list.
	 */
	private void createMenuList() {
		// Rebuilt from each category's "name" in order, so a list position equals that category's
		// index in menuListWithKey, which is then passed to the pager.
		menuList.clear();

		for (int i = 0; i < MainActivity.getInstance().menuListWithKey.size(); i++) {
			menuList.add(MainActivity.getInstance().menuListWithKey.get(i).get(
					"name"));
		}

	}

	/**
	 * Display list.
	 * 
	 * @param id
	 *            the id
	 */
	private void displayList(int id) {
		// Clears menuList, copies the resource strings into it in order, and attaches the new
		// adapter to the list.
		adapter = new DrawerAdapter(getActivity(), menuList);
		String[] menu = getResources().getStringArray(id);
		menuList.clear();
		for (int i = 0; i < menu.length; i++) {
			menuList.add(menu[i]);
		}
		lvMenuList.setAdapter(adapter);
	}

	/**
	 * Switch fragment.
	 * 
	 * @param fragment
	 *            the fragment
	 */
	private void switchFragment(Fragment fragment) {
		// A detached fragment has no activity in which to switch content.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			// The home, category pager and order screens show the home menu icon and logo and hide
			// the title; every other fragment shows the title text instead.
			if (fragment instanceof HomeFragment == false
					&& fragment instanceof CategoryFragmentPager == false
					&& fragment instanceof MyOrderFragment == false) {
				MainActivity.getInstance().tvTitle.setVisibility(View.VISIBLE);
				MainActivity.getInstance().ivHomeMenu.setVisibility(View.GONE);
				MainActivity.getInstance().ivHomeMaxiDress
						.setVisibility(View.GONE);
			} else {
				MainActivity.getInstance().tvTitle.setVisibility(View.GONE);
				MainActivity.getInstance().ivHomeMenu
						.setVisibility(View.VISIBLE);
				MainActivity.getInstance().ivHomeMaxiDress
						.setVisibility(View.VISIBLE);
			}
			// The menu frame is hidden before the new content is shown.
			MainActivity.getInstance().frmMenu.setVisibility(View.GONE);
			mainActivity.switchContent(fragment);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the menu after the login screen returns, whatever its result code.
		if (requestCode == 100)
			adapter.notifyDataSetChanged();
	}

}
