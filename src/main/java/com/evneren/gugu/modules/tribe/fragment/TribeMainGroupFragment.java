/*
 * Shows a horizontal strip of filter tabs built from the string array in the arguments, and swaps
 * the child fragment under R.id.fragment_content to match the selected tab. onCreateView reads the
 * arguments, builds the tab items with index 1 preselected and sets mCurrIndex to 1. fetchData
 * then creates one child per tab, of guidance or comment-list kind depending on mType, and adds
 * the child at index 1. A tab click updates the status flags shared through filterData, logs an
 * analytics event and calls setTransaction, which hides the added children and shows or adds the
 * chosen one; onRefresh and getCurrentFragment act on the child at mCurrIndex.
 */
package com.evneren.gugu.modules.tribe.fragment;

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
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TribeMainGroupFragment extends BaseFragment{

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    public final static String TYPE_STR="type_str";
    public final static String TYPE="type";
    private RecyclerView rvFilter;
    private BaseRecyclerAdapter adapter;
    /**
     * Tab items; status 1 marks the selected tab, which the holder reads when binding and onClick
     * rewrites.
     */
    private List<BlogTopicItem> filterData;
    private int mType; // 0：入门指导，1：评论列表
    private String[] mTypeStr;
    /**
     * Index into both mListFragment and filterData of the visible child; it starts at 1 to match
     * the preselected tab.
     */
    private int mCurrIndex;
    private List<BaseFragment> mListFragment;

    /**
     * onCreateView reads both arguments unguarded, so instances must be created here.
     */
    public static TribeMainGroupFragment newInstance(String[] typeStr, int type){
        TribeMainGroupFragment fragment=new TribeMainGroupFragment();
        Bundle bundle=new Bundle();
        bundle.putStringArray(TYPE_STR,typeStr);
        bundle.putInt(TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public int getCurrIndex() {
        return mCurrIndex;
    }

    public List<BlogTopicItem> getFilterData() {
        return filterData;
    }

    public void setFilterData(List<BlogTopicItem> filterData) {
        this.filterData = filterData;
    }

    /**
     * Casts the current child to the type fetchData created for mType; any other mType does
     * nothing, and mListFragment must already be filled.
     */
    public void onRefresh() {
        if (mType == 0)
            ((TribeMainGuidanceFragment) mListFragment.get(mCurrIndex)).onRefresh();

        if (mType == 1)
            ((TribeMainCommentListFragment) mListFragment.get(mCurrIndex)).onRefresh();
    }

    /**
     * Returns null until fetchData has created children, for example when the type array is empty.
     */
    public Fragment getCurrentFragment(){
        if(mListFragment != null && mListFragment.size()>0)
            return mListFragment.get(mCurrIndex);
        return null;
    }



    @Override
    protected void fetchData() {
        // Children are created only here, so mListFragment stays empty until this runs; each loop
        // index becomes the child's position argument and matches the topic_id of the tab at that
        // index.
        super.fetchData();

        if (mType == 0) {
            for (int i = 0; i < mTypeStr.length; i++) {
                mListFragment.add(TribeMainGuidanceFragment.newInstance(i));
            }

        }

        if (mType == 1) {
            for (int i = 0; i < mTypeStr.length; i++) {
                mListFragment.add(TribeMainCommentListFragment.newInstance(i));
            }


        }

        // Index 1 is added first so the shown child agrees with the tab preselected in
        // configRecyclerView and with mCurrIndex.
        if (mListFragment.size() > 0) {
            if (mType == 0)
                getChildFragmentManager().beginTransaction().add(R.id.fragment_content, mListFragment.get(1)).commit();
            else
                getChildFragmentManager().beginTransaction().add(R.id.fragment_content, mListFragment.get(1)).commit();
        }

        // Posting through the view delays the HomeTipEvent by 300 ms on the main thread; it is
        // sent only for type 0 when Settings.isRegistered() is true.
        if (mType == 0 && Settings.isRegistered()) {
            rvFilter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new HomeTipEvent(10, rvFilter));
                }
            }, 300);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before configRecyclerView, which builds one tab per entry of mTypeStr.
        mTypeStr = getArguments().getStringArray(TYPE_STR);
        mType = getArguments().getInt(TYPE);
        mListFragment = new ArrayList<>();
        View v = inflater.inflate(R.layout.fragment_tribe_group, container, false);
        rvFilter = (RecyclerView) v.findViewById(R.id.rv_filter);
        configRecyclerView();
        mCurrIndex = 1;
        return v;
    }

    public RecyclerView getRvFilter(){
        return rvFilter;
    }

    /**
     * Each tab's topic_id is its array index as a string, parsed back in onClick to pick the
     * child; for {"A","B","C"} the ids are "0","1","2" and "B" starts selected.
     */
    private void configRecyclerView() {
        filterData = new ArrayList<>();
        for (int i = 0; i < mTypeStr.length; i++) {
            BlogTopicItem blogTopicItem = new BlogTopicItem();
            blogTopicItem.setName(mTypeStr[i]);
            blogTopicItem.setTopic_id(String.valueOf(i));
            blogTopicItem.setStatus(i == 1 ? 1 : 0);
            filterData.add(blogTopicItem);
        }

        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<BlogTopicItem>(R.layout.tab_home_update_date) {
            @Override
            public Class<BlogTopicItem> getDataClass() {
                return BlogTopicItem.class;
            }

            @Override
            public BaseRecyclerHolder<BlogTopicItem> onCreateHolder(View root, int layout) {
                return new FollowFilterHolder(root, layout);
            }
        });
        adapter.addDataList(filterData);

        rvFilter.setHasFixedSize(true);
        rvFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFilter.setAdapter(adapter);
        // Adds a 15 dp right gap after every item, including the last.
        rvFilter.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(0, 0, ScreenUtil.dpToPx(15), 0);
            }
        });
    }

    private class FollowFilterHolder extends BaseRecyclerHolder<BlogTopicItem> implements View.OnClickListener {

        private TextView tvName;

        private FollowFilterHolder(View v, int layout) {
            super(v, layout);
            tvName = (TextView) getView(R.id.tab_text);
            v.setOnClickListener(this);
        }

        @Override
        public void setData(BlogTopicItem data) {
            super.setData(data);
            tvName.setText(data.getName());

            // Status 1 gets the selected styling; any other value gets the plain one.
            if (data.getStatus() == 1) {
                tvName.setTextColor(Color.parseColor("#ffffff"));
                tvName.setBackgroundResource(R.drawable.bg_e84d55_corner_25_border_dbdbdb);
            } else {
                tvName.setTextColor(Color.parseColor("#666666"));
                tvName.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_dbdbdb);
            }
        }

        @Override
        public void onClick(View view) {

            // Ignores unbound holders and taps on the already selected tab, so no duplicate
            // transaction or analytics event is sent.
            if (getData() == null || getData().getStatus() == 1) return;
            for (BlogTopicItem item : filterData) {
                item.setStatus(0);
            }
            getData().setStatus(1);
            // A full refresh is used because both the old and the new selected items change.
            adapter.notifyDataSetChanged();

            // getLayoutPosition returns -1 while a layout is pending; that is clamped to 0 so
            // tracking still gets a valid index.
            int pos = getLayoutPosition() < 0 ? 0 : getLayoutPosition();
            UMengTarck(pos);
            setTransaction(TypeParseUtil.parseInt(getData().getTopic_id()));
        }

        /**
         * Only some positions log an event: position 1 for type 0, positions 1 and 2 for type 1;
         * others do nothing.
         */
        private void UMengTarck(int position){
            if(mType == 0){//入门指导
                switch (position){
                    case 1://新鲜出炉
                        UmengTrackUtils.openFreshTab();
                        break;
                }
            }else if(mType == 1){
                switch (position){
                    case 1://热门
                        UmengTrackUtils.openHotInProComment();
                        break;
                    case 2://我的
                        UmengTrackUtils.openMineInProComment();
                        break;
                }
            }
        }
    }

    /**
     * Returns true only when the target differs from the current index and was already added; for
     * example, with current 1, tapping 0 the first time hides child 1, adds child 0 and returns
     * false, while returning to 1 shows it and returns true.
     */
    public boolean setTransaction(int currentTabIndex) {
        boolean flag = false;
        if (currentTabIndex != mCurrIndex) {
            flag = mListFragment.get(currentTabIndex).isAdded();

            for (Fragment fragment : mListFragment) {
                if (fragment.isAdded())
                    getChildFragmentManager().beginTransaction().hide(fragment).commit();
            }

            if (mListFragment.get(currentTabIndex).isAdded()) {
                getChildFragmentManager().beginTransaction().show(mListFragment.get(currentTabIndex)).commit();
            } else {
                getChildFragmentManager().beginTransaction().add(R.id.fragment_content, mListFragment.get(currentTabIndex)).commit();
            }

            // Set last, so a repeat call with the same index is a no-op that returns false.
            mCurrIndex = currentTabIndex;
        }
        return flag;
    }
}
