/*
 * A screen showing search history and hot searches, which hands all data and actions to a
 * presenter built from the controller class that newInstance stores in the arguments. onCreateView
 * binds the views and creates the presenter. onActivityCreated asks it to load hot searches and
 * builds the list adapter, and onResume then refills the history, so the adapter exists before its
 * first use. The history list holds the presenter's history entries followed by one Integer item
 * that renders a clear-all footer. Rows call back into the presenter with their adapter position
 * as the index.
 */
package com.evneren.gugu.modules.home.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.modules.conference.view.BlogHotTopicView;
import com.evneren.gugu.modules.home.contract.SearchHistoryFragmentContract;

import java.util.List;

public class SearchHistoryFragment extends BaseFragment implements SearchHistoryFragmentContract.View {

    /**
     * This stays null until setRecyclerAdapter runs in onActivityCreated.
     */
    private EmptyRecyclerAdapter historyAdapter;
    private RecyclerView rvHistory;
    private SearchHistoryFragmentContract.Presenter presenter;
    private View historyView;
    private BlogHotTopicView hotTopicView;
    private TextView tvHotSearchTitle;
    private TextView tvHistoryTitle;

    /**
     * The presenter class travels in the arguments, so the fragment can rebuild the same presenter
     * through getHistoryFragmentPresenter.
     */
    public static SearchHistoryFragment newInstance(Class<? extends SearchHistoryFragmentContract.Presenter> presenterClass){
        Bundle bundle = ControllerBuilder.attachControllerToArgument(new Bundle(),presenterClass);
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_blog_topic_hot,container,false);
        rvHistory = (RecyclerView) view.findViewById(R.id.rv_history_list);
        historyView = view.findViewById(R.id.view_history);
        tvHotSearchTitle = (TextView) view.findViewById(R.id.topic_bar);
        tvHistoryTitle = (TextView) view.findViewById(R.id.tv_history_title);
        hotTopicView = (BlogHotTopicView) view.findViewById(R.id.topic_view);
        // The presenter is built during view creation so that onActivityCreated and onResume can
        // call it directly.
        presenter = getHistoryFragmentPresenter();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter has to be created here, because onResume calls setHistoryVisibility, which
        // uses historyAdapter.
        presenter.loadSearchHot();
        setRecyclerAdapter();
    }

    @Override
    public void setRecyclerAdapter(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setBackgroundResource(R.color.color_ffffff);
        rvHistory.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        rvHistory.setLayoutManager(layoutManager);
        rvHistory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets a 0.5dp top offset, which leaves a thin gap above each item.
                outRect.set(0, ScreenUtil.dpToPx(0.5f), 0, 0);
            }
        });

        historyAdapter = new EmptyRecyclerAdapter();
        // getDataClass ties this row layout to items of the presenter's history class, while the
        // next register ties Integer items to the clear-all footer layout.
        historyAdapter.addRegister(new AbsSingleRecyclerRegister<Object>(R.layout.item_blog_topic_history) {
            @Override
            public Class getDataClass() {
                return presenter.getHistoryClass();
            }

            @Override
            public BaseRecyclerHolder<Object> onCreateHolder(View view, int viewType) {
                return new HistoryViewHolder(view, viewType);
            }
        });
        historyAdapter.addRegister(new AbsSingleRecyclerRegister<Integer>(R.layout.view_cloud_search_history_footview) {
            @Override
            public Class getDataClass() {
                return Integer.class;
            }

            @Override
            public BaseRecyclerHolder<Integer> onCreateHolder(View view, int viewType) {
                return new HistoryClearHolder(view, viewType);
            }
        });

        rvHistory.setAdapter(historyAdapter);

        // A title resource of 0 means the presenter supplies no title, so the layout's own text is
        // kept.
        if(presenter.getHistoryTitle()!=0){
            tvHistoryTitle.setText(presenter.getHistoryTitle());
        }

    }

    @Override
    public void setHotSearchVisibility(List hotList) {
        // A null or empty list hides both the hot-search title and the tag view.
        if(hotList != null && hotList.size() >0){
            tvHotSearchTitle.setVisibility(View.VISIBLE);
            if(presenter.getHotSearchTitle()!=0){
                tvHotSearchTitle.setText(presenter.getHotSearchTitle());
            }
            hotTopicView.setVisibility(View.VISIBLE);
            hotTopicView.addAllTopic(hotList, new BlogHotTopicView.ITopicSetTextCallback() {
                @Override
                public void setText(TextView textView, int position) {
                    // Tag text comes from the presenter by position, so the presenter's data must
                    // line up with the list passed in.
                    textView.setText(presenter.getHotSearchText(position));
                }
            });
            hotTopicView.setOnTopicClickListener(new BlogHotTopicView.OnTopicClickListener() {
                @Override
                public void onTopicClick(int position) {
                    presenter.onHotSearchItemClick(position);
                }
            });
        } else {
            tvHotSearchTitle.setVisibility(View.GONE);
            hotTopicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHistoryVisibility() {
        // The history is fetched fresh on every call, which includes every onResume.
        List historyList = presenter.onRefreshHistoryList();
        if(historyList!= null && historyList.size() > 0) {
            // Clearing first stops entries from repeating when the fragment resumes several times.
            // For example, 3 entries always give 4 adapter items, the last being the footer.
            historyAdapter.clearData();
            historyAdapter.cancelEmpty();
            historyView.setVisibility(View.VISIBLE);
            historyAdapter.addDataList(historyList);
            // Integer item renders the "clear all" footer
            historyAdapter.addData(1);
            historyAdapter.notifyDataSetChanged();
        } else {
            // A null or empty history replaces the list with the adapter's empty state.
            setHistoryEmpty();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        setHistoryVisibility();
    }

    @Override
    public EmptyRecyclerAdapter getAdapter() {
        return historyAdapter;
    }

    @Override
    public SearchHistoryFragmentContract.Presenter getHistoryFragmentPresenter() {
        // The presenter is built only once, and later calls return the same instance.
        if(presenter == null){
             presenter = (SearchHistoryFragmentContract.Presenter) ControllerBuilder.create(getArguments(),SearchHistoryFragmentContract.View.class).build(this);
        }
        return presenter;
    }

    @Override
    public void setHistoryEmpty() {
        historyAdapter.setEmptyBackgroundColor(R.color.color_ffffff);
        historyAdapter.setEmpty(2, R.drawable.kzt_2, 0);
    }

    /**
     * History entries come first in the adapter, so getAdapterPosition 0 to n-1 matches the
     * presenter's history index.
     */
    private class HistoryViewHolder extends BaseRecyclerHolder implements View.OnClickListener{

        private TextView tvHistoryName;
        private ImageView ivDel;

        public HistoryViewHolder(View itemView, int layoutViewRes) {
            super(itemView, layoutViewRes);
            tvHistoryName = (TextView) getView(R.id.tv_history_content);
            ivDel = (ImageView) getView( R.id.btn_history_del);

            ivDel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            tvHistoryName.setText(presenter.getHistoryItemText(getAdapterPosition()));
        }

        @Override
        public void onClick(View view) {
            // A tap on the delete icon removes that one entry, and a tap anywhere else on the row
            // selects the entry.
            switch (view.getId()){
                case R.id.btn_history_del:
                    presenter.onClearHistoryItemClick(getAdapterPosition());
                    break;
                    default:
                        presenter.onHistoryItemClick(getAdapterPosition());
                        break;
            }
        }
    }

    /**
     * The holder for the single Integer footer item, which asks the presenter to clear all
     * history.
     */
    private class HistoryClearHolder extends BaseRecyclerHolder<Integer>{

        private TextView textView;

        public HistoryClearHolder(View itemView, int layoutViewRes) {
            super(itemView, layoutViewRes);
            textView = (TextView) getView(R.id.search_clear);
            textView.setText(R.string.blog_search_clear);
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onClearAllHistoryClick();
                }
            });
        }

    }

}
