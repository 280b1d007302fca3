/*
 * Full-width drop-down menu that lists items of any type in a height-capped RecyclerView over a
 * translucent backdrop. The popup fills the space from the anchor's bottom edge to the bottom of
 * the screen, and tapping the backdrop outside the list dismisses it. Callers configure it through
 * chained setters and then call show(anchor). The listener must be set before rows are bound,
 * because it supplies each row's text and receives the clicked item. A row click dismisses the
 * popup and then reports the item.
 */
package com.evneren.gugu.module.cooperation.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.Collection;

public class MenuPopupWindow<T> extends PopupWindow {

    private Listener<T> listener;
    private MenuAdapter menuAdapter;
    /**
     * The value -1 marks no row; it is compared with each adapter position in convert, and since
     * setting it does not refresh rows, set it before setItems or before showing.
     */
    private int selectedPosition = -1;

    public interface Listener<T> {
        void onItemClick(T value);

        String getText(T value);
    }

    public interface OnDismissListener extends PopupWindow.OnDismissListener {
        @Override
        void onDismiss();
    }

    public MenuPopupWindow(View anchor) {
        // The popup height comes from the anchor's bottom edge in window coordinates.
        this(anchor.getContext(), getBottomInWindow(anchor));
    }

    public MenuPopupWindow(Context context, int anchorBottom) {
        super(context);
        RecyclerView recyclerProxy = new MaximumRecyclerView(context);
        recyclerProxy.setBackgroundResource(R.color.white);
        recyclerProxy.setLayoutManager(new LinearLayoutManager(context));
        recyclerProxy.addItemDecoration(new ColorDividerItemDecoration(1));
        menuAdapter = new MenuAdapter(context);
        recyclerProxy.setAdapter(menuAdapter);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(recyclerProxy, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Clicks that reach the frame outside the list close the menu.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(frameLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a 1920px screen with an anchor bottom at 400 gives a popup 1520px tall,
        // filling the area below the anchor.
        setHeight(DisplayUtils.getHeightPixels() - anchorBottom);
        // Focusable, so the popup takes key input, including the back key.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.color_transparent_30)));
        setAnimationStyle(R.style.PopupWindowAnim);
    }

    private static int getBottomInWindow(View anchor) {
        int[] anchorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        // The top y-coordinate plus the view height gives the anchor's bottom edge.
        return anchorLoc[1] + anchor.getHeight();
    }

    public MenuPopupWindow setListener(Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    public MenuPopupWindow setOnDismissListener(final MenuPopupWindow.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    public MenuPopupWindow setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        return this;
    }

    public MenuPopupWindow setItems(Collection<T> items) {
        menuAdapter.setData(items);
        menuAdapter.notifyDataSetChanged();
        return this;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private class MenuAdapter extends QuickRecyclerAdapter<T> implements View.OnClickListener {

        MenuAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void convert(int type, ViewHolderHelper helper, T item, int position) {
            // Only the row at selectedPosition shows the icon and the selected text state;
            // INVISIBLE keeps the icon's space so row text stays aligned.
            boolean isSelected = selectedPosition == position;
            helper.getView(R.id.iv_icon).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            helper.setSelected(R.id.tv_menu, isSelected);
            helper.setText(R.id.tv_menu, listener.getText(item));
            // The item itself is the tag, so onClick can pass it back without a position lookup.
            helper.getContentView().setTag(item);
            helper.getContentView().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The popup is dismissed before the listener runs, so the listener sees it closed.
            dismiss();
            final T tag = (T) view.getTag();
            listener.onItemClick(tag);
        }

        @Override
        protected int getLayoutResId(int viewType) {
            return R.layout.item_cooperation_list_menu;
        }
    }

    private static class MaximumRecyclerView extends RecyclerView {

        /**
         * A nominal row height, used only to cap the list's height.
         */
        private int mItemHeight = DisplayUtils.dp2px(45);

        public MaximumRecyclerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int heightMode = MeasureSpec.getMode(heightSpec);
            int height = MeasureSpec.getSize(heightSpec);
            // When at least 10 rows fit, the cap is 8.5 rows, otherwise 4.5. For example, at 135px
            // per row, 1520px fits 11 rows and is capped to 1147, while 1000px fits 7 rows and is
            // capped to 607.
            if (height / mItemHeight >= 10) {
                int maxHeight = (int) (mItemHeight * 8.5);
                if (height > maxHeight) {
                    height = maxHeight;
                }
            } else {
                int maxHeight = (int) (mItemHeight * 4.5);
                if (height > maxHeight) {
                    height = maxHeight;
                }
            }
            // The original mode is kept, so under an at-most spec a short list can still measure
            // smaller than the cap.
            heightSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
