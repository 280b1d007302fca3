/*
 * Shows one clothing category's packages in a four-column grid, fetched page by page from the Qdiy
 * get_res_list_shop endpoint through a PagingRequest. newInstance fixes the category and whether
 * to jump to a saved package; onCreateView builds the adapter and the request, and fetchData
 * triggers the first refresh. Replies pass through RefreshAndLoadMoreDataListener into the
 * adapter. The first package, or the saved one, is then selected and announced as a
 * SelectGoodsEvent, and taps move that selection, with lastPosition as the single selected index.
 * While the fragment is started, ClothingListHasBuyEvents mark matching packages as bought.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.utils.GuguImageUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingListHasBuyEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.SelectGoodsEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingPackage;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingQPackage;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClothingListFragment extends BaseFragment {

    private View view;
    private int requestType;
    private PagingRequest qListRequest;
    private EmptyRecyclerAdapter adapter;
    /**
     * True only after a refresh or load-more returned items. The scroll listener checks it before
     * asking for another page, so an empty page stops further paging.
     */
    private boolean ismLoadMoreEnabled;
    private RecyclerView rvList;
    /**
     * Adapter index of the one selected package. onClick uses it to deselect the old item. It is
     * reset to 0 on an empty result, and to 0 when the page becomes visible and its first item is
     * a package.
     */
    private int lastPosition = 0;
    public static final int pageSize = 40;
    /**
     * When true, the first non-empty refresh selects the package whose ID matches the saved locate
     * ID instead of the first item.
     */
    private boolean isLocation;

    /**
     * which becomes the category_id query parameter; a value of 0 also makes onUpdateHasBuyEvent
     * accept events for every tab.
     */
    public static ClothingListFragment newInstance(int which, boolean isLocation) {
        Bundle args = new Bundle();
        args.putInt("key_clothing_type", which);
        args.putBoolean("location", isLocation);
        ClothingListFragment fragment = new ClothingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public String getPageName() {
        return super.getPageName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clothing_list, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rv_content);
        // Arguments are read before initAdapter and initQApi, which depend on requestType.
        // getArguments() is dereferenced here directly, so a fragment created without
        // newInstance's bundle throws at this line.
        requestType = getArguments().getInt("key_clothing_type", 0);
        isLocation = getArguments().getBoolean("location", false);
        initAdapter();
        initQApi(requestType);

        return view;
    }

    private void initAdapter() {
        if (getArguments() == null) {
            return;
        }

        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<ClothingPackage>(
                R.layout.view_sp_cloud_shop_select_gridview_item) {

            @Override
            public Class getDataClass() {
                return ClothingPackage.class;
            }

            @Override
            public BaseRecyclerHolder<ClothingPackage> onCreateHolder(View itemView, int viewType) {
                return new PackageHolder(itemView, viewType);
            }

        });
        // Tapping the adapter's retry state re-requests the first page.
        adapter.setOnLoadingAgainListener(v -> refreshData());
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                super.onScrollStateChanged(recyclerView, newState);
                // Local index of the last visible grid item, separate from the field of the same
                // name.
                int lastPosition = 0;

                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    lastPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }

                // Loads more only when scrolling stops with the final adapter item visible.
                // Example: with 40 items at positions 0..39, the request fires when 39 is the last
                // visible position and paging is enabled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastPosition + 1 == adapter.getItemCount()) {
                        if(ismLoadMoreEnabled){
                            loadMoreApi();
                        }
                    }
                }

            }

        });

        adapter.setEmptyBackgroundColor(R.color.trans);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getActivity(), 4);
        gridLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Placeholder rows from the adapter's empty state fill all 4 columns; each
                        // package takes one cell.
                        Object data = adapter.getDataByPosition(position);
                        return data instanceof EmptyHolderData ? gridLayoutManager
                                .getSpanCount() : 1;
                    }
                });
        rvList.setLayoutManager(gridLayoutManager);
    }

    /**
     * 初始化获取商品列表的Q API
     */
    private void initQApi(int type) {
        if (qListRequest == null) {
            // Created only on the first call; later calls reuse the same request.
            qListRequest = new PagingRequest(getActivity(), "?m=Api&c=Qdiy&a=get_res_list_shop");
        }
        // Sends the category and the shop gender from Settings, in pages of 40, with a listener
        // bound to this category.
        qListRequest.setMethod(0)
                .addUrlParams("category_id", String.valueOf(type))
                .addUrlParams("sex", Settings.getShopGender())
                .setPageSize(40)
                .setListener(new RefreshAndLoadMoreDataListener(type));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are live only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the page becomes visible, the selection resets to the first item and a
        // SelectGoodsEvent is posted for it.
        onUpdateItemStatus();
    }

    @Override
    protected void fetchData() {
        refreshData();
    }

    public void refreshData() {
        refreshApi();
    }

    @Subscribe
    public void onUpdateHasBuyEvent(ClothingListHasBuyEvent event) {
        // Only type 1 events apply, and only if their tab matches this category or this list is
        // category 0. Example: a list of category 3 ignores an event for tab 5, while a list of
        // category 0 accepts it.
        if (1 != event.getTypeID()) {
            return;
        }

        if (requestType != event.getTabId() && requestType != 0) {
            return;
        }

        if (adapter == null) {
            return;
        }

        // Linear search that stops at the first package with the matching ID. Only that item is
        // redrawn, and a miss leaves the list unchanged.
        int index = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getDataByPosition(i);
            if (data instanceof ClothingPackage) {
                ClothingPackage cp = (ClothingPackage) data;
                if (TextUtils.equals(cp.getId(), event.getPackageID())) {
                    cp.setHas_buy(1);
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            adapter.notifyItemChanged(index);
        }
    }


    /**
     * 请求回来之后刷新列表
     */
    private void refreshListInAdapter(List<ClothingPackage> datas, int tabId) {
        // Clears the old page before showing either the empty state or the new list. Paging is
        // enabled only for a non-empty result.
        adapter.clearData();
        if (datas.size() == 0) {
            showEmptyStatus(adapter);
            lastPosition = 0;
            ismLoadMoreEnabled = false;
        } else {
            // Computed from the new list before it is added. With isLocation false, or with no ID
            // match, this is 0.
            lastPosition = checkLocationPosition(datas);
            adapter.addDataList(datas);
            adapter.cancelEmpty();
            ismLoadMoreEnabled = true;
            // The selected package is announced with type 1 and the listener's category as its
            // tab, then marked selected and no longer new.
            EventBus.getDefault().post(new SelectGoodsEvent(1, tabId, datas.get(lastPosition)));
            datas.get(lastPosition).setSelect(true);
            datas.get(lastPosition).setHas_new(0);
        }
        adapter.notifyDataSetChanged();
        // Scrolls so that a located package further down the list comes into view.
        rvList.scrollToPosition(lastPosition);
    }

    protected void showEmptyStatus(EmptyRecyclerAdapter adapter) {
        // Empty state with the empty_kkry image; subclasses can override this method.
        adapter.setEmpty(2, R.drawable.empty_kkry, 0);
    }

    /**
     * QAPI - REFRESH（刷新）
     */
    protected void refreshApi() {
        // Does nothing until initQApi has created the request.
        if (qListRequest != null) {
            qListRequest.refresh();
        }
    }

    /**
     * QAPI - LOAD MORE（加载更多）
     */
    protected void loadMoreApi() {
        if (qListRequest != null) {
            qListRequest.loadMore();
        }
    }

    /**
     * Resets the selection to position 0. If the first item is a package, it is selected and
     * announced, and every other package is deselected; then the list is redrawn and scrolled to
     * the top. If position 0 is not a package, lastPosition keeps its old value and no event is
     * posted.
     */
    private void onUpdateItemStatus() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getDataByPosition(i) instanceof ClothingPackage) {
                    ClothingPackage packageData = (ClothingPackage) adapter.getDataByPosition(i);
                    if (i == 0) {
                        lastPosition = i;
                        packageData.setSelect(true);
                        EventBus.getDefault().post(new SelectGoodsEvent(1, requestType, packageData));
                    } else {
                        packageData.setSelect(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            rvList.scrollToPosition(0);
        }
    }



    /**
     * Binds one package cell and moves the single selection when the cell is tapped.
     */
    private class PackageHolder extends BaseRecyclerHolder<ClothingPackage> implements View.OnClickListener {

        private View bgView;
        private SimpleDraweeView icon;
        private TextView name;
        private TextView tvCount;
        private TextView price;
        private TextView tv_has_buy;
        private View newTag;
        private TextView tvDisCountTag;//打折标签
        /**
         * One builder per holder, reused for the discount tag. It is cleared after each build so
         * that text from an earlier bind does not carry over.
         */
        private final HtmlStringBuilder builder;

        public PackageHolder(View itemView, int viewType) {
            super(itemView, viewType);
            bgView = getView(R.id.item_bg);
            icon = (SimpleDraweeView) getView(R.id.icon);
            name = (TextView) getView(R.id.name);
            tvCount = (TextView) getView(R.id.tv_count);
            price = (TextView) getView(R.id.price);
            tv_has_buy = (TextView) getView(R.id.tv_has_buy);
            newTag = getView(R.id.new_tag);
            tvDisCountTag = (TextView) getView(R.id.discount);
            itemView.setOnClickListener(this);
            builder = new HtmlStringBuilder();
        }


        @Override
        public void setData(ClothingPackage data) {
            super.setData(data);
            // The category placeholder is set first. The thumbnail is then loaded at 81dp square,
            // or a bundled drawable is used when there is no thumbnail.
            GuguImageUtil.setResPlaceHolder(icon,
                    1,
                    data.getCategoryID());
            if (!TextUtils.isEmpty(data.getImage_thumb())) {
                icon.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.getImage_thumb(),
                        ScreenUtil.dpToPx(81),
                        ScreenUtil.dpToPx(81)));
            } else {
                icon.setImageURI(TPUtil.getDrawableResUri(R.drawable.img5));
            }
            name.setText(data.getTitle());

            // A has_buy value of 1 shows the bought label in place of the price.
            if (1 == data.getHas_buy()) {
                tv_has_buy.setVisibility(View.VISIBLE);
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.VISIBLE);
                tv_has_buy.setVisibility(View.GONE);
                Drawable priceDrawable = null;
                // Currency 1 picks the diamond icon and 2 the coin icon. Any other value leaves
                // priceDrawable null, so setCompoundDrawables is skipped for this bind.
                if (data.getCurrency() == 1) {
                    priceDrawable = ContextCompat.getDrawable(ClothingListFragment.this.getContext(), R.drawable.icon_diamond_26);
                } else if (data.getCurrency() == 2){
                    priceDrawable = ContextCompat.getDrawable(ClothingListFragment.this.getContext(), R.drawable.icon_coin_26);
                }

                if (priceDrawable != null) {
                    // setCompoundDrawables draws nothing unless bounds are set, so the bounds take
                    // the drawable's own minimum size.
                    priceDrawable.setBounds(0,0,priceDrawable.getMinimumWidth(),priceDrawable.getMinimumHeight());
                    price.setCompoundDrawables(priceDrawable,null,null,null);
                }
                // The shown price is discount_cost.
                price.setText(String.valueOf(data.getDiscount_cost()));
            }
            bgView.setSelected(data.isSelect());
            // The count badge is visible only for more than one piece, though its text is set on
            // every bind.
            tvCount.setVisibility(data.getCount() > 1 ? View.VISIBLE
                    : View.GONE);
            tvCount.setText(ClothingListFragment.this.getString(R.string.clothing_count,data.getCount()));

            // Discount type 0 shows the new tag when has_new is 1. Any other type hides the new
            // tag and shows the discount tag: type 2 as yellow free text on the free background,
            // type 1 as the discount value followed by 折 on the sale background.
            if (data.getDiscount_type()==0) {
                tvDisCountTag.setVisibility(View.GONE);
                newTag.setVisibility(data.getHas_new() == 1 ? View.VISIBLE : View.GONE);
            } else {
                tvDisCountTag.setVisibility(View.VISIBLE);
                newTag.setVisibility(View.GONE);
                int discountType = data.getDiscount_type();
                if (discountType == 2) {
                    String name = ClothingListFragment.this.getResources().getString(R.string.new_shop_free);
                    builder.appendColorStr("#ffd61a", name);
                    tvDisCountTag.setText(builder.build());
                    tvDisCountTag.setBackgroundResource(R.drawable.shop_icon_free);
                    builder.clear();
                } else if (discountType == 1) {
                    builder.appendColorStr("#222222", data.getDiscount()+"折");
                    tvDisCountTag.setText(builder.build());
                    tvDisCountTag.setBackgroundResource(R.drawable.shop_icon_sale);
                    builder.clear();
                }
            }
        }

        @Override
        public void onClick(View v) {

            // Ignores taps with no bound package, no package ID, or a holder that is not attached
            // to a position (-1).
            if (getData() == null || TextUtils.isEmpty(getData().getId()) || getAdapterPosition() == -1) {
                return;
            }

            // Tapping the item that is already selected does nothing, so no repeat
            // SelectGoodsEvent is posted.
            if (lastPosition == getAdapterPosition()) {
                return;
            }

            // The hook runs before the event is posted and before the selection changes.
            itemClickHook();
            //点击套装使人物身上的衣服和头像更新
            EventBus.getDefault().post(new SelectGoodsEvent(1, requestType, getData()));
            getData().setHas_new(0);
            getData().setSelect(true);
            if (getAdapterPosition() != -1) {
                adapter.notifyItemChanged(getAdapterPosition());
            }

            // The previously selected item is looked up by the old lastPosition and deselected,
            // then lastPosition moves to this holder. Example: with the selection at 2, a tap on 5
            // selects and redraws item 5, deselects and redraws item 2, and sets lastPosition to
            // 5.
            Object selectStateData = adapter.getDataByPosition(lastPosition);
            if (selectStateData instanceof ClothingPackage) {
                ClothingPackage packageData = (ClothingPackage) selectStateData;
                packageData.setSelect(false);
                if (lastPosition != -1) {
                    adapter.notifyItemChanged(lastPosition);
                }
            }
            lastPosition = getAdapterPosition() >= 0 ? getAdapterPosition()
                    : 0;
        }
    }

    private class RefreshAndLoadMoreDataListener implements IRefreshAndLoadMoreData<ApiResult> {

        /**
         * Category captured at construction; it is used as the tab ID when a refresh announces its
         * selected package.
         */
        private int requestType;

        public RefreshAndLoadMoreDataListener(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onStartRefresh() {
            adapter.setEmpty(0, 0, 0);
        }

        @Override
        public void onFinally() {

        }

        @Override
        public void onStartLoadMore() {

        }

        @Override
        public void onRefreshSuccess(ApiResult data) {
            // A failed API result shows the same empty state as onFail.
            if (data.isSuccess()) {
                List<ClothingPackage> tList = getResultList(data);
                refreshListInAdapter(tList, requestType);
            } else {
                adapter.setEmpty(1, 0, 0);
            }
        }

        @Override
        public void onLoadMoreSuccess(ApiResult data) {
            if (data.isSuccess()) {
                List<ClothingPackage> tHotList = getResultList(data);
                // An empty page turns paging off. An unsuccessful result leaves the flag
                // unchanged.
                if (tHotList.size() != 0) {
                    adapter.addDataList(tHotList);
                    adapter.notifyDataSetChanged();
                    ismLoadMoreEnabled = true;
                } else {
                    ismLoadMoreEnabled = false;
                }
            }
        }

        @Override
        public void onFail(Exception exception, String message) {

            adapter.setEmpty(1, 0, 0);
        }

        private List<ClothingPackage> getResultList(ApiResult data) {
            List<ClothingPackage> result = new ArrayList<>();
            // Parses the success list as ClothingQPackage and converts it to ClothingPackage. A
            // null list yields an empty ArrayList, so refreshListInAdapter takes the empty-state
            // branch.
            List<ClothingQPackage> clothingQPackages = data.getSuccessList(new TypeToken<List<ClothingQPackage>>() {}.getType());
            if (clothingQPackages != null) {
                result = ClothingPackage.conversionQlList(clothingQPackages);
            }
            return result;
        }
    }

    /**
     * Empty by default. Subclasses can override it to act on a tap before the SelectGoodsEvent is
     * posted.
     */
    protected void itemClickHook(){

    }

    /**
     * 获取到服装选中的位置_身上穿
     */
    private int checkLocationPosition(List<ClothingPackage> attireLists) {
        int position = 0;
        if (attireLists == null || attireLists.size() == 0) {
            return position;
        }
        if (!isLocation) {
            return position;
        }
        // The saved locate ID is read and cleared at once, so only the first non-empty refresh
        // with isLocation set can jump to it; later refreshes fall back to 0. Example: a saved ID
        // that matches the item at index 7 returns 7.
        String locaID = Settings.getSpLocateId();
        Settings.cleanSpLocation();
        for (int i = 0; i < attireLists.size(); i++) {
            if (TextUtils.equals(locaID, attireLists.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

}
