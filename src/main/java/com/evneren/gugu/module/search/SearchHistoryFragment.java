/*
 * Shows hot-search tags above a list of past searches, leaving all text, titles, row data class
 * and click handling to a presenter rebuilt from the fragment arguments. onActivityCreated starts
 * the hot-search load and then builds the history adapter. onResume then pulls the current history
 * from the presenter and redraws it, so the adapter exists before that first redraw. The presenter
 * pushes results back through setHotSearchVisibility, setHistoryVisibility and setHistoryEmpty.
 * The history list always ends with one Integer row that renders the clear-all footer.
 */
package com.evneren.gugu.module.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.module.search.contract.SearchHistoryFragmentContract;
import com.evneren.gugu.modules.conference.view.BlogHotTopicView;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.List;

public class SearchHistoryFragment extends MvpFragment<SearchHistoryFragmentContract.Presenter> implements SearchHistoryFragmentContract.View {

    private RecyclerView rvHistory;
    private TextView tvHistoryTitle;
    private TextView tvHotSearchTitle;
    private BlogHotTopicView hotTopicView;
    private View historyView;
    private EmptyRecyclerAdapter historyAdapter;

    /**
     * The presenter class goes into the arguments through ControllerBuilder so createPresenter can
     * rebuild the same presenter type, including when Android recreates the fragment from its
     * arguments.
     */
    public static SearchHistoryFragment newInstance(Class<? extends SearchHistoryFragmentContract.Presenter> presenterClass) {
        Bundle bundle = ControllerBuilder.attachControllerToArgument(new Bundle(), presenterClass);
        SearchHistoryFragment instance = new SearchHistoryFragment();
        instance.setArguments(bundle);
        return instance;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_blog_topic_hot, container, false);
        tvHotSearchTitle = view.findViewById(R.id.topic_bar);
        hotTopicView = view.findViewById(R.id.topic_view);
        historyView = view.findViewById(R.id.view_history);
        tvHistoryTitle = view.findViewById(R.id.tv_history_title);
        rvHistory = view.findViewById(R.id.rv_history_list);
        return view;
    }

    @NonNull
    @Override
    protected SearchHistoryFragmentContract.Presenter createPresenter() {
        // The cast assumes the class stored by newInstance implements this contract's Presenter.
        // The fragment is passed as the presenter's view.
        return (SearchHistoryFragmentContract.Presenter) ControllerBuilder.create(getArguments(), SearchHistoryFragmentContract.View.class).build(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The hot-search load finishes asynchronously and reports through setHotSearchVisibility.
        // The adapter is built here so that setHistoryVisibility in onResume finds it.
        getPresenter().loadSearchHot();
        setRecyclerAdapter();

    }

    @Override
    public void setRecyclerAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setBackgroundResource(R.color.color_ffffff);
        // Forces the list to fill its parent whatever height the layout gives it.
        rvHistory.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        rvHistory.setLayoutManager(layoutManager);
        // Leaves a 0.5 dp gap above every row, the first row and the footer included.
        rvHistory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, DisplayUtils.dp2px(0.5f), 0, 0);
            }
        });
        historyAdapter = new EmptyRecyclerAdapter();
        // History rows use whatever data class the presenter reports, which is String for
        // SearchHistoryFragmentPresenter. That is what separates them from the Integer footer
        // registered next.
        historyAdapter.addRegister(new AbsSingleRecyclerRegister(R.layout.item_blog_topic_history) {
            @Override
            public Class getDataClass() {

                return getPresenter().getHistoryClass();
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View view, int viewType) {
                return new HistoryViewHolder(view, viewType);
            }
        });
        // Footer register: setHistoryVisibility appends the value 1 as this row's data.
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
        // Zero means the presenter has no title resource, so the layout's own text stays.
        if (getPresenter().getHistoryTitle() != 0) {
            tvHistoryTitle.setText(getPresenter().getHistoryTitle());
        }
    }

    @Override
    public void setHotSearchVisibility(List list) {
        // A null list comes from the presenter's error path. Null and empty both hide the title
        // and the tag view.
        if (list != null && list.size() > 0) {
            tvHotSearchTitle.setVisibility(View.VISIBLE);
            if (getPresenter().getHotSearchTitle() != 0) {
                tvHotSearchTitle.setText(getPresenter().getHotSearchTitle());
            }
            hotTopicView.setVisibility(View.VISIBLE);
            // Tags get their text by position from the presenter. The list shown here and the
            // presenter's own list must therefore keep the same order.
            hotTopicView.addAllTopic(list, new BlogHotTopicView.ITopicSetTextCallback() {
                            @Override
                            public void setText(TextView textView, int position) {
                                textView.setText(getPresenter().getHotSearchText(position));
                            }
                        }
            );
            hotTopicView.setOnTopicClickListener(new BlogHotTopicView.OnTopicClickListener() {
                @Override
                public void onTopicClick(int position) {
                    getPresenter().onHotSearchItemClick(position);
                }
            });
        } else {
            tvHotSearchTitle.setVisibility(View.GONE);
            hotTopicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHistoryVisibility() {
        // The list is asked for on every call, so a removal made in the presenter shows up on the
        // next redraw.
        List<String> list = getPresenter().onRefreshHistoryList();
        if (list != null && list.size() > 0) {
            if (historyAdapter != null) {
                // Old rows are cleared and the empty state is dropped, then history rows and one
                // footer are added, with a single notify at the end. For example, history
                // ["a","b"] yields three rows: "a", "b", then the footer.
                historyAdapter.clearData();
                historyAdapter.cancelEmpty();
                historyView.setVisibility(View.VISIBLE);
                historyAdapter.addDataList(list);
                historyAdapter.addData(1);
                historyAdapter.notifyDataSetChanged();
            }
        } else {
            // historyView is not hidden here; only the adapter switches to its empty state.
            setHistoryEmpty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading on each resume picks up searches recorded while the fragment was off screen.
        setHistoryVisibility();
    }

    @Override
    public EmptyRecyclerAdapter getAdapter() {
        return historyAdapter;
    }

    @NonNull
    @Override
    public SearchHistoryFragmentContract.Presenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    public void setHistoryEmpty() {
        historyAdapter.setEmptyBackgroundColor(R.color.color_ffffff);
        historyAdapter.setEmpty(2, R.drawable.kzt_2, 0);
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }


    /**
     * One listener serves both the whole row and its delete icon, told apart by view id.
     */
    private class HistoryViewHolder extends BaseRecyclerHolder implements View.OnClickListener {
        private TextView tvHistoryName;
        private ImageView ivDel;

        public HistoryViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvHistoryName = (TextView) getView(R.id.tv_history_content);
            ivDel = (ImageView) getView(R.id.btn_history_del);
            ivDel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Text comes from the presenter by adapter position, not from the bound data. This
            // works because history rows come first, so position i is history index i.
            tvHistoryName.setText(getPresenter().getHistoryItemText(getAdapterPosition()));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_history_del:
                    // The presenter removes that entry and calls setHistoryVisibility, which
                    // rebuilds every row.
                    getPresenter().onClearHistoryItemClick(getAdapterPosition());
                    break;
                default:
                    // Any click other than the delete icon runs the search for that row's term.
                    getPresenter().onHistoryItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Footer row, whose label, background and clear-all click are all set in code.
     */
    private class HistoryClearHolder extends BaseRecyclerHolder<Integer> {
        private TextView textView;

        public HistoryClearHolder(View itemView, int viewType) {
            super(itemView, viewType);
            textView = (TextView) getView(R.id.search_clear);
            textView.setText(R.string.blog_search_clear);
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onClearAllHistoryClick();
                }
            });
        }
    }
}
