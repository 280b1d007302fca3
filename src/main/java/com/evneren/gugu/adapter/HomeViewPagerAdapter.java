/*
 * Supplies four home pages to a ViewPager. Positions 0 to 3 map to the production, square,
 * daily-new and new-user fragments, each created fresh in getItem. The adapter records the page
 * the pager marks as primary through setPrimaryItem, and getmCurrentFragment returns that
 * fragment.
 */
package com.evneren.gugu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.fragment.ProductionFragment;
import com.evneren.gugu.fragment.home.DailyNewFragment;
import com.evneren.gugu.fragment.home.SquareFragment;
import com.evneren.gugu.fragment.newuser.NewUserFragment;

/**
 * @Description Home界面左右滑动的ViewPager适配器
 */
public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Holds the fragment made by the latest getItem call, which getItem then returns.
	 */
	private BaseFragment mCurrentFragment;

	/**
	 * The fragment the pager reports as the page on screen.
	 */
	private BaseFragment mPrimaryFragment;
    
    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    public BaseFragment getmCurrentFragment() {
		// Returns the fragment last passed to setPrimaryItem, or null before the pager has set
		// one.
		return mPrimaryFragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The super call runs first so the base class updates its own state. The cast requires
		// every page to be a BaseFragment.
		mPrimaryFragment = (BaseFragment) object;
	}
    
	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment instance for the position the pager asks for.
		switch (position) {
		case 0:
			mCurrentFragment = ProductionFragment.newInstance();
			break;
		case 1:
			mCurrentFragment = SquareFragment.newInstance();
			break;
		case 2:
			mCurrentFragment = DailyNewFragment.newInstence();
			break;
		case 3:
			mCurrentFragment = NewUserFragment.newInstence();
			break;

		default:
			break;
		}
		return mCurrentFragment;
	}

	@Override
	public int getCount() {
		// Must match the four cases in getItem.
		return 4;
	}
}
