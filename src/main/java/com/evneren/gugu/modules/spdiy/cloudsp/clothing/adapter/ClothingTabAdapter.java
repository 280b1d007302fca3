/*
 * Pager adapter for clothing categories that gives each tab its own ClothingListFragment and
 * builds the tab strip's custom views. Tab views are built lazily in initTabView and cached in
 * mTabHolders, which is rebuilt whenever the tab count changes. The cached holders are shared by
 * the tab-view, red-point and selection methods, so setSelectPosition needs a tab view or red
 * point to have been requested first.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IShowRedPoint;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.clothing.ClothingTab;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.fragment.ClothingListFragment;

import java.util.List;

public class ClothingTabAdapter extends FragmentPagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider, IShowRedPoint {
    private FragmentActivity mAct;
    private List<ClothingTab> tabs;
    private TabHolder[] mTabHolders;
    /**
     * Passed unchanged to every list fragment this adapter creates.
     */
    private boolean isLocation;
    /**
     * Index whose background is currently highlighted; starts at 0, so the first selection whitens
     * tab 0.
     */
    private int currentPosition;

    public ClothingTabAdapter(FragmentActivity act, FragmentManager fm, List<ClothingTab> tabs, boolean isLocation) {
        super(fm);
        mAct = act;
        this.tabs = tabs;
        this.isLocation = isLocation;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is created per call; the fragment manager keeps it afterwards, so this
        // runs once per position.
        return ClothingListFragment.newInstance(tabs.get(position).getTab_id(), isLocation);
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public View getCustomTabView(int position) {
        // Builds all holders on first use, so any valid position can be returned straight from the
        // cache.
        initTabView();
        return mTabHolders[position].rootView;
    }

    @Override
    public void setShowRedPoint(int position, int radius, boolean isShow, boolean fixShow) {
        initTabView();
        if (isShow) {
            mTabHolders[position].ivNewTag.setVisibility(View.VISIBLE);
        } else {
            mTabHolders[position].ivNewTag.setVisibility(View.GONE);
        }
    }

    private void initTabView() {
        // A rebuild replaces every holder, which resets highlights and new-tag marks to what the
        // tab data says.
        if (mTabHolders == null || mTabHolders.length != getCount()) {
            mTabHolders = new TabHolder[getCount()];
            for (int i = 0; i < mTabHolders.length; i++) {
                mTabHolders[i] = new TabHolder(mAct.getLayoutInflater());
                mTabHolders[i].tvTitle.setText(tabs.get(i).getTab_name());
                mTabHolders[i].imgIcon.setImageURI(QiniuUtil.fixQiniuPublicUrl(tabs.get(i).getTab_image()));
                // The new-tag mark starts visible only when has_new is 1.
                mTabHolders[i].ivNewTag.setVisibility(tabs.get(i).getHas_new() == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setSelectPosition(int position) {
        // Does not call initTabView, so it throws if no tab view was built yet or the position is
        // out of range.
        mTabHolders[currentPosition].bgView.setBackgroundColor(mAct.getResources().getColor(R.color.white));
        mTabHolders[position].bgView.setBackgroundColor(mAct.getResources().getColor(R.color.color_eeeeee));
        // Selecting a tab also clears its new-tag mark.
        mTabHolders[position].ivNewTag.setVisibility(View.GONE);
        currentPosition = position;
    }

    private class TabHolder {
        private View rootView;
        private TextView tvTitle;
        private SimpleDraweeView imgIcon;
        private View ivNewTag;
        private View bgView;

        private TabHolder(LayoutInflater inflater) {
            this.rootView = inflater.inflate(R.layout.tab_img_title, null);
            this.tvTitle = (TextView) rootView.findViewById(R.id.tab_text);
            this.imgIcon = (SimpleDraweeView) rootView.findViewById(R.id.tab_img);
            this.ivNewTag = rootView.findViewById(R.id.iv_new_tag);
            this.bgView = rootView.findViewById(R.id.bgView);
        }

    }

}
