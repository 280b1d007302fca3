/*
 * Searches topics by keyword in a paged list and hands the tapped topic back to the hosting
 * activity as its result. onActivityCreated builds the adapter and the scroll listener, reads the
 * keyword from BlogTopicSearchActivity and calls search. search clears the list, reuses one
 * PagingRequest, attaches a listener and refreshes. The listener callbacks fill the adapter and
 * set ismLoadMoreEnabled, and the scroll listener reads that flag to decide whether to call
 * loadMore. TopicHolder draws each item with the keyword highlighted and returns the item on tap.
 */
package com.evneren.gugu.modules.conference.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.conference.activity.BlogTopicSearchActivity;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.Serializable;
import java.util.List;

public class BlogTopicSearchFragment extends BaseFragment {

    /**
     * The inflated layout root itself, so fragment_blog_search_topic must have a RecyclerView as
     * its root element.
     */
    private RecyclerView rvSearch;
    /**
     * Created lazily by the first non-empty search and reused by later searches.
     */
    private PagingRequest pagingRequest;
    /**
     * Starts false and is set only in the success callbacks, so the scroll listener cannot reach
     * loadMore before pagingRequest exists.
     */
    private boolean ismLoadMoreEnabled;
    private BaseRecyclerAdapter searchAdapter;
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rvSearch = (RecyclerView) inflater.inflate(R.layout.fragment_blog_search_topic, container,false);
        return rvSearch;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchAdapter = new BaseRecyclerAdapter();
        searchAdapter.addRegister(new AbsSingleRecyclerRegister<BlogTopicItem>(R.layout.item_blog_search) {
            @Override
            public Class getDataClass() {
                return BlogTopicItem.class;
            }

            @Override
            public BaseRecyclerHolder<BlogTopicItem> onCreateHolder(View root, int layout) {
                return new TopicHolder(root,layout);
            }
        });
        rvSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSearch.setAdapter(searchAdapter);
        rvSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastItemPosition = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    lastItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }
                // A page loads only when scrolling stops with the last item showing. For example,
                // with 30 items the last visible position must be 29.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemPosition + 1 == searchAdapter.getItemCount()) {
                    if  (ismLoadMoreEnabled) {
                        pagingRequest.loadMore();
                    } else {
                        CreateUtils.trace(BlogTopicSearchFragment.this, "loadMore last page, 没有更多了", "没有更多了");
                    }
                }
            }
        });
        // A keyword search runs on its own only when the host is BlogTopicSearchActivity; other
        // hosts must call search themselves.
        if (getActivity() instanceof BlogTopicSearchActivity) {
            keyword = ((BlogTopicSearchActivity) getActivity()).keywords;
            search(keyword);
        }
    }

    public void search(String keyword) {
        // An empty or null keyword only shows a prompt, and the current list and request stay as
        // they are.
        if (TextUtils.isEmpty(keyword)) {
            CreateUtils.trace(this, "onSearch() keyword == null ", getString(R.string.comic_club_search_please_input_search_word));
            return;
        }
        // search may run before onActivityCreated has built the adapter, hence the null check.
        if (searchAdapter != null) {
            searchAdapter.clearData();
            searchAdapter.notifyDataSetChanged();
        }
        if (pagingRequest == null){
            pagingRequest = new PagingRequest(getActivity(), "?m=Api&c=Weibo&a=get_keyword_topic_list");
        }

        // The listener callbacks capture this method's keyword parameter, not the field, so each
        // result is tagged with the keyword of the search that produced it.
        pagingRequest.setMethod(0)
                .addUrlParams("keyword", keyword)
                .setPageSize(30)
                .setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                    @Override
                    public void onStartRefresh() {

                    }

                    @Override
                    public void onStartLoadMore() {

                    }

                    @Override
                    public void onRefreshSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            if (searchAdapter==null) {
                                return;
                            }
                            List<BlogTopicItem> list = result.getSuccessList(new TypeToken<List<BlogTopicItem>>() {}.getType(), "list");

                            // The list is cleared again here so that refreshed results replace the
                            // old ones instead of adding to them.
                            searchAdapter.clearData();
                            for (BlogTopicItem item : list) {
                                item.setSearchKeyword(keyword);
                            }

                            searchAdapter.addDataList(list);
                            searchAdapter.notifyDataSetChanged();

                            // A page shorter than the page size of 30 means there is nothing
                            // further. For example, 12 results turn loading off and 30 turn it on,
                            // and the next loadMore then returns the rest.
                            if (list.size()< pagingRequest.getPageSize()) {
                                ismLoadMoreEnabled = false;
                            } else {
                                ismLoadMoreEnabled = true;
                            }
                        }
                    }

                    @Override
                    public void onLoadMoreSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            if (searchAdapter==null) {
                                return;
                            }
                            List<BlogTopicItem> list = result.getSuccessList(new TypeToken<List<BlogTopicItem>>() {}.getType(), "list");
                            for (BlogTopicItem item : list) {
                                item.setSearchKeyword(keyword);
                            }
                            searchAdapter.addDataList(list);
                            searchAdapter.notifyDataSetChanged();
                            if (list.size()< pagingRequest.getPageSize()) {
                                ismLoadMoreEnabled = false;
                            } else {
                                ismLoadMoreEnabled = true;
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e, String statusMessage) {
                        if (pagingRequest.getCurrentPage()==1) {//如果是第一页搜索没有结果，那么就将自定义的话题显示出来
                            // The made-up item has topic_id "0" and status 1. setData therefore
                            // colours its whole name, and onClick returns it instead of blocking
                            // it as banned.
                            BlogTopicItem customItem = new BlogTopicItem();
                            customItem.setTopic_id("0");
                            customItem.setSearchKeyword(keyword);
                            customItem.setName(keyword);
                            customItem.setStatus(1);
                            searchAdapter.addData(0,customItem);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinally() {

                    }
                });
        pagingRequest.refresh();
    }

    /**
     * Binds one topic row and, on tap, returns that topic to the activity.
     */
    class TopicHolder extends BaseRecyclerHolder<BlogTopicItem> implements View.OnClickListener{

        private TextView tvTopicName;
        private TextView tvTopicDes;
        private TextView tvHint;

        /**
         * Highlight colour for the whole-name case. The partial-match branch parses the same value
         * itself.
         */
        private final String color = "#fc6970";
        /**
         * One builder per holder, reused across binds, so it must be cleared after each use.
         */
        private HtmlStringBuilder builder;

        public TopicHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            tvTopicName = (TextView) getView(R.id.tv_topic_name);
            tvTopicDes = (TextView) getView(R.id.tv_topic_des);
            tvHint = (TextView) getView(R.id.tv_topic_hint);
            builder = new HtmlStringBuilder(getResources());
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(BlogTopicItem data) {
            super.setData(data);
            tvTopicDes.setText(getString(R.string.blog_search_content_count,data.getWeibo_count()));

            // Status 0 marks a banned topic. The hint is cleared in every other case because
            // holders are recycled.
            if (data.getStatus() == 0) {
                tvHint.setText(R.string.blog_search_ban);
            } else {
                tvHint.setText("");
            }

            String topicID = data.getTopic_id();
            // Items with id "0" (the made-up topic) or a name equal to the keyword show the whole
            // "#name#" coloured. clear() then empties the shared builder for the next bind.
            if ("0".equals(topicID) || data.getName().equals(data.getSearchKeyword())) {
                builder.appendColorStr(color, "#").appendColorStr(color, data.getName()).appendColorStr(color, "#");
                tvTopicName.setText(builder.build());
                builder.clear();
            } else {
                // With no keyword there is nothing to highlight, and the name view keeps whatever
                // text it last held.
                if (TextUtils.isEmpty(data.getSearchKeyword())) {
                    return;
                }

                // If the keyword is not in the name, the name is shown through a format string
                // with no highlight.
                int index = data.getName().indexOf(data.getSearchKeyword());
                CreateUtils.trace(BlogTopicSearchFragment.this, "dev index = " + index);
                if (index == -1) {
                    tvTopicName.setText(getString(R.string.blog_topic_name,data.getName()));
                    return;
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append("#").append(data.getName()).append("#");

                int color = Color.parseColor("#fc6970");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);

                // +1 skips the leading "#"
                int start = index+1;
                int end = start + data.getSearchKeyword().length();
                // Keeps the span inside "#name#", which is two characters longer than the name.
                // For example, name "abcde" and keyword "cd" give index 2, start 3 and end 5,
                // which colours "cd" in "#abcde#".
                if(start >= 0 && start < end && end <= data.getName().length()+2) {
                    spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                tvTopicName.setText(spannableStringBuilder);

            }
        }

        @Override
        public void onClick(View v) {
            // A banned topic only shows the ban message. Any other topic is put in the result
            // Intent under "key_topic", sent with RESULT_OK, and the activity finishes.
            if (getData() != null) {
                if (getData().getStatus() == 0) {
                    CreateUtils.trace(BlogTopicSearchFragment.this,"TopicHolder onClickNext() 该话题禁止发布", getString(R.string.blog_search_ban));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("key_topic", (Serializable) getData());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

}
