/*
 * Shows one comic collection in a list with a collapsing header, in one of four modes taken from
 * the launch intent: read, edit, channel submission or channel review. The activity owns the views
 * and hands every data request to ComicSerialsController, which calls back through
 * ComicSerialsReadHandler (setGroupInfo, updateComicList, finishLoading) once group info or a page
 * of comics arrives. The adapter in turn reads its data from the activity as its
 * AdapterDataSource. Scrolling drives the header fade, the sticky tab and sort bars, and a
 * load-more listener that asks for further pages of 50. Flags set before leaving for another
 * screen make onStart reload the list or group info on return, and EventBus events from elsewhere
 * trigger refreshes, sharing, like updates and reward dialogs.
 */
package com.evneren.gugu.modules.serials.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.model.Comic;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.channel.view.ChannelInviteReviewWorksBarView;
import com.evneren.gugu.modules.comic_project.VpSwipeRefreshLayout;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.highlight.util.HighLightUtils;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;
import com.evneren.gugu.modules.serials.adapter.ComicSerialsAdapter;
import com.evneren.gugu.modules.serials.controller.ComicSerialsController;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.modules.serials.event.ComicLikeEvent;
import com.evneren.gugu.modules.serials.event.ComicSerialsEvent;
import com.evneren.gugu.modules.serials.view.ComicSerialsSortBarView;
import com.evneren.gugu.modules.serials.view.NoViewPagerTabView;
import com.evneren.gugu.modules.user.event.GroupRewardEvent;
import com.evneren.gugu.modules.user.event.RewardSerialsSuccessEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's data source and item callback, the controller's result handler, the
 * click listener for header and footer buttons, and the tab listener. The mode chosen in onCreate
 * decides which footer exists and which branch each callback takes.
 */
public class ComicSerialsActivity extends BaseActivity implements ComicSerialsAdapter.OnRecycleViewCallbackHandler, View.OnClickListener, TabLayout.OnTabSelectedListener, ComicSerialsController.ComicSerialsReadHandler, ComicSerialsAdapter.AdapterDataSource {

    /**
     * Intent extra key for the collection id; all five launch helpers put it, and onCreate reads
     * it back for the controller.
     */
    public static String USER_COMIC_SERIALS_ID = "user_comicStrip_id";
    /**
     * Number of comics asked for per request, both on full reloads and on load-more.
     */
    private static final int pageSize = 50;

    /**
     * Intent extra key for the mode int: 0 read, 1 edit, 2 channel submission, 3 channel review.
     * onCreate falls back to 0 when it is absent.
     */
    public static String USER_COMIC_SERIALS_MODE = "user_comic_serials_mode";

    private NoViewPagerTabView         tvBar;
    private ComicSerialsSortBarView    vSortBar;
    private VpSwipeRefreshLayout       srlContent;
    private RecyclerView               rvContent;
    private LinearLayoutManager        mLinearLayoutManager;
    private View                       vTitleBar;
    private ImageView                  ivBack;
    private TextView                   tvTitle;
    private ImageView                  ivShare;
    private ImageView                  ivSerialsHelp;
    private ImageView                  ivMatchAward;
    private ChannelInviteReviewWorksBarView channelInviteReviewWorksBarView;

    private ComicSerialsAdapter mAdapter;
    private ComicSerialsController mController;
    /**
     * Tab index read by the adapter and by the sticky bars. It is set to 1 in onCreate, and the
     * sort bar is only ever shown while it is 1.
     */
    private int mSelectedTabPosition;
    /**
     * Page counter for reloads. It is set to 1 before each full reload and advanced by
     * finishLoading unless the controller reports no more comics.
     */
    private int mCurrentPage;
    private int mHeaderViewItemHeight;
    private int mode;
    /**
     * Set before leaving for screens that change the list (adding a comic, sorting in edit mode,
     * editing a comic). onStart clears it and reloads page 1.
     */
    private boolean isReloadComicListWhenStart;
    /**
     * Set before leaving to edit a comic or, in channel modes, to read one. onStart clears it and
     * reloads the group info.
     */
    private boolean isEditWhenStart;
    /**
     * Current load-more listener, kept so resetNextPageScrollListener can detach it before
     * attaching a fresh one.
     */
    private EndLessOnScrollListener mEndLessOnScrollListener;

