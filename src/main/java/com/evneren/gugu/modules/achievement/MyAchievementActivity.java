/*
 * Screen that shows the user's achievements grouped into tabs, with a centered, swipeable medal
 * carousel for the selected tab. onCreate creates the presenter, builds the views and then asks
 * the presenter to load. The presenter answers with setAchievementData, which builds the tabs and
 * links tab selection to the carousel. A share tap goes through the presenter to showMedalDialog.
 * A successful share comes back through the presenter to showShareSuccess, which updates the
 * adapter.
 */
package com.evneren.gugu.modules.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.achievement.widget.AchievementTabView;
import com.evneren.gugu.modules.achievement.widget.MedalShareDialog;
import com.evneren.gugu.modules.achievement.widget.ObserverScrollView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.controllers.ExpDetailActivityController;
import com.evneren.gugu.modules.user.controllers.GetExpActivityController;
import com.evneren.gugu.modules.user.controllers.UserHonorActivityController;
import com.evneren.gugu.modules.user.domain.GetMedalInfo;
import com.evneren.gugu.modules.user.domain.GetMedalList;
import com.evneren.gugu.modules.user.domain.Medal;

import java.util.List;
import java.util.Locale;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

public class MyAchievementActivity extends BaseActivity implements MyAchievementContract.View{

    public static void open(Context context) {
        Intent intent = new Intent(context, MyAchievementActivity.class);
        context.startActivity(intent);
    }

    private RecyclerView mMedalView;
    private AchievementAdapter mMedalAdapter;

    private TextView mTitleView;
    private TextView mMedalIndicatorView;
    private AchievementTabView mTabsView;
    private TextView mExpValueText;

