/*
 * Shows the hot-topic and search-history part of the topic search screen. onActivityCreated builds
 * a history list with two row kinds, topic rows plus one trailing clear row keyed by an Integer,
 * and fetches the hot topics once. onResume reloads the history from the hosting
 * BlogTopicSearchActivity. Picking an allowed hot topic ends the activity with that topic as the
 * result, and tapping a history row posts a BlogTopicInputEvent with its name. Deletes in the
 * history are mirrored to the activity, and the section is hidden once no topic rows remain.
 */
package com.evneren.gugu.modules.conference.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.conference.activity.BlogTopicSearchActivity;
import com.evneren.gugu.modules.conference.event.BlogTopicInputEvent;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.conference.view.BlogHotTopicView;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BlogHotTopicFragment extends BaseFragment {

    private RecyclerView rvHistory;
    private BaseRecyclerAdapter historyAdapter;
    private View historyView;
    private BlogHotTopicView hotTopicView;
    /**
     * Built on the first fetch and reused for any later call.
     */
    private Request hotTopicRequest;
    private View topicBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blog_topic_hot, container, false);
        rvHistory = (RecyclerView) v.findViewById(R.id.rv_history_list);
        historyView = v.findViewById(R.id.view_history);
        topicBar = v.findViewById(R.id.topic_bar);
        hotTopicView = (BlogHotTopicView) v.findViewById(R.id.topic_view);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setLayoutManager(layoutManager);
        // Leaves a 0.5 dp gap above each history row.
        rvHistory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, ScreenUtil.dpToPx(0.5f), 0, 0);
            }
        });

        historyAdapter = new BaseRecyclerAdapter();
        // The adapter chooses a row layout by the class of each data item: a BlogTopicItem becomes
        // a history row, and an Integer becomes the clear-all footer.
        historyAdapter.addRegister(new AbsSingleRecyclerRegister<BlogTopicItem>(R.layout.item_blog_topic_history) {
            @Override
            public Class getDataClass() {
                return BlogTopicItem.class;
            }

            @Override
            public BaseRecyclerHolder<BlogTopicItem> onCreateHolder(View root, int layout) {
                return new HistoryHolder(root, layout);
            }
        });
        historyAdapter.addRegister(new AbsSingleRecyclerRegister<Integer>(R.layout.view_cloud_search_history_footview) {
            @Override
            public Class getDataClass() {
                return Integer.class;
            }

            @Override
            public BaseRecyclerHolder<Integer> onCreateHolder(View root, int layout) {
                return new HistoryClearHolder(root, layout);
            }
        });

        rvHistory.setAdapter(historyAdapter);

        getHotTopicByApi();
    }

    private void getHotTopicByApi(){
        if (hotTopicRequest == null) {
            hotTopicRequest = Request.build("?m=Api&c=Weibo&a=get_hot_topic_list");
        }
        hotTopicRequest.setMethod(0).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    topicBar.setVisibility(View.VISIBLE);
                    // The parsed list is final so that the text and click callbacks can index into
                    // it by position.
                    final List<BlogTopicItem> list = apiResult.getSuccessList(new TypeToken<List<BlogTopicItem>>(){}.getType(), "list");
                    hotTopicView.addAllTopic(list, new BlogHotTopicView.ITopicSetTextCallback() {
                        @Override
                        public void setText(TextView view, int position) {
                            view.setText(list.get(position).getName());
                        }
                    });
                    hotTopicView.setOnTopicClickListener(new BlogHotTopicView.OnTopicClickListener() {
                        @Override
                        public void onTopicClick(int position) {
                            BlogTopicItem blogTopicItem = list.get(position);

                            // A status of 0 marks a topic that may not be posted; the ban string
                            // only goes to CreateUtils.trace and the screen stays open.
                            if (blogTopicItem.getStatus() == 0) {//禁止使用
                                CreateUtils.trace(BlogHotTopicFragment.this, "onTopicClick() 该话题禁止发布", getString(R.string.blog_search_ban));
                            } else {
                                Intent data = new Intent();
                                // The picked topic goes back to the caller under "key_topic".
                                data.putExtra("key_topic", blogTopicItem);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            }

                        }
                    });
                }
            }

            @Override
            protected void onFail(Exception exc, String msg) {
               // Only a failed request hides the bar; a response that is not a success leaves the
               // bar as the layout set it.
               topicBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the rows follow the activity's current history list.
        refreshHistory();
    }

    public void refreshHistory() {
        // Under any other host activity, the history is left as it is.
        if(getActivity() instanceof BlogTopicSearchActivity){
            List<BlogTopicItem> historyList = ((BlogTopicSearchActivity) getActivity()).getHistoryList();
            if(historyList != null && historyList.size() > 0){
                // Clearing first stops rows from doubling up when the fragment resumes again.
                historyAdapter.clearData();

                historyView.setVisibility(View.VISIBLE);
                historyAdapter.addDataList(historyList);
                // Appends the footer; the value 1 matters only as an Integer, which the second
                // register matches by its class.
                historyAdapter.addData(1);

                historyAdapter.notifyDataSetChanged();
            } else {
                // An empty or null history hides the whole section but leaves the earlier adapter
                // data in place.
                historyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Row for one history topic: the delete button removes the topic, and a tap anywhere else on
     * the row posts the topic's name.
     */
    class HistoryHolder extends BaseRecyclerHolder<BlogTopicItem> implements View.OnClickListener {

        private TextView tvSearch;
        private View btnDel;

        public HistoryHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);

            tvSearch = (TextView) getView(R.id.tv_history_content);
            btnDel = getView(R.id.btn_history_del);

            btnDel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(BlogTopicItem bean) {
            super.setData(bean);
            tvSearch.setText(bean.getName());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_history_del:
                    // The adapter drops the item first, and then the activity is told, so that its
                    // stored history matches the adapter.
                    historyAdapter.removeData(getData());
                    historyAdapter.notifyItemRemoved(getAdapterPosition());

                    if (getActivity() instanceof BlogTopicSearchActivity) {
                        ((BlogTopicSearchActivity) getActivity()).delHistoryList(getData());
                    }

                    // A count of 1 means only the footer is left; with a single topic, deleting it
                    // leaves just the footer, so the section is hidden and the activity's history
                    // is cleared.
                    if (historyAdapter.getItemCount() == 1) {
                        historyView.setVisibility(View.GONE);

                        historyAdapter.clearData();
                        historyAdapter.notifyDataSetChanged();

                        if (getActivity() instanceof BlogTopicSearchActivity) {
                            ((BlogTopicSearchActivity) getActivity()).clearHistory();
                        }
                    }

                    break;
                default:
                    // Any click other than the delete button lands here, which in practice means a
                    // click on the row itself.
                    EventBus.getDefault().post(new BlogTopicInputEvent(getData().getName()));
                    break;
            }
        }
    }

    /**
     * Footer row whose button removes every history entry, both from the adapter and from the
     * activity.
     */
    class HistoryClearHolder extends BaseRecyclerHolder<Integer>{

        private TextView textView;

        public HistoryClearHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            textView = (TextView) getView(R.id.search_clear);

            textView.setText(R.string.blog_search_clear);
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the section and empties the adapter before telling the activity, in
                    // the same order as deleting the last row.
                    historyView.setVisibility(View.GONE);

                    historyAdapter.clearData();
                    historyAdapter.notifyDataSetChanged();

                    if (getActivity() instanceof BlogTopicSearchActivity) {
                        ((BlogTopicSearchActivity) getActivity()).clearHistory();
                    }
                }
            });
        }
    }
}
