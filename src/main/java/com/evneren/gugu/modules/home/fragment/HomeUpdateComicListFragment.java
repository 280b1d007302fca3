/*
 * Shows one page of update items for a single start time, taken from the fragment arguments, as a
 * paged list. The request is built once in initApi and is shared by every trigger: view creation,
 * HomeUpdateRefreshEvent, pull-to-refresh, the adapter's retry listener, and the scroll-to-end
 * load-more. Its listener clears or appends adapter data and switches the adapter's empty states.
 * configRecycler must run first because every callback writes to adapter. ComicHolder binds each
 * row and handles likes, the "more" button and row clicks.
 */
package com.evneren.gugu.modules.home.fragment;

import com.evneren.lib.app.ContextProxy;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicLikeApi;
import com.evneren.gugu.common.api.comics.ComicLikeNewsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.modules.home.event.HomeUpdateRefreshEvent;
import com.evneren.gugu.modules.home.model.ComicUpdateItem;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.evneren.gugu.modules.web_h5.NewsActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 最近更新列表
 */
@Deprecated
public class HomeUpdateComicListFragment extends BaseFragment {
    /**
     * Written after every successful page and read by the scroll listener before loadMore. It
     * starts false, so no load-more can happen before the first refresh succeeds.
     */
    public boolean ismLoadMoreEnabled;
    private RecyclerView rvContent;
    private SwipeRefreshLayout refreshLayout;
    private ComicLikeApi comicLikeApi;
    private ComicLikeNewsApi comicLikeNewsApi;
    private PagingRequest comicListRequest;
    /**
     * Stays 0 when there are no arguments. It is sent to the server as the day_start URL
     * parameter.
     */
    private long startTime;

    private EmptyRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // configRecycler runs before initApi and refresh because the request listener writes to
        // adapter and refreshLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_refresh_empty, container, false);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        configRecycler();

        initApi();
        // Each new view starts with a fresh load through the shared request.
        comicListRequest.refresh();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so refresh events are only received while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshEvent(HomeUpdateRefreshEvent refreshEvent) {
        if (comicListRequest != null)
            comicListRequest.refresh();
    }

