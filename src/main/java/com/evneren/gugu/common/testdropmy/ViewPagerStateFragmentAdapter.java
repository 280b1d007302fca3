package com.evneren.gugu.common.testdropmy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;

import java.util.List;

public class ViewPagerStateFragmentAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider  {
    private String[] titles;
    private FragmentActivity mFragmentActivity;
    private List<Fragment> arrayList;
    protected TabHolder[] mTabHolders;

    public ViewPagerStateFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> arrayList, FragmentActivity activity){
        super(fm);
        this.titles = titles;
        this.arrayList = arrayList;
        this.mFragmentActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    public void setTitles(String[] titles){
        this.titles = titles;
        notifyDataSetChanged();
    }

    private class TabHolder {

        private View mRootView;
        private TextView mTextViewComicTag;
        private TextView mTextViewNewTag;
        private View mRedDot;

        TabHolder() {
            mRootView = mFragmentActivity.getLayoutInflater().inflate(R.layout.view_new_square_tab_title_new, null);
            mTextViewComicTag = (TextView) mRootView.findViewById(R.id.tab_text);
            mTextViewNewTag = (TextView) mRootView.findViewById(R.id.unread_text);
            mRedDot = mRootView.findViewById(R.id.read_dot);
        }
    }

    @Override
    public View getCustomTabView(int position) {
        initTabView();
        return mTabHolders[position].mRootView;
    }

    private void initTabView() {
        if (mTabHolders != null && mTabHolders.length == getCount()) {
            for (int i = 0; i < mTabHolders.length; i++) {
                mTabHolders[i].mTextViewComicTag.setText(getPageTitle(i));
            }
        } else {
            mTabHolders = new TabHolder[getCount()];

            for (int i = 0; i < mTabHolders.length; i++) {
                mTabHolders[i] = new TabHolder();
                mTabHolders[i].mTextViewComicTag.setText(getPageTitle(i));
            }
        }
    }
    public void enableDotView(int position, boolean isShow) {
        int tabNum = (mTabHolders != null) ? mTabHolders.length : 0;
        if (position >= 0 && position < tabNum) {
            TabHolder tabHolder = mTabHolders[position];
            if (tabHolder != null) {
                tabHolder.mRedDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void enableUnreadNum(int position, int unreadNum, boolean isShow) {
        int tabNum = (mTabHolders != null) ? mTabHolders.length : 0;
        if (position >= 0 && position < tabNum) {
            TabHolder tabHolder = mTabHolders[position];
            if (tabHolder != null) {
                TextView textUnread = tabHolder.mTextViewNewTag;
                textUnread.setText(String.valueOf(unreadNum>99?"99+":unreadNum));
                textUnread.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }
    public void enableUnreadNum(int position, String unreadNum) {
        int tabNum = (mTabHolders != null) ? mTabHolders.length : 0;
        if (position >= 0 && position < tabNum) {
            TabHolder tabHolder = mTabHolders[position];
            if (tabHolder != null) {
                TextView textUnread = tabHolder.mTextViewNewTag;
                textUnread.setText(String.valueOf(unreadNum));
                textUnread.setVisibility(TextUtils.isEmpty(unreadNum) ? View.GONE : View.VISIBLE);
            }
        }
    }


}