    private MyAchievementContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_achievement);
        // initView runs before initData so every view exists before presenter results are
        // delivered into them.
        mPresenter = new MyAchievementPresenter(this);
        initView();
        initData();
    }

    private void initData() {
        mPresenter.loadData();
    }

    private void initView() {
        // From Lollipop on, content is drawn under a transparent status bar. From M on, the status
        // bar icons are also switched to the light-bar (dark icon) style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View view = getWindow().getDecorView();
            int flag = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // setup toolbar
        View toolbar = findViewById(R.id.toolbar);
        // Because content now starts under the status bar, the toolbar is pushed down by the
        // status bar height. The cast assumes the toolbar sits in a FrameLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)toolbar.getLayoutParams();
            param.topMargin = ScreenUtil.getStateBarHeight(getResources());
            toolbar.setLayoutParams(param);
        }
        // set back button
        ImageView backV = (ImageView)findViewById(R.id.back);
        backV.setColorFilter(Color.parseColor("#666666"));
        backV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mExpValueText = (TextView)findViewById(R.id.toolbar_achievement_value);
        mTitleView = (TextView)findViewById(R.id.toolbar_title);

        // setup tabs
        mTabsView = (AchievementTabView) findViewById(R.id.tabs);
        mMedalIndicatorView = (TextView) findViewById(R.id.indicator_view);

        // setup medal view
        mMedalAdapter = new AchievementAdapter();
        mMedalAdapter.setOnShareClickListener(onShareClickListener);
        // Recomputes startTop whenever the vertical space changes, so the card is centered
        // vertically. For example, 600px of space and a 400px child give startTop 100. lastHeight
        // starts at 0, so the first layout with nonzero space always computes it.
        final ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(ScreenUtil.dpToPx(15), 1.15f) {
            int lastHeight;
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                if(lastHeight != getVerticalSpace()) {
                    lastHeight = getVerticalSpace();
                    startTop = (lastHeight - mDecoratedChildHeight)/2;
                }
                super.onLayoutChildren(recycler, state);
            }
        };
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows a 1-based position over the item count: position 2 of 7 items reads "3/7".
                mMedalIndicatorView.setText(String.format(Locale.CHINA, "%d/%d", position+1, mMedalAdapter.getItemCount()));
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        mMedalView = (RecyclerView) findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on adapter content, so changes to the data
        // need no re-measure of the view itself.
        mMedalView.setHasFixedSize(true);
        mMedalView.setLayoutManager(layoutManager);
        mMedalView.setAdapter(mMedalAdapter);
        mMedalView.addOnScrollListener(new CenterScrollListener());

        ObserverScrollView scrollView = (ObserverScrollView) findViewById(R.id.scrollView);
        scrollView.setOnViewScrollListener(new ObserverScrollView.OnViewScrollListener() {
            @Override
            public void onChange(ObserverScrollView scrollView, float oldX, float oldY) {
                // The title is shown only while the page is at its top. INVISIBLE keeps its space,
                // so the toolbar layout does not shift.
                if (scrollView.getScrollY() <= 0) {
                    mTitleView.setVisibility(View.VISIBLE);
                } else {
                    mTitleView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each button asks the presenter, which calls back the matching navigate method on this
        // view.
        findViewById(R.id.my_honor_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openMyHonor();
            }
        });
        findViewById(R.id.get_exp_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openHowToGetExperience();
            }
        });
        findViewById(R.id.exp_detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openExperienceDetail();
            }
        });
    }

    @Override
    public void setAchievementData(GetMedalList result) {
        // A null result or an empty tab list leaves the screen unchanged, with no tabs built.
        if (result == null) {
            return;
        }

        final List<GetMedalInfo> infos = result.getAchievement_info();
        if (infos == null || infos.size() <= 0) {
            return;
        }
        // The listener captures infos, so a tab index maps to the entry added at the same position
        // below. Indexes outside the list are ignored. Selecting a tab with new medals also asks
        // the presenter to clear them, and the presenter then hides that tab's dot.
        mTabsView.setOnSelectedChangeListener(new AchievementTabView.OnSelectedChangeListener() {
            @Override
            public void onChange(int index) {
                if (index < 0 || index >= infos.size()) return;
                GetMedalInfo info = infos.get(index);
                mExpValueText.setText(info.getName()+": "+info.getUser_exp());
                updateMedalRecyclerView(info.getMedal_list(), info.getCur_index());
                if (info.getNum_new() > 0) {
                    mPresenter.clearTabNotify(index, info);
                }
            }
        });
        // Tabs are added in list order, so tab index equals list index.
        for (int i = 0; i < infos.size(); i++) {
            GetMedalInfo info = infos.get(i);
            mTabsView.addTab(Uri.parse(QiniuUtil.fixQiniuServerUrl(info.getImage())), info.getName());
        }
        // setup is called only after every tab has been added.
        mTabsView.setup();
        // Dots are shown after setup, one per tab with new medals, showing the count. For example,
        // num_new 3 shows "3".
        for (int i = 0; i < infos.size(); i++) {
            GetMedalInfo info = infos.get(i);
            if (info.getNum_new() > 0) {
                updateTabDots(i, true, String.valueOf(info.getNum_new()));
            }
        }
    }

    /**
     * An empty or null list returns early, leaving the previous tab's medals on screen. An
     * out-of-range index is traced and falls back to 0: with 5 medals and index 7, the indicator
     * reads "1/5" and the carousel starts at the first card.
     */
    private void updateMedalRecyclerView(List<Medal> list, int index) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (index < 0 || index >= list.size()) {
            CreateUtils.trace(this, "index out of range..");
            index = 0;
        }

        mMedalIndicatorView.setText(String.format(Locale.CHINA, "%d/%d", index + 1, list.size()));
        mMedalAdapter.setData(list);
        mMedalView.scrollToPosition(index);
    }

    /**
     * Initialized when the activity is constructed but only invoked from a click, by which time
     * onCreate has assigned mPresenter.
     */
    private AchievementAdapter.OnShareClickListener onShareClickListener = new AchievementAdapter.OnShareClickListener() {
        @Override
        public void onShare(@NonNull Medal medal) {
            mPresenter.openMedalInfoCard(medal);
        }
    };

    @Override
    public void showMedalDialog(@NonNull final Medal medal) {
        // A dialog needs the logged-in user id. With an empty id, the call is traced and no dialog
        // is shown.
        String userId = SettingsManagement.getUserId();
        if (TextUtils.isEmpty(userId)) {
            CreateUtils.trace(this, "IllegalState: show this without login..");
            return;
        }
        MedalShareDialog dialog = new MedalShareDialog(this, userId, medal.getMedal_id());
        dialog.setOnShareListener(new MedalShareDialog.OnShareListener() {
            @Override
            public void onShareSuccess(String image) {
                // Only success is sent back, through the presenter, so the adapter can mark the
                // medal's reward as claimed.
                mPresenter.notifyShareSuccess(medal);
            }
            @Override
            public void onShareFailed(String message) {
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void navigateToMyHonorPage() {
        // Opens the honor page for the currently logged-in user.
        UserHonorActivityController.open(this, SettingsManagement.getUserId());
    }

    @Override
    public void navigateToGetExperiencePage() {
        GetExpActivityController.open(this);
    }

    @Override
    public void navigateToExperienceDetailPage() {
        ExpDetailActivityController.open(this);
    }

    @Override
    public void showLoading(boolean isShow) {
    }

    @Override
    public void showError(String errorMessage) {
    }

    @Override
    public void updateTabDots(int index, boolean isShow, String text) {
        if (isShow) {
            mTabsView.showDotView(index, text);
        } else {
            mTabsView.hideDotView(index);
        }
    }

    @Override
    public void showShareSuccess(@NonNull Medal medal) {
        mMedalAdapter.updateShareSuccess(medal);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return "5cj";
    }
}
