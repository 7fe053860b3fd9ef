/*
 * Displays product search results, handed in through the fragment's arguments, in a grid and opens
 * DressDetailsScreen when a result is tapped. It then reacts to what that screen reports back: an
 * alert for an item added to the wishlist or cart, or a switch to ShippingFragment carrying the
 * returned JSON string. The list must be stored under "search" in the arguments before the view is
 * created.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnono.MaxiDress.DressDetailsScreen;
import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.adapters.MyDressGridListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends Fragment implements  AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra key that carries the chosen product's id to DressDetailsScreen.
	 */
	public static final String SELECTED_PRODUCT = "selectedCate";


	private ArrayList<HashMap<String, String>> allProductList = new ArrayList<HashMap<String,String>>();

    /**
     * Returns a fragment without arguments; the caller must call setArguments with the "search"
     * list before onCreateView, which reads it without checks.
     */
    public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	private GridView gvAllDressesList;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			View root = inflater.inflate(R.layout.search, container, false);
			setWidgetReferences(root);
			
			bindEventHandlers();
			// getArguments() is null unless arguments were set, and the cast assumes the stored
			// value is an ArrayList of string maps.
			allProductList = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("search");

			setAllDressListviewAdapter();

		return root;
	}

	private void setWidgetReferences(View view) {
		gvAllDressesList = (GridView) view.findViewById(R.id.gvAllDressList);
	}
	
	private void bindEventHandlers(){	
		gvAllDressesList.setOnItemClickListener(this);	
	}
	
	private void setAllDressListviewAdapter(){
				
		MyDressGridListAdapter myDressListAdapter = new MyDressGridListAdapter(getActivity(), allProductList);
		gvAllDressesList.setAdapter(myDressListAdapter);
				
	}
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(getActivity(), DressDetailsScreen.class);
		// Search results are keyed by "id", whereas wishlist rows use "productId".
		intent.putExtra(SELECTED_PRODUCT, allProductList.get(position).get("id"));
		startActivityForResult(intent, 1);

	}
	
	



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only results of the details request (code 1) that return RESULT_OK are handled, and data
		// is taken to be non-null.
		if( resultCode == Activity.RESULT_OK){

			if(requestCode == 1){				
				System.out.println("ProductAddedToWishList::"+data.getBooleanExtra("ProductAddedToWishList", false));
				// Checks run in order: a true wishlist flag wins. A false or missing one falls
				// through to the cart check, which tests only that the extra exists, not its
				// value, and then to myJsonData.
				if(data.hasExtra("ProductAddedToWishList") && data.getBooleanExtra("ProductAddedToWishList", false)){			
					Util.showAlert(getActivity(), "", "Product Added to Wishlist");						
				}else if(data.hasExtra("ProductAddedToCart")){
					Util.showAlert(getActivity(), "", "Product Added to cart");						
				}else if(data.hasExtra("myJsonData")){
					
					ShippingFragment shipping=new ShippingFragment();
					shipping.setData(data.getStringExtra("myJsonData"));
					// Hands the JSON string to a new ShippingFragment and lets MainActivity
					// replace the current content with it.
					MainActivity.getInstance().switchContent(shipping);
						
				}				
			}
		}		
	}

}
