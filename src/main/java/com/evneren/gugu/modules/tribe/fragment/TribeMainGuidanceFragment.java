/*
 * Loads guidance items for one tab, chosen by its position argument, into a vertical list with a
 * loading overlay. onRequest asks the model, and replies arrive as TribeMainEvent through EventBus
 * while the fragment is started. onResult filters them by type and position, then onSetList merges
 * the data into mList and onSetNextKey advances the paging keys. Position 0 pages with day,
 * last_id and page_size when scrolled to the end, while position 1 sends one request with 90.
 * onRefresh resets the keys, and onSetUpdata marks one item as liked in place.
 */
package com.evneren.gugu.modules.tribe.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.databinding.FragmentTribeMainGuidanceBinding;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;
import com.evneren.gugu.modules.tribe.TribeMainModel;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.item.TribeMainGuidanceItem;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;
import com.evneren.gugu.modules.tribe.val.TribeMainGuidanceItemVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TribeMainGuidanceFragment extends BaseFragment {
    private FragmentTribeMainGuidanceBinding mBinding;
    /**
     * mList backs the adapter and may hold one null entry, drawn as the empty view; mListCache
     * holds the latest non-empty page or that placeholder.
     */
    private ArrayList mList, mListCache;
    private LinearLayoutManager mLayoutManager;
    private TribeMainModel mModel;
    /**
     * page 1 means the next result replaces the list; page_size is sent only by the position 0
     * request.
     */
    private int page,page_size;
    /**
     * Cursor taken from the last item of the previous page; empty means start from the beginning.
     */
    private String last_id;
    private String day;
    /**
     * mLoading is true while a request is outstanding; mLoadMore becomes true after a non-empty
     * page and allows the next one.
     */
    private boolean mLoading, mLoadMore;
    // Replies still owed to requests sent before the last refresh; they are dropped on arrival.
    private int mStaleReplies;
    private int mPosition;
    private static final String EXTRA_INIT_POSITION = "extra_init_position";


    public static TribeMainGuidanceFragment newInstance(int position){

        TribeMainGuidanceFragment fragment = new TribeMainGuidanceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INIT_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * The fragment is registered only between onStart and onStop. Results that arrive while it is
     * stopped are not delivered, so onStop clears mLoading and the stale count.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mLoading = false;
        mStaleReplies = 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here so each new view starts again from the first page.
        page = 1;
        page_size = 30;
        last_id = "";
        day = "";
        mLoading = false;
        mLoadMore = false;
        mPosition =  getArguments().getInt(EXTRA_INIT_POSITION);
        mModel = new TribeMainModel(getActivity());
        mList = new ArrayList<>();
        mListCache = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_tribe_main_guidance, container, false);

        mBinding.idStickynavlayoutInnerscrollview.setLayoutManager(mLayoutManager);
        mBinding.idStickynavlayoutInnerscrollview.setHasFixedSize(true);
        mBinding.idStickynavlayoutInnerscrollview.setAdapter(new TribeMainGuidanceAdapter());
        mBinding.idStickynavlayoutInnerscrollview.addOnScrollListener(new EndLessOnScrollListener(mLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(mPosition==0){
                    setLoading(!mLoadMore);
                }
            }

            @Override
            public void onLoadMore(int current_page) {
                // Guards against a second request while one is pending and against paging on after
                // an empty page.
                if(mLoadMore && !mLoading && mPosition==0)
                    onRequest();
            }

        });

        mBinding.loadingLayout.setVisibility(View.VISIBLE);
        mBinding.loadingLayout.setBgViewColor(R.color.color_ffffff);
        mBinding.loadingLayout.setComicLoading(0,0,0);
        // Retry shows the loading state again and resends with the current keys, so a failed page
        // is requested again.
        mBinding.loadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mBinding.loadingLayout.setComicLoading(0,0,0);
                onRequest();
            }
        });
        // Loads at once only when the visible hint is set.
        if(getUserVisibleHint())
            onRequest();
        return mBinding.getRoot();
    }

    /**
     * If a request is pending, its reply is counted as stale: mStaleReplies goes to 1, that first
     * reply is dropped and the refresh's reply is applied.
     */
    public void onRefresh(){
        page=1;
        day="";
        last_id="";
        mListCache.clear();
        if(mLoading)
            mStaleReplies++;
        onRequest();
    }

    private void onRequest(){
        mLoading = true;
        if(mPosition==0)
            mModel.getAllGuidanceListRequest(day,last_id,page_size);
        if(mPosition==1)
            mModel.getNewbieGuidanceListRequest(90);
    }
    @Subscribe
    public void onResult(TribeMainEvent event){
        // Each instance receives every event while registered, so both type and position are
        // checked. The stale check comes first, so a stale failure is dropped too.
        if(event.type.equals(TribeMainModel.GET_ALL_GUIDANCE_LIST) && mPosition==0){
            if(mStaleReplies>0)
                mStaleReplies--;
            else if(event.actionResult)
                onSetList(event);
            else {
                // Keys are left unchanged on failure, so a retry asks for the same page.
                mLoading = false;
                mBinding.loadingLayout.setComicLoading(1, 0, 0);
            }
        }

        if(event.type.equals(TribeMainModel.GET_NEWBIE_GUIDANCE_LIST) && mPosition==1){
            if(mStaleReplies>0)
                mStaleReplies--;
            else if(event.actionResult)
                onSetList(event);
            else {
                mLoading = false;
                mBinding.loadingLayout.setComicLoading(1, 0, 0);
            }
        }
    }


    /**
     * Updates only the first item whose comic_id matches, raising likes and setting has_like, then
     * redraws just that row.
     */
    public void onSetUpdata(String comic_id){
        for (int i = 0; i < mList.size(); i++) {
            TribeMainGuidanceItemVal val =(TribeMainGuidanceItemVal) mList.get(i);
            // the list may hold a null placeholder for the empty view
            if(val != null && val.comic_id.equals(comic_id)){
                val.likes++;
                val.has_like=1;
                mBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }
    /**
     * Empty first page: the cache gets a null placeholder and mList becomes [null]. Empty later
     * page: nothing is appended. Non-empty page 1 replaces mList; later pages append.
     */
    private void onSetList(TribeMainEvent event){
        ArrayList list = (ArrayList) event.data;

        if(list.size()>0)
            mListCache = list;
        else if(page==1)
            mListCache.add(null);

        if(page==1)
            mList.clear();

        if(list.size()>0 || page==1)
            mList.addAll(mListCache);

        mBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyDataSetChanged();
        onSetNextKey(list);
        mBinding.loadingLayout.setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * A page whose last item has comic_id "x" and day "d" sets those as the next cursor and moves
     * page from 1 to 2.
     */
    private void onSetNextKey(ArrayList list){
        if(list.size()>0) {
            TribeMainGuidanceItemVal val = (TribeMainGuidanceItemVal) list.get(list.size() - 1);
            last_id = val.comic_id;
            day = val.day;
            page++;
        }

        // An empty page stops further scroll loading until onRefresh resets the keys.
        mLoadMore = list.size()>0;
    }




    private class TribeMainGuidanceAdapter extends RecyclerView.Adapter{
        private static final int ITEM = 0;
        private static final int ITEM_NULL = 1;

        @Override
        public int getItemViewType(int position) {
            return mList.get(position)==null?ITEM_NULL:ITEM ;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The literal 1 equals ITEM_NULL, so null entries get the empty-view holder.
            return viewType ==1?new TribeMainCommentListNullHolder(new TribeMainListNullItem(parent.getContext())):
                    new TribeMainGuidanceHolder(new TribeMainGuidanceItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(getItemViewType(position)==ITEM_NULL)
                ((TribeMainCommentListNullHolder)holder).bind();
            else
                ((TribeMainGuidanceHolder)holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList!=null?mList.size():0;
        }

        private class TribeMainGuidanceHolder extends RecyclerView.ViewHolder{
            private TribeMainGuidanceItem mItem;
            TribeMainGuidanceHolder(View itemView) {
                super(itemView);
                mItem = (TribeMainGuidanceItem) itemView;
            }
            public void bind(Object val){
                // Passes the tab position so the item can vary its display by tab.
                mItem.setData(val,mPosition);
            }
        }
        private class TribeMainCommentListNullHolder extends RecyclerView.ViewHolder{
            private TribeMainListNullItem mItem;
            TribeMainCommentListNullHolder(View itemView) {
                super(itemView);
                mItem = (TribeMainListNullItem) itemView;
            }
            public void bind(){
                mItem.setData(0);
            }
        }
    }


}
