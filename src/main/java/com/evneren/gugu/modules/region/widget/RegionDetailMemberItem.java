/*
 * Binds one member avatar in the horizontal strip of the region header. A click opens that
 * member's profile, but only for non-official members with a usable user id.
 */
package com.evneren.gugu.modules.region.widget;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.region.domain.RegionMemberVal;

/**
 * Registered by RegionDetailHeaderItem in its member adapter, one holder per RegionMemberVal.
 */
public class RegionDetailMemberItem extends AbsSingleRecyclerRegister<RegionMemberVal> {

    public RegionDetailMemberItem() {
        super(R.layout.region_detail_member_item);
    }

    @Override
    public Class<? extends RegionMemberVal> getDataClass() {
        return RegionMemberVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionMemberVal> onCreateHolder(View itemView, int layoutRes) {
        return new RegionDetailMemberHolder(itemView, layoutRes);
    }

    private class RegionDetailMemberHolder extends BaseRecyclerHolder<RegionMemberVal> {

        private SimpleDraweeView mSimpleDraweeView;

        RegionDetailMemberHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mSimpleDraweeView = getView(R.id.item);
        }

        @Override
        public void setData(final RegionMemberVal data) {
            super.setData(data);
            // The avatar URL is requested at the 50-size variant through TPUtil.
            mSimpleDraweeView.setImageURI(TPUtil.parseAvatarForSize50(data.avatar));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile is skipped when is_official is 1, or when user_id is empty or
                    // "0".
                    if (data.is_official != 1 && !TPUtil.isStrEmpty(data.user_id) && !data.user_id.equals("0")) {
                        AnotherNewActivity.open(v.getContext(), data.user_id);
                    }
                }
            });
        }

    }
}
