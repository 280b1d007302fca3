/*
 * Shows a reward list under a filter bar with a category button and a sort button, and keeps the
 * chosen filter ids in step with the nested list fragment. onViewCreated builds both option lists,
 * marks their first entries as chosen and installs ContentFragment under a fixed tag. A tap on
 * either button goes through onFilter, which builds one shared PopupWindow on first use and
 * refills its MenuAdapter with the matching list. Choosing an entry in MenuHolder moves the
 * selected flag, updates the bar label, dismisses the popup and calls refreshList, which pushes
 * the ids into ContentFragment and reloads page one; a RefreshRewardEvent triggers the same
 * reload.
 */
package com.evneren.gugu.modules.home.square.reward;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.reward.RewardApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.home.square.hot.event.RefreshRewardEvent;
import com.evneren.gugu.modules.home.square.reward.data.Reward;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Which button's popup is open, with NONE meaning no popup is shown. MenuHolder also uses
     * these values to decide whether a click changes the category or the sort.
     */
    private static final int INT_FILTER_NONE = -1;
    private static final int INT_FILTER_CATEGORY = 0;
    private static final int INT_FILTER_SORT = 2;

    /**
     * Set by onFilter and reset to NONE by the popup's dismiss listener, so a second tap on the
     * same button finds it equal and only closes the popup.
     */
    private int currentFilter = INT_FILTER_NONE;

    private RelativeLayout rlCategory;
    private TextView tvCategory;
    private RelativeLayout rlSort;
    private TextView tvSort;

    private LinearLayout llFilter;
    private View vSplitLine;

    //筛选内容数据
    private PopupWindow pwMenu;
    /**
     * Created together with the popup on first use; its height is set again each time a menu
     * opens.
     */
    private RecyclerView rvMenu;
    private MenuAdapter menuAdapter;
    /**
     * The menu adapter copies references to these same Filter objects, so the selected flag
     * toggled on a menu row is the one stored in this list.
     */
    private List<Filter> mCategoryFilter = new ArrayList<>();
    /**
     * Points at the entry of mCategoryFilter whose selected flag is true; MenuHolder clears the
     * old flag before moving it, so exactly one entry stays selected.
     */
    private Filter currentCategory;//当前类型
    private List<Filter> mSortFilter = new ArrayList<>();//排序数据
    private Filter currentSort;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        vSplitLine = view.findViewById(R.id.split_line);

        llFilter = (LinearLayout) view.findViewById(R.id.ll_filter);

        rlCategory = (RelativeLayout) view.findViewById(R.id.rl_works_type);
        tvCategory = (TextView) view.findViewById(R.id.tv_works_type);

        rlSort = (RelativeLayout) view.findViewById(R.id.rl_sort);
        tvSort = (TextView) view.findViewById(R.id.tv_sort);

        rlCategory.setOnClickListener(this);
        rlSort.setOnClickListener(this);

        // Cleared first so that building the view again does not append a second copy of the
        // entries to lists this fragment instance still holds.
        mCategoryFilter.clear();
        // The id, not the position, is what the API receives as the filter: the second entry sends
        // 2 and the last one sends 1.
        mCategoryFilter.add(new Filter(0, "全部悬赏"));
        mCategoryFilter.add(new Filter(2, "只看修图"));
        mCategoryFilter.add(new Filter(3, "只看封面"));
        mCategoryFilter.add(new Filter(1, "只看建议"));

        mSortFilter.clear();
        mSortFilter.add(new Filter(0, "综合排序"));
        mSortFilter.add(new Filter(1, "竞争最小"));
        mSortFilter.add(new Filter(2, "价格最高"));

        // Both lists start on their first entry, id 0, which is also what the first
        // ContentFragment loads.
        currentCategory = mCategoryFilter.get(0);
        currentCategory.selected = true;
        tvCategory.setText(mCategoryFilter.get(0).label);
        currentSort = mSortFilter.get(0);
        currentSort.selected = true;
        tvSort.setText(mSortFilter.get(0).label);

        // commitNow adds the fragment synchronously, so refreshList can find it by this tag as
        // soon as this method returns; newInstance stores the two ids in static fields before the
        // fragment is constructed.
        getChildFragmentManager().beginTransaction().replace(R.id.content_container,
                ContentFragment.newInstance(currentCategory.id, currentSort.id), ContentFragment.class.getSimpleName()).commitNow();
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed here as well so it does not outlive the view; its dismiss
        // listener still touches vSplitLine and the bar views, which exist at this point.
        EventBus.getDefault().unregister(this);
        if (pwMenu != null && pwMenu.isShowing()) {
            pwMenu.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Main thread mode is needed because refreshList works with child fragments and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewMoreRewardEvent(RefreshRewardEvent event) {
        //刷新
        refreshList();
    }

    /**
     * Does nothing when no child fragment is registered under the tag; otherwise it writes the
     * current ids into ContentFragment and forces a full-screen reload of page one.
     */
    private void refreshList(){
        Fragment fragment = getChildFragmentManager().findFragmentByTag(ContentFragment.class.getSimpleName());
        if (fragment != null) {
            ContentFragment contentFragment = (ContentFragment) fragment;
            contentFragment.setArgument(currentCategory.id, currentSort.id);
            contentFragment.loadFirstPageData(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_works_type:
                onFilter(INT_FILTER_CATEGORY);
                break;
            case R.id.rl_sort:
                onFilter(INT_FILTER_SORT);
                break;
        }
    }

    /**
     * Opens, switches or closes the drop-down for one button. The same index as the open one only
     * dismisses, and the listener then resets the state; another index deselects the old button,
     * marks the new one and either updates the open popup in place or shows it below llFilter.
     */
    private void onFilter(int index) {
        if (currentFilter == index) {//正在选择
            //收起
            if (pwMenu != null && pwMenu.isShowing()) {
                pwMenu.dismiss();
            }
            return;
        }

        // Darker split line while a menu is open; onDismiss sets it back to the lighter colour.
        vSplitLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_bdbdbd));
        //当前筛选取消选中
        cancelFilterSelect(currentFilter);

        // Set before the popup is built or shown, so onDismiss, which reads this field, clears the
        // button that is actually open.
        currentFilter = index;

        // Built once and reused for both buttons; only the adapter contents and type change
        // between them.
        if (pwMenu == null) {
            FrameLayout container = new FrameLayout(getActivity());

            rvMenu = new RecyclerView(getActivity());
            rvMenu.setBackgroundResource(R.color.white);
            rvMenu.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvMenu.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL));

            menuAdapter = new MenuAdapter();
            rvMenu.setAdapter(menuAdapter);
            container.addView(rvMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The container fills the whole popup, so a tap on the area below the list closes the
            // menu.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pwMenu != null && pwMenu.isShowing()) {
                        pwMenu.dismiss();
                    }
                }
            });

            // The height is read once from the content area, so the popup covers the list below
            // the bar; 100dp is the fallback when there is no view, and later calls do not measure
            // again.
            int height = ScreenUtil.dpToPx(100);
            if (getView() != null)
                height = getView().findViewById(R.id.content_container).getHeight();
            pwMenu = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, height, true);

            // Each dismissal, whether from a menu choice, a second tap on the same button or
            // onDestroyView, ends here and returns the bar to its closed look.
            pwMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cancelFilterSelect(currentFilter);
                    currentFilter = INT_FILTER_NONE;

                    vSplitLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_e5e5e5));
                }
            });
            pwMenu.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_transparent_30)));
            pwMenu.setAnimationStyle(R.style.PopupWindowAnim);
        }
        switch (index) {
            case INT_FILTER_CATEGORY:
                rlCategory.setSelected(true);
                tvCategory.setSelected(true);
                // clearData followed by addDataList swaps in the chosen list, and the type tells
                // each MenuHolder which current field a click replaces.
                menuAdapter.clearData();
                menuAdapter.addDataList(mCategoryFilter);
                menuAdapter.setType(index);
                break;
            case INT_FILTER_SORT:
                rlSort.setSelected(true);
                tvSort.setSelected(true);
                menuAdapter.clearData();
                menuAdapter.addDataList(mSortFilter);
                menuAdapter.setType(index);
                break;
        }
        if (rvMenu != null) {
            ViewGroup.LayoutParams layoutParams = rvMenu.getLayoutParams();
            if (layoutParams == null) layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Caps the menu at nine rows of 44dp each, 9 × 44 = 396dp, and lets it scroll beyond
            // that; the four category and three sort entries stay WRAP_CONTENT.
            if (menuAdapter.getItemCount() > 9) {
                layoutParams.height = ScreenUtil.dpToPx(44) * 9;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            rvMenu.setLayoutParams(layoutParams);
        }

        menuAdapter.notifyDataSetChanged();
        if (pwMenu.isShowing()) {
            pwMenu.update();
        } else {
            // Anchored directly below the filter bar with no offset.
            PopupWindowCompat.showAsDropDown(pwMenu, llFilter, 0, 0, Gravity.CENTER);
        }
    }

    /**
     * Clears the pressed look of one button; INT_FILTER_NONE matches no case, so the call from
     * onFilter when no menu is open changes nothing.
     */
    private void cancelFilterSelect(int index) {
        switch (index) {
            case INT_FILTER_CATEGORY:
                rlCategory.setSelected(false);
                tvCategory.setSelected(false);
                break;
            case INT_FILTER_SORT:
                rlSort.setSelected(false);
                tvSort.setSelected(false);
                break;
        }
    }

    /**
     * Paged three-column grid of rewards. Its filter and sort are static fields shared by every
     * instance, so newInstance or setArgument must set them before a load.
     */
    public static class ContentFragment extends ListFragment {

        private static int mFilter;
        private static int mSort;

        private RewardApi mRewardApi;

        @Override
        public void onPostCreate(@Nullable Bundle savedInstanceState) {
            // The API must be set here before loadFirstPageData, which uses it directly.
            mRewardApi = ApiProviders.provideRewardApi();
            mAdapter.setEmptyBackground(R.drawable.img_homepage_xuansan);
            loadFirstPageData(true);
        }

        @Override
        public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
            // Three columns, with spacing values converted from dp to pixels by the decoration.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            SpaceItemDecoration decoration = new SpaceItemDecoration(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(10));
            recyclerView.addItemDecoration(decoration);
        }

        @NonNull
        @Override
        public List<AbsRecyclerRegister> setupDataRegister() {
            return toList(new RewardItemRegister());
        }

        @Override
        public void loadFirstPageData(final boolean force) {
            // force shows the full loading view; a call without force instead has its callbacks
            // stop the swipe refresh indicator.
            if (force)
                showForceLoading();
            mRewardApi.getRewardByPage(1, mFilter, mSort, new RewardApi.ListCallBack() {
                @Override
                public void onListSuccess(@Nullable List<Reward> data) {
                    if (!force) {
                        mSwipeRefreshLayout.finishRefreshing();
                    }
                    // null and an empty list both show the empty view and leave the old items in
                    // the adapter; otherwise the items are replaced, not appended, and paging is
                    // turned back on.
                    if (data == null || data.size() == 0) {
                        showLoadingEmpty();
                    } else {
                        showLoadingFinish();
                        mAdapter.clearData();
                        mAdapter.addDataList(data);
                        mAdapter.setLoadMoreEnable(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(@NonNull String message) {
                    if (!force) {
                        mSwipeRefreshLayout.finishRefreshing();
                    }
                    showLoadingError();
                }
            });
        }

        @Override
        public void loadNextPageData(@Nullable Object object) {
            mRewardApi.getRewardByPage(2, mFilter, mSort, new RewardApi.ListCallBack() {
                @Override
                public void onListSuccess(@Nullable List<Reward> data) {
                    // The load-more indicator is stopped on every outcome; an empty or null page
                    // turns paging off.
                    mAdapter.finishLoadMore();
                    if (data == null || data.size() == 0) {
                        mAdapter.setLoadMoreEnable(false);
                    } else {
                        mAdapter.setLoadMoreEnable(true);
                        mAdapter.addDataList(data);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(@NonNull String message) {
                    mAdapter.finishLoadMore();
                    // A failed page keeps the items already loaded and only reports the message.
                    showLoadingMoreError(message);
                }
            });
        }

        /**
         * Writes the static fields, so it also changes what any other instance would load next.
         */
        public void setArgument(int filter, int sort) {
            mFilter = filter;
            mSort = sort;
        }

        /**
         * Sets the shared static ids and then creates the fragment.
         */
        public static Fragment newInstance(int filter, int sort) {
            mFilter = filter;
            mSort = sort;
            return new ContentFragment();
        }
    }

    /**
     * One menu entry: the id sent to the API, the label shown in the bar and menu, and whether it
     * is the current choice.
     */
    private static class Filter {
        int id;
        String label;
        boolean selected;

        Filter(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Backs the single popup list; onFilter swaps its contents for whichever button opened the
     * popup.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

        private List<Filter> dataList = new ArrayList<>();
        private int type;

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_invite_menu, parent, false);
            return new MenuHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuHolder holder, int position) {
            // Passes the adapter-wide type with each item so the holder knows which bar field a
            // click changes.
            holder.setData(type, dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public void clearData() {
            dataList.clear();
        }

        public void addDataList(List<Filter> dataList) {
            this.dataList.addAll(dataList);
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One menu row, whose checkmark icon and label state both follow the Filter's selected flag.
     */
    private class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Filter data;
        private int type;

        private ImageView ivIcon;
        private TextView tvItem;

        MenuHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvItem = (TextView) itemView.findViewById(R.id.tv_menu);
            itemView.setOnClickListener(this);
        }

        public void setData(int type, Filter data) {
            this.data = data;
            this.type = type;
            if (data != null) {
                String category = data.label;
                boolean isSelected = data.selected;
                // INVISIBLE rather than GONE keeps the icon's space, so the label stays in the
                // same place whether or not the row is checked.
                ivIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                tvItem.setSelected(isSelected);
                tvItem.setText(category);
            }
        }

        @Override
        public void onClick(View v) {
            // tvItem's selected state mirrors data.selected from setData, so tapping the current
            // choice does nothing.
            if (data != null && !tvItem.isSelected()) {
                switch (type) {
                    case INT_FILTER_CATEGORY:
                        // The old entry is unselected before the new one is marked; for example,
                        // picking the sort entry with id 2 clears the flag on the id 0 entry.
                        if (currentCategory != null)currentCategory.selected = false;
                        currentCategory = data;
                        currentCategory.selected = true;
                        tvCategory.setText(currentCategory.label);
                        break;
                    case INT_FILTER_SORT:
                        if (currentSort != null)currentSort.selected = false;
                        currentSort = data;
                        currentSort.selected = true;
                        tvSort.setText(currentSort.label);

                }
                // Dismissing runs onDismiss, which resets currentFilter and the bar, before the
                // list reloads with the new ids.
                if (pwMenu != null && pwMenu.isShowing()) {
                    pwMenu.dismiss();
                }
                refreshList();
            }
        }
    }
}
