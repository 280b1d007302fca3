/*
 * Renders one placeholder row for the fans list, chosen by an Integer code held in the adapter's
 * contents: loading, empty or error. The static show helpers clear the adapter's headers, contents
 * and footers and leave that single code as the only content. hideLoading drops the code again.
 * None of the helpers notify the adapter, so callers must call notifyDataSetChanged afterwards.
 * Clicks on the empty state's follow text and the error state's retry text are passed to the
 * Listener.
 */
package com.evneren.gugu.module.comic.another.userfans;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class UserFansEmptyAdapterItem extends AdapterItem<Integer> implements View.OnClickListener {
    /**
     * Codes stored as adapter content. convert shows the sub-layout matching the code, and a value
     * outside 1 to 3 leaves all three hidden.
     */
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_ERROR = 3;
    private static final int TYPE_LOADING = 1;
    private Listener listener;

    /**
     * Callbacks for the two placeholder buttons. A null listener makes both clicks do nothing.
     */
    interface Listener {
        void onClickFollow();

        void onLoadingAgain();
    }

    UserFansEmptyAdapterItem(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull Integer item, int position) {
        holder.setVisible(R.id.layout_loading, item == TYPE_LOADING);
        holder.setVisible(R.id.layout_empty, item == TYPE_EMPTY);
        holder.setVisible(R.id.layout_error, item == TYPE_ERROR);
        switch (item) {
            case TYPE_LOADING:
                ImageView ivLoading = holder.getView(R.id.iv_loading);
                Drawable drawable = ivLoading.getDrawable();
                // The frame animation starts only when the loading image holds an
                // AnimationDrawable; any other drawable is shown still.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
                break;
            case TYPE_EMPTY:
                TextView tvFollow = holder.getView(R.id.tv_follow);
                // The item itself handles both buttons, and onClick tells them apart by view id.
                tvFollow.setOnClickListener(this);
                break;
            case TYPE_ERROR:
                TextView tvLoadingAgain = holder.getView(R.id.tv_loading_again);
                tvLoadingAgain.setOnClickListener(this);
                break;
        }
    }

    @Override
    protected int getLayoutResId(@NonNull Integer item) {
        return R.layout.item_user_fans_empty;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow:
                if (listener != null) listener.onClickFollow();
                break;
            case R.id.tv_loading_again:
                if (listener != null) listener.onLoadingAgain();
                break;
        }
    }

    public static void showLoading(MultipleTypeRecyclerAdapter adapter) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();
        adapter.getContents().add(TYPE_LOADING);
    }

    public static void showError(MultipleTypeRecyclerAdapter adapter) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();
        adapter.getContents().add(TYPE_ERROR);
    }

    public static void showEmpty(MultipleTypeRecyclerAdapter adapter) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();
        adapter.getContents().add(TYPE_EMPTY);
    }

    /**
     * Removes the first content whenever it is an Integer, so it clears whichever placeholder is
     * there (loading, empty or error). A list whose first entry is a data row, or an empty list,
     * is left untouched.
     */
    public static void hideLoading(MultipleTypeRecyclerAdapter adapter) {
        if (adapter.getContents().size() > 0 && adapter.getContents().get(0) instanceof Integer)
            adapter.getContents().remove(0);
    }
}
