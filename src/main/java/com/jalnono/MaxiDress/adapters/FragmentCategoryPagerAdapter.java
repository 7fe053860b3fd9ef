/*
 * Supplies a ViewPager with one CategoryFragment per entry in menuListWithKey, through the
 * state-saving fragment adapter that can destroy off-screen pages and rebuild them. Each page gets
 * the whole list plus its own position, not just its own entry.
 */
package com.jalnono.MaxiDress.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalnono.MaxiDress.fragments.CategoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCategoryPagerAdapter extends FragmentStatePagerAdapter{

    ArrayList<HashMap<String,String>> menuListWithKey;
    
    public FragmentCategoryPagerAdapter(FragmentManager fm, ArrayList<HashMap<String,String>> menuListWithKey) {
        super(fm);
        this.menuListWithKey = menuListWithKey;
    }

    @Override
    public int getCount() {
        return menuListWithKey.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
    
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call; the pager decides when to ask for one.
        CategoryFragment f = CategoryFragment.newInstance();
        f.setCategoryList(menuListWithKey);
        f.setCurrentPosition(position);
        return f;
    }
}
