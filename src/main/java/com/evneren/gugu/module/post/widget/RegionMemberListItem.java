/*
 * Registers a member row for a RecyclerView keyed to RegionMemberVal and binds each row through
 * RegionMemberListHolder. The holder finds its views once when created, and setData fills avatar,
 * VIP flag, identity, level, name and a role badge whose text and colour follow the member's type
 * and official flag.
 */
package com.evneren.gugu.module.post.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.module.post.domain.RegionMemberVal;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class RegionMemberListItem extends AbsSingleRecyclerRegister<RegionMemberVal> {
    public RegionMemberListItem() {
        super(R.layout.region_member_list_item);
    }

    @Override
    public Class<? extends RegionMemberVal> getDataClass() {
        return RegionMemberVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionMemberVal> onCreateHolder(View itemView, int viewType) {
        return new RegionMemberListHolder(itemView, viewType);
    }

    private class RegionMemberListHolder extends BaseRecyclerHolder<RegionMemberVal> {
        private UserAvatar mUserAvatar;
        /**
         * Views are looked up once per holder in the constructor and reused on every setData call.
         */
        private UserLevelView mUserLevelView;
        private TextView mTvName;
        private TextView mTvType;

        RegionMemberListHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mUserAvatar = getView(R.id.user_avatar);
            mUserLevelView = getView(R.id.user_level);
            mTvName = getView(R.id.tv_name);
            mTvType = getView(R.id.tv_type);
        }

        @Override
        public void setData(final RegionMemberVal data) {
            // The base class is called first so it stores the bound data before the views are
            // filled.
            super.setData(data);
            // The avatar is requested at 40 by 40 and gets a VIP decoration when is_vip is 1.
            mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseImg(data.avatar, 40, 40));
            mUserAvatar.setIdentity(data.identityLevel);
            mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Profiles open only for non-official members with an id that is neither empty
                    // nor "0".
                    if (data.is_official != 1 && !TPUtil.isStrEmpty(data.user_id) && !data.user_id.equals("0")) {
                        AnotherNewActivity.open(v.getContext(), data.user_id);
                    }
                }
            });
            mUserLevelView.setLevel(data.userLevel);
            mTvName.setText(data.nickname);
            String type = "";
            // Types 1 and 3 choose between two labels by the official flag, while type 2 always
            // gets one label; for example type 3 with is_official 1 gets the first label.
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
            // Any type other than 1, 2 or 3 leaves the label empty, so the badge is hidden instead
            // of shown blank.
            mTvType.setVisibility(TPUtil.isStrEmpty(type) ? View.GONE : View.VISIBLE);
        }
    }
}
