/*
 * Binds DramaGroupManageListVal rows that show a cover image, a title and an optional state badge;
 * a tap opens DramaSerialsActivity in manage mode for the row's group_id. setData picks the badge
 * text and background from data.state, so the badge's look depends entirely on the last bind.
 */
package com.evneren.gugu.modules.drama.widget;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.drama.domain.DramaGroupManageListVal;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

public class DramaUserGroupItem extends AbsSingleRecyclerRegister<DramaGroupManageListVal> {

    public DramaUserGroupItem() {
        super(R.layout.drama_group_user_item);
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
        private TextView mTvState;
        private View mItem;

        DramaUserGroupHolder(View itemView, int type) {
            super(itemView, type);

            mItem = itemView;
            mSdvImg = getView(R.id.sdv_img);
            mTvTitle = getTextView(R.id.tv_title);
            mTvState = getTextView(R.id.tv_state);
        }

        @Override
        public void setData(final DramaGroupManageListVal data) {
            super.setData(data);

            // The cover is requested through TPUtil.parseImg with the sizes 168 and 106, the same
            // sizes the other drama rows use.
            mSdvImg.setImageURI(TPUtil.parseImg(data.title_image, 168, 106));
            mTvTitle.setText(data.title);

            // The badge is reset to visible first because holders are reused: a row once bound
            // with state 3 would otherwise keep its badge hidden when rebound to state 1 or 2.
            mTvState.setVisibility(View.VISIBLE);
            // State 2 shows the gugu_cover_text_tuijiang text with its background, and state 1
            // shows the gugu_cover_text_tougao pair. State 3 and any other value hide the badge;
            // for example, state 0 falls to default and the badge is gone.
            switch (data.state){
                case 3:
                    mTvState.setVisibility(View.GONE);
                    break;
                case 2:
                    mTvState.setText(mTvState.getContext().getResources().getString(R.string
                            .gugu_cover_text_tuijiang));
                    mTvState.setBackgroundResource(R.drawable.textbg_user_serialize_tuijian);
                    break;
                case 1:
                    mTvState.setText(mTvState.getContext().getResources().getString(R.string
                            .gugu_cover_text_tougao));
                    mTvState.setBackgroundResource(R.drawable.textbg_user_serialize_tougao);
                    break;
                default:
                    mTvState.setVisibility(View.GONE);
                    break;
            }

            mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view context is wrapped in ContextProxy, which openToManage takes
                    // together with the id of the group to manage.
                    DramaSerialsActivity.openToManage(new ContextProxy(v.getContext()), data.group_id);
                }
            });
        }
    }
}
