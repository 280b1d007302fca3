/*
 * Registers a single row that shows a group's member grid. The outer holder sets up a five-column
 * RecyclerView with its own adapter and ItemRegister. Each setData call rebuilds that grid from
 * ChatGroupInfoVal: an optional add cell, members up to a cap, then a more cell if members were
 * left out. It then sets the title with the member count and a group type label. ItemHolder draws
 * each cell as an avatar, an add button or a more button. Avatars open the user's page. The add
 * and more buttons post a ChatSettingEvent on the default EventBus.
 */
package com.evneren.gugu.modules.im.group.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.group.domain.ChatGroupInfoVal;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberVal;
import com.evneren.gugu.modules.im.setting.event.ChatSettingEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupSettingMemberItem extends AbsSingleRecyclerRegister<ChatGroupInfoVal> {

    public ChatGroupSettingMemberItem() {
        super(R.layout.chat_group_setting_member_item);
    }

    @Override
    public Class<? extends ChatGroupInfoVal> getDataClass() {
        return ChatGroupInfoVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatGroupInfoVal> onCreateHolder(View root, int layout) {
        return new ChatGroupSettingMemberHolder(root, layout);
    }

    private class ChatGroupSettingMemberHolder extends BaseRecyclerHolder<ChatGroupInfoVal> {

        /**
         * Each outer holder owns its own inner adapter, so reused rows never share grid contents.
         */
        private EmptyRecyclerAdapter mAdapter = new EmptyRecyclerAdapter();
        private RecyclerView mRecyclerView;
        private TextView mTvTitle = getTextView(R.id.title);
        private TextView mTvTypeName = getTextView(R.id.type_name);

        ChatGroupSettingMemberHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);

            mAdapter.addRegister(new ItemRegister());
            mRecyclerView = (RecyclerView) getView(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);
            // Five columns with at most ten cells (nine slots plus the more cell) fill no more
            // than two rows.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 5));
            mRecyclerView.setAdapter(mAdapter);
        }

        @Override
        public void setData(ChatGroupInfoVal data) {
            super.setData(data);
            if (data != null) {
                // Holders are reused, so old cells are cleared first. Without this, a new bind
                // would append to the previous group's grid.
                mAdapter.clearData();
                // Nine member slots are allowed. When an add cell is shown it takes one slot,
                // leaving eight, so the grid stays at ten cells even with the more cell.
                int max_size = 9;
                // permiss, member_list and obj_info are dereferenced without null checks, so the
                // response must contain all three.
                if (data.permiss.allow_add == 1) {
                    max_size = 8;
                    ChatGroupMemberVal val = new ChatGroupMemberVal();
                    val.is_add = true;
                    mAdapter.addData(val);
                }
                int length;

                // Example: with 12 members and allow_add 1, max_size is 8, so the grid shows add,
                // 8 members and more, which is 10 cells. With 5 members it shows add and 5
                // members, which is 6 cells, and no more cell.
                if (data.member_list.size() > max_size) {
                    // 成员过多时只展示 max_size 个，再追加“更多按钮”
                    length = max_size;
                } else {
                    length = data.member_list.size();
                }

                for (int i = 0; i < length; i++) {
                    mAdapter.addData(data.member_list.get(i));
                }

                if (data.member_list.size() > max_size) {
                    ChatGroupMemberVal val = new ChatGroupMemberVal();
                    val.is_more = true;
                    mAdapter.addData(val);
                }
                // Called once, after every cell has been added, so the grid refreshes with the
                // finished list.
                mAdapter.notifyDataSetChanged();

                // The title uses the server's obj_member_num, not member_list.size(), so it can be
                // larger than the number of cells shown.
                String str_title = "群聊成员（" + data.obj_info.obj_member_num + "）";
                mTvTitle.setText(str_title);
                // Type 1 hides the label. Types 3 and 2 set its text and background below.
                mTvTypeName.setVisibility(data.obj_info.obj_type == 1 ? View.GONE : View.VISIBLE);
                if (data.obj_info.obj_type == 3) {
                    mTvTypeName.setBackgroundResource(R.drawable.bg_77ceff_corner_2_border_0);
                    mTvTypeName.setText("作者群");
                } else if (data.obj_info.obj_type == 2) {
                    mTvTypeName.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                    mTvTypeName.setText("编辑群");
                }
            }
        }


        /**
         * Makes the inner adapter build ItemHolder cells, from the
         * chat_group_setting_member_user_item layout, for ChatGroupMemberVal items.
         */
        private class ItemRegister extends AbsSingleRecyclerRegister<ChatGroupMemberVal> {

            ItemRegister() {
                super(R.layout.chat_group_setting_member_user_item);
            }

            @Override
            public Class<? extends ChatGroupMemberVal> getDataClass() {
                return ChatGroupMemberVal.class;
            }

            @Override
            public BaseRecyclerHolder<ChatGroupMemberVal> onCreateHolder(View root, int layout) {
                return new ItemHolder(root, layout);
            }

        }

        private class ItemHolder extends BaseRecyclerHolder<ChatGroupMemberVal> {

            private UserAvatar mUserAvatar = (UserAvatar) getView(R.id.userAvatar);
            private View mMore = getView(R.id.user_more);
            private View mAdd = getView(R.id.user_add);

            ItemHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
            }

            @Override
            public void setData(ChatGroupMemberVal data) {
                super.setData(data);

                if (data != null) {
                    // Each placeholder sets only one flag, so a cell shows just the more view,
                    // just the add view, or just the avatar for a real member.
                    mMore.setVisibility(data.is_more ? View.VISIBLE : View.GONE);
                    mAdd.setVisibility(data.is_add ? View.VISIBLE : View.GONE);
                    mUserAvatar.setVisibility((data.is_more || data.is_add) ? View.GONE : View.VISIBLE);

                    // An empty avatar URL resets the avatar to empty. Otherwise the avatar loads at
                    // 40dp in pixels.
                    if (!TPUtil.isStrEmpty(data.avatar)) {
                        mUserAvatar.setUserAvatar(data.is_vip == 1,
                                                  TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(40)));
                    } else {
                        mUserAvatar.setUserAvatar(data.is_vip == 1, "");
                    }

                    // The avatar is hidden on placeholder cells, so only member cells respond
                    // here. getData() is read when the click happens, giving the member currently
                    // bound.
                    mUserAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnotherNewActivity.open(v.getContext(), getData().user_id);
                        }
                    });

                    mMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posts a ChatSettingEvent with code 3 and the bound placeholder to
                            // the default EventBus, leaving the handling to whatever subscribes.
                            EventBus.getDefault().post(new ChatSettingEvent(3, getData()));
                        }
                    });

                    mAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {    // 邀请成员
                            // Posts a ChatSettingEvent with code 4 and the add placeholder to the
                            // default EventBus for subscribers to handle.
                            EventBus.getDefault().post(new ChatSettingEvent(4, getData()));
                        }
                    });
                }
            }
        }

    }

}
