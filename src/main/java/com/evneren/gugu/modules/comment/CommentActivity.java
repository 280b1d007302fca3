/*
 * Hosts a tabbed comment screen whose behaviour comes from a controller class named in the
 * launching Intent. The static open* methods fill an Intent with content ids, a reply target, an
 * author id and flags, attach a controller class through ControllerBuilder, and start this
 * activity for a result. onCreate rebuilds that controller and gives it a CommentViewHandler,
 * which reads the same extras back from the Intent. It then registers the controller for lifecycle
 * callbacks. initView binds the controller's pager adapter to a ViewPager and a tab strip. The
 * controller gets the first chance at back presses and is told of page selections. Some results
 * that come back to this activity send refresh events to the first page.
 */
package com.evneren.gugu.modules.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.comment.controllers.ComicPlaysGroupCommentController;
import com.evneren.gugu.modules.comment.controllers.ComicScriptCommentController;
import com.evneren.gugu.modules.comment.controllers.H5CommentController;
import com.evneren.gugu.modules.comment.controllers.H5DreamCommentController;
import com.evneren.gugu.modules.comment.controllers.H5ProductCommentController;
import com.evneren.gugu.modules.comment.controllers.MovieSingleCommentController;
import com.evneren.gugu.modules.comment.controllers.NewsCommentController;
import com.evneren.gugu.modules.comment.event.CommentRefreshEvent;
import com.evneren.gugu.modules.comment.fragments.CommentV3Fragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

public class CommentActivity extends BaseActivity {

    public static final String RESULT_COMMENTS_DATA = "ResultCommentData";
    public static final String RESULT_COMMENT_COUNT = "ResultCommentCount";
    public static final String RESULT_REWARD_DATA = "ResultRewardData";

    /**
     * Extra that holds a tab count: openH5Comment writes 3 when reward is included and 2 when it
     * is not.
     */
    public static final String KEY_TAB_SIZE = "tab_size";

    public static final String KEY_NEWS_ID = "newsId";
    public static final String KEY_AUTHOR_ID = "authorId";
    public static final String KEY_IS_COMMENT_TASK = "key_is_comment_task";

    /**
     * Each H5 wrapper fixes the reward flag and the start page. openH5Reward differs from
     * openH5CommentAndReward only by position 2, which initView uses to open the pager on its
     * third tab instead of the first.
     */
    public static void openH5CommentNoReward(Activity activity, String comicId, String replyTo, String authorId) {
        openH5Comment(activity, comicId, replyTo, authorId, false, 0, false);
    }

    public static void openH5CommentAndReward(Activity activity, String comicId, String replyTo, String authorId) {
        openH5Comment(activity, comicId, replyTo, authorId, true, 0, false);
    }

    public static void openH5Reward(Activity activity, String comicId, String replyTo, String authorId) {
        openH5Comment(activity, comicId, replyTo, authorId, true, 2, false);
    }

    /**
     * Same as the four-argument version, but passes the caller's comment-task flag through instead
     * of false.
     */
    public static void openH5CommentNoReward(Activity activity, String comicId, String replyTo, String authorId, boolean isCommentTask) {
        openH5Comment(activity, comicId, replyTo, authorId, false, 0, isCommentTask);
    }

    public static void openH5CommentAndReward(Activity activity, String comicId, String replyTo, String authorId, boolean isCommentTask) {
        openH5Comment(activity, comicId, replyTo, authorId, true, 0, isCommentTask);
    }

