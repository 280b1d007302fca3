/*
 * Shows one channel's history of recommended works in a two-column grid, with pull-to-refresh and
 * paged loading. A PagingRequest fetches pages of ChannelHistory, one per date, and its callback
 * flattens each page into ChannelWorks rows: a date header, then that date's works. A header row
 * is a ChannelWorks whose obj_id is unset, and the item decoration, the span lookup and the holder
 * register all use that test to tell headers from works. The adapter must exist before any request
 * callback fires, and the request must exist before refresh() does anything. Tapping a work opens
 * a comic, drama or movie screen chosen by obj_type, and tapping the avatar opens the author's
 * page.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.domain.ChannelHistory;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelRecHistoryActivity extends BaseActivity {
    private RecyclerView rvContent;
    private int maxCount = 4;
    private ChuManRefreshLayout srlRefresh;
    private LoadMoreRecyclerAdapter historyListAdapter;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private PagingRequest historyListRequest;

    /**
     * Puts the two extras under the same keys that initListRequest reads back, so the keys must
     * stay in step.
     */
    public static void open(Context context,String channelId, int maxCount) {
        Intent intent = new Intent(context, ChannelRecHistoryActivity.class);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_rec_max_count", maxCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_select_production);
        srlRefresh = (ChuManRefreshLayout) findView(R.id.refresh_view);
        rvContent = (RecyclerView) findView(R.id.rv_list);
        // The 6dp side padding adds to the 6dp left and right offsets each work gets in the
        // decoration, giving 12dp at both screen edges and 12dp between the two columns.
        rvContent.setPadding(ScreenUtil.dpToPx(6),0,ScreenUtil.dpToPx(6),0);

        // preRecyclerView creates historyListAdapter, which setEmpty on the next lines needs.
        // initListRequest creates historyListRequest; refresh() silently does nothing while it is
        // null.
        preRecyclerView();
        initListRequest();
        // Across this class, empty state 0 is set whenever a load begins, 2 for a successful but
        // empty result, and 1 for a failure or null data.
        historyListAdapter.setEmpty(0, 0, 0);
        refresh();
    }


    private void preRecyclerView() {
        srlRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is deferred by 500 ms. The loading state is reset only when no rows
                // are shown, so existing content stays visible while a pull-to-refresh runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (historyListAdapter != null && historyListAdapter.getSrcDataCount() <= 0) {
                            historyListAdapter.setEmpty(0, 0, 0);
                        }
                        refresh();
                    }
                }, 500);
            }
        });
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (historyListAdapter.getDataByPosition(position) instanceof ChannelWorks) {
                    // entries without an id are the date headers spanning the full width
                    if (StringUtils.isUnsetID(((ChannelWorks) historyListAdapter.getDataByPosition(position)).getObj_id())) {
                        // Every date header gets 20dp below it, and only a header at adapter
                        // position 0 also gets 15dp above. Work cards get 6dp on each side and
                        // 15dp below; rows that are not ChannelWorks keep zero offsets.
                        if (position == 0) {
                            outRect.set(0, ScreenUtil.dpToPx(15), 0, ScreenUtil.dpToPx(20));
                        } else {
                            outRect.set(0, 0, 0, ScreenUtil.dpToPx(20));
                        }
                    } else {
                        outRect.set(ScreenUtil.dpToPx(6), 0, ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(15));
                    }
                }

            }
        });
        // Created after the decoration is added, which is fine because the decoration only reads
        // historyListAdapter when layout runs.
        historyListAdapter = new LoadMoreRecyclerAdapter(rvContent);

        historyListAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        })
        .setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                historyListAdapter.setEmpty(0, 0, 0);
                refresh();
            }
        })
        .addRegister(new AbsRecyclerRegister<ChannelWorks>(R.layout.item_channel_rec_works, R.layout.item_time) {

            @Override
            public Class getDataClass() {
                return ChannelWorks.class;
            }
            @Override
            public int getLayoutRes(ChannelWorks data) {
                // entries without an id are the date headers
                if (StringUtils.isUnsetID(data.getObj_id())) {
                    return R.layout.item_time;
                }
                return R.layout.item_channel_rec_works;
            }

            @Override
            public BaseRecyclerHolder<ChannelWorks> onCreateHolder(View itemView, int type) {
                if (type != R.layout.item_channel_rec_works) {
                    if (type != R.layout.item_time) {
                        return super.onCreateHolder(itemView, type);
                    }
                    return new TimeHolder(itemView, type);
                }
                return new WorksHolder(itemView, type);
            }
        });

        rvContent.setAdapter(historyListAdapter);

        // With two spans, the lookup below gives each work 1 span and everything else 2. For
        // example, a header followed by three works lays out as a full-width header, then works
        // one and two side by side, then work three alone on the next row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvContent.setLayoutManager(layoutManager);
        // The lookup is built and attached only once, while spanSizeLookup is still null.
        if (spanSizeLookup == null) {
            spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Object o = historyListAdapter.getDataByPosition(position);
                    if(o instanceof ChannelWorks && !StringUtils.isUnsetID(((ChannelWorks) o).getObj_id())){
                        return 1;
                    }else {
                        return 2;
                    }
                }
            };
            layoutManager.setSpanSizeLookup(spanSizeLookup);
        }
    }

    private void initListRequest() {
        if(historyListRequest == null) {

            SingleTypeRefreshAndLoadMoreCallback<List<ChannelHistory>> listCallback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelHistory>>() {

                @Override
                protected void onRefreshDataSuccess(List<ChannelHistory> data) {
                    if (data != null) {
                        List<ChannelWorks> channelWorksList = new ArrayList<>();
                        ChannelWorks channelWorks;
                        // Each date becomes a header row holding only obj_time, followed by that
                        // date's works. For example, two dates with 2 and 3 works produce 7 rows:
                        // header, 2 works, header, 3 works.
                        for (ChannelHistory history : data){
                            String date = history.getDate();
                            channelWorks = new ChannelWorks();
                            channelWorks.setObj_time(date);
                            channelWorksList.add(channelWorks);
                            channelWorksList.addAll(history.getContent_list());
                        }
                        // A refresh replaces every row instead of appending to them.
                        historyListAdapter.clearData();
                        historyListAdapter.addDataList(channelWorksList);
                        if (channelWorksList.size() == 0) {
                            historyListAdapter.setEmpty(2, 0, 0);
                        } else {
                            historyListAdapter.cancelEmpty();
                            // Turns loading more back on, because onNoMoreData may have turned it
                            // off on an earlier page.
                            historyListAdapter.setLoadMoreEnable(true);
                        }
                    } else {
                        historyListAdapter.setEmpty(1, 0, 0);
                    }


                    // Stops the pull-to-refresh spinner whichever branch ran above.
                    srlRefresh.setRefreshing(false);
                }

                @Override
                protected void onLoadMoreDataSuccess(List<ChannelHistory> data) {
                    // Rows are built the same way as on refresh but appended to the existing ones
                    // without clearing them.
                    List<ChannelWorks> channelWorksList = new ArrayList<>();
                    ChannelWorks channelWorks;
                    for (ChannelHistory history : data) {
                        String date = history.getDate();
                        channelWorks = new ChannelWorks();
                        channelWorks.setObj_time(date);
                        channelWorksList.add(channelWorks);
                        channelWorksList.addAll(history.getContent_list());
                    }
                    historyListAdapter.addDataList(channelWorksList);
                    historyListAdapter.finishLoadMore();
                    historyListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(Exception e, String msg) {
                    super.onFail(e, msg);
                    // The failure state is shown only when nothing is on screen, so a failed page
                    // load keeps the rows already loaded. Both the refresh spinner and the
                    // load-more footer are stopped, because the failure can come from either kind
                    // of request.
                    if (historyListAdapter.getSrcDataCount() <= 0) {
                        historyListAdapter.setEmpty(1, 0, 0);
                    }
                    srlRefresh.setRefreshing(false);
                    historyListAdapter.finishLoadMore();
                }

                @Override
                protected void onNoMoreData() {
                    // Called when isNoMoreData reports a short page; it stops further onLoadMore
                    // calls until a refresh succeeds with data.
                    historyListAdapter.setLoadMoreEnable(false);
                }
            };
            listCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelHistory>>() {
                @Override
                public List<ChannelHistory> parseToTargetData(ApiResult apiResult) {
                    // Reads the "list" field of the response into a list of ChannelHistory, using
                    // a TypeToken to keep the generic element type.
                    return apiResult.getSuccessList(new TypeToken<List<ChannelHistory>>() {
                    }.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ChannelHistory> list) {
                    // The count compared is of dates, not works. For example, with a page size of
                    // 10, a page of 7 dates ends paging even if those dates hold dozens of works.
                    // A null list also ends paging.
                    return list == null || list.size() < historyListRequest.getPageSize();
                }
            });
            historyListRequest = new PagingRequest(this, "?m=Api&c=Channel&a=get_history_recommend_list");
            historyListRequest.setMethod(0).setListener(listCallback);
        }

        // The extras are read on every call, outside the one-time creation above. maxCount falls
        // back to 4 when the extra is missing.
        String id = getIntent().getStringExtra("extra_channel_id");
        maxCount = getIntent().getIntExtra("extra_rec_max_count", 4);
        historyListRequest.addUrlParams("channel_id", id);
    }


    private void refresh() {
        if (historyListRequest != null) {
            historyListRequest.refresh();
        }
    }

    private void loadMore(){
        if(historyListAdapter != null){
            // Runs from the adapter's load-more listener, so the next page request follows from
            // scrolling near the end of the list.
            historyListRequest.loadMore();
        }
    }

    /**
     * Binds a date header row; the only field it shows is obj_time, set while the response was
     * being flattened.
     */
    private class TimeHolder extends BaseRecyclerHolder<ChannelWorks>{
        private TextView tvTime;

        private TimeHolder(View itemView, int type) {
            super(itemView, type);
            tvTime = getView(R.id.tv_rec_time);
        }

        @Override
        public void setData(ChannelWorks item) {
            super.setData(item);
            tvTime.setText(item.getObj_time());
        }
    }

    /**
     * Binds one work card. The cover view and title label depend on obj_type, and both the card
     * and the author avatar react to taps.
     */
    private class WorksHolder extends BaseRecyclerHolder<ChannelWorks> implements View.OnClickListener {

        private SimpleDraweeView sdvCover;

        private TextView tvTitle;

        private TextView tvAuthorName;

        private UserAvatar userAvatar;

        private MovieCoverBlurImage movieImage;

        private ImageView ivEdit;

        private View rvWork;

        private View rvEmpty;

        private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

        private WorksHolder(View itemView, int type) {
            super(itemView, type);
            rvWork = getView(R.id.rv_works);
            rvEmpty = getView(R.id.rv_empty);
            sdvCover = getView(R.id.sdv_cover);
            tvTitle = getView(R.id.tv_title);
            tvAuthorName = getView(R.id.tv_author_name);
            movieImage = getView(R.id.movie_image);
            userAvatar = getView(R.id.user_avatar);
            ivEdit = getView(R.id.iv_edit);
            userAvatar.setOnClickListener(this);
            rvWork.setOnClickListener(this);
            // 1.58 is the width-to-height ratio of the 169x107 dp image size requested in setData,
            // since 169 / 107 ≈ 1.58.
            sdvCover.setAspectRatio(1.58F);
        }

        @Override
        public void setData(ChannelWorks item) {
            super.setData(item);
            // Holders are recycled, so visibility, margins and background are reset on every bind;
            // otherwise a card could keep state from an earlier row.
            rvWork.setVisibility(View.VISIBLE);
            rvEmpty.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams)rvWork.getLayoutParams()).setMargins(0, 0, 0, 0);
            rvWork.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_e2e2e2);
            tvAuthorName.setText(item.getObj_author());
            // The builder is a field reused across binds, so it is cleared first; without this,
            // titles from earlier rows would pile up.
            htmlStringBuilder.clear();
            // Types 1 and 2 show a plain cover, and type 3 shows the blurred movie image. Each
            // title becomes a coloured type label, then " | ", then the work's name; for any other
            // type the title stays empty after the clear.
            switch (item.getObj_type()){
                case 1:
                    sdvCover.setVisibility(View.VISIBLE);
                    movieImage.setVisibility(View.GONE);
                    sdvCover.setImageURI(TPUtil.parseImgUrl(item.getObj_img(), ScreenUtil.dpToPx(169)
                            ,ScreenUtil.dpToPx(107), R.drawable.img5));
                    htmlStringBuilder
                            .appendColorStr("#fc6970", getString(R.string.serials_comic))
                            .appendSpace().appendStr("|").appendSpace().appendStr(item.getObj_name());
                    break;
                case 2:
                    sdvCover.setVisibility(View.VISIBLE);
                    movieImage.setVisibility(View.GONE);
                    sdvCover.setImageURI(TPUtil.parseImgUrl(item.getObj_img(), ScreenUtil.dpToPx(169)
                            ,ScreenUtil.dpToPx(107), R.drawable.mrt));
                    htmlStringBuilder
                            .appendColorStr("#ffc440", getString(R.string.movie_tab_drama))
                            .appendSpace().appendStr("|").appendSpace().appendStr(item.getObj_name());
                    break;
                case 3:
                    sdvCover.setVisibility(View.GONE);
                    movieImage.setVisibility(View.VISIBLE);
                    RoundingParams roundingParams = new RoundingParams();
                    // Rounds only the two top corners by 3dp, leaving the bottom corners square.
                    roundingParams.setCornersRadii(ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3), 0, 0);
                    movieImage.getBlurImage().getHierarchy().setRoundingParams(roundingParams);
                    movieImage.setImageUrl(item.getObj_img());
                    htmlStringBuilder
                            .appendColorStr("#35b87f", getString(R.string.comic_drama))
                            .appendSpace().appendStr("|").appendSpace().appendStr(item.getObj_name());
                    break;
            }
            // Requests the author avatar at 30x30, then sets the identity level on the same view.
            userAvatar.setUserAvatar(false, TPUtil.parseImg(item.getObj_author_avatar(), 30, 30));
            userAvatar.setIdentity(item.getIdentityLevel());
            tvTitle.setText(htmlStringBuilder.build());
        }

        @Override
        public void onClick(View v) {
            // getData() returns the item bound by the last setData, so a tap always acts on the
            // row currently shown.
            if (v == rvWork) {
                onClickWorks(getData());
            } else if (v == userAvatar) {
                AnotherNewActivity.open(itemView.getContext(), getData().getObj_author_id());
            }
        }
    }

    /**
     * Uses the same type numbers as WorksHolder.setData: 3 opens the movie serial reader, 2 the
     * drama detail and 1 the comic reader. Any other type does nothing when tapped.
     */
    private void onClickWorks(ChannelWorks works) {
        switch (works.getObj_type()){
            case 3:
                MoviePresenter.readMovieSerials(new ContextProxy(this), works.getObj_id());
                break;
            case 2:
                DramaSerialsActivity.openDetail(new ContextProxy(this), works.getObj_id());
                break;
            case 1:
                ComicSerialsActivity.read(this, works.getObj_id());
                break;
        }
    }
}
