/*
 * Shows the comment screen of one plan: a notice board above a tab strip whose pages are
 * fragments, wrapped in pull-to-refresh, with a comment bar at the bottom. The activity only wires
 * views. The controller class named in the launching intent supplies the layout, tab titles,
 * fragments and title, and does all loading. In onCreate the controller is built, given the layout
 * and a PlanCommentActViewHandler, and asked for a first refresh. The handler then calls into the
 * controller on refresh, comment taps and page changes, and the controller pushes results back
 * through the handler's setters. Plan id and location stay in the intent and are reread on each
 * request.
 */
package com.evneren.gugu.modules.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.bottombar.ComicBottomBarView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.plan.adapter.PageStateViewPagerAdapter;
import com.evneren.gugu.modules.plan.controller.PlanCommentActController;
import com.evneren.gugu.modules.plan.event.PlanCommentCanRefreshEvent;
import com.evneren.gugu.modules.plan.model.PlanBillBoard;
import com.evneren.gugu.modules.plan.widget.BillboardView;

import org.greenrobot.eventbus.EventBus;

/**
 * 策划评论Activity
 */

public class PlanCommentActivity extends BaseActivity{

    /**
     * Location values passed to open and to getContentResId; a missing extra reads as 0, which is
     * LOCATION_IN.
     */
    public final static int LOCATION_IN = 0;
    public final static int LOCATION_OUT = 1;
    private final static String KEY_PLAN_ID = "planId";

    /**
     * Contract for the injected controller. onCreate first calls getContentResId, because the
     * layout must exist before the view handler looks up its views. It then calls
     * setIPlanCommentActViewHandler, onRefresh(false), setFragments and setTabTitles, and init
     * later calls setTitleBarRes.
     */
    public interface IPlanCommentActController extends IActivityLife {

        /**
         * 设置IPlanCommentActViewHandler
         *
         * @param activityViewHandler activity viewHandler
         */
        void setIPlanCommentActViewHandler(IPlanCommentActViewHandler activityViewHandler);

        /**
         * 获取ContentViewId
         *
         * @param location 位置
         */
        int getContentResId(int location);

        /**
         * 刷新
         *
         * @param isEvent 是否由下拉刷新触发
         */
        void onRefresh(boolean isEvent);

        /**
         * 点击评论
         */
        void onComment();

        /**
         * 设置tab的title
         */
        String[] setTabTitles();

        /**
         * 设置x轴的fragment
         */
        Fragment[] setFragments();


        /**
         * 页面跳转
         */
        void onPageSelected(int position);

        /**
         * 标题Res
         */
        int setTitleBarRes();

    }

    /**
     * Callbacks the controller uses to update the screen and to read the plan id and location from
     * the launching intent.
     */
    public interface IPlanCommentActViewHandler {

        /**
         * 设置公告
         */
        void setBillBoardView(PlanBillBoard planBillBoard);

        /**
         * 设置评论数量
         */
        void setCommentCount(int count);

        /**
         * 结束刷新
         */
        void finishRefresh();

        /**
         * 获取activity
         */
        BaseActivity getActivity();

        /**
         * 获取策划Id
         */
        String getPlanId();

        /**
         * 获取位置
         */
        int getLocation();
    }

    /**
     * Base for controllers: it keeps the activity given at construction and the handler supplied
     * later. mViewHandler is null until setIPlanCommentActViewHandler runs, so a subclass cannot
     * reach the views from its constructor.
     */
    public static abstract class AbsPlanCommentActController extends AbsActivityLife implements IPlanCommentActController {

        protected BaseActivity activity;

        protected IPlanCommentActViewHandler mViewHandler;

        public AbsPlanCommentActController(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void setIPlanCommentActViewHandler(IPlanCommentActViewHandler activityViewHandler) {
            mViewHandler = activityViewHandler;
        }

    }




