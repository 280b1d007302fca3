/*
 * Abstract base for a square screen with two swipeable pages under a header with two titles. The
 * header built by TabViewHolder is inserted into the inflated layout. setViewData runs once the
 * view exists and the fragment is visible, and it links ViewPager movement to the header's
 * indicator position and to the title colours. mFragments and mFragmentAdapter are protected and
 * are not filled in this class.
 */
package com.evneren.gugu.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.FragmentAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.widget.home.TabViewHolder;

/** 带两个标签页的广场界面 */
public abstract class HomeTwoTabFragment extends BaseFragment implements TabViewHolder.SelectedTabListener {
	/**
	 * Two slots, matching the two tab titles set in initView.
	 */
	protected Fragment[] mFragments = new Fragment[2];
	protected FragmentAdapter mFragmentAdapter;
    private TabViewHolder mTabViewHolder;

	protected LinearLayout mView;
	/**
	 * Set once the view is inflated, so that lazyLoad can tell whether the views exist yet.
	 */
	private boolean isPrepared;
    protected ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_two_tab, null);
            // This must be set before lazyLoad runs, or the first call would return early without
            // wiring the tabs.
            isPrepared = true;
            initView();
            lazyLoad();
        } else {
            removeParent(mView);
        }
        return mView;
    }

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Both a built view and visibility are required. Otherwise setViewData waits for a later
		// lazyLoad call.
		if (!isPrepared || !isVisible) {
			return;
		}
		setViewData();
	}

    private void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.view_pager);
        mTabViewHolder = new TabViewHolder(getActivity());
        mTabViewHolder.setTitles(new String[]{getString(R.string.gugu_topic), getString(R.string.pf_top_newest)});
        // Index 1 places the tab header directly after the layout's first child.
        mView.addView(mTabViewHolder.getmLayout(), 1);
        mView.findViewById(R.id.actionBar_back).setVisibility(View.GONE);
        mView.findViewById(R.id.actionBar_home).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.actionBar_title)).setText(R.string.gugu_square);
        mView.findViewById(R.id.base_action_bar).setBackgroundColor(getActivity().getResources()
                .getColor(R.color.gugu_tabtitle_color));
    }

    private void initTabColor() {
        // 设置顶部选择颜色
        mTabViewHolder.getTextViews().get(0).setTextColor(getActivity().getResources()
                .getColor(R.color.gugu_primary_font));
    }

	protected void setViewData() {
        initTabColor();
        mTabViewHolder.setmSelectTabListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero offset means the page has settled, so the indicator moves only while the
                // pager is between pages.
                if (positionOffset > 0) {
                    mTabViewHolder.setPosition(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                CreateUtils.trace(HomeTwoTabFragment.this, "onPageSelected==" + position);
                // Only a switch to the second page is tracked in analytics.
                if (position == 1)
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A41);

                // Only the title at the selected index gets the primary colour, and every other
                // title turns gray.
                for (int i = 0; i < mTabViewHolder.getTextViews().size(); i++) {
                    TextView textView = mTabViewHolder.getTextViews().get(i);
                    if (i == position) {
                        textView.setTextColor(getActivity().getResources()
                                .getColor(R.color.gugu_primary_font));
                    } else {
                        textView.setTextColor(getActivity().getResources()
                                .getColor(R.color.gugu_light_gray_font));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}

}