    private void initApi() {
        // The null checks let initApi run again on a recreated view and reuse the existing api
        // objects and request.
        if (comicLikeApi == null)
            comicLikeApi = new ComicLikeApi(getActivity());
        if (comicLikeNewsApi == null)
            comicLikeNewsApi = new ComicLikeNewsApi(getActivity());
        if (getArguments() != null) {
            startTime = getArguments().getLong("key_start_time");
        }

        if (comicListRequest == null) {
            comicListRequest = new PagingRequest(getActivity(), "?m=Api&c=Recommend&a=get_daily_recommend_list");
        }

        // The page size of 30 is also the threshold the success callbacks use to decide whether
        // more pages exist.
        comicListRequest.setMethod(0)
                .addUrlParams("day_start", String.valueOf(startTime))
                .setPageSize(30).setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
                // Puts the adapter back into the same empty state that configRecycler sets before
                // any data arrives.
                adapter.setEmpty(0, 0, 0);
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult response) {
                // The spinner stops even when the response is not a success. In that case the list
                // is left unchanged.
                refreshLayout.setRefreshing(false);
                if (response.isSuccess()) {
                    List<ComicUpdateItem> dataList = response.getSuccessList(new TypeToken<List<ComicUpdateItem>>() {
                    }.getType(), "list");
                    // The list is cleared before the new data is added, so a refresh replaces the
                    // content instead of appending to it.
                    adapter.clearData();
                    adapter.addDataList(dataList);
                    adapter.notifyDataSetChanged();
                    // With a page size of 30, a page of 30 items enables load-more and a page of
                    // 12 disables it. A short page is treated as the last one.
                    if (dataList.size() < comicListRequest.getPageSize()) {
                        ismLoadMoreEnabled = false;
                    } else {
                        ismLoadMoreEnabled = true;
                    }
                    // Zero items shows empty state 2 with its image. Any other count hides the
                    // empty view.
                    if (dataList.size() == 0) {
                        adapter.setEmpty(2, R.drawable.empty_kkry, 0);
                    } else
                        adapter.cancelEmpty();
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult response) {
                if (response.isSuccess()) {
                    List<ComicUpdateItem> dataList = response.getSuccessList(new TypeToken<List<ComicUpdateItem>>() {
                    }.getType(), "list");
                    // Load-more only appends data and never touches the refresh spinner.
                    adapter.addDataList(dataList);
                    adapter.notifyDataSetChanged();
                    if (dataList.size() < comicListRequest.getPageSize()) {
                        ismLoadMoreEnabled = false;
                    } else {
                        ismLoadMoreEnabled = true;
                    }
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Failures of both refresh and load-more arrive here. The adapter switches to
                // state 1, and its retry listener set in configRecycler calls refresh.
                refreshLayout.setRefreshing(false);
                adapter.setEmpty(1, 0, 0);
            }

            @Override
            public void onFinally() {

            }
        });
    }

    private void configRecycler() {
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EmptyRecyclerAdapter();
        // Registers one row type: every ComicUpdateItem is bound by a ComicHolder inflated from
        // item_home_comic_update.
        adapter.addRegister(new AbsSingleRecyclerRegister<ComicUpdateItem>(R.layout.item_home_comic_update) {
            @Override
            public Class getDataClass() {
                return ComicUpdateItem.class;
            }

            @Override
            public BaseRecyclerHolder<ComicUpdateItem> onCreateHolder(View view, int resId) {
                return new ComicHolder(view, resId);
            }
        });
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                if (comicListRequest != null) {
                    comicListRequest.refresh();
                }
            }
        });
        adapter.setEmpty(0, 0, 0);
        rvContent.setAdapter(adapter);
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // While the empty view is showing there is no gap. Otherwise each row gets a 10dp
                // bottom offset.
                if (adapter.isEmpty()) {
                    outRect.set(0, 0, 0, 0);
                } else outRect.set(0, 0, 0, ScreenUtil.dpToPx(10));
            }
        });
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stays 0 when the layout manager is not a LinearLayoutManager.
                int lastVisibleItem = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                }
                // Triggers only when scrolling stops with the last adapter position visible. For
                // example, with 30 items and last visible index 29, 29+1 equals 30, so loadMore
                // runs if it is enabled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (ismLoadMoreEnabled) {
                        comicListRequest.loadMore();
                    }
                }
            }
        });

        refreshLayout.setColorSchemeResources(R.color.color_fc6970);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                comicListRequest.refresh();
            }
        });
    }

    /**
     * Binds one ComicUpdateItem. A single onClick handles the row, the like button and the "more"
     * button, switching on the view id.
     */
    class ComicHolder extends BaseRecyclerHolder<ComicUpdateItem> implements View.OnClickListener {
        private SimpleDraweeView sdvImg;
        private TextView tvLike;
        private TextView tvGroupTag;
        private TextView tvGroupName;
        private TextView tvComicName;
        private View btnMore;
        private View groupMsgView;

        public ComicHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            sdvImg = (SimpleDraweeView) getView(R.id.sdv_img);
            tvLike = (TextView) getView(R.id.tv_like);
            tvGroupTag = (TextView) getView(R.id.tv_tag);
            tvGroupName = (TextView) getView(R.id.tv_group_name);
            tvComicName = (TextView) getView(R.id.tv_comic_name);
            btnMore = getView(R.id.tv_more);
            groupMsgView = getView(R.id.view_msg);

            btnMore.setOnClickListener(this);
            itemView.setOnClickListener(this);
            tvLike.setOnClickListener(this);
        }

        @Override
        public void setData(ComicUpdateItem data) {
            super.setData(data);
            // The title image is requested through TPUtil.parseImg at 351 by 190.
            sdvImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 351, 190));
            ComicUpdateItem.RelationObj relationObj = data.getRelation_obj();
            // The group row appears only for type 2 items whose relation object has an id that is
            // neither empty nor "0".
            if (data.getType() == 2 && relationObj != null && !TextUtils.isEmpty(relationObj.getObj_id()) && !"0".equals(relationObj.getObj_id())) {
                groupMsgView.setVisibility(View.VISIBLE);
                tvGroupName.setText(relationObj.getObj_name());
                if (!TextUtils.isEmpty(relationObj.getObj_tag())) {
                    tvGroupTag.setText(relationObj.getObj_tag());
                    tvGroupTag.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(relationObj.getObj_tag_color())) {
                        try {
                            // mutate() lets this row's background change color without altering
                            // other views that share the drawable. Color.parseColor throws
                            // IllegalArgumentException for an unrecognised color string, and the
                            // catch falls back to the default tag background.
                            GradientDrawable drawable = (GradientDrawable) tvGroupTag.getBackground().mutate();
                            drawable.setColor(Color.parseColor(relationObj.getObj_tag_color()));
                            drawable.setStroke(ScreenUtil.dpToPx(3), Color.parseColor(relationObj.getObj_tag_color()));
                        } catch (IllegalArgumentException e) {
                            tvGroupTag.setBackgroundResource(R.drawable.bg_ffc444_corner_36_border_0);
                        }
                    } else {
                        tvGroupTag.setBackgroundResource(R.drawable.bg_ffc444_corner_36_border_0);
                    }
                } else {
                    tvGroupTag.setVisibility(View.GONE);
                }
            } else {
                groupMsgView.setVisibility(View.GONE);
            }
            tvComicName.setText(data.getTitle());
            // has_like equal to 1 shows the red heart. Any other value shows the plain heart.
            if (data.getHas_like() == 1) {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_red_22, 0, 0, 0);
            } else {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_22, 0, 0, 0);
            }
            tvLike.setText(String.valueOf(data.getLikes()));
        }

        @Override
        public void onClick(View v) {
            // A holder with no bound data ignores every click.
            if (getData() == null)
                return;
            switch (v.getId()) {
                case R.id.tv_like:
                    // Liking happens only once: an item already liked does nothing. An
                    // unregistered user is sent to the welcome screen, and the item is left
                    // unchanged.
                    if (getData().getHas_like() != 1) {
                        if (!Settings.isRegistered()) {
                            IntentUtil.openWelcome(HomeUpdateComicListFragment.this.getActivity(), true);
                            break;
                        }
                        // The count and flag change locally before the request is sent. Both api
                        // calls pass null as the callback, so no server response is handled. Type
                        // 1 likes a news item and type 2 likes a comic. Other types change only
                        // locally.
                        getData().setHas_like(1);
                        getData().setLikes(getData().getLikes() + 1);
                        switch (getData().getType()) {
                            case 1:
                                comicLikeNewsApi.likeNews(getData().getTarget_id(), null);
                                break;
                            case 2:
                                comicLikeApi.Like(getData().getTarget_id(), null);
                                break;
                        }
                        // getAdapterPosition returns NO_POSITION (-1) for an unbound holder. Both
                        // that and position 0 fall back to a full refresh.
                        if (getAdapterPosition() > 0)
                            adapter.notifyItemChanged(getAdapterPosition());
                        else adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.tv_more:
                    ComicUpdateItem.RelationObj relationObj = getData().getRelation_obj();
                    // This is the same relation-id check that setData uses, but the item type is
                    // not tested here.
                    if (relationObj != null && !TextUtils.isEmpty(relationObj.getObj_id()) && !"0".equals(relationObj.getObj_id())) {
                        ComicSerialsActivity.read(HomeUpdateComicListFragment.this.getActivity(), relationObj.getObj_id());
                    }
                    break;
                default:
                    // Any other click, including one on the row itself, opens the news page for
                    // type 1 and the H5 page, with a tracking event, for type 2. Other types do
                    // nothing.
                    switch (getData().getType()) {
                        case 1:
                            NewsActivity.open(new ContextProxy(HomeUpdateComicListFragment.this.getActivity()), getData().getTarget_id());
                            break;
                        case 2:
                            UmengTrackUtils.clickComicInHomeUpdate();
                            H5Activity.open(HomeUpdateComicListFragment.this.getActivity(), getData().getTarget_id());
                            break;
                    }
                    break;
            }
        }
    }
}
