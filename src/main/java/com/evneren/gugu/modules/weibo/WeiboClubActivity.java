/*
 * Club screen with two pages, "all" and "mine", each a WeiboInfoViewFragment (first arguments 1
 * and 2) in a tabbed ViewPager, plus a publish fragment in a separate container. The title bar
 * offers back, a rule-dialog action, and a tap that asks the visible page to scroll to the top
 * through a WeiboEvent. While started, the activity listens for is_item_last events and hides the
 * publish area when their data is true.
 */
package com.evneren.gugu.modules.weibo;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.databinding.ActivityWeiboClubBinding;
import com.evneren.gugu.modules.weibo.dialog.WeiboRuleDialog;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoPublishFragment;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeiboClubActivity extends BaseActivity {
    public static String CLUB_ID = "club_id";
    private WeiboInfoViewFragment mFragmentAll;
    private WeiboInfoViewFragment mFragmentMine;

    private FragmentManager mFragmentManager;

    private ActivityWeiboClubBinding mActivityWeiboClubBinding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityWeiboClubBinding = DataBindingUtil.setContentView(this, R.layout.activity_weibo_club);
        mActivityWeiboClubBinding.titleBar.setTitle(R.string.weibo_info_club_title);
        mActivityWeiboClubBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mActivityWeiboClubBinding.titleBar.setActionLabel(R.string.weibo_rule_title);
        mActivityWeiboClubBinding.titleBar.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.clickWeiboRule();
                WeiboRuleDialog.setView(WeiboClubActivity.this);
            }
        });

        mActivityWeiboClubBinding.titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboEvent event = new WeiboEvent();
                event.type = "scroller_top";
                // Page index plus one matches the fragment's first argument: page 0 sends 1 (all)
                // and page 1 sends 2 (mine).
                event.data = mActivityWeiboClubBinding.viewPager.getCurrentItem() + 1;
                EventBus.getDefault().post(event);
            }
        });

        mFragmentAll = WeiboInfoViewFragment.newInstance(1, true);
        mFragmentMine = WeiboInfoViewFragment.newInstance(2, true);
        mFragmentManager = getSupportFragmentManager();

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mFragmentAll);
        fragmentList.add(mFragmentMine);

        String[] strTitleList = {"全部", "我的"};

        mActivityWeiboClubBinding.viewPager.setAdapter(new ViewPagerStateFragmentAdapter(mFragmentManager, strTitleList, fragmentList, this));
        // A limit equal to the page count keeps both pages attached as the user switches tabs.
        mActivityWeiboClubBinding.viewPager.setOffscreenPageLimit(fragmentList.size());
        mActivityWeiboClubBinding.tabStrip.setViewPager(mActivityWeiboClubBinding.viewPager);
        mActivityWeiboClubBinding.viewPager.setCurrentItem(0);



        // Only on a fresh start; after recreation the fragment manager already restores the
        // publish fragment.
        if (savedInstanceState == null) {
            mFragmentManager
                    .beginTransaction()
                    .add(R.id.publish_view, WeiboInfoPublishFragment.newInstance(""))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so events posted while the screen is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResult(WeiboEvent event) {
        // The data is cast to Boolean without a check, so this event type must carry one; true
        // hides the publish area and false shows it.
        if (event.type.equals("is_item_last")) {
            boolean val = (Boolean) event.data;
            mActivityWeiboClubBinding.publishView.setVisibility(val ? View.GONE : View.VISIBLE);
        }
    }


    public static void open(Context context, String club_id){
        Intent intent = new Intent(context, WeiboClubActivity.class);
        intent.putExtra(CLUB_ID, club_id);
        context.startActivity(intent);
    }
}
