/*
 * Channel search screen. Typed text is stripped of newlines and tabs, and the search button,
 * pull-to-refresh and the retry widget all resend the current keyword through one PagingRequest,
 * while endless scrolling fetches further pages of 30. Results live in mList, which the inner
 * adapter reads directly; the request callbacks replace or append to it and switch the loading
 * widget. The shared flags mLoading and mLoadMore keep a single load-more in flight and stop
 * paging after an empty page. Between onStart and onStop it listens on EventBus to open the apply
 * dialog and to mark a channel once an application succeeds.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mtl.log.a_2;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.dialog.ChannelApplyDialog;
import com.evneren.gugu.modules.channel.domain.Channel;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.widget.ChannelSearchItem;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelSearchActivity extends BaseActivity {
    protected EditText etSearch;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView rvContent;
    private LinearLayoutManager mLinearLayoutManager;
    protected PagingRequest channelListRequest;
    protected ComicLoadingWidget mLoadingWidget;
    protected ArrayList<Object> mList;
    private String mChannelId;
    protected TextView mTvCount;
    protected View mBtnSearch;
    /**
     * True only while the last page returned items; written by isNoMoreData in the paging rule.
     */
    protected boolean mLoadMore;
    /**
     * True while a request is pending. It is set by pull-to-refresh, retry and load-more, and
     * cleared in every callback path.
     */
    protected boolean mLoading;

    protected static final int PAGE_SIZE = 30;

    public static void open(Context context) {
        final Intent intent = new Intent(context, ChannelSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Subscribed only while the activity is started, so events posted while it is stopped never
     * reach onResult.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter is attached, so getItemCount and the callbacks always find a
        // list.
        mList = new ArrayList<>();
        setContentView(R.layout.activity_search_channel_legacy);

        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch = findView(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou = before + count;

                // Filters the whole field rather than s, and calls setText only when something was
                // stripped. setText runs this watcher again; on that second pass nothing changes
                // and the loop ends. Pasting "ab\ncd" sets "abcd" and then stops. The cursor is
                // moved to the end each time.
                String editable = etSearch.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    etSearch.setText(str);
                }
                etSearch.setSelection(etSearch.length());
                cou=etSearch.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refreshLayout = findView(R.id.srl_refresh);
        rvContent = findView(R.id.rv_content);
        mBtnSearch = findViewById(R.id.btn_search);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        // Shows loading state code 0 before the first request is sent.
        mLoadingWidget.setComicLoading(0, 0, 0);
        configRecycler();
        // Sends an initial search with whatever text the field holds at creation.
        onRequest();
    }

    /**
     * 过滤换行符和制表符
     * */
    public static String stringFilter(String str)throws PatternSyntaxException{
        // Matches a single newline or tab, and replaceAll removes each one, so "a\tb\n" becomes
        // "ab". The pattern is compiled on every call.
        String regEx="[\n\t]";
        Pattern   p   =   Pattern.compile(regEx);
        Matcher   m   =   p.matcher(str);
        return   m.replaceAll("");
    }

    protected void onRequest(){
        // Builds the request only once, so every trigger below shares the same request and
        // callback.
        initSearchRequest();
        // The keyword parameter is set from the current text before each refresh, so a new search
        // always uses what is typed now.
        channelListRequest.addUrlParams("keyword", etSearch.getText().toString())
                .refresh();

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(v);
                channelListRequest
                        .addUrlParams("keyword", etSearch.getText().toString())
                        .refresh();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a request as pending so the scroll listener cannot start a load-more while
                // the refresh is out.
                mLoading = true;
                channelListRequest
                        .addUrlParams("keyword", etSearch.getText().toString())
                        .refresh();
            }
        });
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mLoading = true;
                channelListRequest
                        .addUrlParams("keyword", etSearch.getText().toString())
                        .refresh();
            }
        });
    }


    /**
     * A search-button event carries a Channel in data. Only channel_type 0 opens the apply dialog,
     * and its ID is kept in mChannelId so a later apply result can find the row.
     */
    @Subscribe
    public void onResult(ChannelCreateEvent event){
        if (event.type.equals("on_click_search_btn")) {
            Channel channel = (Channel) event.data;

            if (channel.channel_type == 0) {
                mChannelId = channel.channel_id;
                ChannelApplyDialog.setView(this, channel.channel_id);
            }
        }
        // On a successful apply, the row matching mChannelId gets allow_apply 2 and only that row
        // is redrawn. The search stops at the first match. If no dialog was opened, mChannelId is
        // null, equals returns false and nothing changes.
        if (event.type.equals(ChannelCreateEvent.ADD_MEMBER_APPLY) && event.action) {
            for (int i = 0; i < mList.size(); i++) {
                Channel channel = (Channel) mList.get(i);
                if (channel.channel_id.equals(mChannelId)) {
                    channel.allow_apply = 2;
                    rvContent.getAdapter().notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    private void configRecycler() {
        mLinearLayoutManager = new LinearLayoutManager(a_2.getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(mLinearLayoutManager);
        rvContent.setAdapter(new ChannelSearchAdapter());
        rvContent.addItemDecoration(new ColorDividerItemDecoration(
                1,
                ScreenUtil.dpToPx(1.0F), R.color.color_f2f2f2));

        // A further page is requested only when the last page had items and no request is pending.
        rvContent.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (mLoadMore && !mLoading) {
                    mLoading = true;
                    channelListRequest.loadMore();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll events are kept from the base listener while a request is pending.
                // Afterwards it receives !mLoadMore through setLoading, which is true once a page
                // came back empty.
                if (!mLoading){
                    super.onScrolled(recyclerView, dx, dy);
                    setLoading(!mLoadMore);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.color_fc6970);
    }

    private void initSearchRequest() {
        // Skipped on later calls, which keeps the single callback and paging rule.
        if (channelListRequest == null) {
            channelListRequest = new PagingRequest(this, ChannelCreateApi.GET_SEARCH_CHANNEL_LIST);
            SingleTypeRefreshAndLoadMoreCallback<List<Channel>> callback = new
                    SingleTypeRefreshAndLoadMoreCallback<List<Channel>>() {
                        @Override
                        protected void onRefreshDataSuccess(List<Channel> result) {
                            // Flags are cleared first so every outcome below ends the pending
                            // state.
                            mLoading = false;
                            refreshLayout.setRefreshing(false);
                            // An empty list clears the old rows and then shows empty state code 2.
                            // A null result shows the same state but leaves mList untouched.
                            if (result != null) {
                                mLoadingWidget.setVisibility(View.GONE);
                                if (mList == null) {
                                    mList = new ArrayList<>();
                                }
                                mList.clear();
                                mList.addAll(result);
                                rvContent.getAdapter().notifyDataSetChanged();
                                if (result.size() == 0) {
                                    mLoadingWidget.setVisibility(View.VISIBLE);
                                    mLoadingWidget.setComicLoading(2, 0, 0);
                                }
                            } else {
                                mLoadingWidget.setVisibility(View.VISIBLE);
                                mLoadingWidget.setComicLoading(2, 0, 0);
                            }
                        }
                        @Override
                        protected void onLoadMoreDataSuccess(List<Channel> result) {
                            mLoading = false;
                            // Appends to the rows already shown; a null page adds nothing.
                            if (result != null) {
                                mList.addAll(result);
                                rvContent.getAdapter().notifyDataSetChanged();
                            }
                        }

                        @Override
                        protected void onNoMoreData() {
                            // Only ends the pending state; mLoadMore was already set to false in
                            // isNoMoreData.
                            mLoading = false;
                        }

                        @Override
                        public void onFail(Exception e, String msg) {
                            // Shows error state code 1 over the list even if rows are loaded.
                            super.onFail(e, msg);
                            mLoading = false;
                            refreshLayout.setRefreshing(false);
                            mLoadingWidget.setVisibility(View.VISIBLE);
                            mLoadingWidget.setComicLoading(1, 0, 0);
                        }
                    };
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<Channel>>() {
                @Override
                public List<Channel> parseToTargetData(ApiResult apiResult) {
                    return apiResult.getSuccessList(new TypeToken<List<Channel>>(){}.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<Channel> data) {
                    // Sets the paging flag as a side effect. A page of 30 or of 12 sets mLoadMore
                    // true and paging continues; an empty page sets it false, and it stays false
                    // until a later page returns items.
                    mLoadMore = data != null && data.size() > 0;
                    return data == null || data.size() == 0;
                }
            });
            // Method 0 and pages of PAGE_SIZE items; the keyword is added separately before each
            // refresh.
            channelListRequest.setMethod(0)
                    .setPageSize(PAGE_SIZE)
                    .setListener(callback);
        }
    }

    /**
     * Reads mList directly, so the list and notify calls in the callbacks must stay in step. Each
     * row view is a ChannelSearchItem created in code, not inflated.
     */
    private class ChannelSearchAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelHolder(new ChannelSearchItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChannelHolder) holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        private class ChannelHolder extends RecyclerView.ViewHolder {
            private ChannelSearchItem mItem;

            ChannelHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder always passes a ChannelSearchItem.
                mItem = (ChannelSearchItem) itemView;
            }

            public void bind(Object data) {
                // Passes the raw list element; ChannelSearchItem.setData takes an Object.
                mItem.setData(data);
            }


        }
    }
}
