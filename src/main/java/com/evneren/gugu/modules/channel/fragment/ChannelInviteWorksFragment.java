/*
 * Shows a two-column staggered grid of channel invite works that can be filtered by category, tag
 * and sort order. fetchData loads the filter menu once, preselects a default entry in each list,
 * and then refreshList pages through the works with the chosen filter ids as URL parameters.
 * Tapping a filter header opens a drop-down PopupWindow with that filter's entries. Picking an
 * entry updates the shared current-selection fields, closes the popup and reloads from the first
 * page. Each filter entry object carries its own select flag, which the menu rows read when they
 * are bound, and tapping a work opens a detail screen chosen by its object type.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelCategory;
import com.evneren.gugu.modules.channel.domain.ChannelInviteList;
import com.evneren.gugu.modules.channel.domain.ChannelInviteMenu;
import com.evneren.gugu.modules.channel.domain.ChannelSort;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.channel.event.MsgPointEvent;
import com.evneren.gugu.modules.channel.event.TabPointEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelInviteWorksFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llFilter;
    private RelativeLayout rlCategory;
    private TextView tvCategory;
    private RelativeLayout rlTag;
    private TextView tvTag;
    private RelativeLayout rlSort;
    private TextView tvSort;

    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    private RecyclerView rvMenu;

    /**
     * Read from the arguments at the start of every fetchData call and sent as the channel_id
     * parameter of the works request.
     */
    private String channelID;
    /**
     * Non-null while the menu request is in flight or after it has succeeded, so repeated
     * fetchData calls do not start a second menu request. onFail clears it so that a later
     * fetchData can retry.
     */
    private Request menuRequest;
    /**
     * Cached menu response. While it is null, onFilter ignores header taps and fetchData requests
     * the menu instead of refreshing the list.
     */
    private ChannelInviteMenu channelInviteMenu;
    /**
     * The three current selections hold entries from the cached menu lists themselves. Their
     * select flags are toggled in place, so the popup rows see the change the next time they are
     * bound.
     */
    private ChannelCategory currentCategory;
    private ChannelTag currentTag;
    private ChannelSort currentSort;

    private LoadMoreRecyclerAdapter adapter;

    /**
     * Built once by refreshList and reused for every refresh and load-more. Each refresh writes
     * the current filter ids onto it again.
     */
    private PagingRequest worksRequest;

    /**
     * Identifies which header's popup is open. INT_FILTER_NONE (-1) means no popup is open and no
     * header is highlighted.
     */
    private static final int INT_FILTER_NONE = -1;
    private static final int INT_FILTER_CATEGORY = 0;
    private static final int INT_FILTER_TAG = 1;
    private static final int INT_FILTER_SORT = 2;

    private int currentFilter = INT_FILTER_NONE;
    private PopupWindow pwMenu;
    private MenuAdapter menuAdapter;

    /**
     * Stores the channel id under "extra_id", the same key that fetchData reads back, so the
     * fragment can be recreated from its arguments.
     */
    public static ChannelInviteWorksFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("extra_id", id);
        ChannelInviteWorksFragment fragment = new ChannelInviteWorksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_invite_works, container, false);
        llFilter = view.findViewById(R.id.ll_filter);
        rlCategory = view.findViewById(R.id.rl_works_type);
        tvCategory = view.findViewById(R.id.tv_works_type);
        rlTag = view.findViewById(R.id.rl_tag);
        tvTag = view.findViewById(R.id.tv_tag);
        rlSort = view.findViewById(R.id.rl_sort);
        tvSort = view.findViewById(R.id.tv_sort);
        srlContent = view.findViewById(R.id.srl_content);
        rvContent = view.findViewById(R.id.rv_content);
        rlCategory.setOnClickListener(this);
        rlTag.setOnClickListener(this);
        rlSort.setOnClickListener(this);
        // A pull-to-refresh waits 500 ms and then runs the full fetchData path. That path retries
        // the menu request if it has never loaded, or else refreshes the list.
        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchData();
                    }
                }, 500L);
            }
        });
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Gives each card 5 px of horizontal and 10 px of top spacing, converted from dp, only
        // while the adapter has data. When it is empty the placeholder view gets no offsets.
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            final int dp10 = ScreenUtil.dpToPx(10);
            final int dp5 = ScreenUtil.dpToPx(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (adapter != null && !adapter.isEmpty()) {
                    outRect.set(dp5, dp10, dp5, 0);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        rvContent.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Maps each header to its filter constant. onFilter then decides whether to open, switch
        // or close the popup.
        switch (v.getId()) {
            case R.id.rl_works_type:
                onFilter(INT_FILTER_CATEGORY);
                break;
            case R.id.rl_tag:
                onFilter(INT_FILTER_TAG);
                break;
            case R.id.rl_sort:
                onFilter(INT_FILTER_SORT);
                break;
        }

    }

    @Override
    protected void fetchData() {
        // channelID is refreshed on every call, but worksRequest captures it only once when it is
        // first built.
        channelID = getArguments().getString("extra_id");
        // The adapter and its register, retry and load-more listeners are created once. Later
        // calls reuse them, so the grid keeps its data across refreshes.
        if (adapter == null) {
            adapter = new LoadMoreRecyclerAdapter(rvContent);
            adapter.addRegister(new AbsSingleRecyclerRegister<ChannelWorks>(R.layout.item_channel_invite_works) {
                @Override
                public Class<? extends ChannelWorks> getDataClass() {
                    return ChannelWorks.class;
                }

                @Override
                public BaseRecyclerHolder<ChannelWorks> onCreateHolder(View contentView, int viewType) {
                    return new WorksHolder(contentView, viewType);
                }
            });
            // Tapping retry on the empty view re-enters fetchData. The same entry point therefore
            // serves both a failed menu load and a failed list load.
            adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View emptyView) {
                    fetchData();
                }
            });
            adapter.setLoadMoreListener(new ILoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreList();
                }
            });
            rvContent.setAdapter(adapter);
        }
        // On the first pass, before the menu exists, the list is loaded from onSuccess. Once the
        // menu is cached, a call goes straight to refreshList.
        if (channelInviteMenu == null) {
            if (menuRequest == null) {
                menuRequest = ChannelApi.getChannelInviteMenu(new SingleTypeCallback<ChannelInviteMenu>(getActivity()) {
                    @Override
                    protected void onStart() {
                        // When the menu request starts, the empty placeholder is shown with code
                        // 0. Failure uses code 1 and an absent result uses code 2, matching the
                        // codes the list callback uses.
                        adapter.setEmpty(0, 0, 0);
                    }

                    @Override
                    public void onSuccess(ChannelInviteMenu data) {
                        channelInviteMenu = data;
                        if (data != null) {
                            // Preselect the default entry of each filter
                            if (data.getCategory() != null) {
                                for (ChannelCategory item : data.getCategory()) {
                                    // The default category is the entry whose id is "0", the
                                    // default tag is the one with an empty id, and the default
                                    // sort is the one with id "0". If any list has no such entry,
                                    // that selection stays null and refreshList shows the empty
                                    // state with code 2 instead of requesting.
                                    if ("0".equals(item.getCategory_id())) {
                                        currentCategory = item;
                                        currentCategory.setSelect(true);
                                        tvCategory.setText(currentCategory.getCategory_name());
                                        break;
                                    }
                                }
                            }
                            if (data.getTag_list() != null) {
                                for (ChannelTag item : data.getTag_list()) {
                                    if (TextUtils.isEmpty(item.getTag_id())) {
                                        currentTag = item;
                                        currentTag.setSelect(true);
                                        tvTag.setText(currentTag.getTag_name());
                                        break;
                                    }
                                }
                            }
                            if (data.getSort_list() != null) {
                                for (ChannelSort item : data.getSort_list()) {
                                    if ("0".equals(item.getSort_id())) {
                                        currentSort = item;
                                        currentSort.setSelect(true);
                                        tvSort.setText(currentSort.getSort_name());
                                        break;
                                    }
                                }
                            }
                            refreshList();
                        } else {
                            adapter.setEmpty(2, 0, 0);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        // Clearing the request lets the next pull-to-refresh or retry tap ask for
                        // the menu again. The refresh spinner is stopped here because no list
                        // request will finish it.
                        menuRequest = null;
                        srlContent.setRefreshing(false);
                        adapter.setEmpty(1, 0, 0);
                    }
                });
            }
        } else {
            refreshList();
        }
    }

    private void refreshList() {
        if (worksRequest == null) {
            // The callback and parsing rule are attached once to the reused PagingRequest and
            // handle both first pages and later pages.
            SingleTypeRefreshAndLoadMoreCallback<List<ChannelWorks>> responseCallback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelWorks>>() {
                // Records whether the current request is a refresh or a load-more, so
                // onFinally stops the matching indicator; it starts as refresh because the first
                // call is always a refresh.
                private boolean isRefresh = true;

                @Override
                public void onStartRefresh() {
                    isRefresh = true;
                    // The empty placeholder appears on refresh only when nothing is loaded.
                    // Reloading with a new filter keeps the old cards visible until the new page
                    // replaces them.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(0, 0, 0);
                    }
                }

                @Override
                protected void onRefreshDataSuccess(List<ChannelWorks> data) {
                    isRefresh = true;
                    // A refresh replaces the whole list. Load-more is re-enabled here because
                    // onNoMoreData may have turned it off for the previous filter.
                    adapter.clearData();
                    if (data != null && data.size() > 0) {
                        adapter.addDataList(data);
                    }
                    if (adapter.getSrcDataCount() > 0) {
                        adapter.setLoadMoreEnable(true);
                        adapter.cancelEmpty();
                    } else {
                        adapter.setEmpty(2, 0, 0);
                    }
                }

                @Override
                protected void onLoadMoreDataSuccess(List<ChannelWorks> data) {
                    isRefresh = false;
                    if (data != null && data.size() > 0) {
                        adapter.addDataList(data);
                        // Appended pages are followed by a full notifyDataSetChanged on the
                        // adapter.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onNoMoreData() {
                    // Turned off when isNoMoreData reports an empty or null page. For example, a
                    // refresh that returns no items lands in the empty state with load-more
                    // disabled.
                    adapter.setLoadMoreEnable(false);
                }

                @Override
                public void onFail(Exception e, String message) {
                    // A failure shows the error placeholder (code 1) only when nothing is loaded.
                    // A failed load-more keeps the cards already shown.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(1, 0, 0);
                    }
                }

                @Override
                public void onFinally() {
                    // Only the refresh spinner or the load-more footer is stopped, depending on
                    // which kind of request just finished. isRefresh is then reset to false after
                    // a refresh.
                    if (isRefresh) {
                        srlContent.setRefreshing(false);
                        isRefresh = false;
                    } else {
                        adapter.finishLoadMore();
                    }
                }
            };
            responseCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelWorks>>() {
                @Override
                public List<ChannelWorks> parseToTargetData(ApiResult apiResult) {
                    // Besides returning the works list, each parsed page posts two EventBus
                    // events. MsgPointEvent carries whether invite_new equals 1, and TabPointEvent
                    // carries 1 together with the apply_new value. Both are posted on refreshes
                    // and load-mores alike.
                    ChannelInviteList channelInviteList = apiResult.getSuccess(ChannelInviteList.class);
                    if (channelInviteList != null) {
                        EventBus.getDefault().post(new MsgPointEvent(channelInviteList.getInvite_new() == 1));
                        EventBus.getDefault().post(new TabPointEvent(1,channelInviteList.getApply_new()));
                        return channelInviteList.getList();
                    }
                    return null;
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ChannelWorks> data) {
                    // A null or empty page is treated as the end of the data. A full page of 20
                    // items keeps load-more enabled even if it happens to be the last one.
                    return data == null || data.size() <= 0;
                }
            });
            // GET-style request with method 0 and a fixed page size of 20. The channel id is fixed
            // when the request is built, and the three filter parameters are written again on each
            // refresh.
            worksRequest = new PagingRequest(getActivity(), "?m=Api&c=Manuscript&a=invite_list")
                    .setMethod(0)
                    .addUrlParams("page_size", "20")
                    .addUrlParams("channel_id", channelID)
                    .setListener(responseCallback);
        }
        // A refresh supersedes any in-flight page. Cancelling it and closing the load-more footer
        // prevents an older filter's page from landing after the new one.
        if (worksRequest.isRequesting()) {
            worksRequest.cancel();
            adapter.finishLoadMore();
        }

        // All three selections must exist before requesting. For example, a menu without a "0"
        // sort id leaves currentSort null, so the grid shows the empty state with code 2 and no
        // request is sent.
        if (currentCategory != null && currentTag != null && currentSort != null) {
            worksRequest.addUrlParams("tag", currentTag.getTag_id())
                    .addUrlParams("obj_type", currentCategory.getCategory_id())
                    .addUrlParams("sort_type", currentSort.getSort_id())
                    .refresh();
        } else {
            adapter.setEmpty(2, 0, 0);
        }
    }

    private void loadMoreList() {
        // Relies on refreshList having built worksRequest first. The adapter's load-more listener
        // is only reachable once the list has data.
        worksRequest.loadMore();
    }

    private void onFilter(int filter) {
        // Filter taps do nothing until the menu has loaded, because the popup lists come from
        // channelInviteMenu.
        if (channelInviteMenu == null) {
            return;
        }
        // Tapping the header of the popup that is already open closes it. The dismiss listener
        // then removes the highlight and resets currentFilter to none.
        if (currentFilter == filter) {
            if (pwMenu != null && pwMenu.isShowing()) {
                pwMenu.dismiss();
            }
            return;
        }
        // When switching from one open filter to another, the old header is unhighlighted here.
        // The popup is then updated in place, so the dismiss listener does not run for the switch.
        cancelFilterSelect(currentFilter);
        currentFilter = filter;
        // The popup is built once, on the first tap. Its height is taken from the refresh layout
        // at that moment, so it covers the content area below the filter bar.
        if (pwMenu == null) {
            FrameLayout flContent = new FrameLayout(getActivity());
            rvMenu = new RecyclerView(getActivity());
            rvMenu.setBackgroundResource(R.color.white);
            rvMenu.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvMenu.addItemDecoration(new ColorDividerItemDecoration(1));
            menuAdapter = new MenuAdapter();
            rvMenu.setAdapter(menuAdapter);
            flContent.addView(rvMenu, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Taps on the frame outside the menu list close the popup. The translucent background
            // tints that uncovered area.
            flContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pwMenu != null && pwMenu.isShowing()) {
                        pwMenu.dismiss();
                    }
                }
            });
            pwMenu = new PopupWindow(flContent, ViewGroup.LayoutParams.MATCH_PARENT,
                    srlContent.getHeight(), true);
            pwMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every way of closing the popup ends here: a row pick, an outside tap, or
                    // re-tapping the same header. This keeps the header highlight and
                    // currentFilter in step.
                    cancelFilterSelect(currentFilter);
                    currentFilter = INT_FILTER_NONE;
                }
            });

            pwMenu.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_transparent_30)));
            pwMenu.setAnimationStyle(R.style.PopupWindowAnim);
        }
        switch (filter) {
            case INT_FILTER_CATEGORY:
                rlCategory.setSelected(true);
                tvCategory.setSelected(true);
                // The single menu adapter is reloaded with the chosen filter's list, and the
                // matching header and its text are highlighted. A null list leaves the menu empty.
                menuAdapter.clearData();
                menuAdapter.addDataList(channelInviteMenu.getCategory());
                break;
            case INT_FILTER_SORT:
                rlSort.setSelected(true);
                tvSort.setSelected(true);
                menuAdapter.clearData();
                menuAdapter.addDataList(channelInviteMenu.getSort_list());
                break;
            case INT_FILTER_TAG:
                rlTag.setSelected(true);
                tvTag.setSelected(true);
                menuAdapter.clearData();
                menuAdapter.addDataList(channelInviteMenu.getTag_list());
                break;
        }
        if (rvMenu != null) {
            ViewGroup.LayoutParams layoutParams = rvMenu.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
            }
            // Show at most 9 rows; longer menus scroll
            if (menuAdapter.getItemCount() > 9) {
                // With 44 dp rows, the cap is 9 × 44 = 396 dp. For example, a 12-entry tag list is
                // cut to 396 dp and scrolls, while a 5-entry list wraps its content.
                layoutParams.height = 9 * ScreenUtil.dpToPx(44);
            } else {
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            rvMenu.setLayoutParams(layoutParams);
        }
        menuAdapter.notifyDataSetChanged();
        // An open popup is refreshed in place with the new contents. Otherwise it drops down from
        // the filter bar.
        if (pwMenu.isShowing()) {
            pwMenu.update();
        } else {
            PopupWindowCompat.showAsDropDown(pwMenu, llFilter, 0, 0, Gravity.CENTER);
        }
    }

    /**
     * Unhighlights only the given header. INT_FILTER_NONE matches no case and does nothing.
     */
    private void cancelFilterSelect(int filter) {
        switch (filter) {
            case INT_FILTER_CATEGORY:
                rlCategory.setSelected(false);
                tvCategory.setSelected(false);
                break;
            case INT_FILTER_SORT:
                rlSort.setSelected(false);
                tvSort.setSelected(false);
                break;
            case INT_FILTER_TAG:
                rlTag.setSelected(false);
                tvTag.setSelected(false);
                break;
        }
    }

    /**
     * Holds a raw list mixing ChannelCategory, ChannelTag or ChannelSort entries, depending on the
     * open filter. clearData and addDataList do not notify, so onFilter calls notifyDataSetChanged
     * after filling it.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {
        private List dataList;

        MenuAdapter() {
            dataList = new ArrayList();
        }

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_channel_invite_menu, parent, false);
            return new MenuHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuHolder holder, int position) {
            holder.setData(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public void clearData() {
            dataList.clear();
        }

        public void addDataList(List data) {
            if (data != null) {
                dataList.addAll(data);
            }
        }
    }

    private class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivIcon;
        private TextView tvItem;
        private Object data;

        MenuHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvItem = itemView.findViewById(R.id.tv_menu);
            itemView.setOnClickListener(this);
        }

        /**
         * Picks the label and select flag by the entry's runtime type. A selected row shows the
         * check icon and marks its text selected. Unselected rows use INVISIBLE, so the icon keeps
         * its space and the labels stay aligned.
         */
        public void setData(Object data) {
            this.data = data;
            if (data != null) {
                String text = null;
                boolean isSelect = false;
                if (data instanceof ChannelCategory) {
                    ChannelCategory item = (ChannelCategory) data;
                    text = item.getCategory_name();
                    isSelect = item.isSelect();
                } else if (data instanceof ChannelTag) {
                    ChannelTag item = (ChannelTag) data;
                    text = item.getTag_name();
                    isSelect = item.isSelect();
                } else if (data instanceof ChannelSort) {
                    ChannelSort item = (ChannelSort) data;
                    text = item.getSort_name();
                    isSelect = item.isSelect();
                }
                ivIcon.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
                tvItem.setSelected(isSelect);
                tvItem.setText(text);
            }
        }

        @Override
        public void onClick(View v) {
            // tvItem's selected state mirrors the entry's select flag from binding, so tapping the
            // current choice does nothing.
            if (this.data != null && !tvItem.isSelected()) {
                if (this.data instanceof ChannelCategory) {
                    // Moves the selection: the previous entry's flag is cleared, the tapped one is
                    // set, and the header text is updated.
                    if (currentCategory != null) {
                        currentCategory.setSelect(false);
                    }
                    currentCategory = (ChannelCategory) this.data;
                    currentCategory.setSelect(true);
                    tvCategory.setText(currentCategory.getCategory_name());
                } else if (this.data instanceof ChannelTag) {
                    if (currentTag != null) {
                        currentTag.setSelect(false);
                    }
                    currentTag = (ChannelTag)this.data;
                    currentTag.setSelect(true);
                    tvTag.setText(currentTag.getTag_name());
                } else if (this.data instanceof ChannelSort) {
                    if (currentSort != null) {
                        currentSort.setSelect(false);
                    }
                    currentSort = (ChannelSort) this.data;
                    currentSort.setSelect(true);
                    tvSort.setText(currentSort.getSort_name());
                }
                // The popup is closed before reloading, which also unhighlights the header.
                // refreshList then cancels any running page and requests page one with the new
                // ids.
                if (pwMenu != null && pwMenu.isShowing()) {
                    pwMenu.dismiss();
                }
                refreshList();
            }
        }
    }

    private class WorksHolder extends BaseRecyclerHolder<ChannelWorks> implements View.OnClickListener {
        private SimpleDraweeView sdvCover;
        private TextView tvName;
        private TextView tvType;
        private TextView tvAuthor;

        WorksHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvCover = (SimpleDraweeView) getView(R.id.sdv_cover);
            tvName = (TextView) getView(R.id.tv_name);
            tvType = (TextView) getView(R.id.tv_works_type);
            tvAuthor = (TextView) getView(R.id.tv_author_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelWorks data) {
            super.setData(data);
            if (data != null) {
                tvName.setText(data.getObj_name());
                // Object types 1, 2 and 3 each set their own label, colour and placeholder/failure
                // image. Other types leave these views as they were last bound.
                if (data.getObj_type() == 1) {
                    tvType.setText(R.string.channel_works_type_comic);
                    tvType.setTextColor(ContextCompat.getColor(AppUtils.getApplication(), R.color.color_fc6970));
                    sdvCover.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvCover.getHierarchy().setFailureImage(R.drawable.img5);
                } else if (data.getObj_type() == 2) {
                    tvType.setText(R.string.movie_tab_drama);
                    tvType.setTextColor(ContextCompat.getColor(AppUtils.getApplication(), R.color.color_ffc440));
                    sdvCover.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    sdvCover.getHierarchy().setFailureImage(R.drawable.mrt);
                } else if (data.getObj_type() == 3) {
                    tvType.setText(R.string.channel_works_type_drama);
                    tvType.setTextColor(Color.parseColor("#35b87f"));
                    sdvCover.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    sdvCover.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                }
                tvAuthor.setText(data.getObj_author());
                // Type 3 uses a portrait cover of 170 × 247 at ratio 0.688 (170 / 247 ≈ 0.688).
                // Every other type uses the thumbnail URL at a wide ratio of 1.816.
                if (data.getObj_type() == 3) {
                    sdvCover.setAspectRatio(0.688f);
                    sdvCover.setImageURI(TPUtil.parseImg(data.getObj_img(), 170, 247));
                } else {
                    sdvCover.setAspectRatio(1.816f);
                    sdvCover.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (getData() != null) {
                // Opens the detail screen for the work's type, passing this channel's id and the
                // work id. Types 1 and 3 are started from this fragment with request code 1005, so
                // their result returns here. Type 2 is started from the view's context, and any
                // other type only shows a toast.
                switch (getData().getObj_type()) {
                    case 1:
                        ComicSerialsActivity.channelInvite(ChannelInviteWorksFragment.this, 1005,
                                channelID, getData().getObj_id());
                        break;
                    case 2:
                        DramaSerialsActivity.openToInvite(v.getContext(), channelID, getData().getObj_id());
                        break;
                    case 3:
                        MovieSerialActivity.channelInvite(ChannelInviteWorksFragment.this,
                                1005,
                                channelID,
                                getData().getObj_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                }
            }
        }
    }
}