    /**
     * Shared builder for every H5 comment entry point. When no user is logged in, it opens the
     * welcome screen and returns without starting this activity. The news, movie, script,
     * plays-group, dream and product launchers in this class make no such check.
     */
    private static void openH5Comment(Activity activity,
                                      String comicId, String replyTo, String authorId, boolean isReward, int position, boolean isCommentTask) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(activity, true);
            return ;
        }
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_H5_COMIC_ID, comicId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_IS_COMMENT_TASK, isCommentTask);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        // Read back by initView as the index of the start tab. Only this launcher sets it; the
        // others leave it absent, so they start on page 0.
        intent.putExtra("position", position);
        if (isReward) {
            intent.putExtra(KEY_TAB_SIZE, 3);
        } else {
            intent.putExtra(KEY_TAB_SIZE, 2);
        }
        // ControllerBuilder records the controller class in the Intent, and onCreate rebuilds an
        // instance from that same Intent. This choice therefore decides what the screen shows.
        ControllerBuilder.attachControllerToIntent(intent, H5CommentController.class);
        intent.setClass(activity, CommentActivity.class);
        // The result goes back to the caller's onActivityResult under request code 129. The other
        // launchers here use 1021.
        activity.startActivityForResult(intent, 129);
    }

    /**
     * News comments carry newsId instead of a serial id, and getNewsId reads it back. This
     * launcher sets no author id, comment-task flag or position extra.
     */
    public static void openNewsComment(Activity activity, String newsId, String replyTo) {
        Intent intent = new Intent();
        intent.putExtra(KEY_NEWS_ID, newsId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        ControllerBuilder.attachControllerToIntent(intent, NewsCommentController.class);
        intent.setClass(activity, CommentActivity.class);
        activity.startActivityForResult(intent, 1021);
    }

    /**
     * These overloads all lead to the five-argument version and fill in "0" for a missing replyTo
     * or authorId. For example, openMovieSingleComment(a, "s") calls (a, "s", "0"), which calls
     * (a, "0", "s", "0", false).
     */
    public static void openMovieSingleComment(Activity activity, String serialId) {
        openMovieSingleComment(activity, serialId, "0");
    }

    public static void openMovieSingleComment(Activity activity, String serialId, String replyTo) {
        openMovieSingleComment(activity, "0", serialId, replyTo, false);
    }

    public static void openMovieSingleComment(Activity activity, String authorId, String serialId, boolean isCommentTask) {
        openMovieSingleComment(activity, authorId, serialId, "0", isCommentTask);
    }

    public static void openMovieSingleComment(Activity activity, String authorId, String serialId, String replyTo, boolean isCommentTask) {
        Intent intent = new Intent();
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        // The key "extra_serial_id" is shared by the movie, script, plays-group, dream and product
        // launchers. CommentViewHandler.getComicScriptID returns it whatever the content type.
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_IS_COMMENT_TASK, isCommentTask);
        ControllerBuilder.attachControllerToIntent(intent, MovieSingleCommentController.class);
        intent.setClass(activity, CommentActivity.class);
        activity.startActivityForResult(intent, 1021);
    }

    /**
     * The Activity overloads wrap the activity in a ContextProxy and delegate. The ContextProxy
     * version with five arguments holds the only Intent-building logic for script comments.
     */
    public static void openComicScriptComment(Activity activity,
                                              String authorId, String serialId, boolean isCommentTask) {
        openComicScriptComment(new ContextProxy(activity), authorId, serialId, isCommentTask);
    }

    public static void openComicScriptComment(Activity activity, String authorId,
                                              String serialId, String replyTo, boolean isCommentTask) {
        openComicScriptComment(new ContextProxy(activity), authorId, serialId, replyTo, isCommentTask);
    }

    public static void openComicScriptComment(ContextProxy activity,
                                              String authorId, String serialId, boolean isCommentTask) {
        openComicScriptComment(activity, authorId, serialId, "0", isCommentTask);
    }

    public static void openComicScriptComment(ContextProxy activity,
                                              String serialId, String replyTo) {
        openComicScriptComment(activity, "0", serialId, replyTo, false);
    }

    public static void openComicScriptComment(ContextProxy activity,String authorId,
                                              String serialId, String replyTo, boolean isCommentTask) {

        // Passing the proxy's context to the constructor sets the target class up front, where the
        // Activity-based launchers call setClass instead. The request is started through the
        // proxy.
        Intent intent = new Intent(activity.getContext(), CommentActivity.class);
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        intent.putExtra(KEY_IS_COMMENT_TASK, isCommentTask);
        ControllerBuilder.attachControllerToIntent(intent, ComicScriptCommentController.class);
        activity.startActivityForResult(intent, 1021);
    }

    /**
     * The Activity and ContextProxy versions of this launcher put the same extras and attach the
     * same controller. A change to one has to be made in the other as well.
     */
    public static void openComicPlaysGroupComment(Activity activity, String authorId, String serialId, String replyTo) {
        Intent intent = new Intent();
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        ControllerBuilder.attachControllerToIntent(intent, ComicPlaysGroupCommentController.class);
        intent.setClass(activity, CommentActivity.class);
        activity.startActivityForResult(intent, 1021);
    }

    public static void openComicPlaysGroupComment(ContextProxy activity, String authorId,
                                                  String serialId, String replyTo) {

        Intent intent = new Intent(activity.getContext(), CommentActivity.class);
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        ControllerBuilder.attachControllerToIntent(intent, ComicPlaysGroupCommentController.class);
        activity.startActivityForResult(intent, 1021);
    }

    /**
     * Puts the same extras as openProductComment below; the two differ only in the controller
     * class they attach.
     */
    public static void openDreamComment(ContextProxy activity,String authorId,
                                              String serialId, String replyTo) {

        Intent intent = new Intent(activity.getContext(), CommentActivity.class);
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        ControllerBuilder.attachControllerToIntent(intent, H5DreamCommentController.class);
        activity.startActivityForResult(intent, 1021);
    }

    public static void openProductComment(ContextProxy activity,String authorId,
                                              String serialId, String replyTo) {

        Intent intent = new Intent(activity.getContext(), CommentActivity.class);
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra(Constants.KEY_H5_REPLYTO, replyTo);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        ControllerBuilder.attachControllerToIntent(intent, H5ProductCommentController.class);
        activity.startActivityForResult(intent, 1021);
    }

    /**
     * Gives controllers access to this activity and its launch extras. Each getter reads the
     * Intent on every call, so it returns whatever the launcher put there. getStringExtra returns
     * null for an extra that launcher did not add, for example getNewsId after a movie launch.
     */
    public class CommentViewHandler implements ICommentHandler {

        @Override
        public FragmentActivity getActivity() {
            return CommentActivity.this;
        }

        @Override
        public FragmentManager getFragmentManager() {
            // Returns the support fragment manager of the enclosing CommentActivity, not a child
            // manager.
            return getSupportFragmentManager();
        }

        @Override
        public String getComicId() {
            return CommentActivity.this.getIntent().getStringExtra(Constants.KEY_H5_COMIC_ID);
        }

        @Override
        public String getNewsId() {
            return CommentActivity.this.getIntent().getStringExtra(KEY_NEWS_ID);
        }

        @Override
        public String getComicScriptID() {
            return CommentActivity.this.getIntent().getStringExtra("extra_serial_id");
        }

        @Override
        public String getReplyTo() {
            return CommentActivity.this.getIntent().getStringExtra(Constants.KEY_H5_REPLYTO);
        }

        @Override
        public void showCommentBar(String hitText) {

        }

    }

    /**
     * The contract controllers use to reach the host activity, its fragment manager and the launch
     * extras without depending on CommentActivity itself.
     */
    public interface ICommentHandler {

        FragmentActivity getActivity();

        FragmentManager getFragmentManager();

        String getComicId();

        String getNewsId();

        String getComicScriptID();

        String getReplyTo();

        void showCommentBar(String hitText);

    }

    /**
     * The contract this activity drives. initView asks for the pager adapter, and the activity
     * forwards back presses and page selections. Lifecycle callbacks arrive through IActivityLife.
     */
    public interface ICommentController extends IActivityLife {

        FragmentStatePagerAdapter getPagerAdapter();

        boolean onBackPressed();

        String getTitleBarTitle();

        void setICommentHandler(ICommentHandler commentHandler);

        void setCurrentPage(int selectPager);

        void onPageSelected(int position);

    }

    /**
     * Built once in onCreate from the launching Intent. onBackPressed and initView use it without
     * a null check; onActivityResult checks it first.
     */
    private AbsCommentController mController;
    /**
     * Stays null until initView runs, which is why onActivityResult checks it before use.
     */
    private ViewPager vpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the object built from the Intent is not an
        // AbsCommentController. Every controller class attached by the launchers has to extend it.
        mController = (AbsCommentController) ControllerBuilder.create(
                getIntent(), FragmentActivity.class)
                .build(this);

        CommentViewHandler viewHandler = new CommentViewHandler();
        // The handler is attached before the controller is registered and before initView asks for
        // its adapter, so the controller can already read the Intent extras when first used.
        // Controller constructors run inside build, before this call, so mViewHandler is still
        // null there.
        mController.setICommentHandler(viewHandler);

        addActivityLife(mController);

        // The layout has to be set before initView, because initView looks up its views by id.
        setContentView(R.layout.activity_new_comment);

        initView();

    }

    private void initView() {
        BackTitleBar toolBar = (BackTitleBar) findViewById(R.id.title_bar);
        // The title-bar back button goes through onBackPressed, so the controller can intercept it
        // just as it does the system back key.
        toolBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        vpContent = (ViewPager) findViewById(R.id.view_pager);
        // Setting the off-screen limit to the page count keeps every page alive; with 3 tabs, all
        // three fragments stay created while the user swipes. getPagerAdapter is called several
        // times here and in onActivityResult, and the code treats each call as returning the same
        // adapter.
        vpContent.setOffscreenPageLimit(mController.getPagerAdapter().getCount());
        vpContent.setAdapter(mController.getPagerAdapter());
        // The adapter is set first, so the strip is bound to a pager that already has its pages.
        tabStrip.setViewPager(vpContent);

        // The listener is set on the tab strip, not on the pager. Of its callbacks, only
        // onPageSelected is passed on to the controller.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mController.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The start tab comes from the "position" extra and defaults to 0. ViewPager clamps an
        // index past the last page, so position 2 with a two-tab adapter would land on page 1.
        int position = getIntent().getIntExtra("position", 0);
        vpContent.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {

        // The controller is asked first: returning true consumes the press and keeps the activity
        // open; returning false lets the activity finish as usual.
        if (mController.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is ignored when the pager or controller is missing, when the adapter is null
        // or empty, or when the first page is not a CommentV3Fragment. Only page 0 ever receives
        // refresh events.
        if (vpContent != null && mController != null
                && mController.getPagerAdapter() != null
                && mController.getPagerAdapter().getCount() > 0
                && mController.getPagerAdapter().getItem(0) != null
                && mController.getPagerAdapter().getItem(0) instanceof CommentV3Fragment) {
            CommentV3Fragment v3Fragment = (CommentV3Fragment) mController.getPagerAdapter().getItem(0);

            // Request code 21 with RESULT_OK sends a single refresh event with code 20. Any other
            // request code, or a result that is not RESULT_OK, does nothing.
            if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(20));

            } else if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(10));
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(31));
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(41));
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(43));
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(45));
                v3Fragment.onRefreshEvent(new CommentRefreshEvent(50));

            }
        }

    }

    /**
     * Base class for every controller this activity accepts. It stores the handler given to
     * setICommentHandler in mViewHandler. Because onCreate calls that only after build returns,
     * subclasses cannot use mViewHandler in their constructors.
     */
    public static abstract class AbsCommentController extends AbsActivityLife implements ICommentController {

        protected ICommentHandler mViewHandler;

        @Override
        public void setICommentHandler(ICommentHandler commentHandler) {
            mViewHandler = commentHandler;
        }

    }

}
