/*
 * Fragment with a horizontal row of four filter tabs above a child list fragment built for
 * FollowListController. configRecyclerView makes one BlogTopicItem per label, with its index as
 * the topic id, and marks the first one selected. Tapping an unselected tab moves the selection,
 * redraws the row and posts a FollowFilterEvent carrying that tab's id. The child list is attached
 * in fetchData.
 */
package com.evneren.gugu.modules.home.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.home.controller.FollowListController;
import com.evneren.gugu.modules.home.event.FollowFilterEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class HomeFollowFragment extends BaseFragment {

    /**
     * The order of these labels fixes their ids: index 0 through 3 become topic ids "0" through
     * "3".
     */
    private String[] TYPE_STR = {"全部", "大触", "追番", "漫画社"};
    private RecyclerView rvFilter;
    /**
     * onClick resets the status of every item here before marking the tapped one, so only one tab
     * is left with status 1.
     */
    private List<BlogTopicItem> filterDatas;
    private BaseRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_follow, container, false);
        rvFilter = (RecyclerView) view.findViewById(R.id.rv_filter);
        configRecyclerView();
        return view;
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // replace() swaps out whatever fragment occupies fragment_content, so repeated fetchData
        // calls still leave a single list. Using the child manager ties that list to this
        // fragment.
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(FollowListController.class);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }

    private void configRecyclerView() {
        filterDatas = new ArrayList<>();
        for (int i = 0; i < TYPE_STR.length; i++) {
            BlogTopicItem t = new BlogTopicItem();
            t.setName(TYPE_STR[i]);
            // The id is the index as text; for example, the third label gets "2", and this is the
            // value FollowFilterEvent carries.
            t.setTopic_id(String.valueOf(i));
            // Only the first tab starts with status 1; status is not set on the others.
            if (i == 0) {
                t.setStatus(1);
            }
            filterDatas.add(t);
        }
        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<BlogTopicItem>(R.layout.tab_home_update_date) {
            @Override
            public Class getDataClass() {
                return BlogTopicItem.class;
            }

            @Override
            public BaseRecyclerHolder<BlogTopicItem> onCreateHolder(View root, int layout) {
                return new FollowFilterHolder(root, layout);
            }
        });

        adapter.addDataList(filterDatas);
        // A horizontal orientation lays the tabs out in one scrollable row.
        rvFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFilter.setAdapter(adapter);
        rvFilter.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every tab, including the last, gets a 15 dp gap on its right, replacing whatever
                // the default offsets set.
                outRect.set(0, 0, ScreenUtil.dpToPx(15), 0);
            }
        });

    }

    private class FollowFilterHolder extends BaseRecyclerHolder<BlogTopicItem> implements View.OnClickListener {
        private TextView tvName;

        private FollowFilterHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            tvName = (TextView) getView(R.id.tab_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(BlogTopicItem data) {
            super.setData(data);
            tvName.setText(data.getName());
            // Status 1 marks the selected tab and gets white text on the filled background; any
            // other value gets grey text on the white background.
            if (data.getStatus() == 1) {
                tvName.setTextColor(Color.parseColor("#ffffff"));
                tvName.setBackgroundResource(R.drawable.bg_e84d55_corner_25_border_dbdbdb);
            } else {
                tvName.setTextColor(Color.parseColor("#666666"));
                tvName.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_dbdbdb);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected tab, or a holder without data, does nothing, so the
            // same filter is never posted twice in a row.
            if (getData() != null && getData().getStatus() != 1) {
                for (BlogTopicItem t : filterDatas) {
                    t.setStatus(0);
                }
                getData().setStatus(1);
                // A full rebind restyles both the previously selected tab and the newly selected
                // one.
                adapter.notifyDataSetChanged();
                //触发Event，规定对应的页面刷新数据
                EventBus.getDefault().post(new FollowFilterEvent(getData().getTopic_id()));
            }
        }
    }
}
