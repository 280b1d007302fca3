/*
 * Shows a paged three-column grid of clothing goods for a classify, sub-classify, sex and optional
 * filter, and reports item clicks and scroll direction to a Listener. bindData stores the query in
 * both the fields and the arguments and calls prepareFetchData, which refuses when classifyId is
 * empty; fetchData runs refreshData. refreshData loads page 1 and replaces the list, and
 * loadMoreApi appends later pages; both share one request disposable, so a new request cancels the
 * one in flight. After a non-empty refresh the fragment picks an item: a pending recommendation is
 * pinned first, otherwise the row matching a saved locate id is reported as clicked, unless
 * setNotShowFirstOnce suppressed that once.
 */
package com.evneren.gugu.module.store.clothing.sp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.store.clothing.widget.ClothingGoodsItemView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SpClothingListFragment extends BaseFragment {
    private static final String EXTRA_CLASSIFY_ID = "classify_id";
    private static final String EXTRA_SUB_CLASSIFY_ID = "sub_classify_id";
    private static final String EXTRA_SEX = "sex";
    private View view;
    private RecyclerView rvList;
    /**
     * Held only in this field, not in the arguments; every use checks it for null.
     */
    private @Nullable Listener listener;

    private MultipleTypeRecyclerAdapter adapter;
    private String classifyId;
    private String subClassifyId;
    private int sex;

    private Disposable disposableApiRequest;
    /**
     * Next page to request: refreshData resets it to 1, and each successful response increments
     * it, even an empty one.
     */
    private int page;
    private @Nullable String filterJson;
    /**
     * Only written when classifyId is "-1"; refreshData(true) drops it.
     */
    private @Nullable Pair<String, List<ClothingGoodsItemData>> cacheRecommendList;
    /**
     * One-shot flag, consumed by the next non-empty refresh that has no pending recommendation;
     * that refresh skips the automatic onClickItem.
     */
    private boolean isNotShowFirstOnce = false;
    /**
     * Item to pin at the top after the next non-empty refresh; cleared once shown.
     */
    private @Nullable ClothingGoodsItemData showRecommend;

    /**
     * The bundle starts empty because bindData writes into getArguments() and onCreateView reads
     * the query back from it.
     */
    public static SpClothingListFragment newInstance(Listener listener) {
        SpClothingListFragment spClothingListFragment = new SpClothingListFragment();
        Bundle bundle = new Bundle();
        spClothingListFragment.setArguments(bundle);
        spClothingListFragment.listener = listener;
        return spClothingListFragment;
    }

    public void bindData(String classifyId, String subClassifyId, int sex){
        bindData(classifyId, subClassifyId, sex, null);
    }

    /**
     * The query also goes into the arguments so onCreateView can restore it when the view is
     * recreated; filterJson is reset so a new classify starts unfiltered.
     */
    public void bindData(String classifyId, String subClassifyId, int sex, ClothingGoodsItemData showRecommend){
        Bundle bundle = getArguments();
        bundle.putString(EXTRA_CLASSIFY_ID, classifyId);
        bundle.putString(EXTRA_SUB_CLASSIFY_ID, subClassifyId);
        bundle.putInt(EXTRA_SEX, sex);

        this.classifyId = classifyId;
        this.subClassifyId = subClassifyId;
        this.sex = sex;
        this.showRecommend = showRecommend;
        filterJson = null;
        prepareFetchData(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clothing_list, container, false);
        rvList = view.findViewById(R.id.rv_content);
        // Before any bindData these defaults apply, leaving classifyId null, so prepareFetchData
        // returns false without fetching.
        classifyId = getArguments().getString(EXTRA_CLASSIFY_ID, null);
        subClassifyId = getArguments().getString(EXTRA_SUB_CLASSIFY_ID, null);
        sex = getArguments().getInt(EXTRA_SEX, 0);
        initRecyclerView(container.getContext());
        setSlideStatus(Direction.DOWN);
        return view;
    }

    private void initRecyclerView(@NonNull final Context context) {
        rvList.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(15), DisplayUtils.dp2px(5)));
        // The extra MENU_CLASSIFY_HEIGHT of top padding offsets the negative top margin of the
        // DOWN state, so the first row then sits 15 dp below the parent's top.
        rvList.setPadding(DisplayUtils.dp2px(12), DisplayUtils.dp2px(15)+SpStoreFragment.MENU_CLASSIFY_HEIGHT, DisplayUtils.dp2px(12), DisplayUtils.dp2px(15));
        // Lets rows scroll through the padded area instead of being clipped at it.
        rvList.setClipToPadding(false);
        rvList.setHasFixedSize(true);
        rvList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new AdapterItem<ClothingGoodsItemData>() {
                    @Override
                    protected int getLayoutResId(@NonNull ClothingGoodsItemData data) {
                        return R.layout.item_clothing_goods;
                    }
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull ClothingGoodsItemData data, int position) {
                        ((ClothingGoodsItemView)helper.getView(R.id.v_goods_item)).setData(data);
                    }
                }.itemClick((data, position) -> {
                    // Ignores items without an id and clicks that TPUtil.isFastClick500 rejects.
                    if(data == null || TextUtils.isEmpty(data.id)) {
                        return;
                    }
                    if (TPUtil.isFastClick500()) {
                        return;
                    }
                    if(listener != null) {
                        // onClickExpanded is always sent before onClickItem.
                        listener.onClickExpanded();
                        listener.onClickItem(data);
                    }
                }))
                .register(new EmptyAdapterItem()
                        .onLoadingAgain(view -> refreshData()));
        adapter.setOnLoadMoreListener(() -> loadMoreApi());
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private final int touchSlop = DisplayUtils.dp2px(3);
            // Running sum of dy, used as the scroll offset from the top.
            private int totalDy = 0;
            private Direction lastDirection = null;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                if(listener == null) {
                    return;
                }
                Direction newDirection = lastDirection;
                // Within half the menu height of the top the direction is forced to DOWN;
                // elsewhere only moves larger than touchSlop change it, e.g. with touchSlop at 9
                // px a dy of 5 keeps the previous direction and a dy of 20 gives UP.
                if(totalDy < SpStoreFragment.MENU_CLASSIFY_HEIGHT / 2) {
                    newDirection = Direction.DOWN;
                }else if(Math.abs(dy) > touchSlop) {
                    if(dy > 0) {
                        newDirection = Direction.UP;
                    }else {
                        newDirection = Direction.DOWN;
                    }
                }
                // The listener hears only changes; lastDirection starts null, so the first report
                // comes on the first event that picks a direction.
                if(newDirection != lastDirection) {
                    lastDirection = newDirection;
                    listener.onSlide(lastDirection);
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The empty or loading placeholder spans all three columns, and each goods item
                // takes one cell.
                if(adapter.getItemData(i) instanceof EmptyHolderData) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        rvList.setLayoutManager(gridLayoutManager);
    }

    @Override
    public boolean prepareFetchData(boolean forceUpdate) {
        // Without a classifyId there is nothing to query, so the base fetch logic is skipped and
        // false is returned.
        if(TextUtils.isEmpty(classifyId)){
            return false;
        }
        return super.prepareFetchData(forceUpdate);
    }

    @Override
    protected void fetchData() {
        refreshData();
    }

    protected void showLoading(){
        EmptyAdapterItem.showLoading(adapter).setBackgroundColor(R.color.transparent);
        adapter.notifyDataSetChanged();
    }

    protected void showEmptyStatus(){
        // Goods are cleared before the placeholder is shown, so the grid holds only the empty row.
        adapter.getContents().clear();
        EmptyAdapterItem.showEmpty(adapter, R.drawable.emptystate_chigua, "什么都没找到呀～").setBackgroundColor(R.color.transparent);
        adapter.notifyDataSetChanged();
    }

    protected void showLoadFail(){
        adapter.getContents().clear();
        EmptyAdapterItem.showEmpty(adapter, R.drawable.emptystate_missing, "加载不出来～").setBackgroundColor(R.color.transparent);
        adapter.notifyDataSetChanged();
    }

    protected void refreshData(boolean clearCache) {
        if(clearCache) {
            cacheRecommendList = null;
        }
        refreshData();
    }

    protected void refreshData() {
        // Cancels any request in flight, including a pending load-more, so its result cannot land
        // after the new page 1.
        if(disposableApiRequest != null && !disposableApiRequest.isDisposed()) {
            disposableApiRequest.dispose();
        }
        page = 1;
        EmptyAdapterItem.hideLoading(adapter);
        // Load-more stays off until page 1 arrives, so the old list cannot ask for the next page
        // in the meantime.
        adapter.setEnableLoadMore(false);
        disposableApiRequest = loadData(page)
                .doOnSubscribe(disposable -> showLoading())
                .subscribe(clothingGoodsItemData -> {
                    int checkLocation = 0;
                    if(!CollectionUtils.isEmpty(clothingGoodsItemData)){
                        EmptyAdapterItem.hideLoading(adapter);
                        // Index of the row matching the saved locate id, or 0 when none matches;
                        // the saved id is cleared by this call, so it applies only once.
                        checkLocation = checkLocationPosition(clothingGoodsItemData);
                        adapter.getContents().clear();
                        adapter.getContents().addAll(clothingGoodsItemData);
                        adapter.notifyDataSetChanged();
                        adapter.setEnableLoadMore(true);
                        // Priority: a pending recommendation is pinned at the top, otherwise the
                        // one-shot flag is consumed, otherwise the located item is reported as
                        // clicked. For example, a locate id matching row 4 with no recommendation
                        // and no flag sends row 4 to onClickItem and scrolls there.
                        if(showRecommend != null) {
                            showRecommend(showRecommend);
                            showRecommend = null;
                        }else if(isNotShowFirstOnce) {
                            isNotShowFirstOnce = false;
                        }else if(listener != null) {
                            listener.onClickItem(clothingGoodsItemData.get(checkLocation));
                        }
                    }else {
                        showEmptyStatus();
                        adapter.setEnableLoadMore(false);
                    }
                    rvList.scrollToPosition(checkLocation);
                    page++;
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    // On failure the list is replaced by the load-fail placeholder and page stays
                    // at 1.
                    showLoadFail();
                });
    }

    protected void loadMoreApi() {
        if(disposableApiRequest != null && !disposableApiRequest.isDisposed()) {
            disposableApiRequest.dispose();
        }
        EmptyAdapterItem.hideLoading(adapter);
        // Requests the current page, which is 2 after one successful refresh; no loading
        // placeholder is shown here.
        disposableApiRequest = loadData(page)
                .subscribe(data -> {
                    if(!CollectionUtils.isEmpty(data)){
                        adapter.getContents().addAll(data);
                        adapter.notifyDataSetChanged();
                        adapter.setEnableLoadMore(true);
                    }else {
                        // An empty page turns paging off; on failure page is left unchanged, so a
                        // later load-more asks for the same page.
                        adapter.setEnableLoadMore(false);
                    }
                    page++;
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    private Observable<List<ClothingGoodsItemData>> loadData(int page) {
        // The cache holds page 1 keyed on subClassifyId, filterJson and sex, and an empty cached
        // list is never served.
        final String cacheKey = subClassifyId + "|" + filterJson + "|" + sex;
        // The key writes a null filterJson as the text "null", e.g. subClassifyId "7", no filter
        // and sex 1 give "7|null|1".
        if(page == 1 && TextUtils.equals("-1", classifyId) && cacheRecommendList != null && TextUtils.equals(cacheKey, cacheRecommendList.first) && !CollectionUtils.isEmpty(cacheRecommendList.second)) {
            return Observable.just(cacheRecommendList.second);
        }
        // Results are bound to DESTROY_VIEW and delivered on the main thread, where the callbacks
        // change the adapter.
        return RepositoryProvider.getClothingStore().listResourcePackage(classifyId, subClassifyId, filterJson, sex, page)
                .map(res -> {
                    if(page == 1 && TextUtils.equals("-1", classifyId)) {
                        cacheRecommendList = Pair.create(cacheKey, res);
                    }
                    return res;
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map(res -> {
                    if(page == 1 && TextUtils.equals("-1", classifyId)) {
                        cacheRecommendList = Pair.create(cacheKey, res);
                    }
                    return res;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the index of the first item whose id equals the saved locate id, else 0; every call
     * with a non-empty list reads and clears the saved id.
     */
    private int checkLocationPosition(List<ClothingGoodsItemData> clothingGoodsItemData) {
        if(clothingGoodsItemData == null || clothingGoodsItemData.size() == 0){
            return 0;
        }
        int position = 0;
        String id = Settings.getSpLocateId();
        Settings.cleanSpLocation();
        for (int i = 0; i < clothingGoodsItemData.size(); i++) {
            if(TextUtils.equals(id, clothingGoodsItemData.get(i).id)){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Sets hasBuy to 1 or 0 on every row with this id and rebinds only those rows; does nothing
     * before the view is created.
     */
    void updateBuyStatus(@NonNull String id, boolean hasBuy) {
        if(adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object itemData = adapter.getItemData(i);
            if(itemData instanceof ClothingGoodsItemData) {
                ClothingGoodsItemData data = (ClothingGoodsItemData) itemData;
                if(TextUtils.equals(data.id, id)) {
                    data.hasBuy = hasBuy ? 1 : 0;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    void setNotShowFirstOnce() {
        isNotShowFirstOnce = true;
    }

    /**
     * Pins data as the first row: the first existing row with the same id is removed so the item
     * appears once, and the list jumps to the top.
     */
    void showRecommend(@NonNull ClothingGoodsItemData data) {
        rvList.scrollToPosition(0);
        rvList.scrollTo(0, 0);
        if(adapter == null) {
            return;
        }
        if(adapter.getItemCount()>0) {
            final int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                Object itemData = adapter.getItemData(i);
                if(itemData instanceof ClothingGoodsItemData && TextUtils.equals(((ClothingGoodsItemData) itemData).id, data.id)) {
                    adapter.removeItemData(i);
                    break;
                }
            }
        }
        EmptyAdapterItem.hideLoading(adapter);
        adapter.getContents().add(0, data);
        adapter.notifyDataSetChanged();
    }

    public void setFilterJson(@Nullable String filterJson) {
        // Unchanged filters, null to null included, do not refetch; a new filter reloads page 1
        // and changes the cache key.
        if(TextUtils.equals(this.filterJson, filterJson)) {
            return;
        }
        this.filterJson = filterJson;
        refreshData();
    }

    @Nullable
    public String getFilterJson() {
        return filterJson;
    }

    /**
     * Does nothing before onCreateView. DOWN pulls the list up by MENU_CLASSIFY_HEIGHT through a
     * negative top margin, and UP sets the margin back to 0.
     */
    public void setSlideStatus(Direction slideStatus) {
        if(rvList == null) {
            return;
        }
        if(slideStatus == Direction.DOWN) {
            ((ViewGroup.MarginLayoutParams) rvList.getLayoutParams()).topMargin = -SpStoreFragment.MENU_CLASSIFY_HEIGHT;
        }else {
            ((ViewGroup.MarginLayoutParams) rvList.getLayoutParams()).topMargin = 0;
        }
    }

    public interface Listener {
        void onClickItem(ClothingGoodsItemData data);
        void onClickExpanded();
        void onSlide(Direction direction);
    }

    /**
     * UP is chosen when content scrolls with dy > 0; DOWN is also forced near the top of the list.
     */
    public enum Direction{
        UP, DOWN
    }
}
