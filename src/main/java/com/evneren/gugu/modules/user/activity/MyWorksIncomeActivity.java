/*
 * Lists the user's works with their income in a paged RecyclerView, under a header row showing the
 * total. refresh loads the total info and page 1 together and rebuilds the list. Scrolling to the
 * last row calls checkLoadmore, which appends the next page while a footer row is shown. curPage,
 * isEnableLoadmore and isLoadMoreDoing hold the paging state: refresh sets the page to 1, each
 * successful load-more adds one, and only a page of exactly 30 items allows another. Tapping a row
 * opens that work's fee screen, and the help icon opens helpUrl once a refresh has stored it.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.wealth.ContributionBuyerInfo;
import com.evneren.gugu.data.model.wealth.ContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.SeriContributionFeeItemInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.dialog.FirstIncomeDialog;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 我的作品收益页
 */
public class MyWorksIncomeActivity extends BaseActivity {
    private MultipleTypeRecyclerAdapter mAdapter;
    private RecyclerView mRvContent;
    private LinearLayoutManager mLinearLayoutManager;
    private ChuManRefreshLayout mRefreshLayout;

    /**
     * Started for result, so the caller gets onActivityResult with its own request code when this
     * screen closes.
     */
    public static void open(ContextProxy contextProxy, int requestCode) {
        Intent intent = new Intent(contextProxy.getContext(), MyWorksIncomeActivity.class);
        contextProxy.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_income);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        ImageAction imageAction = new ImageAction("action_img",this);
        imageAction.setImage(R.drawable.icon_quiz);
        imageAction.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // helpUrl is set only by a successful refresh. Before that, or when the value is
                // empty, the tap does nothing.
                if(!StringUtil.isEmpty(helpUrl)){
                    GuguWebActivity.open(new ContextProxy(MyWorksIncomeActivity.this),helpUrl,true, ResourcesUtils.getString(R.string.activity_my_work_income_intro));
                }
            }
        });
        titleBar.addRightAction(imageAction);
        mRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh runs the same load as the first open and replaces both the header and
        // the list.
        mRefreshLayout.setRefreshListener(() -> refresh());
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvContent.setLayoutManager(mLinearLayoutManager);
        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        // Three row kinds: the header total, one row per work, and the load-more footer.
        mAdapter.register(new HeaderAdapterItem()).register(new WorksIncomeItem()).register(new LoadMoreAdapterItem());
        mRvContent.setAdapter(mAdapter);
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll callback; the flags checked in checkLoadmore keep this from
                // starting more than one page request at a time.
                checkLoadmore();
            }
        });
        mRvContent.addItemDecoration(new ColorDividerItemDecoration(1));
        refresh();
    }

    /**
     * A single footer instance, added while a page loads and removed by the same reference when
     * the load ends.
     */
    private LoadMoreHolderData mLoadMoreHolderData = new LoadMoreHolderData();

    /**
     * Shows the footer at the end of the list, then requests page + 1. curPage rises only after
     * success, so a failed request repeats the same page on the next scroll to the bottom. For
     * example, with curPage 2 it requests page 3, and curPage becomes 3 on success.
     */
    private void loadMore(int page) {
        mAdapter.getFooters().add(mLoadMoreHolderData);
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        RepositoryProvider.providerWealth().getSeriContributionFeeList(page + 1)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SeriContributionFeeItemInfo>>() {
                    @Override
                    public void accept(List<SeriContributionFeeItemInfo> seriContributionFeeItemInfos) throws Exception {
                        finishLoadMore();
                        curPage++;
                        // Fewer than 30 items marks the last page. Exactly 30 allows one more
                        // attempt, which may come back empty and then stops paging.
                        isEnableLoadmore = seriContributionFeeItemInfos.size() == 30;
                        mAdapter.getContents().addAll(seriContributionFeeItemInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure clears the busy flag and the footer but leaves isEnableLoadmore
                        // as it was, so scrolling to the end again retries.
                        finishLoadMore();
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Runs on both success and failure; if isLoadMoreDoing were not reset here, checkLoadmore
     * would never start another page.
     */
    private void finishLoadMore() {
        isLoadMoreDoing = false;
        mAdapter.getFooters().remove(mLoadMoreHolderData);
        mAdapter.notifyDataSetChanged();
    }

    private void checkLoadmore() {
        // Uses the last visible position, so a partly shown final row already counts as reaching
        // the end.
        int lastCompletelyVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();//当前倒数最后一个可见item

        // getItemCount includes header and footer rows, so this matches only when the final row of
        // the whole adapter is on screen.
        if (lastCompletelyVisibleItemPosition == (mLinearLayoutManager.getItemCount() - 1)) {
            // Needs both a full previous page and no request in flight. The flag is set here,
            // before loadMore, so later scroll events in the same gesture skip.
            if (isEnableLoadmore && !isLoadMoreDoing) {
                isLoadMoreDoing = true;
                loadMore(curPage);
            }
        }
    }

    /**
     * Binds the header row; its item is the income total, already turned into a String by refresh.
     */
    class HeaderAdapterItem extends AdapterItem<String> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull String item, int position) {
            helper.setText(R.id.tv_income_count, item);
        }

        @Override
        protected int getLayoutResId(@NonNull String item) {
            return R.layout.item_works_income_header;
        }
    }

    private String helpUrl;

    class WorksIncomeItem extends AdapterItem<SeriContributionFeeItemInfo> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final SeriContributionFeeItemInfo item, int position) {
            SimpleDraweeView sdv_cover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
            String desc = "";
            // Type 3 gets a 71dp-high cover with the image requested at 112 by 71, and the "话"
            // wording. Every other type gets a 162dp cover at 112 by 162 and the "章" wording. For
            // type 3 with payCount 5 and totalCount 20, the text is "5话付费丨共20话".
            if (item.type == 3) {
                sdv_cover.getLayoutParams().height = DisplayUtils.dp2px(71);
                desc = item.payCount + "话付费丨共" + item.totalCount + "话";
                sdv_cover.setImageURI(QiniuUtil.fixQiniuServerUrl(item.titleImg, 112, 71));
            } else {
                sdv_cover.getLayoutParams().height = DisplayUtils.dp2px(162);
                desc = item.payCount + "章付费丨共" + item.totalCount + "章";
                sdv_cover.setImageURI(QiniuUtil.fixQiniuServerUrl(item.titleImg, 112, 162));
            }
            helper.setText(R.id.tv_title, item.title);
            helper.setText(R.id.tv_desc, desc);
            helper.setText(R.id.tv_work_income_count, String.valueOf(item.resourceValue));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When TPUtil.isFastClick() returns true, the tap returns early and opens
                    // nothing.
                    if(TPUtil.isFastClick())
                        return;
                    // Opens the fee screen for this row's groupId and type, for result with 1005.
                    WorksFeeActivity.open(MyWorksIncomeActivity.this,item.groupId,item.type,1005);
                }
            });
        }

        @Override
        protected int getLayoutResId(@NonNull SeriContributionFeeItemInfo item) {
            return R.layout.item_works_income;
        }
    }

    private int curPage;
    private boolean isLoadMoreDoing;
    /**
     * Set only from page sizes: true when the most recently loaded page had exactly 30 items.
     */
    private boolean isEnableLoadmore;

    private void refresh() {
        // zip waits for both the total info and page 1 and emits them once as a pair. If either
        // call fails, the error consumer runs and the list stays as it was.
        Observable.zip(RepositoryProvider.providerWealth().getMyContributionFeeInfo(),
                RepositoryProvider.providerWealth().getSeriContributionFeeList(1), new BiFunction<ContributionFeeInfo, List<SeriContributionFeeItemInfo>, Pair<ContributionFeeInfo, List<SeriContributionFeeItemInfo>>>() {
                    @Override
                    public Pair<ContributionFeeInfo, List<SeriContributionFeeItemInfo>> apply(ContributionFeeInfo contributionFeeInfo, List<SeriContributionFeeItemInfo> seriContributionFeeItemInfos) throws Exception {
                        return Pair.create(contributionFeeInfo, seriContributionFeeItemInfos);
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<ContributionFeeInfo, List<SeriContributionFeeItemInfo>>>() {
                    @Override
                    public void accept(Pair<ContributionFeeInfo, List<SeriContributionFeeItemInfo>> pair) throws Exception {
                        // Resets paging to page 1 however far earlier load-mores went, since the
                        // list is rebuilt from page 1.
                        curPage = 1;
                        isEnableLoadmore = pair.second.size() == 30;
                        mAdapter.getHeaders().clear();
                        mAdapter.getContents().clear();
                        mRefreshLayout.finishRefreshing();
                        // The first-income dialog appears on every successful refresh whose info
                        // carries alterInfos, not only the first one.
                        if (null != pair.first.alterInfos) {
                            showFirstGetFeeDialog(pair.first.alterInfos);
                        }
                        helpUrl = pair.first.helpUrl;
                        String income = String.valueOf(pair.first.diamondCount);
                        // The header list was cleared above, so it ends up with exactly one entry:
                        // the total as text.
                        mAdapter.getHeaders().add(income);
                        mAdapter.getContents().addAll(pair.second);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Stops the pull indicator on failure too, so it does not keep spinning.
                        mRefreshLayout.finishRefreshing();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void showFirstGetFeeDialog(ContributionBuyerInfo alterInfos) {
        // Hands the buyer's avatar, nickname, count and level straight to the dialog.
        FirstIncomeDialog.showWithData(this, alterInfos.avatar, alterInfos.nickname, alterInfos.resourseCount,alterInfos.identityLevel);
    }
}
