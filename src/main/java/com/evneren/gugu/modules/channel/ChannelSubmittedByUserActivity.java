/*
 * Shows a titled screen of a channel's user-submitted works, split into two tabs that are each
 * backed by a list fragment. The static open methods pack the channel id, the name and an optional
 * flag into the intent. onCreate reads them, sets the title, builds one SubmitProductionTab per
 * entry of the parallel id and label arrays, and hands that list to a pager adapter that the tab
 * strip then follows. The adapter reads the channel id and the flag from the activity each time it
 * creates a page, so both must be set before paging starts.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.channel.fragment.ChannelSubmittedProductionListFragment;
import com.evneren.gugu.modules.plan.adapter.PageStateViewPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChannelSubmittedByUserActivity extends BaseActivity {

    private OldBackTitleBar backTitleBar;
    private MPagerSlidingTabStrip mpstsTab;
    private ViewPager vpContent;
    /**
     * Copied from the "extra_type" extra in onCreate and passed to every page fragment; it stays
     * false when the shorter open overload was used.
     */
    private boolean mOpenOut = false;
    /**
     * Parallel to ARRAY_TAB_ID by index: entry i of each array forms tab i, so both arrays need
     * the same length.
     */
    private final static int[] ARRAY_TAB_RES = {R.string.serials_comic,R.string.comic_drama};
    /**
     * Production type codes sent to each page as "extra_production_type"; tab 0 gets type 1 and
     * tab 1 gets type 2.
     */
    private final static int[] ARRAY_TAB_ID = {1,2};


    /**
     * Leaves out "extra_type", so the screen reads the flag as false.
     */
    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull String channelName){
        Intent intent = new Intent();
        intent.putExtra("extra_channel_id",channelId);
        intent.putExtra("extra_channel_name",channelName);
        intent.setClass(context, ChannelSubmittedByUserActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull String channelName,boolean openOut){
        Intent intent = new Intent();
        intent.putExtra("extra_channel_id",channelId);
        intent.putExtra("extra_channel_name",channelName);
        intent.putExtra("extra_type",openOut);
        intent.setClass(context, ChannelSubmittedByUserActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_submitted_by_user);
        mOpenOut = getIntent().getBooleanExtra("extra_type",false);
        backTitleBar = (OldBackTitleBar) findView(R.id.titleBar);
        mpstsTab = (MPagerSlidingTabStrip) findView(R.id.mpsts_tab);
        vpContent = (ViewPager) findView(R.id.vp_content);

        String channelName = getIntent().getStringExtra("extra_channel_name");
        // The channel name fills the format argument of the title string.
        backTitleBar.setTitle(getString(R.string.submit_channel_by_user, channelName));

        List<SubmitProductionTab> list = new ArrayList<>();
        // Runs over ARRAY_TAB_ID and indexes ARRAY_TAB_RES with the same i, producing two tabs in
        // array order.
        for (int i = 0; i <ARRAY_TAB_ID.length; i++) {
            SubmitProductionTab tab = new SubmitProductionTab();
            tab.type = ARRAY_TAB_ID[i];
            tab.tabNameRes = ARRAY_TAB_RES[i];
            list.add(tab);
        }

        vpContent.setAdapter(new SubmittedViewPagerAdapter(getSupportFragmentManager(), list));
        // The strip takes its tab views from the adapter through CustomTabProvider.
        mpstsTab.setViewPager(vpContent);
        mpstsTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Holds one tab's production type code and the string resource id of its label.
     */
    public static class SubmitProductionTab implements Serializable{
        public int type;
        public int tabNameRes;
    }

    /**
     * Creates one list fragment per tab and also supplies the tab strip's custom tab views, both
     * from the same tab list.
     */
    private class SubmittedViewPagerAdapter extends PageStateViewPagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider{

        protected List<SubmitProductionTab> tabList;

        protected FragmentActivity mAct;

        /**
         * One holder per tab, indexed by tab position and built lazily by initTabHolders.
         */
        protected  TabHolder[] mTabHolders;

        public SubmittedViewPagerAdapter(@NonNull FragmentManager fm, @NonNull List<SubmitProductionTab> tabList) {
            super(fm);
            this.tabList = tabList;
        }

        /**
         * Rebuilds all holders when none exist yet or the tab count has changed, so two tabs give
         * two holders labelled from tabNameRes. Otherwise the existing views are kept, and
         * repeated calls return the same tab views.
         */
        public void initTabHolders(){
            if(mTabHolders == null || mTabHolders.length != getCount()){
                mTabHolders = new TabHolder[getCount()];
                for (int i = 0; i < mTabHolders.length; i++) {
                    mTabHolders[i] = new TabHolder(getLayoutInflater());
                    // An int passed to setText is taken as a string resource id.
                    mTabHolders[i].tvDate.setText(tabList.get(i).tabNameRes);
                    mTabHolders[i].tvDate.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_dbdbdb);
                }
            }
        }

        /**
         * Return the View for the tab.
         *
         * @param position Position of the tab
         *
         * @return View of the tab.
         */
        @Override
        public View getCustomTabView(int position) {
            // Makes sure the holders exist before indexing; a position at or past getCount() would
            // throw.
            initTabHolders();
            return mTabHolders[position].rootView;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own type code, while the channel id and the flag are the same for
            // every tab and come from the activity.
            Bundle args = new Bundle();
            args.putInt("extra_production_type",tabList.get(position).type);
            args.putString("extra_channel_id",getIntent().getStringExtra("extra_channel_id"));
            args.putBoolean("extra_type",mOpenOut);
            ChannelSubmittedProductionListFragment channelSubmittedProductionListFragment =
                    new ChannelSubmittedProductionListFragment();
            channelSubmittedProductionListFragment.setArguments(args);
            return channelSubmittedProductionListFragment;
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        protected class TabHolder {
            public View rootView;
            public TextView tvDate;

            private TabHolder(LayoutInflater inflater) {
                // Inflated without a parent, so the tab strip sets the layout params when it adds
                // the view.
                rootView = inflater.inflate(R.layout.tab_home_update_date, null);
                tvDate = (TextView) rootView.findViewById(R.id.tab_text);
            }
        }
    }
}
