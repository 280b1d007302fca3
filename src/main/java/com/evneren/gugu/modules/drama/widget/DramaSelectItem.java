/*
 * Binds DramaGroupManageListVal rows for a selection list: each row shows the group's cover, title
 * and drama count, and a tap hands the bound value to the ItemListener given at construction. The
 * holder looks up its views once when it is created, and setData fills them and re-attaches the
 * click on every bind.
 */
package com.evneren.gugu.modules.drama.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.drama.domain.DramaGroupManageListVal;

public class DramaSelectItem extends AbsSingleRecyclerRegister<DramaGroupManageListVal> {

    public interface ItemListener{
        void onItemClick(DramaGroupManageListVal val);
    }

    /**
     * Receives row taps; it is set once in the constructor and shared by every holder this
     * register creates.
     */
    private ItemListener mListener;

    public DramaSelectItem(ItemListener listener) {
        super(R.layout.drama_select_item);
        mListener = listener;
    }

    @Override
    public Class<? extends DramaGroupManageListVal> getDataClass() {
        return DramaGroupManageListVal.class;
    }

    @Override
    public BaseRecyclerHolder<DramaGroupManageListVal> onCreateHolder(View itemView, int type) {
        return new DramaUserGroupHolder(itemView, type);
    }

    private class DramaUserGroupHolder extends BaseRecyclerHolder<DramaGroupManageListVal> {

        private SimpleDraweeView mSdvImg;
        private TextView mTvTitle;
        private TextView mTvNum;
        private Context mContext;
        private View mItem;

        DramaUserGroupHolder(View itemView, int type) {
            super(itemView, type);

            mItem = itemView;
            mSdvImg = getView(R.id.sdv_img);
            mTvTitle = getTextView(R.id.tv_title);
            mTvNum = getTextView(R.id.tv_num);
            mContext = itemView.getContext();
        }

        @Override
        public void setData(final DramaGroupManageListVal data) {
            super.setData(data);

            mSdvImg.setImageURI(TPUtil.parseImg(data.title_image, 168, 106));
            mTvTitle.setText(data.title);

            // The count is formatted into a string resource with drama_num as its argument rather
            // than shown as a bare number.
            mTvNum.setText(mContext.getResources().getString(R.string.activity_drama_serials_select_label_serials_child_count, data.drama_num));

            // The listener is replaced on each bind, so the captured data is the value now in this
            // row and not one left from an earlier recycle.
            mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(data);
                }
            });
        }
    }
}
