/*
 * Drives an author search-results list inside a shared refresh-and-load-more fragment. It builds
 * the rows, fetches pages through SearchTypeApi and takes the results back through its own list
 * callback. The keyword comes either from the fragment argument "extra_data" on the first refresh
 * or from sticky SearchResultEvents of type 2, which arrive on the main thread while the
 * controller is started. Types 5 and 6 of the same event update a row's follow state, as does the
 * row's own follow button through UserFollowUserApi. onActivityCreated must run before any search
 * or load-more, because it creates both API objects those paths use.
 */
package com.evneren.gugu.modules.home.controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.api.SearchTypeApi;
import com.evneren.gugu.modules.home.domain.SearchAuthorEntity;
import com.evneren.gugu.modules.home.domain.SearchBean;
import com.evneren.gugu.modules.home.event.SearchResultEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotAuthorSearchResultFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SearchAuthorEntity> implements IRefreshAndLoadMoreApiCallback.IListCallback<SearchBean> {
    /**
     * Starts as "" rather than null, so keyword.equals in the event handler and the emptiness
     * checks never see null. It holds the current search term and is also read by every row when
     * it draws its name.
     */
    private String keyword = "";
    private SearchTypeApi request;
    /**
     * Set once a search has been sent, so a later onRefresh does not replace a keyword that came
     * from an event with the argument keyword.
     */
    private boolean isInit;
    private UserFollowUserApi userFollowUserApi;
    public HotAuthorSearchResultFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        userFollowUserApi = new UserFollowUserApi(mViewHandler.getActivity());
        // Both onSearch and onLoadMore call this object, so neither can run before this point.
        request = ApiProviders.provideSearchTypeApi(mViewHandler.getActivity());
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Each row gets a 0.5dp bottom offset, converted to pixels once when the decoration is
        // made; the gap shows the recycler's background set above.
        return new RecyclerView.ItemDecoration() {
            final int dividerHeight = ScreenUtil.dpToPx(0.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }
        };
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_search_hot_author;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new HotAuthorSearchResultViewHolder(view);
    }

    private class HotAuthorSearchResultViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchAuthorEntity> implements View.OnClickListener{
        private UserAvatar userAvatar;
        private UserLevelView userLevelView;
        private TextView tvName;
        private TextView tvWorks;
        private TextView tvFans;
        private TextView tvAction;
        /**
         * The avatar is requested as a 30dp square, converted to pixels and passed as both width
         * and height to TPUtil.parseImgUrl.
         */
        private int size = ScreenUtil.dpToPx(30);
        public HotAuthorSearchResultViewHolder(View itemView) {
            super(itemView);
            userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            userLevelView = (UserLevelView) itemView.findViewById(R.id.user_level_view);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvWorks = (TextView) itemView.findViewById(R.id.tv_works);
            tvFans = (TextView) itemView.findViewById(R.id.tv_fans);
            tvAction = (TextView) itemView.findViewById(R.id.tv_action);
            tvAction.setOnClickListener(this);
            // The button and the whole row share this listener; onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(final SearchAuthorEntity data) {
            this.mData = data;
            // An is_vip of 1 turns on the VIP flag; any other value turns it off.
            userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseImgUrl(data.getAvatar(), size, size, R.drawable.avatar_default));
            userLevelView.setLevel(data.getUserLevel());

            String name = data.getNickname();
            // An empty nickname is swapped for a placeholder before the keyword is applied, so the
            // name text is never blank.
            if(StringUtil.isEmpty(name)){
                name =  mViewHandler.getActivity().getString(R.string.gugu_noname);
            }
            tvName.setText(StringUtil.parseRedWordStr(name, keyword, mViewHandler.getActivity()));
            tvWorks.setText(mViewHandler.getActivity().getString(R.string.channel_works)+"："+data.getWork_num());
            tvFans.setText(mViewHandler.getActivity().getString(R.string.follower)+"："+data.getFans_num());
            // A has_follow of 1 shows the cancel-follow label; any other value, such as 0, shows
            // the add-follow label and background.
            if(data.getHas_follow() == 1){
                tvAction.setText(mViewHandler.getActivity().getString(R.string.gugu_haa_follow_cancle));
                tvAction.setBackgroundResource(R.drawable.shape_rec_bg_bdbdbd_corner_3_border_0);
            } else {
                tvAction.setText(mViewHandler.getActivity().getString(R.string.aa_addfollow));
                tvAction.setBackgroundResource(R.drawable.bg_fc6970_corner_3_border_0);
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_action://关注/取消关注
                    // A user who is not registered goes to the welcome screen, and no follow
                    // request is sent.
                    if(!Settings.isRegistered()){//注册登录
                        WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
                    }else {
                        // The current state is sent as text, so has_follow 0 becomes "0"; the
                        // callback then reports the state that resulted.
                        userFollowUserApi.followOne(mData.getUser_id(), "" +mData.getHas_follow(), new UserFollowUserApi.iUserFollowUserCallback() {
                            @Override
                            public void onFollowUserAlerts(Alerts alerts) {
                            }

                            @Override
                            public void onFollow() {
                                // This changes the entity held in mDataList itself, then redraws
                                // only this row at its current adapter position.
                                mData.setHas_follow(1);
                                mAdapter.notifyItemChanged(getAdapterPosition());
                            }

                            @Override
                            public void onUnFollow() {
                                mData.setHas_follow(0);
                                mAdapter.notifyItemChanged(getAdapterPosition());
                            }
                        });
                    }

                    break;
                // Any other click, in practice the row itself, opens that user's page with the id
                // turned into a string.
                default:
                    AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(mData.getUser_id()));
                    break;
            }
        }




    }

    /**
     * Registration follows start and stop, so events are handled only while the fragment is
     * started. The isRegistered check matters because EventBus throws if the same subscriber
     * registers twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky delivery hands over a keyword posted before this controller registered. Both handlers
     * receive every SearchResultEvent and filter by type. A search starts only for a non-empty
     * string that differs from the current keyword, and the sticky event is removed only in that
     * case.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchResultEvent event){
        if(event.getType() == 2 && event.getData() instanceof String){
            if (!TextUtils.isEmpty((String)event.getData()) && !keyword.equals((String)event.getData())){
                keyword = (String) event.getData();
                onSearch();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * Types 5 and 6 carry a user id. The scan takes the first row whose id equals it, updates that
     * row's follow flag and redraws it. The sticky event is removed whether or not a row matched.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFollowStatusUpdateEvent(SearchResultEvent event){
        // 5: followed, 6: unfollowed
        switch (event.getType()){
            case 5:
            case 6:
                // The cast expects the data of these two types to be a String.
                String userId = (String) event.getData();
                int position = -1;
                for (int i = 0; i < mDataList.size(); i++) {
                    if(userId.equals(mDataList.get(i).getUser_id())){
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    switch (event.getType()){
                        case 5:
                            mDataList.get(position).setHas_follow(1);
                            break;
                        case 6:
                            mDataList.get(position).setHas_follow(0);
                            break;
                    }
                    mAdapter.notifyItemChanged(position);
                }
                EventBus.getDefault().removeStickyEvent(event);
                break;
            default:
                break;
        }
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh is turned off at once. After that, this method runs the argument search
        // only while isInit is still false.
        mViewHandler.setRefreshEnable(false);
        if(getFragment().getArguments()!=null) {
            if (!TextUtils.isEmpty(getFragment().getArguments().getString("extra_data")) && !isInit) {
                keyword = getFragment().getArguments().getString("extra_data");
                onSearch();
            }
        }
    }

    private void onSearch(){
        // With no adapter yet, nothing happens and isInit stays false, so a later onRefresh can
        // try again.
        if(!TextUtils.isEmpty(keyword) && mAdapter!=null){
            isInit = true;
            request.refresh(1, keyword, this);
        }

    }

    @Override
    public void onLoadMore() {
        request.loadMore(1, keyword, this);
    }

    @Override
    public void onRefreshDataSuccess(@Nullable SearchBean list) {
        // Old results are cleared first so a new keyword replaces them. A null bean, or a null or
        // empty user_list, leaves the list empty and shows the empty view after the redraw.
        mDataList.clear();
        List<SearchAuthorEntity> authorEntityList = list != null ? list.getUser_list() : null;
        if(authorEntityList!=null && authorEntityList.size() > 0){
            mDataList.addAll(authorEntityList);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        if(list == null || authorEntityList==null || authorEntityList.size() == 0){
            mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
        }
    }

    @Override
    public void onLoadMoreDataSuccess(@Nullable SearchBean list) {
        // New pages are appended after the existing rows. A null page adds nothing but still ends
        // the loading state.
        List<SearchAuthorEntity> authorEntityList = list != null ? list.getUser_list() : null;
        if(authorEntityList!=null){
            mDataList.addAll(authorEntityList);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(@NonNull String message) {
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        mViewHandler.setLoadMoreEnable(false);
    }
}
