/*
 * Shows one product's details. It requests the product's JSON by the id in the launching intent,
 * parses it into productDetail and a per-colour image list, then fills the name, price, stock,
 * description and the colour and size spinners. Background work reports back through handler,
 * which dispatches by message code on the UI thread, so parsing, view updates and image display
 * all happen there. Picking a colour starts a thread that loads that colour's images from a
 * private cache or the network, and the pager, thumbnail strip and page dots are rebuilt from
 * allProdImages and kept in step by onPageSelected. Adding to the cart or wish list writes a local
 * database row, returns RESULT_OK with a flag extra and finishes.
 */
package com.jalnono.MaxiDress;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnono.MaxiDress.adapters.DressDetailPagerAdapter;
import com.jalnono.MaxiDress.database.DatabaseHandler;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressDetailsScreen extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ProgressDialog pDialog;
	private DatabaseHandler db;

	private ParsingMain parsingMain;
	public static final String TAG_ID = "id";
	public static final String TAG_CATEGORYNAME = "categoryName";

	public static final String TAG_PRODUCTMAINIMAGE = "productMainImage";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_AVAILABLESTOCK = "availableStock";
	public static final String TAG_SIZENAME = "SizeName";
	public static final String TAG_PRODUCTDESCRIPTION = "productDescription";
	public static final String TAG_CATEGORYID = "categoryId";
	public static final String TAG_PRODUCTPRICE = "productPrice";
	public static final String TAG_COLORNAME = "colorName";
	public static final String TAG_PRODUCTNAME = "productName";
	public static final String TAG_PRODUCTDETAILS = "productDetails";
	public static final String TAG_PRODUCTIMAGES = "productImages";
	public static final String TAG_PRODUCTDETAILS_OBJ_COLORNAME = "colorName";
	public static final String TAG_PRODUCTDETAILS_OBJ_SIZENAME = "SizeName";
	public static final String TAG_PRODUCTID = "productId";
	public static final String TAG_IMAGENAME = "imageName";

	private HashMap<String, String> productDetail = new HashMap<String, String>();
	private ImageView ivBack, ivHomeMenu;
	private ViewPager pager;
	private FrameLayout llMyCart;
	private LinearLayout llDressesImages, llAddToCart, llNoOfPages, llProducts,
			btnAdd, btnMinus;
	private TextView tvDressName, tvMyCartDressName, tvPrice, tvTotal, tvQty,
			tvAddedQty, tvProductDetails;
	private Button btnAddToWishList;
	private HorizontalScrollView horizontalScrollView1;
	/**
	 * Maps each colour name, exactly as split from the colorName string, to its image entries.
	 * parseResponse fills it and the colour spinner's listener reads it.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> colorWiseList = new HashMap<String, ArrayList<HashMap<String, String>>>();
	/**
	 * One bitmap per image entry of the selected colour, in the same order. An entry is null when
	 * its image could not be loaded.
	 */
	private ArrayList<Bitmap> allProdImages = new ArrayList<Bitmap>();
	/** Counts the image downloads; only the latest one's images are shown. */
	private int loads;
	/**
	 * Available stock. The quantity buttons keep addedQty between 1 and this value.
	 */
	private int maxQty;
	private float price;
	private int addedQty = 1;
	private String[] sizeArray, colorArray;
	private Spinner spColor, spSize;
	private TextView tvUnavailable;
	private Context context;

	// 99: network error, 100: response received, -1: details parsed,
	// -2: parse error, -3: images ready
	private Handler handler = new Handler(new Handler.Callback() {

		// The handler is built on the activity's thread with no looper argument, so each message
		// is handled on the UI thread. Returning false lets the Handler's own empty handleMessage
		// run as well.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 99) {
				hidepDialog();
				Util.showNewtworkAlert(DressDetailsScreen.this);
			} else if (msg.what == 100) {
				JSONObject response = (JSONObject) msg.obj;
				if (response != null) {
					parseResponse(response);
				}
			} else if (msg.what == -1) {
				hidepDialog();

				// colorArray must be set before spColor gets its adapter below, because the
				// spinner listener ignores picks while it is null. Splitting on "," keeps spaces,
				// so "Red, Blue" gives "Red" and " Blue", the same keys parseResponse used.
				String colosList = productDetail.get(TAG_COLORNAME);
				colorArray = colosList.split(",");

				String sizeList = productDetail.get(TAG_PRODUCTDETAILS_OBJ_SIZENAME);
				sizeArray = sizeList.split(",");

				tvDressName.setText(productDetail.get(TAG_PRODUCTNAME));
				// Stock must be an integer string. Zero hides the quantity controls, disables
				// add-to-cart and shows the unavailable label.
				maxQty = Integer.parseInt(productDetail.get(TAG_AVAILABLESTOCK));
				tvQty.setText(maxQty + "");
				if (maxQty == 0) {
					llProducts.setVisibility(View.GONE);
					llAddToCart.setEnabled(false);
					tvUnavailable.setVisibility(View.VISIBLE);
				} else {
					llProducts.setVisibility(View.VISIBLE);
					llAddToCart.setEnabled(true);
					tvUnavailable.setVisibility(View.GONE);
				}
				price = Float.parseFloat(productDetail.get(TAG_PRODUCTPRICE));

				tvPrice.setText("$" + productDetail.get(TAG_PRODUCTPRICE));
				tvTotal.setText("$" + productDetail.get(TAG_PRODUCTPRICE));
				tvProductDetails.setText(productDetail.get(TAG_PRODUCTDESCRIPTION));

				// Setting the colour adapter normally makes the spinner select position 0 and fire
				// onItemSelected, which starts the first image download.
				spColor.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, colorArray));
				spSize.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, sizeArray));
			} else if (msg.what == -2) {
				hidepDialog();
			} else if (msg.what == -3 && msg.arg1 == loads) {
				hidepDialog();
				allProdImages = (ArrayList<Bitmap>) msg.obj;
				setViewpagerAdapter();
				// Thumbnails and dots restart at the first image to match the new adapter's first
				// page.
				addSmallImages(0);
				addCircles(0);
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dress_details_screen);
		context = this;
		setWidgetReferences();
		setEventHandlers();

		db = new DatabaseHandler(this);
		parsingMain = new ParsingMain();
		getProductDetail();

	}

	/**
	 * Runs on the UI thread up to start(). The load number is taken here so the later result can
	 * be matched against loads. imageList comes from colorWiseList, whose lists parseResponse
	 * never leaves empty.
	 */
	private void downloadAllImages(final ArrayList<HashMap<String, String>> imageList) {
		showpDialog();
		final int load = ++loads;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// filled here alone, and handed to the UI thread when complete
				ArrayList<Bitmap> images = new ArrayList<Bitmap>();
				// Each pass adds exactly one element, a bitmap or null, so images stays
				// index-aligned with imageList.
				for (int i = 0; i < imageList.size(); i++) {
					try {
						// images are cached in a private app directory
						ContextWrapper cw = new ContextWrapper(context);
						File directory = cw.getDir("Maxidress",
								Context.MODE_PRIVATE);

						File myfile = new File(directory,
								imageList.get(i).get("imageName"));
						// A name that resolves outside the cache directory, such as one containing
						// "../", is turned into an IOException and a null entry.
						if (!myfile.getCanonicalPath().startsWith(
								directory.getCanonicalPath() + File.separator)) {
							throw new IOException("Invalid image name");
						}
						// A cached file is reused with no network request. Otherwise the image is
						// fetched, decoded and stored as PNG, then read back from the file below.
						if (!myfile.exists()) {
							URL url = new URL(
									"http://shop.example/app/uploads/products/"
											+ imageList.get(i).get("imageName"));

							HttpGet httpRequest = new HttpGet(url.toURI());
							HttpClient httpclient = new DefaultHttpClient();
							HttpResponse response = httpclient
									.execute(httpRequest);

							HttpEntity entity = response.getEntity();
							BufferedHttpEntity b_entity = new BufferedHttpEntity(
									entity);
							InputStream input = b_entity.getContent();

							Bitmap bitmap = BitmapFactory
									.decodeStream(input);
							// An undecodable response is not cached, so a later load tries the
							// download again.
							if (bitmap == null) {
								throw new IOException("Not an image");
							}
							FileOutputStream fos = new FileOutputStream(myfile);
							bitmap.compress(Bitmap.CompressFormat.PNG,
									100, fos);
							fos.close();
						}
						// Both paths end by decoding from the file, so fresh and cached images go
						// through the same read.
						try (FileInputStream fis = new FileInputStream(myfile)) {
							images.add(BitmapFactory.decodeStream(fis));
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
						images.add(null);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						images.add(null);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						images.add(null);
					} catch (IOException e) {
						// This catch also receives the invalid-name and not-an-image cases thrown
						// above.
						images.add(null);
					}
				}
				// Sent once after every entry has been tried, so the UI gets the whole list
				// together as message -3.
				handler.sendMessage(handler.obtainMessage(-3, load, 0, images));
			}
		}).start();
	}

	/**
	 * Called from handler on the UI thread. A missing key or a wrong type raises JSONException,
	 * which sends -2 and can leave productDetail partly filled. Message -1 is sent only after
	 * every field has been read.
	 */
	private void parseResponse(JSONObject response) {
		try {
			// productMainImage is used when a colour has no images of its own
			JSONObject productDetailsObj = response
					.getJSONObject(TAG_PRODUCTDETAILS);
			productDetail.put(TAG_ID, productDetailsObj.getString(TAG_ID));
			productDetail.put(TAG_CATEGORYNAME,
					productDetailsObj.getString(TAG_CATEGORYNAME));

			String productMainImage = productDetailsObj.getString(TAG_PRODUCTMAINIMAGE);
			JSONArray productImages = productDetailsObj.getJSONArray(TAG_PRODUCTIMAGES);

			String colorStr = productDetailsObj.getString(TAG_COLORNAME);
			productDetail.put(TAG_COLORNAME, colorStr);
			String[] colors = colorStr.split(",");
			// For example, colours "Red,Blue" with images only for Red give Red its matching
			// entries and give Blue a single entry holding productMainImage.
			for (int i = 0; i < colors.length; i++) {
				ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < productImages.length(); j++) {
					JSONObject jproductImage = productImages.getJSONObject(j);
					String colorName = jproductImage.getString(TAG_PRODUCTDETAILS_OBJ_COLORNAME);
					// This is an exact, case-sensitive match against the split colour name.
					if (colorName.equals(colors[i])) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_PRODUCTDETAILS_OBJ_SIZENAME, jproductImage.getString(TAG_PRODUCTDETAILS_OBJ_SIZENAME));
						map.put(TAG_IMAGENAME,jproductImage.getString(TAG_IMAGENAME));
						map.put(TAG_PRODUCTID,jproductImage.getString(TAG_PRODUCTID));
						map.put(TAG_PRODUCTDETAILS_OBJ_COLORNAME,colorName);

						imageList.add(map);
					}
				}
				// Keeps every colour's list non-empty, so each download yields at least one page.
				if (imageList.size() == 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_IMAGENAME, productMainImage);
					imageList.add(map);
				}
				colorWiseList.put(colors[i], imageList);
			}

			String availableStock = productDetailsObj
					.getString(TAG_AVAILABLESTOCK);
			productDetail.put(TAG_AVAILABLESTOCK, availableStock);

			String sizename = productDetailsObj.getString(TAG_SIZENAME);
			productDetail.put(TAG_SIZENAME, sizename);
			String productDescription = productDetailsObj
					.getString(TAG_PRODUCTDESCRIPTION);
			productDetail.put(TAG_PRODUCTDESCRIPTION, productDescription);
			productDetail.put(TAG_PRODUCTMAINIMAGE, productMainImage);

			productDetail.put(TAG_CATEGORYID,
					productDetailsObj.getString(TAG_CATEGORYID));
			productDetail.put(TAG_PRODUCTPRICE,
					productDetailsObj.getString(TAG_PRODUCTPRICE));
			productDetail.put(TAG_PRODUCTNAME,
					productDetailsObj.getString(TAG_PRODUCTNAME));
			String success = response.getString(TAG_SUCCESS);

			// The message is queued rather than handled inline, so the views update on a later
			// pass of the UI thread's message loop.
			handler.sendEmptyMessage(-1);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-2);
		}
	}

	/**
	 * If the intent lacks selectedCate, string concatenation appends the text "null" as the id.
	 */
	private void getProductDetail() {
		showpDialog();
		String url = "http://shop.example/app/jsonservice/product.php?action=GetProductDetails"
				+ "&productId="
				+ getIntent().getStringExtra("selectedCate");
		parsingMain.makeJsonObjectRequest(url, handler);
	}

	/**
	 * Creates the dialog once, already shown and not cancelable. Later calls re-show that same
	 * dialog if it was dismissed.
	 */
	private void showpDialog() {
		if (pDialog == null) {
			pDialog = ProgressDialog.show(this, "", "Loading...", true, false);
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
	 * Must run before setEventHandlers, which attaches listeners to these fields.
	 */
	private void setWidgetReferences() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivHomeMenu = (ImageView) findViewById(R.id.ivHomeMenu);
		llMyCart = (FrameLayout) findViewById(R.id.llMyCart);
		pager = (ViewPager) findViewById(R.id.viewPager);
		llDressesImages = (LinearLayout) findViewById(R.id.llAllDresses);
		llAddToCart = (LinearLayout) findViewById(R.id.llAddToCart);
		llAddToCart.setEnabled(false); // until the details are shown
		llNoOfPages = (LinearLayout) findViewById(R.id.llNoOfPages);
		llProducts = (LinearLayout) findViewById(R.id.llProducts);
		btnAdd = (LinearLayout) findViewById(R.id.btnAdd);
		btnMinus = (LinearLayout) findViewById(R.id.btnMinus);
		btnAddToWishList = (Button) findViewById(R.id.btnAddToWishList);
		horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

		tvDressName = (TextView) findViewById(R.id.tvDressName);
		tvMyCartDressName = (TextView) findViewById(R.id.tvMyCartDressName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvQty = (TextView) findViewById(R.id.tvQty);
		tvAddedQty = (TextView) findViewById(R.id.tvAddedQty);

		tvProductDetails = (TextView) findViewById(R.id.tvProductDetails);
		spColor = (Spinner) findViewById(R.id.spColor);
		spSize = (Spinner) findViewById(R.id.spSize);
		tvUnavailable = (TextView) findViewById(R.id.tvUnavailable);

		// A local DatabaseHandler is used because onCreate assigns the db field only after this
		// method returns. The cart row count picks between the cart badge and the home menu icon,
		// and it also sets the badge text.
		DatabaseHandler db = new DatabaseHandler(this);
		int noOfCart = db.executeQuery("select * from cart_list").size();
		if (noOfCart == 0) {
			llMyCart.setVisibility(View.GONE);
			ivHomeMenu.setVisibility(View.VISIBLE);
		} else {
			llMyCart.setVisibility(View.VISIBLE);
			ivHomeMenu.setVisibility(View.GONE);
		}
		tvMyCartDressName.setText(noOfCart + "");
	}

	/**
	 * Rebuilds one dot per loaded image, pink for currentPosition and gray for the rest.
	 */
	private void addCircles(int currentPosition) {
		llNoOfPages.removeAllViews();
		for (int i = 0; i < allProdImages.size(); i++) {
			ImageView ivCircle = new ImageView(context);
			if (i == currentPosition) {
				ivCircle.setImageDrawable(getResources().getDrawable(
						R.drawable.pink));
			} else {
				ivCircle.setImageDrawable(getResources().getDrawable(
						R.drawable.graycircle));
			}
			llNoOfPages.addView(ivCircle);
		}
	}

	private void setEventHandlers() {
		ivBack.setOnClickListener(this);
		ivHomeMenu.setOnClickListener(this);
		llMyCart.setOnClickListener(this);
		llAddToCart.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
		btnAddToWishList.setOnClickListener(this);
		pager.setOnPageChangeListener(this);

		// spPosition indexes colorArray because the colour adapter is built from that same array.
		spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int spPosition, long arg3) {
				if (colorArray != null) {
					ArrayList<HashMap<String, String>> imageList = 
							colorWiseList.get(colorArray[spPosition]);
					downloadAllImages(imageList);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * One listener serves every button, and views are told apart by identity.
	 */
	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			onBackPressed();
		} else if (v == llMyCart || v == ivHomeMenu) {
			Intent intent = new Intent(this, MyCart.class);
			// onActivityResult checks for request code 1 before passing MyCart's OK result on.
			startActivityForResult(intent, 1);
		} else if (v == llAddToCart) {
			onLlAddToCartClicked();
		} else if (v == btnAdd) {
			// The quantity stays between 1 and maxQty. The total is recomputed even when the bound
			// blocks a change, so price 19.5 with quantity 3 shows "$58.5".
			if (addedQty < maxQty) {
				addedQty++;
				tvAddedQty.setText("" + addedQty);
			}
			tvTotal.setText("$" + addedQty * price);
		} else if (v == btnMinus) {
			if (addedQty > 1) {
				addedQty--;
				tvAddedQty.setText("" + addedQty);
			}
			tvTotal.setText("$" + addedQty * price);
		} else if (v == btnAddToWishList) {
			onBtnAddToWishList();
		}
	}

	/**
	 * Saves id, name, price and main image to wish_list, updating the row when productExits finds
	 * one. It then returns RESULT_OK with ProductAddedToWishList and closes.
	 */
	private void onBtnAddToWishList() {
		ContentValues cValues = new ContentValues();
		cValues.put(TAG_PRODUCTID, productDetail.get(TAG_ID));
		cValues.put(TAG_PRODUCTNAME, productDetail.get(TAG_PRODUCTNAME));
		cValues.put(TAG_PRODUCTPRICE, productDetail.get(TAG_PRODUCTPRICE));
		cValues.put(TAG_PRODUCTMAINIMAGE,productDetail.get(TAG_PRODUCTMAINIMAGE));

		if (productExits("wish_list", "productId")) {
			// Single quotes in the id are doubled for the SQL literal, so O'1 becomes 'O''1'.
			db.updateRecord("wish_list", cValues,
					"productId" + " ='"
							+ String.valueOf(productDetail.get(TAG_ID)).replace("'", "''") + "'");
		} else {
			db.insertRecord("wish_list", cValues);
		}

		Intent intent = new Intent();
		intent.putExtra("ProductAddedToWishList", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reachable only after message -1 has enabled the button, and by then both spinners have
	 * adapters and a selected item. The row stores the chosen quantity, the parsed float price and
	 * the main image as its image.
	 */
	private void onLlAddToCartClicked() {
		ContentValues cValues = new ContentValues();
		cValues.put(TAG_PRODUCTID, productDetail.get(TAG_ID));
		cValues.put(TAG_PRODUCTNAME, productDetail.get(TAG_PRODUCTNAME));
		cValues.put("totalProds", addedQty);
		cValues.put(TAG_PRODUCTPRICE, price);
		cValues.put(TAG_CATEGORYNAME, productDetail.get(TAG_CATEGORYNAME));
		cValues.put(TAG_COLORNAME, spColor.getSelectedItem().toString());
		cValues.put(TAG_IMAGENAME, productDetail.get(TAG_PRODUCTMAINIMAGE));
		cValues.put(TAG_SIZENAME, spSize.getSelectedItem().toString());

		if (productExits("cart_list", TAG_PRODUCTID)) {
			db.updateRecord("cart_list", cValues,
					"productId" + " ='"
							+ String.valueOf(productDetail.get(TAG_ID)).replace("'", "''") + "'");
		} else {
			db.insertRecord("cart_list", cValues);
		}

		Intent intent = new Intent();
		intent.putExtra("ProductAddedToCart", true);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * Selects rows in tabelName whose col equals the current product id. It returns true only for
	 * exactly one match, so both zero rows and several rows lead callers to insert.
	 */
	private boolean productExits(String tabelName, String col) {
		ArrayList<HashMap<String, String>> prod = db.executeQuery("select * from " + tabelName
				+ " where " + col + " ='"
				+ String.valueOf(productDetail.get(TAG_ID)).replace("'", "''") + "'");
		if (prod.size() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A new adapter is built for each finished load. Null entries from failed images are passed
	 * through unchanged.
	 */
	private void setViewpagerAdapter() {
		DressDetailPagerAdapter adapter = new DressDetailPagerAdapter(
				getSupportFragmentManager(), allProdImages);
		pager.setAdapter(adapter);
	}

	/**
	 * Rebuilds the thumbnail strip, where each 140 by 120 thumbnail is tagged with its index.
	 * Tapping one moves the pager, which calls onPageSelected to redraw the strip and the dots.
	 */
	private void addSmallImages(int currentPosition) {
		llDressesImages.removeAllViews();
		for (int i = 0; i < allProdImages.size(); i++) {
			FrameLayout view = new FrameLayout(this);
			view.setPadding(5, 5, 5, 5);

			ImageView ivSmallDressPreview = new ImageView(this);
			ivSmallDressPreview.setLayoutParams(new LinearLayout.LayoutParams(140, 120));

			ivSmallDressPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (i == currentPosition) {
				// Only the selected thumbnail's frame gets the squre background.
				view.setBackgroundResource(R.drawable.squre);
			}
			ivSmallDressPreview.setImageBitmap(allProdImages.get(i));

			ivSmallDressPreview.setTag(i);
			ivSmallDressPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					pager.setCurrentItem(pos);
				}
			});
			view.addView(ivSmallDressPreview);
			llDressesImages.addView(view);
		}

		// Scrolls 80 pixels per position, so position 3 scrolls to x 240.
		horizontalScrollView1.scrollTo((80 * currentPosition), 0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps thumbnails and dots in step with both swipes and thumbnail taps.
	 */
	@Override
	public void onPageSelected(int currentPage) {
		addSmallImages(currentPage);
		addCircles(currentPage);
	}

	/**
	 * Only an OK result from MyCart (request 1) is forwarded to this activity's caller, and then
	 * this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		if (responseCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

}
