/*
 * Shows a user's comics in two tabs, comic strips first and productions second, with a count in
 * each tab title. The counts arrive as one comma-separated extra, such as "5,12", passed in
 * through open() and split into num_str. Sticky EventBus events reload a tab or move its count by
 * one, then reformat that title and refresh the tab strip. The title bar also shows a red-dot
 * count from ChannelApi.getManuscriptTips and opens the contribute or invite screen when tapped.
 */
package com.evneren.gugu.modules.new_user.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.TypeParseUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.databinding.ActivityNewUserComicBinding;
import com.evneren.gugu.modules.another.widget.UserComicStripFragment;
import com.evneren.gugu.modules.another.widget.UserProductionFragment;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeOrInviteActivityController;
import com.evneren.gugu.modules.pencel.event.RefreshGroupEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewUserComicActivity extends BaseActivity {

    private ActivityNewUserComicBinding mBinding;
    private static final String NEW_USER_COMIC_NUM = "new_user_comic_num";
    private UserProductionFragment mComicFragment;
    private UserComicStripFragment mGroupFragment;
    private ViewPagerStateFragmentAdapter mViewPager;
    /**
     * Index 0 holds the strip title and index 1 the production title, matching num_str and the
     * page order.
     */
    private String[] strTitleList;
    private String[] num_str;

    @Override
    protected void onStart() {
        super.onStart();
        // On register, EventBus delivers the latest sticky event of each subscribed type. Events
        // posted while the activity was stopped therefore arrive on the next start, which is why
        // the handlers remove what they consume.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static void open(Context context, String num_str){
        Intent intent = new Intent(context, NewUserComicActivity.class);
        intent.putExtra(NEW_USER_COMIC_NUM,num_str);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_new_user_comic);
        mComicFragment = UserProductionFragment.newInstence();
        mGroupFragment = UserComicStripFragment.newInstence();
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order is strip fragment, then production fragment, matching title indexes 0 and 1.
        fragmentList.add(mGroupFragment);
        fragmentList.add(mComicFragment);
        // The extra must be present and contain a comma; with fewer than two parts, num_str[1] is
        // out of range. "5,12" gives a strip count of 5 and a production count of 12.
        num_str = getIntent().getStringExtra(NEW_USER_COMIC_NUM).split(",");
        strTitleList = new String[]{
                String.format(getResources().getString(R.string.gugu_userfragment_comicstrip), num_str[0]),
                String.format(getResources().getString(R.string.gugu_userfragment_production), num_str[1])
        };
        mViewPager = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), strTitleList, fragmentList, this);
        mBinding.viewPager.setAdapter(mViewPager);
        // A limit equal to the page count keeps every page created instead of dropping off-screen
        // ones.
        mBinding.viewPager.setOffscreenPageLimit(fragmentList.size());
        mBinding.tabStrip.setViewPager(mBinding.viewPager);
        mBinding.viewPager.setCurrentItem(0);
        mBinding.titleBar.setTitleBar("漫画");
        mBinding.titleBar.getIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts at 0 and stays there if the tips request fails, because onFail does nothing.
        mBinding.titleBar.setRedDotNum(getString(R.string.activity_channel_contribute_or_invite_title), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelContributeOrInviteActivityController.open(NewUserComicActivity.this, 0);
                // Tapping clears the dot locally before any new count is fetched.
                mBinding.titleBar.setRedDotNum(0);
            }
        });
        ChannelApi.getManuscriptTips(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                // Reads the num field of the result data as an int and shows it on the red dot.
                int value = result.getData().getAsJsonObject().get("num").getAsInt();
                /**显示红点*/
                mBinding.titleBar.setRedDotNum(value);
            }

            @Override
            protected void onFail(Exception e, String errorMsg) {

            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onActivityResult(final CommonEvent commonEvent) {
        try {
            // Type 6 reloads productions and adds one to their count. Type 7 only reloads them.
            // Type 9 adds one to the strip count and reloads. Type 10 only reloads strips. Type 11
            // subtracts one from productions without reloading. These five types remove their
            // sticky event even when the fragment isn't ready; other types are left as they are.
            if (commonEvent.type == 6) {
                if (commonEvent.message != null && mComicFragment != null && !mComicFragment.isFirst()) {
                    mComicFragment.reReloadData();
                    // Example: "12" becomes "13", and the title is formatted again from the string
                    // resource.
                    int num = TypeParseUtil.parseInt(num_str[1]);
                    num++;
                    num_str[1] = String.valueOf(num);
                    strTitleList[1] = String.format(getResources().getString(R.string.gugu_userfragment_production), num_str[1]);
                    // The adapter gets the new titles, and the strip must be notified before it
                    // redraws them.
                    mViewPager.setTitles(strTitleList);
                    mBinding.tabStrip.notifyDataSetChanged();
                }
                EventBus.getDefault().removeStickyEvent(commonEvent);
            } else if (commonEvent.type == 7) {
                if (commonEvent.message != null && mComicFragment != null && !mComicFragment.isFirst()) {
                   mComicFragment.reReloadData();
                }
                EventBus.getDefault().removeStickyEvent(commonEvent);
            }
            else if (commonEvent.type == 9) {
                if (mGroupFragment != null && !mGroupFragment.isFirst()) {
                    int num = TypeParseUtil.parseInt(num_str[0]);
                    num++;
                    num_str[0] = String.valueOf(num);
                    strTitleList[0] = String.format(getResources().getString(R.string.gugu_userfragment_comicstrip), num_str[0]);
                    mViewPager.setTitles(strTitleList);
                    mBinding.tabStrip.notifyDataSetChanged();
                    mGroupFragment.reReloadData();
                }

                EventBus.getDefault().removeStickyEvent(commonEvent);
            }
            else if (commonEvent.type == 10) {
                if (mGroupFragment != null && !mGroupFragment.isFirst()) {
                    mGroupFragment.reReloadData();
                }
                EventBus.getDefault().removeStickyEvent(commonEvent);
            }
            else if (commonEvent.type == 11) {
                // The count is taken down only after the fragment has been added and has loaded
                // (isFirst() is false before its view is built), and it is not clamped at zero.
                if (mComicFragment != null && mComicFragment.isAdded() && !mComicFragment.isFirst()) {
                    int num = TypeParseUtil.parseInt(num_str[1]);
                    num--;
                    num_str[1] = String.valueOf(num);
                    strTitleList[1] = String.format(getResources().getString(R.string.gugu_userfragment_production), num_str[1]);
                    mViewPager.setTitles(strTitleList);
                    mBinding.tabStrip.notifyDataSetChanged();
                }
                EventBus.getDefault().removeStickyEvent(commonEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGroupResult(RefreshGroupEvent event) {
        // Once the group fragment has loaded, every RefreshGroupEvent takes one from the strip
        // count, for example "5" becomes "4".
        // Unlike onActivityResult, this handler has no try block.
        if (mGroupFragment != null && !mGroupFragment.isFirst()) {
            int num = TypeParseUtil.parseInt(num_str[0]);
            num--;
            num_str[0] = String.valueOf(num);
            strTitleList[0] = String.format(getResources().getString(R.string.gugu_userfragment_comicstrip), num_str[0]);
            mViewPager.setTitles(strTitleList);
            mBinding.tabStrip.notifyDataSetChanged();
        }
        // Removed whether or not the count changed.
        EventBus.getDefault().removeStickyEvent(event);

    }
}
