/*
 * Shows a work's gift-reward leaderboard: the top three givers on a podium header, everyone from
 * fourth place on as list rows, the current user's own rank, and a bottom bar for sending a gift.
 * The static open methods pack the content type, group id, author id, author name and an optional
 * analytics hook into the intent, and onCreate reads them back. The presenter loads data and calls
 * back into the View methods here (resetData, showLoading, showLoadingFail, setTitleBar). A
 * RewardGroupSuccessEvent on the EventBus triggers a reload. One HtmlStringBuilder is shared by
 * the bottom bar, the header and every row, and each user clears it before building.
 */
package com.evneren.gugu.module.works.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.RewardInfo;
import com.evneren.gugu.data.model.comic.RewardListData;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.event.RewardGroupSuccessEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作品：打赏排行榜
 */
public class WorksRewardRankingActivity extends MvpActivity<WorksRewardRankingActivityPresenter>
        implements WorksRewardRankingActivityPresenter.View {

    /**
     * Optional click-tracking hook, recreated from the intent in onCreate; it can be null, so
     * every use checks it first.
     */
    private AnalyticsProcessor analyticsProcessor;

    /**
     * Values for the "data_type" extra. showGivingGiftsDialog and getPageName branch on them, and
     * a missing extra falls back to TYPE_COMIC.
     */
    public static final int TYPE_COMIC = 1;  //漫画
    public static final int TYPE_MOVIE = 3;
    public static final int TYPE_DRAMA = 2;

    /**
     * Kept for older callers; it always opens the comic ranking.
     */
    @Deprecated
    public static void open(Context context, String groupId, String userId, String userName) {
        open(context, TYPE_COMIC, groupId, userId, userName);
    }

    /**
     * The extra keys used here must match the ones onCreate reads. No analytics hook is attached,
     * so analyticsProcessor ends up null in the started screen.
     */
    public static void open(Context context, int dataType, String groupId, String userId, String userName) {
        Intent intent = new Intent();
        intent.putExtra("data_type", dataType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.setClass(context, WorksRewardRankingActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    /**
     * Same as the plain open, but it also stores the processor class in the intent so the new
     * screen can build its click-tracking hook.
     */
    public static void open(Context context, int dataType, String groupId, String userId, String userName,
                            @Nullable Class<? extends AnalyticsProcessor> processor) {
        Intent intent = new Intent();
        intent.putExtra("data_type", dataType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.setClass(context, WorksRewardRankingActivity.class);
        AnalyticsUtil.setAnalyticsProcessorToIntent(intent, processor);
        IntentUtil.startActivity(context, intent);
    }

    @Deprecated
    public static void openForResult(Activity activity, String groupId, String userId, String userName) {
        // Defaults to TYPE_COMIC like the deprecated open.
        openForResult(activity, TYPE_COMIC, groupId, userId, userName);
    }

    /**
     * Uses request code 130. The caller gets result code 1 back because onBackPressed sets it.
     */
    public static void openForResult(Activity activity, int dataType, String groupId, String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putInt("data_type", dataType);
        bundle.putString("groupId", groupId);
        bundle.putString("userId", userId);
        bundle.putString("userName", userName);
        IntentUtil.startActivityForResult(activity, WorksRewardRankingActivity.class, 130, bundle);
    }

    public static void openForResult(Activity activity, int dataType, String groupId
            , String userId, String userName
            , @Nullable Class<? extends AnalyticsProcessor> processor) {
        Intent intent = new Intent();
        intent.putExtra("data_type", dataType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.setClass(activity, WorksRewardRankingActivity.class);
        AnalyticsUtil.setAnalyticsProcessorToIntent(intent, processor);
        // Starts the activity directly rather than through IntentUtil, with the same request code
        // 130 as the Bundle-based overload.
        activity.startActivityForResult(intent, 130);
    }

    private TextView btnReward;
    private View rewardView;
    private TextActionTitleBar backTitleBar;
    private RecyclerView rvList;
    private HeadFootRecyclerAdapter adapter;
    private ComicLoadingWidget loadingWidget;
    private View placeholderView;
    private String groupId;
    private String userId;
    /**
     * Overwritten in onCreate with the intent extra, which may be null if the caller passed none.
     */
    private String userName = "";
    /**
     * Shared rich-text buffer. Every builder call clears it before appending, so text from an
     * earlier row or the bottom bar never leaks into the next build.
     */
    private HtmlStringBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_reward_ranking);
        // Registered before any request is made, so a reward completed from the dialog always
        // triggers a refresh. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        analyticsProcessor = (AnalyticsProcessor) AnalyticsUtil.getAnalyticsProcessor(getIntent());
        builder = new HtmlStringBuilder();
        // Views must be bound first, because setRecyclerView uses rvList and loadingWidget.
        bindView();
        setRecyclerView();
        groupId = getIntent().getStringExtra("groupId");
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        // Missing extra defaults to TYPE_COMIC.
        int rewardType = getIntent().getIntExtra("data_type", TYPE_COMIC);
        setRewardBottomView();
        // The type has to be set before requestData, so the presenter knows which kind of ranking
        // to fetch.
        getPresenter().setRewardDataType(rewardType);
        getPresenter().requestData();
        // Calls the presenter's reward action once at startup as well as from the bottom button;
        // whatever it does depends on the presenter.
        getPresenter().onClickReward();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers two row kinds, keyed by data class: a RewardInfo becomes the podium header and
     * each RewardListData becomes a ranking row. Retrying from the loading widget repeats the same
     * request.
     */
    private void setRecyclerView() {
        adapter = new HeadFootRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<RewardInfo>(R.layout.item_works_reward_ranking_header) {

            @Override
            public Class<? extends RewardInfo> getDataClass() {
                return RewardInfo.class;
            }

            @Override
            public BaseRecyclerHolder<RewardInfo> onCreateHolder(View view, int i) {
                return new HeaderViewHolder(view, i);
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<RewardListData>(R.layout.item_works_reward_ranking) {

            @Override
            public Class<? extends RewardListData> getDataClass() {
                return RewardListData.class;
            }

            @Override
            public BaseRecyclerHolder<RewardListData> onCreateHolder(View view, int i) {
                return new ComicClubActiveRankingViewHolder(view, i);
            }
        });
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                getPresenter().requestData();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        // Turns off the edge glow and overscroll effect on the list.
        rvList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void bindView() {
        backTitleBar = (TextActionTitleBar) findViewById(R.id.titleBar);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        placeholderView = findViewById(R.id.placeholder);
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading);
        rewardView = findViewById(R.id.reward_view);
        btnReward = (TextView) findViewById(R.id.btnReward);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RewardGroupSuccessEvent event) {
        // Any reward-success event reloads the whole ranking, not only the gift the user just
        // sent.
        if (event != null) {
            getPresenter().requestData();
        }
    }

    @Override
    public void setTitleBar(String titleBar) {
        backTitleBar.setTitle(titleBar);
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    /**
     * Rebuilds the list from scratch. The full RewardInfo goes in as the header, which shows
     * totals, my rank and entries 0–2, and only entries from index 3 onward become rows. For
     * example, 5 entries give a header plus rows for indices 3 and 4, while 2 entries give only a
     * header. A null or empty list leaves the adapter empty with no header.
     */
    @Override
    public void resetData(RewardInfo info) {
        adapter.clearData();
        adapter.clearHead();
        List<RewardListData> list = info.getList();
        if (list != null && list.size() > 0) {
            adapter.addHead(info);
            if (list.size() > 3)
                adapter.addDataList(list.subList(3, list.size()));
        }
        adapter.notifyDataSetChanged();
        // Loading is closed before the placeholder is measured, since showPlaceholderView decides
        // based on the freshly set item count.
        closeLoading();
        showPlaceholderView();
    }

    @Override
    public void showLoading() {
        rvList.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        // Only the initial loading state sets a transparent background; the failure state keeps
        // whatever background the widget already has.
        loadingWidget.setBgViewColor(R.color.trans);
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        // Placeholder visibility is left to showPlaceholderView, which resetData calls right after
        // this.
        rvList.setVisibility(View.VISIBLE);
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        // Same layout as showLoading; the only difference is the first argument passed to
        // setComicLoading.
        rvList.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(1, 0, 0);
    }

    /**
     * Decides whether the content fits above the bottom bar. The available height is the screen
     * minus the status bar minus 96dp, compared with an estimated content height.
     */
    @Override
    public void showPlaceholderView() {
        int height = ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources()) - ScreenUtil.dpToPx(96);
        int above = adapter.getItemCount() <= 1 ? 480 : 549;   //不显示"我的排名" 高度不一样
        // Example at density 3 with a 1920px screen and a 72px status bar: available = 1920 − 72 −
        // 288 = 1560px. 549dp = 1647px does not fit, so the placeholder shows and the ABOVE rule
        // is cleared with 0. 480dp = 1440px fits, so the placeholder hides and the list is
        // anchored above reward_view.
        boolean bool = ScreenUtil.dpToPx(above) < height;
        placeholderView.setVisibility(bool ? View.GONE : View.VISIBLE);
        ((RelativeLayout.LayoutParams) rvList.getLayoutParams()).addRule(RelativeLayout.ABOVE, bool ? R.id.reward_view : 0);
    }

    /**
     * Builds the wallet-icon label for the gift button and wires it to the presenter.
     */
    @Override
    public void setRewardBottomView() {
        builder.clear();
        builder.appendDrawable(R.drawable.icon_wallet_30)
                .appendSpace()
                .appendStrRes(R.string.dialog_giving_gift_pay);
        btnReward.setText(builder.build());
        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onClickReward();
            }
        });

        // The bar is hidden when the intent's author id equals the logged-in user id, so authors
        // get no gift button on their own work.
        if (getIntent().getStringExtra("userId").equals(SettingsManagement.getUserId())) {
            showRewardView(false);
        } else {
            showRewardView(true);
        }

    }

    @Override
    public void showRewardView(boolean isReward) {
        if (isReward) {
            rewardView.setVisibility(View.VISIBLE);
        } else {
            rewardView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same own-work check again before opening a dialog. Comic opens the group gift
     * dialog and also records an analytics event, movie opens the serial gift dialog, and
     * TYPE_DRAMA or any other type opens nothing.
     */
    @Override
    public void showGivingGiftsDialog(int rankingType) {
        if (!getIntent().getStringExtra("userId").equals(SettingsManagement.getUserId())) {
            if (rankingType == TYPE_COMIC) {
                AnalyticsUtil.trackEvent("sy151");
                GivingGiftsDialog.openGroupGift(userName, userId, groupId, true)
                        .show(getSupportFragmentManager());
            } else if (rankingType == TYPE_MOVIE) {
                GivingGiftsDialog.openMovieSerialGift(userName, userId, groupId)
                        .show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Binds the podium header from one RewardInfo. Clicks on the three podium avatars and on the
     * user's own avatar all pass through the single onClick below.
     */
    private class HeaderViewHolder extends BaseRecyclerHolder<RewardInfo> implements View.OnClickListener {
        private SimpleDraweeView ivFirstIcon;
        private TextView tvFirstName;
        private TextView tvFirstDiamond;
        private TextView tvFirstCoins;
        private SimpleDraweeView ivSecondIcon;
        private ImageView ivSecondMark;
        private TextView tvSecondName;
        private TextView tvSecondDiamond;
        private TextView tvSecondCoins;
        private SimpleDraweeView ivThirdIcon;
        private ImageView ivThirdMark;
        private TextView tvThirdName;
        private TextView tvThirdDiamond;
        private TextView tvThirdCoins;
        private SimpleDraweeView ivOneselfIcon;
        private TextView tvOneselfRewardValue;
        private ImageView ivOneselfActiveBg;
        private TextView tvOneselfRank;
        private TextView tvDiamond;
        private TextView tvCoins;

        private HeaderViewHolder(View itemView, int type) {
            super(itemView, type);
            ivFirstIcon = (SimpleDraweeView) getView(R.id.iv_one_icon);
            tvFirstName = (TextView) getView(R.id.tv_one_name);
            tvFirstDiamond = (TextView) getView(R.id.tv_one_diamond);
            tvFirstCoins = (TextView) getView(R.id.tv_one_coins);

            ivSecondIcon = (SimpleDraweeView) getView(R.id.iv_second_icon);
            ivSecondMark = (ImageView) getView(R.id.iv_second_mark);
            tvSecondName = (TextView) getView(R.id.tv_second_name);
            tvSecondDiamond = (TextView) getView(R.id.tv_second_diamond);
            tvSecondCoins = (TextView) getView(R.id.tv_second_coins);

            ivThirdIcon = (SimpleDraweeView) getView(R.id.iv_third_icon);
            ivThirdMark = (ImageView) getView(R.id.iv_third_mark);
            tvThirdName = (TextView) getView(R.id.tv_third_name);
            tvThirdDiamond = (TextView) getView(R.id.tv_third_diamond);
            tvThirdCoins = (TextView) getView(R.id.tv_third_coins);

            ivOneselfIcon = (SimpleDraweeView) getView(R.id.iv_oneself_icon);
            tvOneselfRewardValue = (TextView) getView(R.id.tv_oneself_reward);
            ivOneselfActiveBg = (ImageView) getView(R.id.iv_oneself_active_bg);
            tvOneselfRank = (TextView) getView(R.id.tv_oneslef_rank);
            tvDiamond = (TextView) getView(R.id.tv_diamond);
            tvCoins = (TextView) getView(R.id.tv_coins);

            ivFirstIcon.setOnClickListener(this);
            ivSecondIcon.setOnClickListener(this);
            ivThirdIcon.setOnClickListener(this);
            ivOneselfIcon.setOnClickListener(this);
        }

        /**
         * Totals and the user's own rank are always refreshed. Podium slots are filled only for
         * the entries that exist, so with two entries the third slot keeps whatever it showed
         * before.
         */
        @Override
        public void setData(RewardInfo activeBean) {
            super.setData(activeBean);
            tvDiamond.setText(StringUtils.formatUnit(activeBean.getTotal_gift_gems()));
            tvCoins.setText(StringUtils.formatUnit(activeBean.getTotal_gift_coins()));
            setOneself(activeBean.getMy_avatar(), activeBean.getMy_gift_gems(), activeBean.getMy_gift_coins(), activeBean.getMy_rank(), activeBean.getIdentityLevel());
            List<RewardListData> bean = activeBean.getList();
            if (bean != null && bean.size() > 0) {
                setFirst(bean.get(0));
                if (bean.size() > 1) {
                    setSecond(bean.get(1));
                }
                if (bean.size() > 2) {
                    setThird(bean.get(2));
                }
            }
        }

        //第一名
        private void setFirst(RewardListData bean) {
            ivFirstIcon.setTag(bean.getUser_id());
            ivFirstIcon.setImageURI(TPUtil.parseImg(bean.getAvatar(), 70, 70));
            tvFirstName.setText(bean.getUser_name());
            // A zero count hides its view but the text is still set. Diamonds and coins are hidden
            // independently, so a giver of only coins shows just the coin figure.
            tvFirstDiamond.setVisibility((bean.getGems() == 0) ? View.GONE : View.VISIBLE);
            tvFirstDiamond.setText(StringUtils.formatUnit(bean.getGems()));
            tvFirstCoins.setText(StringUtils.formatUnit(bean.getCoins()));
            tvFirstCoins.setVisibility((bean.getCoins() == 0) ? View.GONE : View.VISIBLE);
            // Each podium place gets its own border colour; first place also gets a larger 70×70
            // avatar request, while second and third get 50×50.
            setImgBorder(ivFirstIcon, R.color.color_fc6e56);
        }

        //第二名
        private void setSecond(RewardListData bean) {
            ivSecondIcon.setTag(bean.getUser_id());
            ivSecondMark.setImageResource(R.drawable.comic_club_active_ranking_dierming);
            ivSecondIcon.setImageURI(TPUtil.parseImg(bean.getAvatar(), 50, 50));
            tvSecondName.setText(bean.getUser_name());
            tvSecondDiamond.setVisibility((bean.getGems() == 0) ? View.GONE : View.VISIBLE);
            tvSecondDiamond.setText(StringUtils.formatUnit(bean.getGems()));
            tvSecondCoins.setText(StringUtils.formatUnit(bean.getCoins()));
            tvSecondCoins.setVisibility((bean.getCoins() == 0) ? View.GONE : View.VISIBLE);
            setImgBorder(ivSecondIcon, R.color.color_fcc22f);
        }

        //第三名
        private void setThird(RewardListData bean) {
            ivThirdIcon.setTag(bean.getUser_id());
            ivThirdIcon.setImageURI(TPUtil.parseImg(bean.getAvatar(), 50, 50));
            ivThirdMark.setImageResource(R.drawable.comic_club_active_ranking_disanming);
            tvThirdName.setText(bean.getUser_name());
            tvThirdDiamond.setVisibility((bean.getGems() == 0) ? View.GONE : View.VISIBLE);
            tvThirdDiamond.setText(StringUtils.formatUnit(bean.getGems()));
            tvThirdCoins.setText(StringUtils.formatUnit(bean.getCoins()));
            tvThirdCoins.setVisibility((bean.getCoins() == 0) ? View.GONE : View.VISIBLE);
            setImgBorder(ivThirdIcon, R.color.color_82d8fc);
        }

        //我的排名
        private void setOneself(String url, long diamond, long coins, int rank, int identityLevel) {
            // The own-rank strip shows only for ranks above 3, because ranks 1–3 already appear on
            // the podium. A rank of 0 or below also hides it. For example, rank 7 shows "NO.7".
            boolean isHaveRank = rank > 3;
            if (isHaveRank) {
                ivOneselfIcon.setVisibility(View.VISIBLE);
                tvOneselfRewardValue.setVisibility(View.VISIBLE);
                ivOneselfActiveBg.setVisibility(View.VISIBLE);
                tvOneselfRank.setVisibility(View.VISIBLE);
                // Tagging with the logged-in user id makes the own avatar clickable through the
                // same onClick as the podium avatars.
                ivOneselfIcon.setTag(SettingsManagement.getUserId());
                ivOneselfIcon.setImageURI(TPUtil.parseImg(url, 40, 40));
                tvOneselfRank.setText("NO." + rank);
                builder.clear();
                builder.appendColorStr("#666666", getString(R.string.activity_works_reward_ranking_item_send_out));
                if (diamond > 0) {
                    builder.appendDrawable(R.drawable.icon_diamond_24)
                            .appendSpace()
                            .appendStr(StringUtils.formatUnit(diamond));
                }
                // The separating space is added only when both amounts are shown. If both are 0,
                // the text holds only the grey prefix.
                if (diamond > 0 && coins > 0) {
                    builder.appendSpace();
                }
                if (coins > 0) {
                    builder.appendDrawable(R.drawable.icon_coin_24)
                            .appendSpace()
                            .appendStr(StringUtils.formatUnit(coins));
                }
                tvOneselfRewardValue.setText(builder.build());

            } else {
                ivOneselfIcon.setVisibility(View.GONE);
                tvOneselfRewardValue.setVisibility(View.GONE);
                ivOneselfActiveBg.setVisibility(View.GONE);
                tvOneselfRank.setVisibility(View.GONE);
            }
        }

        /**
         * Draws the avatar as a circle with a 1dp border in the given colour resource.
         */
        private void setImgBorder(SimpleDraweeView draweeView, @ColorRes int color) {
            RoundingParams params = RoundingParams.asCircle();
            params.setBorder(getResources().getColor(color), ScreenUtil.dpToPx(1));
            params.setRoundAsCircle(true);
            draweeView.getHierarchy().setRoundingParams(params);
        }

        /**
         * Clicks only act on the podium's avatars that carry a String tag. Unfilled podium slots
         * have no tag, so clicking them does nothing.
         */
        @Override
        public void onClick(View v) {
            // Both guards must pass: the view must be a drawee avatar and its tag must be a
            // String. The tag is set in setFirst, setSecond, setThird and in setOneself when the
            // rank is above 3.
            if (!(v instanceof SimpleDraweeView)
                    || !(v.getTag() instanceof String)) {
                return;
            }
            // The hook runs before the presenter handles the click, and only if the caller
            // supplied one.
            if (analyticsProcessor != null) {
                analyticsProcessor.onClickUser();
            }
            getPresenter().onClickIcon((String) v.getTag());
        }
    }

    /**
     * One ranking row for the fourth entry onward. A tap anywhere on the row opens that user
     * through the presenter.
     */
    private class ComicClubActiveRankingViewHolder extends BaseRecyclerHolder<RewardListData> implements View.OnClickListener {
        private TextView tvRank;
        private UserAvatar ivIcon;
        private TextView tvName;
        private TextView tvRewardValue;

        private ComicClubActiveRankingViewHolder(View itemView, int type) {
            super(itemView, type);
            tvRank = (TextView) getView(R.id.tv_rank);
            ivIcon = (UserAvatar) getView(R.id.iv_icon);
            tvName = (TextView) getView(R.id.tv_name);
            tvRewardValue = (TextView) getView(R.id.tv_reward_value);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(RewardListData activeBean) {
            super.setData(activeBean);
            // The +3 offset goes with resetData dropping the first three entries into the header.
            // If the header counts as adapter position 0, the first row sits at position 1 and is
            // labelled 4.
            tvRank.setText(String.valueOf(getAdapterPosition() + 3));
            ivIcon.setAvatar(TPUtil.parseImg(activeBean.getAvatar(), 40, 40));
            ivIcon.setIdentity(activeBean.getIdentityLevel());
            tvName.setText(activeBean.getUser_name());
            // Uses the same shared builder and the same rules as the own-rank strip: icons appear
            // only for amounts above 0, with a space between them only when both show.
            builder.clear();
            if (activeBean.getGems() > 0) {
                builder.appendDrawable(R.drawable.icon_diamond_24)
                        .appendSpace()
                        .appendStr(StringUtils.formatUnit(activeBean.getGems()));
            }
            if (activeBean.getGems() > 0 && activeBean.getCoins() > 0) {
                builder.appendSpace();
            }
            if (activeBean.getCoins() > 0) {
                builder.appendDrawable(R.drawable.icon_coin_24)
                        .appendSpace()
                        .appendStr(StringUtils.formatUnit(activeBean.getCoins()));
            }
            tvRewardValue.setText(builder.build());
        }

        @Override
        public void onClick(View v) {
            if (analyticsProcessor != null) {
                analyticsProcessor.onClickUser();
            }
            // The user id comes from the data bound in setData, so a click always refers to the
            // row's current entry.
            getPresenter().onClickIcon(getData().getUser_id());
        }
    }

    @NonNull
    @Override
    protected WorksRewardRankingActivityPresenter createPresenter() {
        return new WorksRewardRankingActivityPresenter(this);
    }

    @Override
    public void onBackPressed() {
        // Result code 1 is set before super finishes the activity, so callers started with request
        // code 130 receive it.
        setResult(1);
        super.onBackPressed();
    }

    /**
     * Returns a page name per content type; any other value falls back to the superclass name.
     */
    @Override
    public String getPageName() {
        if (getPresenter().getRewardDataType() == TYPE_COMIC) {
            return "mhlzsdds";
        } else if (getPresenter().getRewardDataType() == TYPE_MOVIE) {
            return "mjlzysdds";
        } else if (getPresenter().getRewardDataType() == TYPE_DRAMA) {
            return "dhjlzds";
        }
        return super.getPageName();
    }

    /**
     * Callers subclass this to be told when a user avatar or row is clicked; the class itself is
     * passed through the intent by the open and openForResult overloads.
     */
    public static abstract class AnalyticsProcessor extends AnalyticsUtil.AnalyticsProcessor {
        public abstract void onClickUser();
    }
}
