/*
 * Binds a list of image Uris into a grid of read-only thumbnails and reports taps as positions.
 * Each cell hides its delete icon, stores its adapter position as the image view's tag and uses
 * the adapter itself as the click listener. onClick reads the tag back and hands it to the
 * ItemListener, which the detail screen uses to open a preview.
 */
package com.evneren.gugu.modules.im.complain.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ImagesAdapter extends QuickRecyclerAdapter<Uri> implements View.OnClickListener {

    private ItemListener mItemListener;

    public interface ItemListener {
        void onClickPreview(int position);
    }

    public ImagesAdapter(@NonNull Context context, ItemListener itemListener) {
        super(context);
        mItemListener = itemListener;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.v_item_image_sdv;
    }

    @Override
    protected void convert(@LayoutRes int layoutResId, ViewHolderHelper helper, Uri data, int position) {
        helper.setVisible(R.id.iv_delete, false);
        // The position is captured at bind time and read back as an int in onClick.
        helper.setTag(R.id.iv_image, helper.getAdapterPosition());
        helper.setOnClickListener(R.id.iv_image, this);
        helper.setImageURI(R.id.iv_image, data);
    }

    @Override
    public void onClick(View v) {
        // With a null listener, taps do nothing.
        if (mItemListener != null) {
            switch (v.getId()) {
                case R.id.iv_image: {
                    mItemListener.onClickPreview((int) v.getTag());
                }
                break;
            }
        }
    }
}
