/*
 * RecyclerView adapter on HeadFootRecyclerAdapter with three row registers: a HeadData header
 * holding the banner and three filter menus, FilterCooperation content rows, and an Integer footer
 * that fills leftover space. Three static heights are each captured once per process: the list
 * height at its first global layout, the menu height at a header bind, and one content row
 * measured at bind. They size the footer so the menu, items and footer together equal the list
 * height, and they size the placeholder in empty mode. In empty mode only the header and one
 * placeholder row are shown.
 */
package com.evneren.gugu.module.cooperation.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.cooperation.ApplyStatus;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.cooperation.OptionItem;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.module.cooperation.list.bean.HeadData;
import com.evneren.lib.core.app.DisplayUtils;

public final class SeekCooperationListAdapter extends HeadFootRecyclerAdapter {
    /**
     * Static, so they are shared by every instance and kept for the process lifetime; 0 means not
     * measured yet, and every use checks for a positive value.
     */
    private static int sContentHeight;
    private static int sMenuHeight;
    private static int sItemHeight;

    private Listener listener;

    /**
     * Registers the three row types, installs an empty HeadData and adds an Integer footer whose
     * value only matches FillItem's data class; the footer height is computed in
     * FillItem.bindData.
     */
    SeekCooperationListAdapter(@NonNull RecyclerView recyclerView, @NonNull Listener listener) {
        super(recyclerView);
        this.listener = listener;
        addRegister(new HeaderItem());
        addRegister(new ContentItem(listener));
        addRegister(new FillItem());

        setHeadData(new HeadData());
        addFoot(0);
    }

    /**
     * Keeps at most one header: it clears the old one first, and null leaves no header at all.
     */
    public void setHeadData(HeadData headData) {
        clearHead();
        if (headData != null) {
            addHead(headData);
        }
        notifyDataSetChanged();
    }

    /**
     * Precondition: a header must be present, which the constructor guarantees unless
     * setHeadData(null) was called.
     */
    public HeadData getHeadData() {
        return (HeadData) getHeadList().get(0);
    }

    /**
     * Only stores the choice in the header data; callers must notify the adapter to redraw. An
     * item of the wrong type throws ClassCastException.
     */
    public void setSelectedMenuType(MenuType menuType, Object item) {
        switch (menuType) {
            case AUTHOR:
                getHeadData().author = (OptionItem) item;
                break;
            case TAG:
                getHeadData().tag = (Tag) item;
                break;
            case SORT:
                getHeadData().sort = (OptionItem) item;
                break;
        }
    }

