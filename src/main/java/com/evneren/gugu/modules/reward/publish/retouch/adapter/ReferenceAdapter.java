/*
 * Lists the reference image files in a grid and adds an "add" tile after them while fewer than
 * three are present. The click handlers on each row are tagged with the row's position, and
 * onClick passes each click to ItemListener as add, preview or delete. getMaxSelectNumber tells
 * the caller how many files it may still pick.
 */
package com.evneren.gugu.modules.reward.publish.retouch.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.io.File;

public class ReferenceAdapter extends QuickRecyclerAdapter<File> implements View.OnClickListener {
    /**
     * Maximum number of reference files, which also controls whether the add tile is shown.
     */
    private static final int MAX_COUNT = 3;
    private ItemListener mItemListener;

    public ReferenceAdapter(@NonNull Context context, ItemListener itemListener) {
        super(context);
        this.mItemListener = itemListener;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Uses the add layout when viewType equals the file count, which is the index just past
        // the last file.
        if (viewType == super.getItemCount()) {
            return R.layout.v_item_image_add;
        }
        return R.layout.v_item_image;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // Adds one slot for the add tile until the list is full, for example 2 files give 3 items
        // and 3 files give 3 items.
        return itemCount < MAX_COUNT ? itemCount + 1 : itemCount;
    }

    public int getMaxSelectNumber() {
        // Remaining free slots, for example 1 file gives 2.
        return MAX_COUNT - super.getItemCount();
    }

    @Override
    public File getItem(int position) {
        // The add tile has no backing file, so its position returns null instead of reading past
        // the end of the list.
        if (position == super.getItemCount()) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    protected void convert(@LayoutRes int layoutResId, ViewHolderHelper holderHelper,
                           File data, int position) {
        switch (layoutResId) {
            case R.layout.v_item_image:
                // The position is stored as a tag on each clickable view, because onClick receives
                // only the view and reads its position back from the tag.
                holderHelper.setTag(R.id.iv_image, holderHelper.getAdapterPosition());
                holderHelper.setOnClickListener(R.id.iv_image, this);

                holderHelper.setTag(R.id.iv_delete, holderHelper.getAdapterPosition());
                holderHelper.setOnClickListener(R.id.iv_delete, this);

                holderHelper.setImageURI(R.id.iv_image, Uri.fromFile(data));
                break;
            case R.layout.v_item_image_add:
                holderHelper.setOnClickListener(R.id.btn_image_add, this);
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_image:
                mItemListener.onClickPreview((Integer) v.getTag());
                break;
            case R.id.iv_delete:
                mItemListener.onClickDelete((Integer) v.getTag());
                break;
            case R.id.btn_image_add:
                mItemListener.onClickAdd();
                break;
        }
    }

    public interface ItemListener {
        void onClickAdd();

        void onClickPreview(int position);

        void onClickDelete(int position);
    }
}
