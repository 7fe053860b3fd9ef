/*
 * Sets the screen title to Privacy Policy and shows the home_fragment layout, with no data loading
 * or event handling of its own.
 */
package com.jalnono.MaxiDress.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;

public class PrivacyPolicyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		MainActivity.getInstance().setTitleOfScreen("Privacy Policy");
		
		View view = inflater.inflate(R.layout.home_fragment, null);
		
		return view;
	}
}