    /**
     * Updates the first entry whose id matches, with status 1 when accepted and 2 otherwise, then
     * redraws and stops. If no entry matches, nothing changes and nothing is redrawn.
     */
    public void changeCooperationStatus(@NonNull String cooperationId, @Nullable String applyCooperationId, boolean isAccept) {
        for (FilterCooperation item : this.<FilterCooperation>getData()) {
            if (cooperationId.equals(item.id)) {
                ApplyStatus applyStatus = new ApplyStatus();
                applyStatus.status = isAccept ? 1 : 2;
                applyStatus.id = applyCooperationId;
                item.applyStatus = applyStatus;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // In empty mode the list has 2 rows, the header at 0 and the placeholder at 1; content and
        // footer are hidden.
        return isEmpty ? 2 : super.getItemCount();
    }

    @Override
    public Object getDataByPosition(int position) {
        // Position 1 maps to the placeholder data; position 0 still resolves to the header through
        // super.
        if (isEmpty && position == 1) {
            return emptyHolderData;
        }
        return super.getDataByPosition(position);
    }

    public void showLoadingState() {
        setEmpty(0, 0, 0);
    }

    public void showNoData() {
        setEmpty(2, 0, 0);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Placeholder rows are sized to list height minus menu height, for example 1600 − 120 =
        // 1480 px, so they fill the area below the menu. Their inner child is moved from centred
        // to horizontally centred with a 35 dp top margin; this cast assumes RelativeLayout
        // parameters.
        BaseRecyclerHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder.itemView instanceof ComicLoadingWidget) {
            ComicLoadingWidget loadingWidgetView = (ComicLoadingWidget) holder.itemView;
            if (sContentHeight > 0 && sMenuHeight > 0) {
                loadingWidgetView.getLayoutParams().height = sContentHeight - sMenuHeight;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) loadingWidgetView.getChildAt(0)).getChildAt(0).getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.topMargin = DisplayUtils.dp2px(35);
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Captured only once per process; the listener removes itself after its first call, when
        // the RecyclerView has a real height.
        if (sContentHeight <= 0) {
            //noinspection deprecation
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    sContentHeight = recyclerView.getHeight();
                    //noinspection deprecation
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    enum MenuType {
        AUTHOR, TAG, SORT
    }

    final class HeaderItem extends AbsSingleRecyclerRegister<HeadData> implements View.OnClickListener {
        HeaderItem() {
            super(R.layout.item_cooperation_list_head);
        }

        @Override
        public Class<HeadData> getDataClass() {
            return HeadData.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<HeadData> holder, HeadData headData) {
            super.bindData(holder, headData);
            // getHeight is 0 while the header is not yet laid out, so later binds try again until
            // it is positive.
            if (sMenuHeight <= 0) {
                sMenuHeight = holder.getView(R.id.layout_menu).getHeight();
            }
            ViewGroup menuAuthor = (ViewGroup) holder.getView(R.id.rl_author_sex);
            ViewGroup menuTag = (ViewGroup) holder.getView(R.id.rl_tag);
            ViewGroup menuSort = (ViewGroup) holder.getView(R.id.rl_sort);
            ImageView ivBanner = (ImageView) holder.getView(R.id.iv_banner);

            // The menu labels are set once the filter options have arrived (the header binds before).
            ivBanner.setImageResource(headData.bannerDrawableRes);
            // All three selections exist only after resetFilterOption succeeds; until then the
            // layout's default labels stay.
            if (headData.author != null && headData.tag != null && headData.sort != null) {
                ((TextView)menuAuthor.getChildAt(0)).setText(headData.author.label);
                ((TextView)menuTag.getChildAt(0)).setText(headData.tag.name);
                ((TextView)menuSort.getChildAt(0)).setText(headData.sort.label);
            }

            // This HeaderItem serves as the click listener for all three menus, and onClick tells
            // them apart by view id.
            menuAuthor.setOnClickListener(this);
            menuTag.setOnClickListener(this);
            menuSort.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_author_sex:
                    listener.onClickMenu(v, MenuType.AUTHOR);
                    break;
                case R.id.rl_tag:
                    listener.onClickMenu(v, MenuType.TAG);
                    break;
                case R.id.rl_sort:
                    listener.onClickMenu(v, MenuType.SORT);
                    break;
            }
        }
    }

    public static final class ContentItem extends CooperationWorksRecyclerItem {

        public ContentItem(JumpListener listener) {
            super(listener);
        }

        @Override
        public void bindData(BaseRecyclerHolder<FilterCooperation> holder, FilterCooperation data) {
            super.bindData(holder, data);
            // Measured with UNSPECIFIED specs to get the natural height of one row; FillItem
            // treats every content row as this tall.
            if (sItemHeight <= 0) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                holder.itemView.measure(w, h);
                sItemHeight = holder.itemView.getMeasuredHeight();
            }
        }
    }

    final class FillItem extends AbsSingleRecyclerRegister<Integer> {

        FillItem() {
            super(R.layout.v_simple_textview);
        }

        @Override
        public Class<Integer> getDataClass() {
            return Integer.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<Integer> holder, Integer data) {
            super.bindData(holder, data);
            // Footer height = list − menu − row height × item count, clamped at 0. For example
            // 1600 − 120 − 3 × 300 = 580; with 10 items the result is negative and becomes 0. It
            // stays 0 until all three heights are known.
            int height = 0;
            if (sContentHeight > 0 && sMenuHeight > 0 && sItemHeight > 0) {
                int menuHeight = sMenuHeight;
                int contentHeight = sContentHeight;
                int itemHeight = sItemHeight;
                int itemCount = getSrcDataCount();
                height = contentHeight - menuHeight - itemHeight *itemCount;
            }
            // Transparent so the filler row shows nothing but empty space.
            holder.getView(R.id.text).setBackgroundResource(R.color.transparent);
            holder.getView(R.id.text).getLayoutParams().height = Math.max(height, 0);
        }
    }

    /**
     * Adds menu clicks to the item-jump callbacks; the activity implements both.
     */
    interface Listener extends CooperationWorksRecyclerItem.JumpListener {
        void onClickMenu(View v, MenuType menuType);
    }
}
