/*
 * Supplies a two-page tab pager. Page 0 is a RefreshAndLoadMoreFragment driven by
 * ComicClubTaskController and page 1 one driven by DailyTaskController. The adapter also serves as
 * the custom tab provider for MPagerSlidingTabStrip, building one TabHolder per page. Each
 * TabHolder carries the page title and a dot indicator, hidden at first, that callers can toggle
 * through getTabHolders.
 */
package com.evneren.gugu.modules.club.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.club.controller.ComicClubTaskController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.controller.DailyTaskController;

import java.util.ArrayList;
import java.util.List;

public class ComicClubTaskAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {

    /**
     * These values are used as insertion indexes when the fragments are added. List.add(index,
     * ...) needs each index to be no larger than the list's current size, so they stay 0 and 1 and
     * are added in that order.
     */
    public static final int TASK_COMIC_CLUB = 0;
    public static final int TASK_PERSON = 1;

    private String[] titles;

    private List<Fragment> mFragmentList;
    private Context mContext;

    private TabHolder[] mTabHolders;

    public ComicClubTaskAdapter(Context context , FragmentManager fm) {
        super(fm);

        this.mContext = context;

        mFragmentList = new ArrayList<>();
        mFragmentList.add(TASK_COMIC_CLUB, RefreshAndLoadMoreFragment.newInstance(ComicClubTaskController.class));
        mFragmentList.add(TASK_PERSON,RefreshAndLoadMoreFragment.newInstance(DailyTaskController.class));

        // Title order follows the fragment order above; getPageTitle reads this array by the same
        // position.
        titles = new String[]{
                context.getString(R.string.fragment_comic_club_recruitment_center_tab_comic_club),
                context.getString(R.string.task_comic_person)
        };
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public View getCustomTabView(int position) {
        // Holders are created lazily on the first request, so getTabHolders returns null until the
        // tab strip has asked for a tab view.
        initTabView();
        return this.mTabHolders[position].mRootView;
    }

    public TabHolder[] getTabHolders() {
        return mTabHolders;
    }

    public class TabHolder {
        private View mRootView;
        private TextView mTextViewComicTag;
        private ImageView mTextViewNewTag;

        TabHolder() {
            // Casts the stored context to Activity to reach its inflater, so an adapter built with
            // any other kind of context throws ClassCastException here.
            mRootView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.view_weibo_square_tab_title_dot, null);
            mTextViewComicTag = (TextView) mRootView.findViewById(R.id.tab_text);
            mTextViewNewTag =  (ImageView) mRootView.findViewById(R.id.imageViewDot);

            mTextViewNewTag.setVisibility(View.GONE);
        }

        public void showDot() {
            mTextViewNewTag.setVisibility(View.VISIBLE);
        }

        public void hideDot() {
            mTextViewNewTag.setVisibility(View.GONE);
        }
    }

    private void initTabView() {
        // All holders are rebuilt only when none exist or the page count has changed; otherwise
        // the existing views and their dot state are reused.
        if (mTabHolders == null || mTabHolders.length != getCount()) {
            mTabHolders = new TabHolder[this.getCount()];
            for (int i = 0; i < mTabHolders.length; i++) {
                mTabHolders[i] = new TabHolder();
                mTabHolders[i].mTextViewComicTag.setText(getPageTitle(i));
            }
        }
    }
}