    //阅读底部
    private View     vReadFooter;
    private TextView tvLastReadComic;
    private Button   btnRead;

    //编辑底部
    private View    vEditFooter;
    private TextView tvPostSerials;
    private Button   btnAddComic;


    /**
     * Opens the collection in read mode (mode 0) as a plain activity start, so no result comes
     * back.
     */
    public static void read(Context c, String groupId) {
        Intent intent = new Intent();
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);// 漫画集ID
        intent.putExtra(USER_COMIC_SERIALS_MODE, 0);
        intent.setClass(c, ComicSerialsActivity.class);
        c.startActivity(intent);
    }

    /**
     * Opens in edit mode (mode 1) without expecting a result. editForResultInFragment does the
     * same from a fragment, with a request code.
     */
    public static void edit(Context c, String groupId) {
        Intent intent = new Intent();
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);// 漫画集ID
        intent.putExtra(USER_COMIC_SERIALS_MODE, 1);
        intent.setClass(c, ComicSerialsActivity.class);
        c.startActivity(intent);
    }

    /**
     * Opens in channel submission mode (mode 2) from a fragment, so that fragment's
     * onActivityResult gets the result. The channel id goes under "extra_channel_id", the key
     * onCreate reads.
     */
    public static void channelInvite(Fragment fragment, int requestCode, String channelId, String groupId) {
        Intent intent = new Intent();
        intent.putExtra("extra_channel_id", channelId);//频道ID
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);// 漫画集ID
        intent.putExtra(USER_COMIC_SERIALS_MODE, 2);
        intent.setClass(fragment.getActivity(), ComicSerialsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as channelInvite but with mode 3, channel review.
     */
    public static void channelReview(Fragment fragment, int requestCode, String channelId, String groupId) {
        Intent intent = new Intent();
        intent.putExtra("extra_channel_id", channelId);//频道ID
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);// 漫画集ID
        intent.putExtra(USER_COMIC_SERIALS_MODE, 3);
        intent.setClass(fragment.getActivity(), ComicSerialsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void editForResultInFragment(Fragment fragment, String groupId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);// 漫画集ID
        intent.putExtra(USER_COMIC_SERIALS_MODE, 1);
        intent.setClass(fragment.getActivity(), ComicSerialsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_serials);
        UITools.appOverlayStatusBar(this, true, false);
        // Defaults are set before anything reads them: tab 1 selected, page 0 and no pending
        // reloads.
        mSelectedTabPosition = 1;
        mCurrentPage = 0;
        isReloadComicListWhenStart = false;
        isEditWhenStart = false;
        // The mode must be read before initViews, because initViews and initFooter pick which view
        // stubs to inflate from it. Only modes 0 and 1 set an analytics screen name here; modes 2
        // and 3 keep whatever value it already had.
        mode = getIntent().getIntExtra(USER_COMIC_SERIALS_MODE, 0);
        switch (mode) {
            case 0://阅读
                _screenName = UMLocationKey.UM_L25;
                break;
            case 1://编辑
                _screenName = UMLocationKey.UM_L50;
                break;
        }
        initViews();

        mAdapter = new ComicSerialsAdapter(this);
        mAdapter.setDataSource(this);
        mAdapter.setRecycleViewHolderCallbackHandler(this);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(mLinearLayoutManager);
        rvContent.setAdapter(mAdapter);
        // Each scroll step recomputes the header fade and the visibility of the sticky tab and
        // sort bars from where the first item sits.
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars();
            }
        });
        // Must run after the layout manager exists, since the load-more listener is built around
        // mLinearLayoutManager.
        resetNextPageScrollListener();

        String channelId = getIntent().getStringExtra("extra_channel_id");
        String groupId = getIntent().getStringExtra(USER_COMIC_SERIALS_ID);
        mController = new ComicSerialsController(this);
        mController.setChannelId(channelId);
        mController.setGroupId(groupId);
        mController.setMode(mode);
        mController.setCallbackHandler(ComicSerialsActivity.this);
        // Invite and review status from the works controller go to the channel bar. The null
        // checks cover modes 0 and 1, where initFooter never creates that bar.
        mController.getChannelInviteReviewWorksController().setOnWorksStatusListener(new ChannelInviteReviewWorksController.OnWorksStatusListener() {
            @Override
            public void onWorksInviteStatus(@NonNull ChannelWorksInviteStatus worksInviteStatus) {
                if (channelInviteReviewWorksBarView != null) {
                    channelInviteReviewWorksBarView.setInviteStatus(worksInviteStatus);
                }
            }

            @Override
            public void onWorksReviewStatus(@NonNull ChannelWorksReviewStatus worksReviewStatus) {
                if (channelInviteReviewWorksBarView != null) {
                    channelInviteReviewWorksBarView.setReviewStatus(worksReviewStatus);
                }
            }
        });
        // The bar exists only in modes 2 and 3, so only there is it given the works controller.
        if (channelInviteReviewWorksBarView != null) {
            channelInviteReviewWorksBarView.setController(mController.getChannelInviteReviewWorksController());
        }
        // 注册监听
        EventBus.getDefault().register(this);

        // A pull-to-refresh first replaces the load-more listener and then reloads only the group
        // info. setGroupInfo stops the spinner when the data returns.
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetNextPageScrollListener();
                mController.initGroupInfoData();
            }
        });

        // First load of group info. The footers and the channel bar stay hidden until setGroupInfo
        // shows them.
        mController.initGroupInfoData();

        Settings.setHighLightFlag(false);
    }


    /**
     * Binds the header, tab bar, sort bar, refresh layout and list, then the footer for the
     * current mode. The sort bar's delete label is hidden in read and channel modes, and the help
     * icon is shown only in edit mode.
     */
    private void initViews() {
        vTitleBar = findViewById(R.id.fake_title_bar);
        vTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fc6970));

        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setVisibility(View.VISIBLE);

        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        ivShare = (ImageView) findViewById(R.id.share);
        ivShare.setOnClickListener(this);

        ivMatchAward = (ImageView) findViewById(R.id.match_result);
        ivMatchAward.setOnClickListener(this);

        ivSerialsHelp = (ImageView) findViewById(R.id.serials_more);
        ivSerialsHelp.setOnClickListener(this);

        tvBar = (NoViewPagerTabView) findViewById(R.id.tab_bar_layout);
        // Tab selections reach onTabSelected, which stores the index and redraws the list.
        tvBar.setDefaultTitles();
        tvBar.getTabLayout().addOnTabSelectedListener(this);

        vSortBar = (ComicSerialsSortBarView) findViewById(R.id.sort_bar_layout);
        vSortBar.setOnClickListener(this);
        vSortBar.getSortTextView().setOnClickListener(this);
        vSortBar.getDeleteTextView().setOnClickListener(this);

        srlContent = (VpSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        srlContent.setColorSchemeResources(R.color.color_fc6a70);

        rvContent = (RecyclerView) findViewById(R.id.recycler_view);

        initFooter();
        switch (mode) {
            case 0://阅读
            case 2://频道投稿
            case 3://频道审核
                vSortBar.getDeleteTextView().setVisibility(View.GONE);
                break;
            case 1://编辑
                ivSerialsHelp.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Inflates at most one footer, chosen by mode. Each block has a null guard, so a second call
     * never inflates the same stub again. Footer views and their click targets stay null in the
     * other modes, which is why onClick's comparisons against them never match there.
     */
    private void initFooter() {
        switch (mode) {
            case 0://阅读
                if (vReadFooter == null) {
                    ViewStub vsRead = (ViewStub) findView(R.id.vs_serials_read_footer);
                    vReadFooter = vsRead.inflate();
                    // Kept hidden until setGroupInfo has data to show.
                    vReadFooter.setVisibility(View.GONE);
                    tvLastReadComic = (TextView) findView(R.id.tv_last_read);
                    btnRead = (Button) findView(R.id.btn_read);
                    btnRead.setOnClickListener(this);
                }
                break;
            case 1://编辑
                if (vEditFooter == null) {
                    ViewStub vsEdit = (ViewStub) findView(R.id.vs_serials_edit_footer);
                    vEditFooter = vsEdit.inflate();
                    vEditFooter.setVisibility(View.GONE);
                    tvPostSerials = (TextView) findViewById(R.id.tv_post_serials);
                    tvPostSerials.setOnClickListener(this);
                    btnAddComic = (Button) findViewById(R.id.btn_add_comic);
                    btnAddComic.setOnClickListener(this);
                }
                break;
            case 2://频道投稿
            case 3://频道审核
                // Channel modes set the refresh layout's bottom margin to 0 before inflating the
                // channel control bar.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) srlContent.getLayoutParams();
                params.bottomMargin = 0;
                srlContent.setLayoutParams(params);
                if (channelInviteReviewWorksBarView == null) {
                    ViewStub vsChannel = (ViewStub) findView(R.id.vs_channel_control_bar);
                    channelInviteReviewWorksBarView = new ChannelInviteReviewWorksBarView(vsChannel.inflate());
                    // Stepping to the previous or next work swaps the controller's group id and
                    // reloads both the comic list and the group info for that id, without leaving
                    // the screen.
                    channelInviteReviewWorksBarView.setOnSkipListener(new ChannelInviteReviewWorksBarView.OnSkipListener() {
                        @Override
                        public void onPreviousWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String serialsID) {
                            mController.setGroupId(serialsID);
                            onReloadComicList();
                        }

                        @Override
                        public void onNextWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String serialsID) {
                            mController.setGroupId(serialsID);
                            onReloadComicList();
                        }
                    });
                    channelInviteReviewWorksBarView.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Fades the title bar in as the header item (position 0) scrolls up. Once the header is nearly
     * gone it shows the sticky tab bar, and also the sort bar on tab 1. If position 0 is no longer
     * laid out, the header counts as fully scrolled away: alpha 1 and both bars shown.
     */
    private void updateHeaderBars() {
        float scale = getResources().getDisplayMetrics().density;
        View headerView = ((LinearLayoutManager) rvContent.getLayoutManager()).findViewByPosition(0);
        if (headerView == null) {
            tvBar.setVisibility(View.VISIBLE);
            updateHeaderBarElements(1);
            if (mSelectedTabPosition == 1) {
                vSortBar.setVisibility(View.VISIBLE);
            } else {
                vSortBar.setVisibility(View.GONE);
            }
            return;
        } else {
            mHeaderViewItemHeight = headerView.getHeight();
            // Values here are in dp. Example with density 2 and a 400 px header at top -100:
            // height 200, prefix 20, suffix 80, position 50 - 20 = 30, adjusted height 180. Since
            // 30 + 80 < 180, alpha = 30 / (180 - 80) = 0.3. At top -250 the position is 105, and
            // 105 + 80 reaches 180, so alpha is 1. While less than 20 dp has scrolled, the
            // position is not positive and alpha is 0.
            double heightInDP = (double) headerView.getHeight() / scale;
            double prefixOffsetInDP = heightInDP * 0.1;
            double suffixOffsetInDP = heightInDP * 0.4;
            double positionYInDP = (double) Math.abs(headerView.getTop()) / scale - prefixOffsetInDP;
            heightInDP = (double) headerView.getHeight() / scale - prefixOffsetInDP;

            if (positionYInDP > 0) {
                if (positionYInDP + suffixOffsetInDP < heightInDP) {
                    double alpha = positionYInDP / (heightInDP - suffixOffsetInDP);
                    updateHeaderBarElements(alpha);
                } else {
                    updateHeaderBarElements(1);
                }
            } else {
                updateHeaderBarElements(0);
            }

            // Height covered by the title bar, plus the status bar on Lollipop and later. Example:
            // header 400 px, bar 80 px. At top -300, 100 px of header remain, more than 80, so
            // both bars are hidden; at top -330, 70 px remain and they appear.
            int headerBarHeight = vTitleBar.getHeight() + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? ScreenUtil.getStateBarHeight(getResources()) : 0);
            int headerViewPositionY = headerView.getTop();
            int headerViewHeight = headerView.getHeight();
            if (headerBarHeight >= headerViewHeight - Math.abs(headerViewPositionY)) {
                if (mSelectedTabPosition == 1) {
                    vSortBar.setVisibility(View.VISIBLE);
                } else {
                    vSortBar.setVisibility(View.GONE);
                }
                tvBar.setVisibility(View.VISIBLE);
            } else {
                vSortBar.setVisibility(View.GONE);
                tvBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * alpha runs from 0 (header fully visible) to 1 (title bar opaque). The status bar, the title
     * bar background and the title text fade in, while the back and share backgrounds and the help
     * and award icons fade out by the complement. mutate() lets each background take its own alpha
     * without changing other views that share the same drawable state.
     */
    private void updateHeaderBarElements(double alpha) {
        UITools.setStatusBarColor(this, (int) (255 * alpha), ContextCompat.getColor(this, R.color.color_fc6970));
        vTitleBar.getBackground().mutate().setAlpha((int) (255 * alpha));
        ivBack.getBackground().mutate().setAlpha((int) (255 * (1 - alpha)));
        ivShare.getBackground().mutate().setAlpha((int) (255 * (1 - alpha)));
        if (ivSerialsHelp != null) {
            ViewCompat.setAlpha(ivSerialsHelp, (float) (1 - alpha));
        }
        if (ivMatchAward != null) {
            ViewCompat.setAlpha(ivMatchAward, (float) (1 - alpha));
        }
        tvTitle.setAlpha((float) alpha);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mController.refreshReadFoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each flag is cleared before acting, so one return triggers one reload. Both can fire on
        // the same start, as after clickEditButton.
        if (isReloadComicListWhenStart) {
            isReloadComicListWhenStart = false;
            reloadComicList();
        }
        if (isEditWhenStart) {
            isEditWhenStart = false;
            mController.initGroupInfoData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == 0) {
            UmengTrackUtils.openSerialRead();
        }
        tvBar.setSelectedPosition(1);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a highlight guide is showing, back does nothing. Otherwise result code 120 is set
        // before finishing, so a fragment that opened this screen for a result receives it.
        if (Settings.isInHighLight()) {
            return;
        }
        setResult(120);
        super.onBackPressed();
    }

    /**
     * 奖励成功
     *
     * @param serialsSuccessEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardSuccessEvent(RewardSerialsSuccessEvent serialsSuccessEvent) {
        // A successful reward reloads the group info so the new figures show.
        mController.initGroupInfoData();
    }

    /**
     * 奖励人气弹窗
     *
     * @param rewardEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardEvent(GroupRewardEvent rewardEvent) {
        // Only viewers who are not the collection's owner get the gift reward dialog; the owner id
        // comes from the loaded group info.
        if (!mController.getGroupInfoData().getGroup_info().getUser_id().equals(Settings.getUserId())) {
            // 显示弹窗
            mController.showGiftRewardDialog();
        }
    }

    /**
     * 漫画点赞EventBus接受方法
     * @param comicLikeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComicLikeEvent(ComicLikeEvent comicLikeEvent) {
        // The controller updates its copy of the liked comic, then the whole list is redrawn to
        // show the change.
        mController.onLikeComic(comicLikeEvent.getComicId());
        rvContent.getAdapter().notifyDataSetChanged();
    }

    /**
     * 监听此界面的动作，刷新数据等
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComicSerials(ComicSerialsEvent event) {
        // Type 52 reloads the group info and type 53 starts sharing; any other type is ignored.
        switch (event.type) {
            case 52://刷新数据
                mController.initGroupInfoData();
                break;

            case 53:// 刷新分享数据，同时跳转到分享页面
                mController.onShare();
                break;
        }
    }

    @Override
    public void updateReadButtonTitle(String title, boolean haveRead) {
        // Only read mode inflates tvLastReadComic and btnRead, so other modes ignore the call.
        // haveRead chooses the continue label over the start label.
        switch (mode) {
            case 0://阅读
                tvLastReadComic.setText(title);
                if (haveRead) {
                    btnRead.setText(R.string.serials_read_continue);
                } else {
                    btnRead.setText(R.string.start);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Footer fields are null in modes that don't inflate them,
        // so those branches are skipped there.
        if (v == btnAddComic) {
            //加入作品
            isReloadComicListWhenStart = true;
            mController.onAddGroup();
        } else if (v == btnRead) {
            //继续阅读
            mController.onContinueRead();
        } else if (v == ivBack) {
            //返回
            onBackPressed();
        } else if (v == ivShare) {
            //分享
            mController.onShare();
        } else if (v == ivMatchAward) {
            mController.onMatchResult();
        } else if (v == ivSerialsHelp) {
            //漫画集编辑帮助
            mController.onExplain();
        } else if (v == tvPostSerials) {
            //投稿
            mController.onSubmitGroup();
        } else if (v == vSortBar.getSortTextView()) {
            // 排序
            onSortButtonClicked();
        } else if (v == vSortBar.getDeleteTextView()) {
            // 删除
            onDeleteButtonClicked();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The adapter reads this index through getSelectedTabPosition, so the list is redrawn
        // after the bars are updated.
        mSelectedTabPosition = tab.getPosition();
        updateHeaderBars();
        rvContent.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void setGroupInfo(ComicGroupInfoData data) {
        // Ends any pull-to-refresh spinner, sets the title, and shows the footer or channel bar
        // for the current mode now that data exists.
        srlContent.setRefreshing(false);
        tvTitle.setText(data.getGroup_info().getName());
        MatchState matchStatus = data.getGroup_info().getVote_status();
        // The award icon shows only for a match with a positive id, status 3 and a rank from 1 to
        // 3. Any other state, or a missing vote status, hides it.
        if(matchStatus != null
            && matchStatus.getMatch_id() > 0
            && matchStatus.getMatch_status() == 3
            && matchStatus.getRank() <= 3
            && matchStatus.getRank() > 0){
            ivMatchAward.setVisibility(View.VISIBLE);
        } else {
            ivMatchAward.setVisibility(View.GONE);
        }
        switch (mode) {
            case 0://阅读
                vReadFooter.setVisibility(View.VISIBLE);
                break;
            case 1://编辑
                vEditFooter.setVisibility(View.VISIBLE);
                // The post label is marked selected when the group's can_apply value is 0.
                tvPostSerials.setSelected(data.getGroup_info().getCan_apply() == 0);
                break;
            case 2://频道投稿
            case 3://频道审核
                if (channelInviteReviewWorksBarView != null) {
                    channelInviteReviewWorksBarView.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Redraws the list, since the adapter pulls the group info through
        // getComicSerialsGroupInfo.
        rvContent.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateComicList(List<Comic> comicList, Boolean ascend, Boolean loadSuccess) {
        // The ascend argument is not read here; the sort direction comes from the controller
        // through isComicListReversed.
        rvContent.getAdapter().notifyDataSetChanged();
        switch (mode) {
            case 0://阅读
            case 2://频道投稿
            case 3://频道审核
                vSortBar.setSortBarStatus(isComicListReversed());
                break;
            case 1://编辑
                // Edit mode puts the sort bar in its edit layout and gives it the controller's
                // delete state. When loadSuccess is false the add-comic guide may show (HL43
                // flag); on success the sort-and-delete guide may show (HL44 flag). loadSuccess is
                // a Boolean and is unboxed here.
                vSortBar.setEditMode();
                vSortBar.setDeleteState(mController.getDeleteState());
                if (!loadSuccess) {
                    if (HighLightSettings.getHL43()) {
                        HighLightUtils.groupAdd(ComicSerialsActivity.this, findViewById(R.id.root_view), R.id.btn_add_comic);
                    }
                } else {
                    if (HighLightSettings.getHL44()) {
                        HighLightUtils.groupSortAndDel(ComicSerialsActivity.this, findViewById(R.id.root_view), rvContent);
                    }
                }
                break;
        }
    }

    @Override
    public void finishLoading(boolean noMoreComics) {
        // The page counter advances only while the controller says more comics remain; at the end
        // it stays where it is.
        if (!noMoreComics) {
            mCurrentPage++;
        }
    }

    @Override
    public void showAlertDialog(String title, String content) {
        // The positive button only records an analytics event, and the negative button does
        // nothing.
        DialogUtil.createCustomDialog(this, title, content, 1, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A460);
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    @Override
    public ComicGroupInfoData getComicSerialsGroupInfo() {
        // This getter and those below read the controller's live state, so they reflect whatever
        // the last load left there.
        return mController.getGroupInfoData();
    }

    @Override
    public Comic getComic(int position) {
        // Indexes the controller's list as it stands now; per the java.util.List contract, a
        // position at or past getComicCount throws.
        return mController.getComicList().get(position);
    }

    @Override
    public int getComicCount() {
        return mController.getComicList().size();
    }

    @Override
    public int getSelectedTabPosition() {
        return mSelectedTabPosition;
    }

    @Override
    public Boolean isComicListReversed() {
        // Reversed means not ascending, so this returns the negation of the controller's flag.
        return !mController.getIsAscendComicList();
    }

    @Override
    public int getPageMode() {
        return mode;
    }

    @Override
    public int getDeleteState() {
        return mController.getDeleteState();
    }

    @Override
    public int getLoadingStatus() {
        return mController.getLoadingStatus();
    }

    @Override
    public void onComicItemClick(Comic comic) {
        // In channel modes, returning from the reader reloads the group info through onStart. The
        // comic is opened by its inner comics id, passed as a string.
        if (mode == 2 || mode == 3)
            isEditWhenStart = true;
        mController.onRead(String.valueOf(comic.getComics().getId()));
    }

    @Override
    public void onTabBarSelectedChanged(int position) {
        // Called from the adapter, so the activity field and the sticky tab bar end up on the same
        // position.
        mSelectedTabPosition = position;
        tvBar.setSelectedPosition(position);
    }

    @Override
    public void onSortButtonClicked() {
        // Read and channel modes flip the order and reload page 1 at once. Edit mode hands sorting
        // to the controller and reloads on the next onStart.
        switch (mode) {
            case 0://阅读
            case 2://频道投稿
            case 3://频道审核
                mController.setAscendComicList(!mController.getIsAscendComicList());
                reloadComicList();
                break;
            case 1://编辑
                mController.onSort();
                isReloadComicListWhenStart = true;
                break;
        }
    }

    @Override
    public void clickEditButton(Comic comic) {
        // Both reload flags get set here, so returning from the editor reloads page 1 and the
        // group info.
        isReloadComicListWhenStart = true;
        CreateUtils.trace(this, "clickBtnEdit() , 跳转漫画编辑");
        comics comicData = comic.getComics();
        CreateUtils.trace(this, "clickBtnEdit() comicPath = " + comicData.getId());
        // comic_id is preferred; when it is 0 the record's id is used instead. For example,
        // comic_id 0 and id 57 open the editor with 57.
        int comicId = comicData.getComic_id();
        if (comicId == 0) {
            comicId = comicData.getId();
        }
        isEditWhenStart = true; //更新列表
        // The draft manager receives the comic's data before the editor opens.
        UserDraftManager.getInstance().updateComic(comicData);

        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A534);

        CreateActivity.open(this, comicId, comicData.getTitle(), comicData.getData_json(), false);
    }


    @Override
    public void onDeleteButtonClicked() {
        mController.onDelete();
    }

    @Override
    public void toggleComicDeleteMode(Comic comic) {
        mController.onToggleComicDeleteMode(comic);
    }

    @Override
    public void onReloadComicList() {
        // Used when the channel bar switches works. The loading status is reset to 0 and the list
        // redrawn before the request, then page 1 and the group info for the new id are loaded.
        mController.setLoadingStatus(0);
        rvContent.getAdapter().notifyDataSetChanged();
        resetNextPageScrollListener();
        mCurrentPage = 1;
        mController.loadComicListData(mCurrentPage, pageSize);
        mController.initGroupInfoData();
    }

    /**
     * Restarts from page 1 with a fresh load-more listener. When the sticky tab bar is showing and
     * the current list is non-empty, it jumps to position 3 with a 135 dp offset. The size check
     * uses the list as it is before the new page arrives.
     */
    private void reloadComicList() {
        resetNextPageScrollListener();
        mCurrentPage = 1;
        mController.loadComicListData(mCurrentPage, pageSize);
        if (tvBar.getVisibility() == View.VISIBLE && mController.getComicList().size() > 0) {
            mLinearLayoutManager.scrollToPositionWithOffset(3, ScreenUtil.dpToPx(135.0f));
        }
    }

    private void resetNextPageScrollListener() {
        // Removing the old instance first keeps a single load-more listener attached. Without
        // this, each refresh or reload would add another, and one scroll could request the same
        // page several times.
        if (mEndLessOnScrollListener != null) {
            rvContent.removeOnScrollListener(mEndLessOnScrollListener);
        }

        mEndLessOnScrollListener = new EndLessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The page number comes from the listener itself, not from mCurrentPage.
                mController.loadComicListData(currentPage, pageSize);
            }
        };

        rvContent.addOnScrollListener(mEndLessOnScrollListener);
    }
}
