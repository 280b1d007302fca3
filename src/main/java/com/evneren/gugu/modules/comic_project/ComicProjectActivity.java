/*
 * Shows one comic project by its work id, with a sticky header over a four-tab pager holding the
 * script, characters, comics and discussion fragments. onCreate builds the views and asks
 * ComicProjectModel for the work info. The answer comes back as a ComicProjectEvent through
 * EventBus, and onResult uses it to fill the title, the cover images and the discussion tab's red
 * point. The screen is registered on EventBus only between onStart and onStop. Pull-to-refresh and
 * some activity results reload the info and post refresh events keyed by block id, where block ids
 * 2 to 5 match tab indexes 0 to 3.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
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
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comic_project.adapter.ComicProjectPagerAdapter;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.fragment.ComicProjectPlaysFragment;
import com.evneren.gugu.modules.comic_project.val.ComicProjectWorkInfo;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.plan.activity.EditPlanActivity;
import com.evneren.gugu.modules.plan.activity.PlanVideoActivity;
import com.evneren.gugu.modules.plan.controller.PlanListComicController;
import com.evneren.gugu.modules.plan.event.PlanCommentRefreshEvent;
import com.evneren.gugu.modules.plan.event.PlanUserManagerChangeEvent;
import com.evneren.gugu.modules.plan.fragment.PlanCharacterForInsideFragment;
import com.evneren.gugu.modules.plan.fragment.PlanDiscussionFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicProjectActivity extends BaseActivity {
    private ImageActionTitleBar titleBar;
    private ComicProjectPagerAdapter mComicProjectPagerAdapter;
    private ComicProjectModel mModel;
    /**
     * Stays null until the first successful work-info event, so the settings and share buttons do
     * nothing before then.
     */
    private ComicProjectWorkInfo workInfo;
    private TextView redDot, projectTitle;
    private View imgVideo, imgLts, firstLayout, btnFirst;
    private SimpleDraweeView titleImg, serialsVagueBg;
    /**
     * Both default to 0 when the intent lacks the extra; block_id 0 opens the first tab.
     */
    private int work_id, block_id;

    /**
     * Leaves out the block id, so onCreate falls back to the first tab.
     */
    public static void open(Context context, int work_id) {
        Intent intent = new Intent(context, ComicProjectActivity.class);
        intent.putExtra("project_work_id", work_id);
        context.startActivity(intent);
    }

    public static void open(Context context, int work_id, int block_id) {
        Intent intent = new Intent(context, ComicProjectActivity.class);
        intent.putExtra("project_work_id", work_id);
        intent.putExtra("project_block_id", block_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // The dialog is dismissed only in onResult, one second after a work-info event arrives,
        // whether or not that event succeeded.
        showLoadingDialog();
        setContentView(R.layout.activity_comic_project);
        btnFirst = findViewById(R.id.btn_first);
        btnFirst.setOnClickListener(view -> onSetFirst(false));
        work_id = getIntent().getIntExtra("project_work_id", 0);
        block_id = getIntent().getIntExtra("project_block_id", 0);
        mModel = new ComicProjectModel(this);
        redDot = (TextView) findViewById(R.id.red_dot);
        // When the conversation service is null, the red dot keeps whatever state the layout gives
        // it.
        if (IM.get().getConversationService() != null) {
            // The unread count comes from the comic club's group chat, not from this work, and
            // every emission rewrites both the text and the visibility.
            IM.get().getConversationService().getConversationByGroupID(IMUtil.getIMGroupID(1, SettingsManagement.getComicClubId())).subscribe((IMConversation imConversation) -> {
                int unReadNumber = imConversation.getUnreadMsgCount();
                redDot.setVisibility(unReadNumber > 0 ? View.VISIBLE : View.GONE);
                redDot.setText(String.valueOf(unReadNumber));
            });
        }
        String[] titles = {"剧本", "人物", "漫画", "讨论区"};
        List<Fragment> fragments = new ArrayList<>();
        Bundle b = new Bundle();
        // These arguments reach only the comics-list fragment, through its controller.
        b.putBoolean("KEY_IS_ONESELF", true);
        b.putInt("project_work_id", work_id);
        int currentPage = 0;
        // Maps a block id to a tab index. For example, block_id 4 selects page 2. Ids 0, 1 and
        // anything else fall to page 0. onGetBlockIdFromIndex does the reverse mapping.
        switch (block_id) {
            case 2:
                currentPage = 0;
                break;
            case 3:
                currentPage = 1;
                break;
            case 4:
                currentPage = 2;
                break;
            case 5:
                currentPage = 3;
                break;
            default:
                currentPage = 0;
                break;
        }
        // The order of these additions must match the titles array, the block-id switch and the
        // red-point index 3 used in onResult.
        fragments.add(ComicProjectPlaysFragment.newInstance(SettingsManagement.getComicClubId(), work_id, 2));
        fragments.add(PlanCharacterForInsideFragment.getInstance(String.valueOf(work_id)));
        fragments.add(RefreshAndLoadMoreFragment.newInstance(PlanListComicController.class, b));
        fragments.add(PlanDiscussionFragment.newInstance(String.valueOf(work_id)));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        mComicProjectPagerAdapter = new ComicProjectPagerAdapter(this, titles, fragments);
        viewPager.setAdapter(mComicProjectPagerAdapter);
        // A limit equal to the page count keeps every page created, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPage);
        StickyNavLayout stickyNavLayout = (StickyNavLayout) findViewById(R.id.sticky_layout);
        stickyNavLayout.setmScrollerListener((left, top, oldTop) -> updateHeaderBars(top));
        titleBar = (ImageActionTitleBar) findViewById(R.id.title_bar);
        titleBar.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this, R.color.color_222222), view -> onShareClick());
        titleBar.addImageButton(R.drawable.icon_tb_light_setting, ContextCompat.getColor(this, R.color.color_222222), view -> onSettingClick());
        titleBar.setAllImageActionBackground(R.drawable.bg_000000_circle);
        titleBar.setOnBackClickListener(v -> finish());
        findViewById(R.id.mon).setOnClickListener(view -> onVideoClick());
        findViewById(R.id.lts).setOnClickListener(view -> onChatRoomClick());
        View reViews = findViewById(R.id.btn_review);
        reViews.setOnClickListener(view -> {
            ComicProjectReadActivity.open(ComicProjectActivity.this, work_id);
        });
        // From API 21 the status bar overlays the layout, so the review button is pushed down by
        // the status bar height.
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) reViews.getLayoutParams();
            lp.topMargin += ScreenUtil.getStateBarHeight(getResources());
            reViews.setLayoutParams(lp);
        }
        final ChuManRefreshLayout layout = (ChuManRefreshLayout) findViewById(R.id.swipe_refresh);
        layout.setRefreshListener(() -> {
            // The spinner closes after 500 ms whether or not the reload has returned.
            new Handler().postDelayed(() -> layout.finishRefreshing(), 500);
            // Turns the visible tab back into its block id, so only that tab's refresh event is
            // posted.
            onProjectRefresh(onGetBlockIdFromIndex(viewPager.getCurrentItem()));
        });
        projectTitle = (TextView) findViewById(R.id.project_title);
        imgVideo = findViewById(R.id.img_video);
        imgLts = findViewById(R.id.img_lts);
        firstLayout = findViewById(R.id.first_layout);
        titleImg = (SimpleDraweeView) findViewById(R.id.title_img);
        serialsVagueBg = (SimpleDraweeView) findViewById(R.id.serials_vague_bg);
        // The bar starts fully transparent over the header image.
        updateTitleBar(0);
        mModel.GetClubWorkInfo(work_id);
        // The flag is stored before the guide is shown, so the guide appears once per user
        // setting; the first button hides it again.
        if (!SettingsManagement.user().getBoolean("comic_project_first")) {
            SettingsManagement.user().put("comic_project_first", true);
            onSetFirst(true);
        }
    }

    // Fades the title bar in as the header scrolls away
    private void updateHeaderBars(int top) {
        float density = getResources().getDisplayMetrics().density;
        View header = findViewById(R.id.header);
        // Without a header there is nothing to measure against, so the bar is made fully opaque.
        if (header == null) {
            updateTitleBar(1f);
            return;
        }
        double lastTop = header.getHeight() / density * 0.1;
        double headBarHeight = header.getHeight() / density * 0.4;
        double absTop = Math.abs(top) / density;
        if (absTop - lastTop > 0) {
            if (absTop - lastTop + headBarHeight < (header.getHeight() / density) - lastTop) {
                updateTitleBar((float) ((absTop - lastTop) / ((header.getHeight() / density) - lastTop - headBarHeight)));
            } else {
                updateTitleBar(1f);
            }
        } else {
            updateTitleBar(0);
        }
    }

    private void updateTitleBar(float alpha) {
        // Scales 0..1 to 0..255. For example, 0.4 gives 102, which is applied to both the status
        // bar and the title-bar background.
        int alphaInt = (int) (alpha * 255);
        // The status bar colour resource depends on whether the API level is at least 23.
        UITools.setStatusBarColor(this, alphaInt, ContextCompat.getColor(this, Build.VERSION.SDK_INT >= 23 ? R.color.color_ffffff : R.color.color_fc6970));
        titleBar.setBackgroundAlpha(alphaInt);
        ViewCompat.setAlpha(titleBar.getTitleTextView(), alpha);
    }

    private void onSettingClick() {
        if (workInfo != null) {
            EditPlanActivity.openEdit(this, workInfo);
        }
    }

    private void onShareClick() {
        // Unregistered users are sent to the welcome screen instead of the share dialog.
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(this, true);
            return;
        }
        if (workInfo == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(this);
        final String title = workInfo.name;
        // The cover is passed through QiniuUtil.fixQiniuServerUrl before it goes into the share
        // model.
        final String cover = QiniuUtil.fixQiniuServerUrl(workInfo.title_image);
        dialog.setShareModel(ShareUtil.ShareModel.createComicProjectShareModel(String.valueOf(workInfo.work_id), title, workInfo.desc, cover));
        dialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platform) {

            }

            @Override
            public void onShareFail(String platform) {
            }

            @Override
            public void onShareCancel() {
            }
        });
        dialog.show();
    }

    private void onVideoClick() {
        PlanVideoActivity.open(this, String.valueOf(work_id));
    }

    private void onChatRoomClick() {
        // Entering the chat hides the unread badge right away.
        redDot.setVisibility(View.GONE);
        ChatActivity.openClubGroupChat(this, SettingsManagement.getComicClubId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop. Non-sticky events posted while
        // the screen is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK tells the plan comment list for this work to refresh.
        if ((requestCode == 10086 || requestCode == 1812) && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new PlanCommentRefreshEvent(String.valueOf(work_id)));
        }
        // Request code 0 checks the boolean "action" extra rather than the result code.
        if (requestCode == 0 && data != null && data.getBooleanExtra("action", false)) {
            mModel.GetClubWorkInfo(work_id);
        }
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            mModel.GetClubWorkInfo(work_id);
        }
        // The block id arrives in "extra_type". Its default of -1 matches no case in
        // onProjectRefresh, so then only the work info reloads.
        if (requestCode == 1 && data != null) {
            final boolean action = data.getBooleanExtra("action", false);
            int type = data.getIntExtra("extra_type", -1);
            if (action) {
                onProjectRefresh(type);
            }
        }
    }

    /**
     * Handles only events whose type is GET_CLUB_WORK_INFO; other ComicProjectEvent types are
     * ignored.
     */
    @Subscribe
    public void onResult(ComicProjectEvent event) {
        if (event.type.equals(ComicProjectModel.GET_CLUB_WORK_INFO)) {
            new Handler().postDelayed(() -> dismissLoadingDialog(), 1000);
            if (event.actionResult) {
                workInfo = (ComicProjectWorkInfo) event.data;
                projectTitle.setText(workInfo.name);
                titleBar.setTitle(workInfo.name);
                // Both images are set only when a title image path exists. The clear image is
                // cropped to 304x192, and the blurred background uses the full server URL with the
                // same size converted from dp to pixels.
                if (workInfo.title_image != null) {
                    titleImg.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(workInfo.title_image, 304, 192));
                    Uri uri = QiniuUtil.getBlurImageUrl(QiniuApi.getQiniuServerURL() + workInfo.title_image, ScreenUtil.dpToPx(304.0F), ScreenUtil.dpToPx(192.0F));
                    serialsVagueBg.setImageURI(uri);
                }
                // Index 3 is the discussion tab, which shows the count of new comments.
                mComicProjectPagerAdapter.setShowRedPoint(3, workInfo.comment_num_new, true, true);
            }
        }
    }

    /**
     * Always reloads the work info. Blocks 3 and 5 get a sticky event, so a subscriber that
     * registers later still receives the latest one. Block 4 posts a RecruitmentPlan marked for
     * refresh. Block 2 and any other value post nothing extra.
     */
    private void onProjectRefresh(int blockId) {
        mModel.GetClubWorkInfo(work_id);
        switch (blockId) {
            case 3:
            case 5:
                EventBus.getDefault().postSticky(new PlanUserManagerChangeEvent(blockId));
                break;
            case 4:
                RecruitmentPlan model = new RecruitmentPlan();
                model.setRefresh(true);
                EventBus.getDefault().post(model);
                break;
        }
    }

    /**
     * The four first-run guide views are always shown or hidden together.
     */
    private void onSetFirst(boolean show) {
        imgVideo.setVisibility(show ? View.VISIBLE : View.GONE);
        imgLts.setVisibility(show ? View.VISIBLE : View.GONE);
        firstLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        btnFirst.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * An index outside 0 to 3 returns 0, which makes onProjectRefresh reload only the work info.
     */
    private int onGetBlockIdFromIndex(int index) {
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
        }
        return 0;
    }
}
