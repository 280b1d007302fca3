package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.club.controller.MagazineEditController;
import com.evneren.gugu.modules.club.controller.MagazineReadController;
import com.evneren.gugu.modules.club.model.MagazineDisplayData;
import com.evneren.gugu.modules.club.model.MagazineInfoData;
import com.evneren.gugu.modules.club.widget.MagazineHeadView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

/**
 * Shows a magazine in edit or read mode, with the behaviour supplied by a controller class chosen
 * at open time (MagazineEditController or MagazineReadController) and rebuilt from the intent by
 * ControllerBuilder. The activity owns the views and exposes them to the controller through
 * MagazineViewHandler. The controller drives the title, header, fragment and mode through that
 * handler, and the activity sends header clicks, back and submit to the controller. The controller
 * is also registered for activity lifecycle callbacks. Mode 1 builds the edit layout with a submit
 * action and an add row, other modes render read-only data, and mode 0 also hides the add row.
 */
public class MagazineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in init; onBackPressed and onClick call it without a null check, so those paths
     * assume init has run.
     */
    private AbsMagazineController controller;
    private TextActionTitleBarView titleBarView;
    private AppBarLayout appBarLayout;
    private MagazineHeadView headerView;
    private String magazineId;
    private View addLayout;
    private CoordinatorLayout coordinatorLayout;

    public static void openEdit(Context c, String magazineId) {
        open(c, MagazineEditController.class, magazineId);
    }

    public static void openRead(Context c, String magazineId) {
        open(c, MagazineReadController.class, magazineId);
    }

    /**
     * Stores the controller class in the intent so init can rebuild the same controller type from
     * getIntent().
     */
    private static void open(Context c, Class<? extends AbsMagazineController> controllerClass, String magazineId) {
        Intent intent = new Intent();
        intent.putExtra("extra_magazine_id", magazineId);
        ControllerBuilder.attachControllerToIntent(intent, controllerClass);
        intent.setClass(c, MagazineActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _screenName = UMLocationKey.UM_L37;
        setContentView(R.layout.activity_magazine);
        // Views are looked up before init, so they exist once the controller starts filling them
        // through the handler.
        initView();
        init();
    }

    private void init() {
        // The cast requires the intent to carry an AbsMagazineController subclass, as the two
        // public open methods ensure.
        controller = (AbsMagazineController) ControllerBuilder.create(getIntent()).build();
        magazineId = getIntent().getStringExtra("extra_magazine_id");
        // The handler is attached before the controller is registered for lifecycle callbacks, so
        // any callback it receives already finds mViewHandler set. magazineId is assigned just
        // above, so getMagazineId returns the extra from then on.
        controller.setIMagazineViewHandler(new MagazineViewHandler());
        addActivityLife(controller);
        controller.getMode();
    }

    private void initView() {
        titleBarView = (TextActionTitleBarView) findViewById(R.id.titleBar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        headerView = (MagazineHeadView) findViewById(R.id.magazineHeaderView);
        addLayout = findViewById(R.id.comic_club_magazine_add_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onBackPressed() {
        // The controller's onBack runs before the default handling finishes the activity.
        controller.onBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Matches by view identity against the header's own buttons. The activity is registered as
        // their click listener through the header setters called in setHeaderView.
        if (view == headerView.getBtnClubAndFollow()) {
            controller.onClubAndFollow();
        } else if (view == headerView.getBtnEdit()) {
            controller.onEdit();
        } else if (view == headerView.getTvReadFollow()) {
            // Following requires registration; unregistered users are sent to the welcome screen
            // and the controller is not called.
            if (!Settings.isRegistered()) {
                WelcomeActivity.openWelcome(this, true);
                return;
            }
            controller.onFollow();
        } else if (view == headerView.getTvReadUnFollow()) {
            controller.onUnFollow();
        }

        // Checked separately from the header buttons. addLayout receives this listener only in
        // mode 1 and has it cleared otherwise.
        if (view == addLayout) {
            controller.onAdd();
        }
    }

    /**
     * Contract each magazine controller fulfils. It extends IActivityLife so addActivityLife can
     * pass it lifecycle events.
     */
    public interface IMagazineController extends IActivityLife {
        void setIMagazineViewHandler(IMagazineViewHandler viewHandler);

        void onFollow();

        void onUnFollow();

        void onClubAndFollow();

        int getMode();

        void onEdit();

        void onSubmit();

        void onAdd();

        void onBack();
    }

    /**
     * The view-side operations a controller may call. MagazineViewHandler implements them against
     * this activity's views.
     */
    public interface IMagazineViewHandler {
        FragmentActivity getActivity();

        String getMagazineId();

        void setTitleBar(String title, int mode);

        void setHeaderView(Object object, int mode);

        void setFragment(Fragment fragment);

        void setMode(int mode);
    }

    /**
     * Gives empty default bodies for onFollow, onUnFollow, onEdit, onSubmit and onAdd, so a
     * controller overrides only the actions its mode uses. onClubAndFollow, getMode and onBack are
     * not defined here.
     */
    public abstract static class AbsMagazineController extends AbsActivityLife implements IMagazineController {
        /**
         * Null until setIMagazineViewHandler runs, which init does right after the controller is
         * built.
         */
        protected IMagazineViewHandler mViewHandler;

        @Override
        public void setIMagazineViewHandler(IMagazineViewHandler viewHandler) {
            this.mViewHandler = viewHandler;
        }

        @Override
        public void onFollow() {

        }

        @Override
        public void onUnFollow() {

        }

        @Override
        public void onEdit() {

        }

        @Override
        public void onSubmit() {

        }

        @Override
        public void onAdd() {

        }
    }

    /**
     * A non-static inner class, so it reads and updates the activity's view fields and controller
     * directly.
     */
    public class MagazineViewHandler implements IMagazineViewHandler {

        @Override
        public FragmentActivity getActivity() {
            return MagazineActivity.this;
        }

        @Override
        public String getMagazineId() {
            return magazineId;
        }

        @Override
        public void setTitleBar(String title, int mode) {
            titleBarView.setTitle(title);
            // Only mode 1 turns the action into a submit button wired to controller.onSubmit; in
            // other modes the action label and listener are left unchanged.
            if (mode == 1) {
                titleBarView.setActionLabel(R.string.magazine_submit);
                titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                    @Override
                    public void onClick(View view) {
                        controller.onSubmit();
                    }
                });
            }
        }

        @Override
        public void setHeaderView(Object object, int mode) {
            if (mode == 1) {
                // In edit mode the title is set to a fixed string, replacing whatever setTitleBar
                // set before.
                titleBarView.setTitle(R.string.comic_club_add_magazine_serial_title);
                addLayout.setOnClickListener(MagazineActivity.this);
                headerView.setBtnEdit(MagazineActivity.this);
                titleBarView.setActionLabel(R.string.magazine_submit);
                titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                    @Override
                    public void onClick(View view) {
                        controller.onSubmit();
                    }
                });

                // The object must be MagazineInfoData in mode 1 and MagazineDisplayData otherwise;
                // any other type throws ClassCastException at these casts.
                MagazineInfoData data = (MagazineInfoData) object;

                // Requests an image as wide as the screen with a height of width / 1.6, truncated
                // to int. For example, 1080 px wide gives 1080 / 1.6 = 675 px high.
                String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(data.getTitle_image()),
                        ScreenUtil.getWidthPixels(),
                        (int) ((double) ScreenUtil.getWidthPixels() / 1.6),
                        90);
                headerView.setMagazineTitleImg(Uri.parse(img));
                headerView.setEditContributeState(data.getApply_status(), data.getApply_scale());
                headerView.setMagazineTitle(data.getTitle());
                headerView.setMagazineIntro(data.getDesc());
                headerView.setEditFollow(data.getSubscribe_num(), MagazineActivity.this);
                headerView.showBottom(true);
            } else {
                // Clears the add row's listener so it does not react in read mode.
                addLayout.setOnClickListener(null);

                MagazineDisplayData data = (MagazineDisplayData) object;

                titleBarView.setTitle(data.getTitle());

                String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(data.getTitle_image()),
                        ScreenUtil.getWidthPixels(),
                        (int) ((double) ScreenUtil.getWidthPixels() / 1.6),
                        90);

                headerView.setMagazineTitleImg(Uri.parse(img));
                headerView.setMagazineTitle(data.getTitle());
                headerView.setMagazineIntro(data.getDesc());
                headerView.setReadFollowText(data.getHas_subscribe(), MagazineActivity.this);
                headerView.setReadFollowCount(data.getSubscribe_num());
                headerView.setClub(data.getClub_image(), data.getClub_title(), MagazineActivity.this);
                headerView.showBottom(false);
            }
        }

        @Override
        public void setFragment(Fragment fragment) {
            // replace swaps out whatever the container holds, so repeated calls leave only the
            // newest fragment.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }

        @Override
        public void setMode(int mode) {
            headerView.setMode(mode);

            // Mode 0 hides the add row and zeroes the coordinator's margins so the content can
            // take its place. The cast requires the coordinator's parent layout to be a
            // FrameLayout. Other modes leave both unchanged.
            if (mode == 0) {
                addLayout.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coordinatorLayout.getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
                coordinatorLayout.setLayoutParams(layoutParams);
            }
        }
    }
}