    /**
     * Starts the screen for a result. The controller class attached here is the one onCreate
     * instantiates, and the "location" key must match the key read in onCreate and getLocation.
     */
    public static void open(Activity activity, String planId, int location, int requestCode) {
        Intent intent = new Intent();
        //注入操作
        ControllerBuilder.attachControllerToIntent(intent, PlanCommentActController.class);
        intent.putExtra(KEY_PLAN_ID, planId);
        intent.putExtra("location", location);
        intent.setClass(activity, PlanCommentActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private IPlanCommentActController controller;
    private PageStateViewPagerAdapter adapter;
    private PlanCommentActViewHandler planCommentActViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = ControllerBuilder.create(getIntent(), BaseActivity.class).build(this);
        // The layout comes from the controller, so one activity can show different layouts for
        // LOCATION_IN and LOCATION_OUT.
        setContentView( controller.getContentResId(getIntent().getIntExtra("location", 0)));
        // Must run after setContentView, because the handler's constructor looks up every view
        // with findViewById.
        planCommentActViewHandler = new PlanCommentActViewHandler();
        controller.setIPlanCommentActViewHandler(planCommentActViewHandler);
        addActivityLife(controller);
        // false marks the initial load, as opposed to the true passed after a pull-to-refresh.
        controller.onRefresh(false);

        Fragment[] fragments = controller.setFragments();
        for (int i = 0;i < fragments.length ;i++ ) {
            Fragment fragment = fragments[i];
            fragment.setArguments(fragment.getArguments());
        }
        // init must run after this line, because it hands the adapter field to the ViewPager and
        // the field is null until now.
        adapter = new PageStateViewPagerAdapter(getSupportFragmentManager(), controller.setTabTitles(), fragments);
        planCommentActViewHandler.init();
    }


    /**
     * Owns the screen's views, forwards user actions to the controller and applies the
     * controller's results. It is an inner class so it can reach findViewById, getIntent and the
     * activity's controller field.
     */
    public class PlanCommentActViewHandler implements IPlanCommentActViewHandler {

        //上拉刷新
        private ChuManRefreshLayout mSwipeRefreshLayout;
        // 标题栏
        private BackTitleBar titleBarView;
        //公告
        private BillboardView billboardView;
        //topTab
        private MPagerSlidingTabStrip tabStrip;
        //pager
        private ViewPager mViewPager;
        //评论
        private ComicBottomBarView comicBottomBarView;
        //stickView
        private StickyNavLayout stickyNavLayout;

        public PlanCommentActViewHandler(){
            this.billboardView = (BillboardView) findViewById(R.id.billboard);
            this.tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_strip);
            this.mViewPager = (ViewPager) findViewById(R.id.view_pager);
            this.titleBarView = (BackTitleBar) findViewById(R.id.title_bar);
            this.comicBottomBarView = (ComicBottomBarView) findViewById(R.id.comment_bar);
            this.stickyNavLayout = (StickyNavLayout) findViewById(R.id.stick_nav_layout);
            this.titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    PlanCommentActivity.this.onBackPressed();
                }
            });
            this.mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.swipe_refresh);
            this.mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull waits 500 ms on a Handler bound to the current thread's looper, then
                    // asks the controller to reload with isEvent true. The spinner keeps turning
                    // until the controller calls finishRefresh.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controller.onRefresh(true);
                        }
                    },500);
                }
            });

            // 设置评论
            comicBottomBarView.hideBtn();
            comicBottomBarView.getTvEdit().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            comicBottomBarView.setCommentHint(R.string.comic_bottom_bar_view_comment);
            comicBottomBarView.setCallBack(new ComicBottomBarView.ComicBottomBarViewCallBack() {
                @Override
                public void onComicBottomBarViewItemClick(int type) {
                    // Only click type 0 is acted on, passing the comment request to the
                    // controller; any other type falls through the switch with no effect.
                    switch (type) {
                        case 0 :
                            controller.onComment();
                            break;
                    }
                }
            });
        }

        /**
         * Second setup step, kept out of the constructor because it needs the adapter and title
         * that onCreate prepares after building the handler.
         */
        public void init(){
            titleBarView.setTitle(controller.setTitleBarRes());
            mViewPager.setAdapter(adapter);
            tabStrip.setViewPager(mViewPager);
            // Page changes from the tab strip reach the controller by position; scroll and
            // scroll-state events are ignored.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    controller.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        public ChuManRefreshLayout getmSwipeRefreshLayout() {
            return mSwipeRefreshLayout;
        }


        @Override
        public void setBillBoardView(PlanBillBoard billBoard) {
            // The board is hidden only when both title and content are empty; for example, an
            // empty title with content "x" still shows it. billBoard is dereferenced directly, so
            // it must not be null.
            boolean isEmpty = TextUtils.isEmpty(billBoard.getTitle()) &&
                    TextUtils.isEmpty(billBoard.getContent());
            if (isEmpty) {
                billboardView.setVisibility(View.GONE);
                // The event carries true when the board is hidden and false when it is shown, so
                // subscribers learn which case applies.
                EventBus.getDefault().post(new PlanCommentCanRefreshEvent(true));
            } else {
                billboardView.setVisibility(View.VISIBLE);
                billboardView.setMode(false, billBoard);
                EventBus.getDefault().post(new PlanCommentCanRefreshEvent(false));
            }
            // Redraws the sticky layout after the board's visibility has changed.
            stickyNavLayout.invalidate();
        }

        @Override
        public void setCommentCount(int count) {
            comicBottomBarView.setCommentCount(count);
        }

        @Override
        public void finishRefresh() {
            // Stops the pull-to-refresh spinner started through the listener set in the
            // constructor.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public BaseActivity getActivity() {
            return PlanCommentActivity.this;
        }

        @Override
        public String getPlanId() {
            // Read from the intent on every call rather than cached; it is null if no id was put.
            return getIntent().getStringExtra(KEY_PLAN_ID);
        }

        @Override
        public int getLocation() {
            // Defaults to 0, the same fallback onCreate uses when picking the layout.
            return getIntent().getIntExtra("location", 0);
        }
    }

}
