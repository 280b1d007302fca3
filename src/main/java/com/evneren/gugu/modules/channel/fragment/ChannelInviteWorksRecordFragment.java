/*
 * A paged list of invite records for one channel, whose id comes from the "extra_id" argument.
 * onCreateView only builds the refresh layout and list. fetchData lazily creates the adapter and
 * the paging request once, then starts a refresh each time it is called. The request's callback
 * writes results into the shared adapter and switches it between its data, empty and failed
 * states. Each row's holder binds a cover, name, inviter, time and status, and a click opens the
 * work's screen based on its type.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.domain.ChannelInviteWorksRecord;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

/**
 * 频道邀稿投稿记录
 */

public class ChannelInviteWorksRecordFragment extends BaseFragment {

    /**
     * Both views are assigned in onCreateView; fetchData and the callbacks assume they already
     * exist.
     */
    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;

    /**
     * Built once in fetchData and then reused by pull-to-refresh, retry and load-more.
     */
    private PagingRequest request;
    private LoadMoreRecyclerAdapter adapter;

    /**
     * Reread from the arguments on every fetchData call, but only the first value reaches the
     * request, because the request is created once.
     */
    private String channelID;

    /**
     * The channel id travels under "extra_id", which is the key fetchData reads back.
     */
    public static ChannelInviteWorksRecordFragment newInstance(String channelId) {
        Bundle args = new Bundle();
        args.putString("extra_id", channelId);
        ChannelInviteWorksRecordFragment channelInviteWorksRecordFragment = new ChannelInviteWorksRecordFragment();
        channelInviteWorksRecordFragment.setArguments(args);
        return channelInviteWorksRecordFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_refresh_and_recycler, container, false);
        srlContent = view.findViewById(R.id.srl_content);
        rvContent = view.findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 500 ms before fetching. The Handler is bound to the thread
                // that runs this listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchData();
                    }
                }, 500);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(LinearLayout.VERTICAL, ScreenUtil.dpToPx(0.5f), R.color.color_f2f2f2));
        return view;
    }

    /**
     * fetchData is safe to call again: the adapter and request are created only while they are
     * null, and every call ends in a refresh of the first page.
     */
    @Override
    protected void fetchData() {
        channelID = getArguments().getString("extra_id");

        // Building the adapter once keeps the loaded rows, listeners and adapter binding across
        // refreshes.
        if (adapter == null) {
            adapter = new LoadMoreRecyclerAdapter(rvContent);
            adapter.addRegister(new AbsSingleRecyclerRegister<ChannelInviteWorksRecord>(R.layout.item_channel_works_record) {
                @NonNull
                @Override
                public Class<? extends ChannelInviteWorksRecord> getDataClass() {
                    return ChannelInviteWorksRecord.class;
                }

                @Override
                public BaseRecyclerHolder<ChannelInviteWorksRecord> onCreateHolder(View view, int viewType) {
                    return new InviteRecordHolder(view, viewType);
                }
            });
            adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View view) {
                    // A retry from the failed state goes through fetchData, which only refreshes,
                    // because the adapter and request already exist.
                    fetchData();
                }
            });
            adapter.setLoadMoreListener(new ILoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Load-more can be triggered only after the request exists; the guard covers a
                    // call that arrives earlier.
                    if (request != null) {
                        request.loadMore();
                    }
                }
            });
            rvContent.setAdapter(adapter);
        }
        if (request == null) {
            SingleTypeRefreshAndLoadMoreCallback<List<ChannelInviteWorksRecord>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelInviteWorksRecord>>() {

                @Override
                public void onStartRefresh() {
                    // The placeholder shows only when no rows are displayed. The first argument to
                    // setEmpty changes by case: 0 when a refresh starts with no rows, 2 after an
                    // empty successful refresh, and 1 after a failure with no rows.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(0, 0, 0);
                    }
                }

                @Override
                protected void onRefreshDataSuccess(List<ChannelInviteWorksRecord> list) {
                    // A refresh replaces the rows instead of appending to them. For example, 20
                    // old rows followed by 5 new ones leave 5.
                    adapter.clearData();
                    if (list != null && list.size() > 0) {
                        adapter.addDataList(list);
                    }
                    if (adapter.getSrcDataCount() > 0) {
                        adapter.cancelEmpty();
                        // Load-more is switched back on only when the refresh produced rows; an
                        // earlier onNoMoreData may have switched it off.
                        adapter.setLoadMoreEnable(true);
                    } else {
                        adapter.setEmpty(2, 0, 0);
                    }
                    srlContent.setRefreshing(false);
                }

                @Override
                protected void onLoadMoreDataSuccess(List<ChannelInviteWorksRecord> list) {
                    if (list != null) {
                        adapter.addDataList(list);
                        adapter.finishLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onNoMoreData() {
                    // This runs when isNoMoreData below reports a null or empty page, and it stops
                    // any further load-more calls.
                    adapter.setLoadMoreEnable(false);
                }

                @Override
                public void onFail(Exception e, String msg) {
                    // A failure with rows already shown keeps them and stops both indicators.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(1, 0, 0);
                    }
                    srlContent.setRefreshing(false);
                    adapter.finishLoadMore();
                }
            };
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelInviteWorksRecord>>() {
                @Override
                public List<ChannelInviteWorksRecord> parseToTargetData(ApiResult apiResult) {
                    // Records are read from the "list" key of the successful result.
                    return apiResult.getSuccessList(new TypeToken<List<ChannelInviteWorksRecord>>() {
                    }.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ChannelInviteWorksRecord> list) {
                    // A page counts as the last one only when it is null or empty. A short page,
                    // such as 7 items for a page size of 20, still allows one more load.
                    return list == null || list.size() <= 0;
                }
            });

            // Method 0, the channel_id URL parameter and a page size of 20 are fixed when the
            // request is created; each later call only pages or refreshes it.
            request = new PagingRequest(getActivity(), "?m=Api&c=Manuscript&a=invite_record")
                    .setMethod(0)
                    .addUrlParams("channel_id", channelID)
                    .setPageSize(20)
                    .setListener(callback);
        }
        request.refresh();
    }

    /**
     * Binds one invite record. The cover, name and inviter open the work when tapped; the time and
     * status do not.
     */
    private class InviteRecordHolder extends BaseRecyclerHolder<ChannelInviteWorksRecord> implements View.OnClickListener {

        SimpleDraweeView sdvCover;
        TextView tvName;
        TextView tvAuthor;
        TextView tvTime;
        TextView tvStatus;

        public InviteRecordHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvCover = getView(R.id.sdv_cover);
            tvName = getView(R.id.tv_name);
            tvAuthor = getView(R.id.tv_author_name);
            tvTime = getView(R.id.tv_time);
            tvStatus = getView(R.id.tv_status);
            sdvCover.setOnClickListener(this);
            tvName.setOnClickListener(this);
            tvAuthor.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelInviteWorksRecord data) {
            super.setData(data);
            if (data != null){
                ViewGroup.LayoutParams layoutParams = sdvCover.getLayoutParams();
                // Type 3 gets a 162 dp cover loaded at 170 by 247, and every other type gets a 70
                // dp thumbnail. Both branches set the height because holders are recycled and
                // would otherwise keep the previous row's height.
                if (data.getObj_type() == 3){
                    layoutParams.height = ScreenUtil.dpToPx(162f);
                    sdvCover.setLayoutParams(layoutParams);
                    sdvCover.setImageURI(TPUtil.parseImg(data.getObj_img(), 170, 247));
                } else {
                    layoutParams.height = ScreenUtil.dpToPx(70f);
                    sdvCover.setLayoutParams(layoutParams);
                    sdvCover.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
                }
                tvName.setText(data.getObj_name());
                tvAuthor.setText(getString(R.string.channel_format_inviter,data.getInvite_name()));
                tvTime.setText(data.getObj_time());
                //0	待审核,1已审核,2未通过
                if (data.getObj_status() == 0) {
                    tvStatus.setText(R.string.wait_to_confirm);
                    tvStatus.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_fc6970));
                    tvStatus.setVisibility(View.VISIBLE);
                } else if (data.getObj_status() == 2){
                    tvStatus.setText(R.string.channel_btn_be_rejected);
                    tvStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999999));
                    tvStatus.setVisibility(View.VISIBLE);
                } else if (data.getObj_status() == 1){
                    tvStatus.setText(R.string.submit_channel_Included);
                    tvStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_ffaf23));
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A holder clicked before data is bound does nothing.
            if (getData() == null)return;
            // Types 1, 2 and 3 open their own detail screens, and any other type shows a toast
            // instead of navigating.
            switch (getData().getObj_type()) {
                case 1:
                    //漫画
                    ComicSerialsActivity.read(v.getContext(), getData().getObj_id());
                    break;
                case 2:
                    //剧本
                    DramaSerialsActivity.openDetail(new ContextProxy(v.getContext()), getData().getObj_id());
                    break;
                case 3:
                    //动画
                    MoviePresenter.readMovieSerials(new ContextProxy(v.getContext()), getData().getObj_id());
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
                    break;
            }
        }
    }
}
