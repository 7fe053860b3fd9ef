/*
 * Sets up the sliding menu behind the main content, using the menu_frame layout plus shadow,
 * background, offset and fade settings, and handles the home action item.
 */
package com.jalnono.MaxiDress;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// customize the SlidingMenu
		setBehindContentView(R.layout.menu_frame);
		
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is reported as handled but triggers no action; other items fall through to the
			// superclass.
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
