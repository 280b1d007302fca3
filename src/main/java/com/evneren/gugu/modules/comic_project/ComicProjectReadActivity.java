/*
 * Shows the read-only page of one comic project. It reads a work id and an optional block id from
 * the intent, asks ComicProjectModel for the work info, and fills the header once a successful
 * GET_OUT_WORK_INFO ComicProjectEvent arrives over EventBus. Three tab fragments sit in a
 * ViewPager under a StickyNavLayout, and the header's scroll offset fades the title bar in. mData
 * stays null until that event arrives, so the follow, club, video and share handlers all check it
 * first. Pull-to-refresh reloads the work info and posts a refresh event matched to the visible
 * tab.
 */
package com.evneren.gugu.modules.comic_project;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.club.api.FollowOrUnFollowClubApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.widget.ComicClubIconView;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.fragment.ComicProjectPlaysFragment;
import com.evneren.gugu.modules.comic_project.val.ComicProjectWorkInfo;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.plan.activity.PlanCommentActivity;
import com.evneren.gugu.modules.plan.controller.PlanListComicController;
import com.evneren.gugu.modules.plan.event.PlanUserManagerChangeEvent;
import com.evneren.gugu.modules.plan.fragment.PlanCharacterForOutsideFragment;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicProjectReadActivity extends BaseActivity{

    /**
     * Holds the work info from the last successful GET_OUT_WORK_INFO event and is null before
     * that; follow counts are changed on this object in place.
     */
    private ComicProjectWorkInfo mData;

    private ImageActionTitleBar titleBar;
    private TextView edit_comment;
    private View btn_send;
    private TextView follow_num,textDesc, commentNum;
    private SimpleDraweeView titleImg, serialsVagueBg;

    private TextView textTitle;

    private TextView btnFollow,clubName;
    private ComicClubIconView clubIcon;

    private View btnBf;

    /**
     * Both come from intent extras and default to 0 when the extra is absent; block_id only picks
     * the starting tab.
     */
    private int work_id,block_id;
    private ComicProjectModel mModel;
    /**
     * scroll distance over which the title bar fades in
     * default 60 dp
     */
    private int mTriggerDistance;

    /**
     * Without a block id, onCreate reads block_id 0 and the pager opens on the first tab.
     */
    public static void open(Context context, int work_id){
        Intent intent = new Intent(context, ComicProjectReadActivity.class);
        intent.putExtra("project_work_id",work_id);
        context.startActivity(intent);
    }

    /**
     * block_id picks the starting tab through the switch in onCreate, e.g. 3 opens index 1.
     */
    public static void open(Context context, int work_id, int block_id){
        Intent intent = new Intent(context, ComicProjectReadActivity.class);
        intent.putExtra("project_work_id",work_id);
        intent.putExtra("project_block_id",block_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        block_id = getIntent().getIntExtra("project_block_id",0);

        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // Maps a block id to a tab position; any other value, including the default 0, keeps index
        // 0. onGetBlockIdFromIndex maps back the other way.
        int tab_index = 0;
        switch(block_id)
        {
            case 2:
                tab_index = 0;
                break;
            case 3:
                tab_index = 1;
                break;
            case 4: //主笔
                tab_index = 2;
                break;
            case 5:
                tab_index = 3;
                break;
        }

        setContentView(R.layout.activity_comic_project_read);

        work_id = getIntent().getIntExtra("project_work_id",0);
        mModel = new ComicProjectModel(this);
        // The request is asynchronous; its result arrives later in onResult, which is why mData
        // starts out null.
        mModel.GetOutWorkInfo(work_id);

        String[] tabTitles = {"剧本","人物","漫画"};

        final List<Fragment> fragments = new ArrayList<>();
        // The script tab gets the signed-in user's club id from SettingsManagement, the work id
        // and block 2.
        fragments.add(ComicProjectPlaysFragment.newInstance(SettingsManagement.getComicClubId(),work_id,2));
        fragments.add(PlanCharacterForOutsideFragment.newInstance(String.valueOf(work_id)));

        Bundle bundle = new Bundle();
        bundle.putInt("project_work_id",work_id);
        // The comic list tab receives the work id through a Bundle under the same
        // "project_work_id" key the intent uses.
        fragments.add(RefreshAndLoadMoreFragment.newInstance(PlanListComicController.class, bundle));


        final ViewPager pager = (ViewPager)findViewById(R.id.view_pager);
        MPagerSlidingTabStrip mTabStrip = (MPagerSlidingTabStrip)findViewById(R.id.tabStrip);
        pager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), tabTitles, fragments,this));
        // The limit equals the fragment count, so every tab stays alive and loaded while the user
        // switches between them.
        pager.setOffscreenPageLimit(fragments.size());
        mTabStrip.setViewPager(pager);

        pager.setCurrentItem(tab_index);

        StickyNavLayout stickyNavLayout = (StickyNavLayout)findViewById(R.id.sticky_layout);
        // Alpha is the scroll distance over the trigger distance, capped at 1; with a 60 dp
        // trigger, a scroll of 30 dp gives 0.5 and anything past 60 dp gives 1. Math.abs makes a
        // negative scrollY fade the bar the same way.
        stickyNavLayout.setmScrollerListener((offset, scrollY, flag) -> {
            float alpha = Math.abs(scrollY * 1.0f / getTriggerDistance());
            if(alpha > 1) {
                alpha = 1f;
            }
            updateTitleBar(alpha);
        });

        titleBar = (ImageActionTitleBar)findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(v -> finish());
        titleBar.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this, R.color.color_222222), v -> onClickShare());
        titleBar.setAllImageActionBackground(R.drawable.bg_000000_circle);

        edit_comment = (TextView)findViewById(R.id.edit_comment);
        // Tapping the comment field opens PlanCommentActivity for this work id, with the fixed
        // values 1 and 110.
        edit_comment.setOnClickListener(view1 -> PlanCommentActivity.open(this,String.valueOf(work_id) , 1 , 110));

        btn_send = findViewById(R.id.btn_send);
        // Logged-in users go to the project's club page once mData has loaded; logged-out users
        // are sent to the welcome screen instead.
        btn_send.setOnClickListener(v -> {
            if(SettingsManagement.isLogin()) {
                if (mData != null) {
                    OtherComicClubMainActivity.open(new ContextProxy(this), String.valueOf(mData.club_id));
                }
            }else{
                WelcomeActivity.openWelcome(v.getContext(),true);
            }
        });

        btnFollow = (TextView)findViewById(R.id.btn_follow);
        // Unregistered users are sent to the welcome screen. Otherwise a loading dialog is shown
        // and follow or unfollow is called according to has_follow. Both success callbacks call
        // onSetFollow to flip the local state, and an error only closes the dialog, so the
        // displayed state stays as it was.
        btnFollow.setOnClickListener(v -> {
            if(!Settings.isRegistered()){
                WelcomeActivity.openWelcome(ComicProjectReadActivity.this,true);
                return;
            }
            if(mData != null){
                FollowOrUnFollowClubApi api = new FollowOrUnFollowClubApi(ComicProjectReadActivity.this, new FollowOrUnFollowClubApi.IFollowOrUnFollowClubApi() {
                    @Override
                    public void onFollowOrUnFollowClubApiFollowSuccess() {
                        dismissLoadingDialog();
                        //关注
                        onSetFollow();
                    }

                    @Override
                    public void onFollowOrUnFollowClubApiUnFollowSuccess() {
                        dismissLoadingDialog();
                        //取消
                        onSetFollow();
                    }

                    @Override
                    public void onFollowOrUnFollowClubApiError() {
                        dismissLoadingDialog();
                    }
                });
                // The dialog is shown before the request starts so that every callback can dismiss
                // it.
                showLoadingDialog();
                if(mData.club_info.has_follow == 0){
                    api.follow(String.valueOf(mData.club_id));
                } else {
                    api.unFollow(String.valueOf(mData.club_id));
                }
            }
        });

        clubIcon = (ComicClubIconView) findViewById(R.id.club_icon);
        // The club icon and the club name both open the club page with the extra flag set to true,
        // and only after mData has loaded.
        clubIcon.setOnClickListener(v -> {
            if(mData != null){
                OtherComicClubMainActivity.open(new ContextProxy(this), String.valueOf(mData.club_id),true);
            }
        });

        clubName = (TextView) findViewById(R.id.club_name);
        clubName.setOnClickListener(v -> {
            if(mData != null){
                OtherComicClubMainActivity.open(new ContextProxy(this), String.valueOf(mData.club_id),true);
            }
        });

        btnBf = findViewById(R.id.btn_bf);
        btnBf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mData != null){
                    // An empty or null URL is traced and the method returns, so WebViewActivity
                    // never opens with a blank address.
                    if(TextUtils.isEmpty(mData.video_url)){
                        CreateUtils.trace(this,"onPlay() 视频地址为空","视频地址为空");
                        return;
                    }
                    WebViewActivity.open(ComicProjectReadActivity.this,"企划视频",mData.video_url);
                }
            }
        });

        ChuManRefreshLayout swipeRefresh = (ChuManRefreshLayout)findViewById(R.id.swipe_refresh);
        swipeRefresh.setRefreshListener(() -> {
            // The spinner stops after a fixed 500 ms, whether or not the reload has finished by
            // then.
            new Handler().postDelayed(swipeRefresh::finishRefreshing, 500);
            // The visible page index is turned back into a block id, so the refresh is aimed at
            // the tab the user is looking at.
            onProjectRefresh(onGetBlockIdFromIndex(pager.getCurrentItem()));
        });

        textTitle = (TextView)findViewById(R.id.text_title);
        follow_num = (TextView)findViewById(R.id.follow_num);
        textDesc = (TextView)findViewById(R.id.text_desc);
        titleImg = (SimpleDraweeView)findViewById(R.id.title_img);
        serialsVagueBg = (SimpleDraweeView)findViewById(R.id.serials_vague_bg);
        commentNum = (TextView)findViewById(R.id.comment_num);

        // This call must come after titleBar is found, because updateTitleBar uses it; alpha 0
        // starts the bar fully transparent.
        updateTitleBar(0.0f);//隐藏顶部操作栏 并且设置背景和状态栏一致
    }

    /**
     * The pixel value of 60 dp is computed on first use and cached; 0 means it has not been
     * computed yet.
     */
    private int getTriggerDistance(){
        if(mTriggerDistance == 0){
            mTriggerDistance = ScreenUtil.dpToPx(60);
        }
        return mTriggerDistance;
    }

    private void updateTitleBar(float alpha){
        // Converts the 0 to 1 alpha into a 0 to 255 value, e.g. 0.5 becomes 127 after truncation;
        // the same value drives both the status bar and the title bar background.
        int a = (int)(255 * alpha);
        int statusBarDefaultColor;
        // On API 23 and above the default status bar color is white; older versions use the other
        // color resource.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){//6.0版本设置状态栏 图标字体
            statusBarDefaultColor = ContextCompat.getColor(this, R.color.color_ffffff);
        }else{
            statusBarDefaultColor = ContextCompat.getColor(ComicProjectReadActivity.this, R.color.color_fc6970);
        }
        UITools.setStatusBarColor(ComicProjectReadActivity.this, a, statusBarDefaultColor);

        titleBar.setBackgroundAlpha(a);
        ViewCompat.setAlpha(titleBar.getTitleTextView(),alpha);

    }

    /**
     * This is the inverse of the switch in onCreate: index 0 to 3 maps to block 2 to 5, and any
     * other index gives 0.
     */
    private int onGetBlockIdFromIndex(int index)
    {
        int block_id = 0;
        switch(index)
        {
            case 0:
                block_id = 2;
                break;
            case 1:
                block_id = 3;
                break;
            case 2:
                block_id = 4;
                break;
            case 3:
                block_id = 5;
                break;
        }
        return block_id;
    }

    /**
     * The header info is reloaded every time. Blocks 3 and 5 get a sticky
     * PlanUserManagerChangeEvent, which a subscriber that registers later still receives. Block 4
     * gets a RecruitmentPlan marked as a refresh, and block 2 gets no extra event.
     */
    private void onProjectRefresh(int block_id)
    {
        mModel.GetOutWorkInfo(work_id);
        switch(block_id)
        {
            case 3: //人物
            case 5: //推广
                EventBus.getDefault().postSticky(new PlanUserManagerChangeEvent(block_id));
                break;
            case 4: //主笔
                RecruitmentPlan event = new RecruitmentPlan();
                event.setRefresh(true);
                EventBus.getDefault().post(event);
                break;
        }
    }
    /**
     * 设置关注 取消关注
     */
    final void onSetFollow() {
        // Flips has_follow and changes the count by one locally without fetching again, e.g. 10
        // followers becomes 11 after a follow and 9 after an unfollow. Only a follow traces a
        // success message.
        if (mData != null) {
            if (mData.club_info.has_follow == 0) {
                mData.club_info.has_follow = 1;
                CreateUtils.trace(this,"关注成功","关注成功");
                btnFollow.setText(R.string.has_follow);

                mData.club_info.follow_num += 1;

            } else {
                mData.club_info.has_follow = 0;
                btnFollow.setText(R.string.follow);

                mData.club_info.follow_num -= 1;
            }
            follow_num.setText(mData.club_info.follow_num + "人关注");
        }
    }

    private void onClickShare(){
        // Sharing requires a registered user and loaded mData; the share model carries the work
        // id, name, description and the image URL fixed by QiniuUtil.
        if(!Settings.isRegistered()){
            WelcomeActivity.openWelcome(this,true);
            return;
        }

        if(mData != null){
            final ShareDialog mShareDialog = new ShareDialog(this);
            String shareTitle = mData.name;
            String shareDesc = mData.desc;
            String shareImg = QiniuUtil.fixQiniuServerUrl(mData.title_image);
            mShareDialog.setShareModel(
                    ShareUtil.ShareModel.createComicProjectShareModel(String.valueOf(mData.work_id),shareTitle,shareDesc,shareImg));
            mShareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareCancel() {
                }

                @Override
                public void onShareComplete(String shareTo) {
                }

                @Override
                public void onShareFail(String errorToast) {
                }
            });
            mShareDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Events are received only between onStart and onStop, so a non-sticky result posted while
        // the page is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResult(ComicProjectEvent event) {
        // Only GET_OUT_WORK_INFO results are handled; a failed result leaves the previous mData
        // and views as they were.
        if(event.type.equals(ComicProjectModel.GET_OUT_WORK_INFO)) {
            if (event.actionResult) {
                mData = (ComicProjectWorkInfo) event.data;

                textTitle.setText(mData.name);
                titleBar.setTitle(mData.name);
                textDesc.setText(mData.desc);

                // Without a title image, neither the cropped header image nor the blurred
                // background is set. The blur URL is built from the server base plus the image
                // path, at 304 by 192 dp converted to pixels.
                if(mData.title_image != null) {
                    titleImg.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(mData.title_image, 304, 192));

                    Uri uri = QiniuUtil.getBlurImageUrl(QiniuApi.getQiniuServerURL() + mData.title_image, ScreenUtil.dpToPx(304), ScreenUtil.dpToPx(192));
                    serialsVagueBg.setImageURI(uri);
                }
                clubName.setText(mData.club_info.name);

                follow_num.setText(mData.club_info.follow_num + "人关注");

                clubIcon.setData(1,mData.club_info.logo_url,mData.club_info.logo_frame);

                //是创建者 隐藏关注
                btnFollow.setVisibility(mData.club_id == Integer.parseInt(SettingsManagement.getComicClubId()) ? View.GONE : View.VISIBLE);
                // The button label follows has_follow, the same flag that onSetFollow later flips.
                if(mData.club_info.has_follow == 0){
                    btnFollow.setText(R.string.follow);
                }else{
                    btnFollow.setText(R.string.has_follow);
                }

                // The comment badge is shown only for a positive count, but its text is set in
                // every case.
                commentNum.setVisibility(mData.comment_num > 0 ? View.VISIBLE : View.GONE);
                commentNum.setText(String.valueOf(mData.comment_num));

                // A null or empty video_url hides the play button.
                btnBf.setVisibility((TextUtils.isEmpty(mData.video_url)) ? View.GONE : View.VISIBLE);
            }
        }
    }

}
