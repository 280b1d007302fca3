/*
 * Binds a list of image Uris into a RecyclerView and reports a tap on any image to an ItemListener
 * as that item's adapter position.
 */
package com.evneren.gugu.module.complain.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * The adapter itself handles clicks for every image view and tells items apart by the tag set in
 * convert.
 */
public class ImagesAdapter extends QuickRecyclerAdapter<Uri> implements View.OnClickListener {
    private ItemListener mItemListener;

    public interface ItemListener {
        void onClickPreview(int position);
    }

    public ImagesAdapter(@NonNull Context context, ItemListener listener) {
        super(context);
        this.mItemListener = listener;
    }

    @Override
    protected void convert(@LayoutRes int layoutId, ViewHolderHelper helper, Uri url, int position) {
        helper.setVisible(R.id.iv_delete, false);
        // The tag holds the adapter position at bind time, and onClick casts it back to Integer
        // before passing it on.
        helper.setTag(R.id.iv_image, helper.getAdapterPosition());
        helper.setOnClickListener(R.id.iv_image, this);
        helper.setImageURI(R.id.iv_image, url);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.v_item_image_sdv;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored.
        if (mItemListener == null) return;
        int id = v.getId();
        if (id == R.id.iv_image) {
            mItemListener.onClickPreview((Integer) v.getTag());
        }
    }
}
