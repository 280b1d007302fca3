/*
 * Renders one row of a region member list: a 40 by 40 avatar with a VIP flag, a level, a nickname
 * and a role badge. The badge text and background come from the member's type and is_official, and
 * a tap on the avatar opens the member's profile only for non-official members with a usable user
 * id.
 */
package com.evneren.gugu.modules.region.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.region.domain.RegionMemberVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

/**
 * Supplies the member row layout and creates a RegionMemberListHolder for each inflated view.
 */
public class RegionMemberListItem extends AbsSingleRecyclerRegister<RegionMemberVal> {

    public RegionMemberListItem() {
        super(R.layout.region_member_list_item);
    }

    @Override
    public Class<? extends RegionMemberVal> getDataClass() {
        return RegionMemberVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionMemberVal> onCreateHolder(View itemView, int layoutRes) {
        return new RegionMemberListHolder(itemView, layoutRes);
    }

    private class RegionMemberListHolder extends BaseRecyclerHolder<RegionMemberVal> {

        private UserAvatar mUserAvatar;
        private UserLevelView mUserLevelView;
        private TextView mTvName;
        private TextView mTvType;

        RegionMemberListHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mUserAvatar = getView(R.id.user_avatar);
            mUserLevelView = getView(R.id.user_level);
            mTvName = getView(R.id.tv_name);
            mTvType = getView(R.id.tv_type);
        }

        @Override
        public void setData(final RegionMemberVal data) {
            super.setData(data);
            // is_vip of 1 turns on the VIP flag passed to UserAvatar.
            mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseImg(data.avatar, 40, 40));
            mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the header strip, no profile opens when is_official is 1 or when
                    // user_id is empty or "0".
                    if (data.is_official != 1 && !TPUtil.isStrEmpty(data.user_id) && !data.user_id.equals("0")) {
                        AnotherNewActivity.open(v.getContext(), data.user_id);
                    }
                }
            });
            mUserLevelView.setLevel(data.userLevel);
            mTvName.setText(data.nickname);
            // Starts empty so that any type other than 1, 2 or 3 ends with no label. In that case
            // the badge background from a previous bind is left in place, but the badge is hidden.
            String type = "";
            // Types 1 and 3 choose their label from is_official, while type 2 always uses the same
            // label.
            if (data.type == 1) {
                type = data.is_official == 1 ? "社长" : "超级管理员";
                mTvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
            } else if (data.type == 2) {
                mTvType.setBackgroundResource(R.drawable.btn_bg_87d32e_corners_2);
                type = "管理员";
            } else if (data.type == 3) {
                type = data.is_official == 1 ? "普通成员" : "实习管理员";
                mTvType.setBackgroundResource(R.drawable.btn_bg_fc6970_corners_2_pre_e25e65);
            }
            mTvType.setText(type);
            // Example: type 4 leaves type as "", so the badge is GONE. Type 2 sets a label, so it
            // is VISIBLE.
            mTvType.setVisibility(TPUtil.isStrEmpty(type) ? View.GONE : View.VISIBLE);
        }
    }
}
