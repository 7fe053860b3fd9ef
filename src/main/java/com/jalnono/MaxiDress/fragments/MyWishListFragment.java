/*
 * Shows the locally stored wishlist in a grid. getAllWishList opens a progress dialog and reads
 * every wish_list row through DatabaseHandler on a worker thread. It then posts message 0, so the
 * handler, on the thread that created the fragment, binds MyDressGridListAdapter and closes the
 * dialog. Tapping a cell opens DressDetailsScreen for that row's productId.
 */
package com.jalnono.MaxiDress.fragments;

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

import com.jalnono.MaxiDress.DressDetailsScreen;
import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.adapters.MyDressGridListAdapter;
import com.jalnono.MaxiDress.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWishListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView gvAllWishDressesList;

	private ProgressDialog pd;

	private ArrayList<HashMap<String, String>> myWishList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Message 0 is ignored once the fragment is no longer added, since building the adapter needs
	 * getActivity().
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg.what == 0 && isAdded()) {					

				setAllDressListviewAdapter();
				
				if (pd != null && pd.isShowing())
					pd.dismiss();
				
			}		
			return false;
		}
	});
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		MainActivity.getInstance().setTitleOfScreen("My Wishlist");

		View view = inflater.inflate(R.layout.mywishlist, null);
		
		setWidgetReferences(view);
		
		getAllWishList();	
		
		MainActivity.getInstance().ivHomeMenu.setVisibility(View.VISIBLE);
			
		bindEventHandlers();

		return view;
	}
	
		
	private void getAllWishList(){
		
		pd=ProgressDialog.show(getActivity(), "", "Loading...");
		final DatabaseHandler db = new DatabaseHandler(getActivity());
		
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
								
				// Replaces the list reference from the worker thread; the handler reads it only
				// after the posted message, which orders the two accesses.
				myWishList = db.executeQuery("select * from wish_list");
				handler.sendEmptyMessage(0);
			}
		});
		
		thread.start();
		
	}

	private void setWidgetReferences(View view) {

		gvAllWishDressesList = (GridView) view.findViewById(R.id.gvAllDressList);
	}
	
	private void setAllDressListviewAdapter(){
		
		MyDressGridListAdapter myDressListAdapter = new MyDressGridListAdapter(getActivity(), myWishList);
		gvAllWishDressesList.setAdapter(myDressListAdapter);
		
	}
	
	private void bindEventHandlers(){
		
		gvAllWishDressesList.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		Intent intent = new Intent(getActivity(), DressDetailsScreen.class);
		// Wishlist rows are keyed by productId, which is passed under the same "selectedCate"
		// extra that SearchFragment uses.
		intent.putExtra("selectedCate", myWishList.get(position).get("productId"));
		startActivityForResult(intent,1);
		
	}
	


}
