/*
 * A screen that lists a paged ranking, either the level ranking or the collection ranking for a
 * pool id, chosen by the "extra_type" intent extra. onCreate reads the type, builds the adapter
 * and loads page 1. Pull-to-refresh reloads from page 1, and the adapter's load-more callback
 * fetches the next page. Each result updates the header text, the rows, the viewer's own rank
 * panel and, only once, the title. The page number, the first-load flag and the single load-more
 * footer object are shared across all these calls.
 */
package com.evneren.gugu.module.movie_egg.ranklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.RankList;
import com.evneren.gugu.data.model.movie_egg.UserRankInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MovieEggRankActivity extends BaseActivity {

    /**
     * The headers, contents and footers lists are changed directly in loadData, then redrawn with
     * notifyDataSetChanged.
     */
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * The next page to request. It is reset to 1 on a non-load-more load and incremented only
     * after a full page arrives.
     */
    private int page;
    private int openType = 1;//1：等级  2: 卡池
    /**
     * Limits the loading placeholder to the very first load. It is cleared after either success or
     * failure, so later refreshes never show it.
     */
    private boolean isFirstLoad = true;
    /**
     * The title is set from the first successful result only. Later pages and refreshes leave it
     * unchanged.
     */
    private boolean isTitleSet;
    private ChuManRefreshLayout mRefreshLayout;
    /**
     * The same footer instance is always added and removed, so the contains and remove calls in
     * loadData find it.
     */
    private LoadMoreHolderData mLoadMoreData = new LoadMoreHolderData();

    /**
     * Passes type 1 and no pool id, so getPoolId returns null on this path.
     */
    public static void openLevelRank(ContextProxy contextProxy) {
        Intent intent = new Intent(contextProxy.getContext(), MovieEggRankActivity.class);
        intent.putExtra("extra_type", 1);
        contextProxy.startActivity(intent);
    }

    /**
     * Passes type 2 and the pool id, which getPoolId reads back for each request.
     */
    public static void openCollectionRank(ContextProxy contextProxy, String id) {
        Intent intent = new Intent(contextProxy.getContext(), MovieEggRankActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_type", 2);
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_egg_rank);

        // A missing extra falls back to 1, the level ranking. openType must be read before
        // initView because the row item captures it.
        openType = getIntent().getIntExtra("extra_type", 1);

        // initView must run first because loadData uses mAdapter and mRefreshLayout.
        initView();
        loadData(false);
    }


    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_rank_list);
        // Header rows are plain Strings (the result's desc), and content rows are UserRankInfo
        // bound by EggRankAdapterItem with the type read above.
        mAdapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new LoadMoreAdapterItem())
                .register(new AdapterItem<String>() {
                    @Override
                    protected int getLayoutResId(@NonNull String data) {
                        return R.layout.item_egg_rank_header;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull String data, int position) {
                        ((TextView) helper.itemView).setText(data);
                    }
                })
                .register(new EggRankAdapterItem(openType))
                .register(new EmptyAdapterItem());

        mAdapter.setOnLoadMoreListener(() -> loadData(true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0,
                0, DisplayUtils.dp2px(80), 0, 0));
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshListener(() -> loadData(false));
    }

    /**
     * A non-load-more call starts again from page 1. loadDataByType reads the page field when it
     * builds the request, so the reset must come first.
     */
    private void loadData(boolean isLoadMore) {
        if (!isLoadMore) {
            page = 1;
        }
        loadDataByType()
                .doOnSubscribe(disposable -> {
                    // The loading placeholder appears only for the first non-load-more request.
                    // Pull-to-refresh relies on the refresh layout's own indicator instead.
                    if (isFirstLoad && !isLoadMore) {
                        EmptyAdapterItem.showLoading(mAdapter);
                    }
                })
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (isFirstLoad && !isLoadMore) {
                        EmptyAdapterItem.hideLoading(mAdapter);
                        isFirstLoad = false;
                    }
                    if (!isTitleSet) {
                        setTitleInternal(result.poolName);
                        isTitleSet = true;
                    }

                    // The load-more footer is taken out before new rows are appended. It is added
                    // back below only when more pages remain, so it stays at the end and appears
                    // at most once.
                    if (mAdapter.getFooters().contains(mLoadMoreData)) {
                        mAdapter.getFooters().remove(mLoadMoreData);
                    }

                    if (isLoadMore) {
                        mAdapter.loadMoreComplete();
                    } else {
                        // A refresh clears all three lists and makes the new desc the only header,
                        // so old rows are replaced rather than appended to.
                        mRefreshLayout.finishRefreshing();
                        mAdapter.getHeaders().clear();
                        mAdapter.getContents().clear();
                        mAdapter.getFooters().clear();
                        mAdapter.getHeaders().add(result.desc);
                    }

                    if (result.myRank != null) {
                        setMyInfo(result.myRank);
                    }

                    if (result.rankList != null && result.rankList.size() > 0) {
                        mAdapter.getContents().addAll(result.rankList);
                        // Loading continues only after a full page of at least 20 rows while page
                        // is below 5. For example, a full page 4 sets page to 5 and requests it,
                        // but a full page 5 fails "page < 5" and stops. At most five pages are
                        // ever requested.
                        if (result.rankList.size() >= 20 && this.page < 5) {
                            this.page++;
                            mAdapter.setEnableLoadMore(true);
                            mAdapter.getFooters().add(mLoadMoreData);
                        } else {
                            mAdapter.setEnableLoadMore(false);
                        }
                    } else if (!isLoadMore) {
                        EmptyAdapterItem.showEmpty(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();

                }, throwable -> {
                    // page is left unchanged on error, so the next load-more or refresh asks for
                    // the same page again.
                    mRefreshLayout.finishRefreshing();
                    if (isLoadMore) {
                        mAdapter.loadMoreComplete();
                    }
                    if (isFirstLoad && !isLoadMore) {
                        EmptyAdapterItem.hideLoading(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        isFirstLoad = false;
                    }
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * The title argument is used only for the collection ranking, as the format argument of the
     * string resource. The level ranking uses a fixed title.
     */
    private void setTitleInternal(String title) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (openType == 1) {
            titleBar.setTitle(ResourcesUtils.getString(R.string.egg_rank_level_title));
        } else {
            titleBar.setTitle(ResourcesUtils.getString(R.string.egg_rank_card_title, title));
        }
    }

    //设置我的信息
    private void setMyInfo(UserRankInfo myInfo) {
        // The own-info panel is looked up on every result, and all its fields are overwritten each
        // time.
        View myInfoContainer = findViewById(R.id.my_info_container);
        TextView myRankView = (TextView) myInfoContainer.findViewById(R.id.tv_my_rank);
        TextView mmNickname = (TextView) myInfoContainer.findViewById(R.id.tv_name);
        TextView tvExp = (TextView) myInfoContainer.findViewById(R.id.tv_exp);
        UserAvatar avatarView = (UserAvatar) myInfoContainer.findViewById(R.id.avatar);
        EggLevelLabel levelLabel = (EggLevelLabel) myInfoContainer.findViewById(R.id.level_label);
        // A rank of 0 shows a fixed placeholder text instead of the number.
        myRankView.setText(myInfo.rank == 0 ? "未上榜" : String.valueOf(myInfo.rank));
        mmNickname.setText(myInfo.nickname);

        if (openType == 1 ) {
            tvExp.setText(String.valueOf(myInfo.exp));
            tvExp.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_honor_40), null, null, null);
        } else {
            // Uses the same percent handling as the row item, including writing "0" back into the
            // model when the percent is empty.
            if (TextUtils.isEmpty(myInfo.percent)) {
                myInfo.percent = "0";
            }
            tvExp.setText(((int)(Float.parseFloat(myInfo.percent) * 100)) + "%");
            tvExp.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_collect_40), null, null, null);
        }

        avatarView.setAvatar(QiniuUtil.fixQiniuServerUrl(myInfo.avatarImg, 50, 50));
        avatarView.setIdentity(myInfo.identityLevel);
        avatarView.setVip(myInfo.isVip == 1);
        // Replaces the background that the EggLevelLabel constructor set, and only for this panel.
        levelLabel.setBackgroundResource(R.drawable.bg_ffffff_tran10_corner_7d5);
        levelLabel.setLevel(myInfo.level);
    }

    /**
     * Picks the repository call by openType and passes the current page field, so callers must set
     * page beforehand.
     */
    private Observable<RankList> loadDataByType() {
        if (openType == 1) {
            return RepositoryProvider.providerMovieEgg()
                    .getLevelRankList(page);
        } else {
            return RepositoryProvider.providerMovieEgg()
                    .getCardRankList(getPoolId(), page);
        }
    }

    /**
     * Returns null for the level ranking, whose intent carries no "extra_id".
     */
    private String getPoolId() {
        return getIntent().getStringExtra("extra_id");
    }


}
