/*
 * Shows another user's achievements as two tabs, medals and honors, each a
 * RefreshAndLoadMoreFragment built from a controller class. The medal fragment is made and shown
 * in onCreate; the honor fragment is made on the first honor tap. Tab clicks go through
 * switchFragment, which tracks the visible fragment in currentFragment, and through the two style
 * methods, which enlarge and whiten the selected count. The activity registers on EventBus in
 * onCreate and unregisters in onDestroy, so it receives sticky AlphaEvents on the main thread only
 * while alive.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.OthersMedalListController;
import com.evneren.gugu.modules.user.controllers.UserHonorListController;
import com.evneren.gugu.modules.user.domain.GetAchievementInfoBean;
import com.evneren.gugu.modules.user.event.AlphaEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class OthersAchievementActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private UserAvatar userAvatar;
    private TextView tvTitle;
    private TextView tvMedal;
    private TextView tvMedalNum;
    private TextView tvHonor;
    private TextView tvHonorNum;
    private Fragment currentFragment;
    private Fragment medalFragment;
    private Fragment honorFragment;
    /**
     * Pixel value of the dp_41 dimension, read through getDimensionPixelOffset, which truncates to
     * an int.
     */
    private int offset;

    /**
     * The user id goes under "extra_user_id"; the honor tab later passes these same intent extras
     * to its fragment.
     */
    public static void open(Context context, String userId) {
        Intent intent = new Intent(context, OthersAchievementActivity.class);
        intent.putExtra("extra_user_id", userId);
        TPUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_achievement);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar, since the action bar's own title is
        // turned off below.
        tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMedal = (TextView) findViewById(R.id.tv_medal);
        tvMedalNum = (TextView) findViewById(R.id.tv_medal_num);
        tvHonor = (TextView) findViewById(R.id.tv_honor);
        tvHonorNum = (TextView) findViewById(R.id.tv_honor_num);

        userAvatar = (UserAvatar) findViewById(R.id.iv_userhead);

        tvMedal.setOnClickListener(this);
        tvMedalNum.setOnClickListener(this);
        tvHonor.setOnClickListener(this);
        tvHonorNum.setOnClickListener(this);
        medalFragment = RefreshAndLoadMoreFragment.newInstance(OthersMedalListController.class);

        // First call: currentFragment is null and medalFragment is not yet added, so it is simply
        // added; the null honorFragment is never touched on that path.
        switchFragment(medalFragment, honorFragment);
        getAchievementInfo();
        offset = getResources().getDimensionPixelOffset(R.dimen.dp_41);
        // Registration is sticky, so an AlphaEvent posted before this point is delivered right
        // away on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_medal:
            case R.id.tv_medal_num:
                // If medals are already current, switchFragment does nothing, but the styles are
                // still applied.
                switchFragment(medalFragment, honorFragment);
                setTextSelectStyle(tvMedal, tvMedalNum);
                setTextUnSelectStyle(tvHonor, tvHonorNum);
                break;
            case R.id.tv_honor:
            case R.id.tv_honor_num:
                if (honorFragment == null) {
                    // The extras bundle, which holds extra_user_id, becomes the honor fragment's
                    // arguments along with the refresh flag.
                    Bundle bundle = getIntent().getExtras();
                    bundle.putBoolean("extra_refresh_switch", false);    //关闭刷新
                    honorFragment = RefreshAndLoadMoreFragment.newInstance(UserHonorListController.class, bundle);
                }
                switchFragment(honorFragment, medalFragment);
                setTextSelectStyle(tvHonor, tvHonorNum);
                setTextUnSelectStyle(tvMedal, tvMedalNum);
                break;
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTitleBarAlphaChange(AlphaEvent alphaEvent) {

    }

    private void getAchievementInfo() {
    }

    public void setView(GetAchievementInfoBean data) {
    }

    /**
     * Does nothing when fragmentShow is already current. A fragment not yet added is added to
     * fl_container; an added one is shown while fragmentHide is hidden. Example: first honor tap
     * adds honorFragment; a later medal tap hides honorFragment and shows medalFragment.
     */
    public void switchFragment(Fragment fragmentShow, Fragment fragmentHide) {
        if (currentFragment != fragmentShow) {
            if (!fragmentShow.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragmentShow).commit();
            }else {
                getSupportFragmentManager().beginTransaction().hide(fragmentHide).show(fragmentShow).commit();
            }
            currentFragment = fragmentShow;
        }
    }

    /**
     * setTextSize(float) uses sp, so the selected count is 40sp against 30sp when unselected.
     */
    public void setTextSelectStyle(TextView tvName,TextView tvNum){
        tvName.setTextColor(getResources().getColor(R.color.color_ffffff));
        tvNum.setTextColor(getResources().getColor(R.color.color_ffffff));
        tvNum.setTextSize(40.0F);
    }

    public void setTextUnSelectStyle(TextView tvName,TextView tvNum){
        tvName.setTextColor(getResources().getColor(R.color.color_bcf8f8));
        tvNum.setTextColor(getResources().getColor(R.color.color_bcf8f8));
        tvNum.setTextSize(30.0F);
    }

}
