/*
 * Shows a work's diamond earnings as one RecyclerView list. The list holds a summary header and a
 * sort toggle, followed either by month sections that expand into paged buyer entries or by a
 * paged list of chapter earnings. Activity fields (groupId, seriType, sortType, page counters and
 * load flags) are shared by the network callbacks and by the inner adapter items, whose click
 * handlers call back into loadMonth, closeMonth, onMonthLoadMoreClick and refresh. refresh fetches
 * the summary, rebuilds the header rows and clears the content rows, then invalidateSortType fills
 * the contents for the current sort mode. Every response is observed on the main thread and bound
 * to the activity lifecycle before it touches the adapter.
 */
package com.evneren.gugu.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.wealth.ChapterContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.MonthContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.SeriContributionFeeInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 作品星钻收益
 */
public class WorksFeeActivity extends BaseActivity {

    /**
     * A page holding at least this many rows is taken to mean another page may exist. The same
     * value spaces month pages inside the content list.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * The two sort modes kept in sortType: time shows month sections, chapter shows the paged
     * chapter list.
     */
    private static final int SORT_TYPE_TIME = 0;
    private static final int SORT_TYPE_CHAPTER = 1;
    private ChuManRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    private MultipleTypeRecyclerAdapter mAdapter;
    private String groupId;
    private int seriType;
    private int sortType;
    /**
     * Month headers from the last summary response; invalidateSortType appends them in time mode.
     */
    private List<SeriContributionFeeInfo.MonthData> monthDatas;
    /**
     * One shared placeholder row with two uses. It is a footer while a chapter page loads, and it
     * sits inline in place of a month's more row while that month's next page loads. Both places
     * remove it by reference.
     */
    private LoadMoreHolderData mLoadMoreHolderData = new LoadMoreHolderData();
    /**
     * End footer under the month list in time mode. It is added at most once and removed when
     * switching to chapter mode.
     */
    private NomoreData mNomoreData = new NomoreData();
    /**
     * Set from the size of the last chapter page, and forced false in time mode when months exist.
     * The scroll listener reads it to decide whether to fetch the next chapter page.
     */
    private boolean isEnableLoadmore;
    /**
     * Stops the scroll listener from starting a second chapter page request before finishLoadMore
     * clears it.
     */
    private boolean isLoadMoreDoing;
    /**
     * Last chapter page loaded successfully, counting from 1.
     */
    private int curChapterPage;

    /**
     * Starts this screen for a result, with the work id under "extra_id" and its type under
     * "extra_type". onCreate reads both back.
     */
    public static void open(Activity context, String groupId, int seriType, int requestCode) {
        Intent intent = new Intent(context, WorksFeeActivity.class);
        intent.putExtra("extra_id", groupId);
        intent.putExtra("extra_type", seriType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_fee);
        // Views and the adapter must exist before refresh, because its callbacks write to them.
        initView();
        sortType = SORT_TYPE_TIME;
        // seriType defaults to 0 when the extra is absent. groupId is read before refresh because
        // every request is keyed on it.
        seriType = getIntent().getIntExtra("extra_type", 0);
        groupId = getIntent().getStringExtra("extra_id");
        refresh();
    }

