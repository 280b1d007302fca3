/*
 * Builds a collapsing-header screen whose tab strip and ViewPager show pages supplied by a
 * subclass. onCreateView inflates the layout once and runs initView, which looks up the views and
 * usually creates the adapter. setView, run from onActivityCreated, then fills the adapter from
 * getFragmentList and getTitles and binds it to the pager and the tab strip. The inner adapter
 * serves the page fragments and builds one custom tab view per page from the tab_title layout.
 * Subclasses decide whether this adapter is built, whether the header may collapse, and how the
 * tabs are styled.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public abstract class SlidingTabStripAndViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    /**
     * Kept after the first inflation, so later onCreateView calls return the same hierarchy and
     * the views found in initView stay valid.
     */
    protected View               mView;
    protected MPagerSlidingTabStrip          tabStrip;
    protected ViewPager          vpContent;
    protected AppBarLayout       appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    protected SimpleDraweeView   mSimpleDraweeViewGif;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call inflates and runs initView, so listeners and the adapter are set up
        // once per fragment instance.
        if (mView == null)
        {
            mView = inflater.inflate(R.layout.fragment_comic_club_task, container, false);
            initView();
        }
        else
        {
            // The reused view may still sit in the container from an earlier view creation, and
            // Android will not add a view that already has a parent, so it goes through
            // removeParent first.
            removeParent(mView);
        }

        return mView;
    }

    protected void initView()
    {
        collapsingToolbarLayout = (CollapsingToolbarLayout) mView.findViewById(R.id.toolbar_layout);
        appBarLayout = (AppBarLayout) mView.findViewById(R.id.app_bar);
        tabStrip = (MPagerSlidingTabStrip) mView.findViewById(R.id.tabStrip);
        vpContent = (ViewPager) mView.findViewById(R.id.viewpager);
        mSimpleDraweeViewGif = (SimpleDraweeView) mView.findViewById(R.id.imageGif);
        // Keeps up to two pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate them.
        vpContent.setOffscreenPageLimit(2);
        // When the subclass returns true, no adapter is built here and setView binds nothing
        // unless the subclass assigns mAdapter itself. Pages are held by this fragment's child
        // fragment manager.
        if (!isResetFragmentStatePagerAdapter())
            mAdapter = new SlidingTabStripAndViewPagerAdapter(getActivity(), getChildFragmentManager());


        hideGif();
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Each newly selected page expands the header again with animation, so a header
                // collapsed on one tab does not stay collapsed on the next.
                appBarLayout.setExpanded(true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        //禁止滑动
        if(!isTabBarScrollEnabled()){
            // Clearing every scroll flag keeps the header at full size while content scrolls; the
            // cast needs the toolbar layout's parent to be an AppBarLayout.
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            lp.setScrollFlags(0);
        }
    }

    public void showGif()
    {
        mSimpleDraweeViewGif.setVisibility(View.VISIBLE);
    }

    public void hideGif()
    {
        mSimpleDraweeViewGif.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Runs after onCreateView, so vpContent and tabStrip already exist when the adapter is
        // bound.
        setView();
        super.onActivityCreated(savedInstanceState);
    }

    public void setView()
    {
        // With no adapter nothing is bound, the pager stays empty and setTabStyle is not called.
        if (mAdapter != null)
        {
            // The list and titles are set before setAdapter because the pager asks for the count
            // and pages as soon as it has an adapter.
            mAdapter.setFragmentList(getFragmentList());
            mAdapter.setTitles(getTitles());
            vpContent.setAdapter(mAdapter);
            // The strip is bound after the pager has its adapter so it can read the page count;
            // page events reach this fragment through the strip.
            tabStrip.setViewPager(vpContent);
            tabStrip.setOnPageChangeListener(this);
            setTabStyle(tabStrip);
        }
    }

    public abstract List<Fragment> getFragmentList();

    public abstract String[] getTitles();

    public abstract boolean isResetFragmentStatePagerAdapter();

    public abstract boolean isTabBarScrollEnabled();

    public abstract void setTabStyle(MPagerSlidingTabStrip tabStrip);

    /**
     * Null when isResetFragmentStatePagerAdapter returned true and the subclass assigned none.
     */
    protected SlidingTabStripAndViewPagerAdapter mAdapter;

    public class SlidingTabStripAndViewPagerAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider
    {
        private List<Fragment> mFragmentList = new ArrayList<>();
        private String[]       titles;

        public SlidingTabStripAndViewPagerAdapter(Context context, FragmentManager fm)
        {
            super(fm);
        }


        public List<Fragment> getFragmentList()
        {return mFragmentList;}

        /**
         * Stores the given list itself, so later changes to it show in getCount and getItem; a
         * null list makes getCount throw.
         */
        public void setFragmentList(List<Fragment> fragmentList)
        {mFragmentList = fragmentList;}

        public String[] getTitles()
        {
            return titles;
        }

        public void setTitles(String[] titles)
        {
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the subclass's instance for that position rather than creating one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }


        @Override
        public View getCustomTabView(int position)
        {
            // Every call refreshes the holders first, so a tab shows the current title for its
            // position; position must be below the page count.
            initTabView();
            return tabHolders[position].rootView;
        }
        protected TabHolder[] tabHolders;

        protected void initTabView()
        {
            // Tab views are rebuilt only when the page count changes; new titles are set on the
            // existing tabs.
            if (tabHolders == null || tabHolders.length != getFragmentList().size())
            {
                tabHolders = new TabHolder[getFragmentList().size()];
                for (int i = 0; i < tabHolders.length; i++)
                {
                    tabHolders[i] = new TabHolder();
                }
            }
            for (int i = 0; i < tabHolders.length; i++)
            {
                // Titles must cover every page: with three fragments and titles {"A","B"}, index 2
                // throws ArrayIndexOutOfBoundsException.
                tabHolders[i].tvTitle.setText(getTitles()[i]);
            }
        }

        public class TabHolder
        {
            public View     rootView;
            public TextView tvTitle;
            public View     ivPoint;
            public TextView tvCount;

           public TabHolder()
            {
                // Uses the hosting activity's inflater, so a holder can only be built while the
                // fragment is attached.
                rootView = getActivity().getLayoutInflater().inflate(R.layout.tab_title, null);
                tvTitle = (TextView) rootView.findViewById(R.id.tab_text);
                ivPoint = rootView.findViewById(R.id.iv_red_point);
                tvCount = (TextView) rootView.findViewById(R.id.tv_count);
            }
        }
    }
}
