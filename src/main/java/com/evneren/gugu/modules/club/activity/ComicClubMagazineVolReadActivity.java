/*
 * Shows one magazine issue for reading, while a controller built from the launching Intent
 * supplies all the content. The open methods put the issue id and a club-entrance flag into the
 * Intent and attach MagazineVolReadController as the controller class. On create the views are
 * bound first; then the controller is built, registered for activity lifecycle calls and handed a
 * ViewHandler. The controller fills the header, title bar, serial count and fragment area only
 * through the IMagazineVolReadViewHandler methods. Back presses are passed to the controller's
 * onBack before the activity closes.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.controller.MagazineVolReadController;
import com.evneren.gugu.modules.club.widget.ComicClubMagazineHeaderView;

/**
 * 周刊阅读页面
 */

public class ComicClubMagazineVolReadActivity extends BaseActivity implements ComicClubMagazineHeaderView.OnClubEntranceClickListener {
    private BackTitleBarView titleBarView;
    private AppBarLayout appBarLayout;
    private ComicClubMagazineHeaderView headerView;
    private View addLayout;
    private CoordinatorLayout coordinatorLayout;
    private TextView tvSerialsCount;
    private AbsMagazineVolReadController controller;
    /**
     * Stored from the Intent in init; ViewHandler.getInstalmentId reads the Intent again rather
     * than this field.
     */
    private int instalmentId;
    /**
     * A nonzero value shows the club button in the header; 0, the default from the two-argument
     * open, hides it.
     */
    private int clubEntrance;

    public static void open(Context c, int instalmentId) {
        open(c, instalmentId, 0);
    }

    public static void open(Context c, int instalmentId, int clubEntrance) {
        Intent intent = new Intent();
        intent.putExtra("instalmentId", instalmentId);
        intent.putExtra("clubEntrance", clubEntrance);
        // Records the controller class in the Intent so that init can rebuild it with
        // ControllerBuilder.create.
        ControllerBuilder.attachControllerToIntent(intent, MagazineVolReadController.class);
        intent.setClass(c, ComicClubMagazineVolReadActivity.class);
        IntentUtil.startActivity(c, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_magazine);
        // initView must come first, because init calls headerView, which is null until it is
        // bound.
        initView();
        init();
    }

    private void init() {
        instalmentId = getIntent().getIntExtra("instalmentId", 0);
        clubEntrance = getIntent().getIntExtra("clubEntrance", 0);
        if (clubEntrance != 0) {
            headerView.showClubBtn();
            headerView.setOnClubEntranceClickListener(this);
        }
        // The cast assumes the Intent names a subclass of AbsMagazineVolReadController, as both
        // open methods do.
        controller = (AbsMagazineVolReadController) ControllerBuilder.create(getIntent()).build();
        // Registering the controller lets it receive the activity's lifecycle calls; its view
        // handler is attached right after.
        addActivityLife(controller);
        controller.setIMagazineVolReadViewHandler(new ViewHandler());
    }

    private void initView() {
        titleBarView = (BackTitleBarView) findViewById(R.id.titleBar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        headerView = (ComicClubMagazineHeaderView) findViewById(R.id.magazineHeaderView);
        addLayout = findViewById(R.id.comic_club_magazine_add_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tvSerialsCount = (TextView) findViewById(R.id.tv_serial_count);
        // The add area is hidden, and the coordinator layout's FrameLayout margins are set to
        // zero.
        addLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coordinatorLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        coordinatorLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // The controller is told before super.onBackPressed finishes the activity.
        controller.onBack();
        super.onBackPressed();
    }

    @Override
    public void onClubEntrance() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A700);
        // Relies on the header already holding a magazine, from which the club id for the club
        // page is taken.
        OtherComicClubMainActivity.open(this, headerView.getMagazine().getClub_id());
    }

    /**
     * View operations the controller can call, so it never touches the activity's views directly.
     */
    public interface IMagazineVolReadViewHandler {
        FragmentActivity getActivity();

        int getInstalmentId();

        void setHeaderTitleImg(@Nullable String url);

        void setHeadTitleText(@Nullable String title);

        void setViewsCount(int count);

        void setLikeCount(int count);

        void setTitleBar(String title);

        void setSerialsCount(int count);

        void addFragment(Fragment fragment);
    }

    public class ViewHandler implements IMagazineVolReadViewHandler {

        @Override
        public FragmentActivity getActivity() {
            return ComicClubMagazineVolReadActivity.this;
        }

        @Override
        public int getInstalmentId() {
            // Falls back to 0 when the Intent has no "instalmentId" extra.
            return getIntent().getIntExtra("instalmentId", 0);
        }

        @Override
        public void setHeaderTitleImg(@Nullable String url) {
            headerView.setTitleImg(url);
        }

        @Override
        public void setHeadTitleText(@Nullable String title) {
            headerView.setTitle(title);
        }

        @Override
        public void setViewsCount(int count) {
            headerView.setPreview(String.valueOf(count));
        }

        @Override
        public void setLikeCount(int count) {
            headerView.setLike(String.valueOf(count));
        }

        @Override
        public void setTitleBar(String title) {
            titleBarView.setTitle(title);
        }

        @Override
        public void setSerialsCount(int count) {
            // Puts the count into the magazine_read_serials_count format resource; for example, 5
            // fills its placeholder with "5".
            String format = String.format(getResources().getString(R.string.magazine_read_serials_count), count);
            tvSerialsCount.setText(format);
        }

        @Override
        public void addFragment(Fragment fragment) {
            // replace removes any fragment already in fragmentContainer, so each call leaves only
            // the newest fragment there.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    /**
     * Base for controllers that stores the handler; subclasses use mViewHandler, which is only set
     * once the activity calls the setter in init.
     */
    public static abstract class AbsMagazineVolReadController extends AbsActivityLife
            implements IMagazineVolReadController {

        protected IMagazineVolReadViewHandler mViewHandler;

        @Override
        public void setIMagazineVolReadViewHandler(IMagazineVolReadViewHandler handler) {
            mViewHandler = handler;
        }
    }

    public interface IMagazineVolReadController extends IActivityLife {
        void setIMagazineVolReadViewHandler(IMagazineVolReadViewHandler handler);

        void onBack();
    }
}
