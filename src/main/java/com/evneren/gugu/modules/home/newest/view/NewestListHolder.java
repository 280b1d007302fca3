/*
 * Recycler holder that binds one NewestVO to a row with an image, title, description and tag
 * strip, and passes row clicks to an optional OnActionListener. The child views are looked up by
 * id once, in the constructor, and reused on every bind.
 */
package com.evneren.gugu.modules.home.newest.view;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.home.newest.data.NewestVO;

public class NewestListHolder extends BaseRecyclerHolder<NewestVO> {
    private SimpleDraweeView mItemImage;
    private TextView mItemTitle;
    private TextView mItemDesc;
    private NewestTagView mItemTagView;

    private OnActionListener mOnActionListener;

    public interface OnActionListener {
        void onItemClick(@NonNull NewestVO data);
    }

    public NewestListHolder(View itemView, int type) {
        super(itemView, type);
        mItemImage = (SimpleDraweeView) getView(R.id.image);
        mItemTitle = (TextView) getView(R.id.title);
        mItemDesc = (TextView) getView(R.id.desc);
        mItemTagView = (NewestTagView) getView(R.id.tags);
    }

    @Override
    public void setData(final NewestVO data) {
        // super runs before the null check, so the base class receives every value, null included;
        // a null item returns early and the row keeps what it showed before.
        super.setData(data);
        if (data == null) {
            return;
        }
        // The image address goes through TPUtil.parseImg with fixed dimension arguments before it
        // is loaded.
        mItemImage.setImageURI(TPUtil.parseImg(data.img, 169, 108));
        mItemTitle.setText(data.title);
        mItemDesc.setText(data.desc);
        mItemTagView.setTags(data.tags);
        // The listener field is read when the click happens, so a listener set after binding still
        // works; the click reports the item from this bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onItemClick(data);
                }
            }
        });
    }

    /**
     * May be null; clicks then do nothing.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }
}