    /**
     * Fetches the summary for groupId and seriType. On success it stops the pull-to-refresh
     * spinner, keeps the month list, drops every content row and builds or updates the header
     * rows. It then lets invalidateSortType reload the contents for the active sort. On failure it
     * stops the spinner and shows the error text, leaving the old rows in place.
     */
    private void refresh() {
        RepositoryProvider.providerWealth()
                .getSeriContributionFeeSummery(groupId, seriType)
                .compose(this.<SeriContributionFeeInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SeriContributionFeeInfo>() {
                    @Override
                    public void accept(SeriContributionFeeInfo seriContributionFeeInfo) throws Exception {
                        mRefreshLayout.finishRefreshing();
                        monthDatas = seriContributionFeeInfo.monthList;
                        mAdapter.getContents().clear();
                        // The header pair is added only on the first response. Later responses
                        // update the HeaderData in place, which relies on it staying at header
                        // index 0.
                        if (mAdapter.getHeaders().size() == 0) {
                            HeaderData headerData = new HeaderData();
                            headerData.titleImg = seriContributionFeeInfo.titleImg;
                            headerData.title = seriContributionFeeInfo.title;
                            headerData.diamondCount = seriContributionFeeInfo.diamondTotal;
                            mAdapter.getHeaders().add(headerData);
                            // Added after HeaderData so the toggle sits directly above the content
                            // rows.
                            mAdapter.getHeaders().add(new SortToggleData());
                        } else {
                            HeaderData headerData = (HeaderData) mAdapter.getHeaders().get(0);
                            headerData.titleImg = seriContributionFeeInfo.titleImg;
                            headerData.title = seriContributionFeeInfo.title;
                            headerData.diamondCount = seriContributionFeeInfo.diamondTotal;
                        }
                        mAdapter.notifyDataSetChanged();

                        // Runs after the contents were cleared, so month or chapter rows are
                        // appended to an empty list.
                        invalidateSortType();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        mRefreshLayout.finishRefreshing();
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Loads chapter page 1 and appends it to contents that refresh has already cleared. A full
     * page of PAGE_SIZE rows enables scroll paging; a shorter one ends it. On error only a toast
     * is shown and the paging flag keeps its old value.
     */
    private void loadChapter() {
        curChapterPage = 1;
        RepositoryProvider.providerWealth()
                .getChapterContributionFeeList(groupId, seriType, curChapterPage)
                .compose(this.<List<ChapterContributionFeeInfo>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChapterContributionFeeInfo>>() {
                    @Override
                    public void accept(List<ChapterContributionFeeInfo> chapterContributionFeeInfos) throws Exception {
                        isEnableLoadmore = (chapterContributionFeeInfos.size() >= PAGE_SIZE);
                        mAdapter.getContents().addAll(chapterContributionFeeInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Shows the shared loading footer and requests curChapterPage + 1. curChapterPage advances
     * only on success, so after a failure the next scroll to the end asks for the same page again.
     * Both outcomes clear isLoadMoreDoing through finishLoadMore.
     */
    private void loadMoreChapter() {
        mAdapter.getFooters().add(mLoadMoreHolderData);
        // The footer is the last adapter item, so its position is itemCount - 1.
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        RepositoryProvider.providerWealth()
                .getChapterContributionFeeList(groupId, seriType, curChapterPage + 1)
                .compose(this.<List<ChapterContributionFeeInfo>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChapterContributionFeeInfo>>() {
                    @Override
                    public void accept(List<ChapterContributionFeeInfo> chapterContributionFeeInfos) throws Exception {
                        curChapterPage++;
                        finishLoadMore();
                        isEnableLoadmore = (chapterContributionFeeInfos.size() >= PAGE_SIZE);
                        mAdapter.getContents().addAll(chapterContributionFeeInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        finishLoadMore();
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Reopens the scroll trigger and drops the loading footer; callers notify the adapter
     * afterwards.
     */
    private void finishLoadMore() {
        isLoadMoreDoing = false;
        mAdapter.getFooters().remove(mLoadMoreHolderData);
    }

    private void initView() {
        mRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull to refresh re-runs the whole load, including the month or chapter reload for the
        // current sort.
        mRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvContent.setLayoutManager(linearLayoutManager);
        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        // One AdapterItem per row data type, covering headers, month headers and entries, chapter
        // rows, the more row, the shared loading row and the end footer.
        mAdapter.register(new WorksFeeHeaderItem())
                .register(new WorksFeeSortToggleItem())
                .register(new WorksFeeMonthItem())
                .register(new WorksFeeMonthDataItem())
                .register(new LoadMoreItem())
                .register(new WorksFeeChapterDataItem())
                .register(new LoadMoreAdapterItem())
                .register(new NoMoreItem());
        mRvContent.setAdapter(mAdapter);
        // Paging fires only when the last adapter position is visible. For example, with 33 items,
        // scrolling until position 32 shows calls loadMoreChapter once. Further scroll events are
        // ignored while isLoadMoreDoing is true.
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int last = linearLayoutManager.findLastVisibleItemPosition();
                if (last != linearLayoutManager.getItemCount() - 1) {
                    return;
                }
                if (isEnableLoadmore && !isLoadMoreDoing) {
                    isLoadMoreDoing = true;
                    loadMoreChapter();
                }
            }
        });
    }

    /**
     * In time mode, appends all month headers, turns off chapter paging, adds the end footer once
     * and opens the first month at page 1. With no months, only the header rows remain. In chapter
     * mode, it removes the end footer and loads chapter page 1.
     */
    private void invalidateSortType() {
        if (sortType == SORT_TYPE_TIME) {
            if (monthDatas != null && monthDatas.size() > 0) {
                isEnableLoadmore = false;
                mAdapter.getContents().addAll(monthDatas);
                if (!mAdapter.getFooters().contains(mNomoreData)) {
                    mAdapter.getFooters().add(mNomoreData);
                }
                loadMonth(monthDatas.get(0).monthId, 1);
            }
        } else {
            mAdapter.getFooters().remove(mNomoreData);
            loadChapter();
        }
    }

    /**
     * Swaps this month's MoreData row for the shared loading row at the same index, so the row
     * count before later rows is unchanged, then requests newPage. If no MoreData row matches, the
     * request is still made.
     */
    private void onMonthLoadMoreClick(String monthId, int newPage) {
        for (int i = 0; i < mAdapter.getContents().size(); i++) {
            Object data = mAdapter.getContents().get(i);
            if (data instanceof MoreData && StringUtil.isEqual(((MoreData) data).monthId, monthId)) {
                mAdapter.getContents().remove(i);
                mAdapter.getContents().add(i, mLoadMoreHolderData);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
        loadMonth(monthId, newPage);
    }

    /**
     * Requests one page of a month's entries, using the cursor from getLogIdByPage. On success it
     * marks the month open and inserts the entries after its header. Page p starts at header index
     * + 1 + (p - 1) * PAGE_SIZE; for a header at index 4, page 2 goes in at 4 + 1 + 30 = 35. This
     * assumes each earlier page held exactly PAGE_SIZE rows. A full page is followed by a MoreData
     * row carrying p, so its click asks for p + 1.
     */
    private void loadMonth(final String monthId, final int page) {
        RepositoryProvider.providerWealth()
                .getMonthContributionFeeList(groupId, seriType, monthId, getLogIdByPage(monthId, page))
                .compose(this.<List<MonthContributionFeeInfo>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MonthContributionFeeInfo>>() {
                    @Override
                    public void accept(List<MonthContributionFeeInfo> monthContributionFeeInfos) throws Exception {
                        AdapterData.DataList contents = mAdapter.getContents();
                        // The shared loading row is taken out first so it does not shift the
                        // computed insert position.
                        contents.remove(mLoadMoreHolderData);
                        for (int i = 0; i < contents.size(); i++) {
                            Object data = contents.get(i);
                            if (data instanceof SeriContributionFeeInfo.MonthData) {
                                SeriContributionFeeInfo.MonthData monthData = (SeriContributionFeeInfo.MonthData) data;
                                if (monthData.monthId.equals(monthId)) {
                                    monthData.isOpen = true;
                                    contents.addAll(i + 1 + (page - 1) * PAGE_SIZE, monthContributionFeeInfos);
                                    if (monthContributionFeeInfos.size() >= PAGE_SIZE) {
                                        contents.add(i + 1 + (page - 1) * PAGE_SIZE + monthContributionFeeInfos.size(), new MoreData(monthId, page));
                                    }
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Page 1 has no cursor and sends null. For later pages, it walks the contents to the month's
     * header and keeps the last MonthContributionFeeInfo in the unbroken run right after it. The
     * walk stops at the first row of another type, such as the loading row put in by
     * onMonthLoadMoreClick. That entry's logId becomes the cursor; if the run is empty, "0" is
     * sent.
     */
    private String getLogIdByPage(String monthId, int page) {
        if (page == 1) {
            return null;
        }
        MonthContributionFeeInfo monthContributionFeeInfo = null;
        boolean isFound = false;
        AdapterData.DataList contents = mAdapter.getContents();
        for (int i = 0; i < contents.size(); i++) {
            Object data = contents.get(i);
            if (isFound) {
                if (data instanceof MonthContributionFeeInfo) {
                    monthContributionFeeInfo = (MonthContributionFeeInfo) data;
                } else {
                    break;
                }
            }
            if (data instanceof SeriContributionFeeInfo.MonthData) {
                if (((SeriContributionFeeInfo.MonthData) data).monthId.equals(monthId)) {
                    isFound = true;
                }
            }
        }
        return monthContributionFeeInfo == null ? "0" : monthContributionFeeInfo.logId;
    }

    /**
     * Marks the matching month closed and deletes the rows that follow its header. After each
     * removal i steps back, so the row shifted into slot i is checked next. Deletion ends when the
     * check at the top of the loop breaks out. The adapter is redrawn in full afterwards.
     */
    private void closeMonth(String monthId) {
        boolean isFount = false;
        AdapterData.DataList contents = mAdapter.getContents();
        for (int i = 0; i < contents.size(); i++) {
            Object data = contents.get(i);
            if (data instanceof SeriContributionFeeInfo.MonthData && !StringUtil.isEqual(((SeriContributionFeeInfo.MonthData) data).month, monthId) || data instanceof NomoreData) {
                if (isFount) {
                    break;
                }
                isFount = false;
            }
            if (isFount) {
                contents.remove(i);
                i = i - 1;
            }
            if (data instanceof SeriContributionFeeInfo.MonthData) {
                SeriContributionFeeInfo.MonthData monthData = (SeriContributionFeeInfo.MonthData) data;
                if (StringUtil.isEqual(monthData.monthId, monthId)) {
                    monthData.isOpen = false;
                    isFount = true;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Summary values copied from each summary response; the header row reads them on bind.
     */
    class HeaderData {
        public int type;
        public String titleImg;
        public String title;
        public int diamondCount;
    }

    /**
     * Binds the summary header. When seriType is 3, the cover is sized 178 by 107 dp; otherwise it
     * is 121 by 175 dp. The image URL is requested at the same size, and the title takes the
     * cover's width. Both branches set every size, so a recycled view never keeps the other
     * branch's values.
     */
    class WorksFeeHeaderItem extends AdapterItem<HeaderData> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull HeaderData headerData, int position) {
            TextView tvSeriTitle = (TextView) helper.getView(R.id.tv_seri_title);
            SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
            if (seriType == 3) {
                sdvCover.getLayoutParams().width = DisplayUtils.dp2px(178);
                sdvCover.getLayoutParams().height = DisplayUtils.dp2px(107);
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(headerData.titleImg, 178, 107));
                tvSeriTitle.getLayoutParams().width = DisplayUtils.dp2px(178);
            } else {
                sdvCover.getLayoutParams().width = DisplayUtils.dp2px(121);
                sdvCover.getLayoutParams().height = DisplayUtils.dp2px(175);
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(headerData.titleImg, 121, 175));
                tvSeriTitle.getLayoutParams().width = DisplayUtils.dp2px(121);
            }
            tvSeriTitle.setText(headerData.title);
            helper.setText(R.id.tv_works_fee_total, String.valueOf(headerData.diamondCount));
        }

        @Override
        protected int getLayoutResId(@NonNull HeaderData headerData) {
            return R.layout.item_works_fee_header;
        }
    }

    /**
     * Binds a month header row and toggles it on tap: a closed month loads its page 1, and an open
     * one is collapsed by closeMonth. The control bar image follows isOpen.
     */
    class WorksFeeMonthItem extends AdapterItem<SeriContributionFeeInfo.MonthData> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final SeriContributionFeeInfo.MonthData data, int position) {
            String monthFlag = data.month;
            // The flag keeps the text between the last 年 (or the start) and the last 月, so "10月"
            // shows "10". Text without 月 shows an empty flag.
            if (monthFlag.contains("月")) {
                int monthIndex = monthFlag.lastIndexOf("月");
                int yearIndex = monthFlag.contains("年") ? monthFlag.lastIndexOf("年") + 1 : 0;
                monthFlag = monthFlag.substring(yearIndex, monthIndex);
            } else {
                monthFlag = "";
            }
            helper.setText(R.id.tv_month_flag, String.valueOf(monthFlag));
            helper.setText(R.id.tv_month, data.month);
            helper.setText(R.id.tv_month_income_total, String.valueOf(data.diamondCount));
            ImageView ivControlBar = (ImageView) helper.getView(R.id.iv_control_bar);
            ivControlBar.setImageResource(data.isOpen ? R.drawable.icon_works_fee_yellow_bar : R.drawable.icon_works_fee_gray_bar);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are dropped, so one tap does not start two loads or a
                    // load and a close.
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    if (!data.isOpen) {
                        loadMonth(data.monthId, 1);
                    } else {
                        closeMonth(data.monthId);
                    }
                }
            });
        }

        @Override
        protected int getLayoutResId(@NonNull SeriContributionFeeInfo.MonthData monthData) {
            return R.layout.item_works_fee_month;
        }
    }

    /**
     * Binds the two sort labels. The active label gets the darker colour and a bold span over its
     * full text, while the other is reset to a plain string so any earlier bold span is removed.
     * Tapping the inactive label switches sortType and calls refresh, which clears the contents
     * and reloads them for the new mode. Tapping the active label does nothing.
     */
    class WorksFeeSortToggleItem extends AdapterItem<SortToggleData> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SortToggleData sortToggleData, int position) {
            TextView tvSortByTime = (TextView) helper.getView(R.id.tv_sort_by_time);
            TextView tvSortByChapter = (TextView) helper.getView(R.id.tv_sort_by_chapter);

            switch (sortType) {
                case SORT_TYPE_TIME:
                    tvSortByTime.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
                    tvSortByChapter.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
                    SpannableString ssTime = new SpannableString(tvSortByTime.getText().toString());
                    ssTime.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSortByTime.setText(ssTime);
                    tvSortByChapter.setText(tvSortByChapter.getText().toString());
                    break;
                case SORT_TYPE_CHAPTER:
                    tvSortByTime.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
                    tvSortByChapter.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
                    SpannableString ssChapter = new SpannableString(tvSortByChapter.getText().toString());
                    ssChapter.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssChapter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSortByChapter.setText(ssChapter);
                    tvSortByTime.setText(tvSortByTime.getText().toString());
                    break;
            }

            tvSortByTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortType != SORT_TYPE_TIME) {
                        sortType = SORT_TYPE_TIME;
                        refresh();
                    }
                }
            });
            tvSortByChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortType != SORT_TYPE_CHAPTER) {
                        sortType = SORT_TYPE_CHAPTER;
                        refresh();
                    }
                }
            });
        }

        @Override
        protected int getLayoutResId(@NonNull SortToggleData sortToggleData) {
            return R.layout.item_works_fee_sort_toggle;
        }
    }

    /**
     * Marker type for the sort toggle row; it carries no data because the row reads sortType.
     */
    class SortToggleData {

    }

    /**
     * Binds one buyer entry inside an open month: a 50 by 50 cover, the title, the buyer name in a
     * formatted string, the diamond value and the time text.
     */
    class WorksFeeMonthDataItem extends AdapterItem<MonthContributionFeeInfo> {

        @Override
        protected int getLayoutResId(@NonNull MonthContributionFeeInfo monthContributionFeeInfo) {
            return R.layout.item_works_fee_time;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull MonthContributionFeeInfo monthContributionFeeInfo, int position) {
            SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(monthContributionFeeInfo.titleImg, 50, 50));
            helper.setText(R.id.tv_title, monthContributionFeeInfo.title);
            helper.setText(R.id.tv_desc, ResourcesUtils.getString(R.string.works_fee_pay_for_read, monthContributionFeeInfo.buyerName));
            helper.setText(R.id.tv_income_count, String.valueOf(monthContributionFeeInfo.resourceValue));
            helper.setText(R.id.tv_time, monthContributionFeeInfo.time);
        }
    }

    /**
     * Binds one chapter row. When seriType is 3, the cover is 71 dp tall and requested at 112 by
     * 71; otherwise it is 162 dp tall and requested at 112 by 162. The purchase line shows only
     * when buyCount is above zero; otherwise it is INVISIBLE, so the row keeps its height.
     */
    class WorksFeeChapterDataItem extends AdapterItem<ChapterContributionFeeInfo> {

        @Override
        protected int getLayoutResId(@NonNull ChapterContributionFeeInfo monthContributionFeeInfo) {
            return R.layout.item_works_fee_chapter;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull ChapterContributionFeeInfo info, int position) {
            SimpleDraweeView sdvChapterCover = (SimpleDraweeView) helper.getView(R.id.sdv_chapter_cover);
            if (seriType == 3) {
                sdvChapterCover.getLayoutParams().height = DisplayUtils.dp2px(71);
                sdvChapterCover.setImageURI(QiniuUtil.fixQiniuServerUrl(info.titleImg, 112, 71));
            } else {
                sdvChapterCover.getLayoutParams().height = DisplayUtils.dp2px(162);
                sdvChapterCover.setImageURI(QiniuUtil.fixQiniuServerUrl(info.titleImg, 112, 162));
            }
            helper.setText(R.id.tv_chapter_title, info.title);
            TextView tvChapterDesc = (TextView) helper.getView(R.id.tv_chapter_desc);
            if (info.buyCount > 0) {
                tvChapterDesc.setVisibility(View.VISIBLE);
                tvChapterDesc.setText(ResourcesUtils.getString(R.string.works_fee_today_new, String.valueOf(info.buyCount)));
            } else {
                tvChapterDesc.setVisibility(View.INVISIBLE);
            }
            helper.setText(R.id.tv_chapter_income_count, String.valueOf(info.resourceValue));
        }
    }

    /**
     * Row that follows a full page of month entries. A tap that is not too soon after the last
     * asks onMonthLoadMoreClick for the page after the one stored in MoreData.
     */
    class LoadMoreItem extends AdapterItem<MoreData> {

        @Override
        protected int getLayoutResId(@NonNull MoreData moreData) {
            return R.layout.item_works_fee_more;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final MoreData moreData, int position) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    onMonthLoadMoreClick(moreData.monthId, moreData.page + 1);
                }
            });
        }
    }

    /**
     * Marks where a month's next page can be requested; page is the page just inserted before it.
     */
    class MoreData {
        public String monthId;
        public int page;

        public MoreData(String monthId, int page) {
            this.monthId = monthId;
            this.page = page;
        }
    }

    /**
     * Marker for the end-of-list footer in time mode. A single instance is kept so that contains
     * and remove find it.
     */
    class NomoreData {

    }

    /**
     * Shows a fixed layout; nothing is bound.
     */
    class NoMoreItem extends AdapterItem<NomoreData> {

        @Override
        protected int getLayoutResId(@NonNull NomoreData nomoreData) {
            return R.layout.item_works_fee_no_more;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull NomoreData nomoreData, int position) {
        }
    }
}
