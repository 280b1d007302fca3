/*
 * Registers a recycler row type for ChatGroupInfoVal.GroupInfo items using the
 * chat_group_list_item layout. getDataClass reports the item class the register binds, and
 * onCreateHolder returns a GroupHolder. The holder fills its views in setData and opens the chat
 * from its click listener.
 */
package com.evneren.gugu.modules.im.group.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.group.domain.ChatGroupInfoVal;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A row of the group chat list: the group's image, name, type and member count. A tap opens the
 * group chat.
 */
public class ChatGroupListItem extends AbsSingleRecyclerRegister<ChatGroupInfoVal.GroupInfo> {

    public ChatGroupListItem() {
        super(R.layout.chat_group_list_item);
    }

    @Override
    public Class<? extends ChatGroupInfoVal.GroupInfo> getDataClass() {
        return ChatGroupInfoVal.GroupInfo.class;
    }

    @Override
    public BaseRecyclerHolder<ChatGroupInfoVal.GroupInfo> onCreateHolder(View root, int layout) {
        return new GroupHolder(root, layout);
    }

    private class GroupHolder extends BaseRecyclerHolder<ChatGroupInfoVal.GroupInfo> {

        private SimpleDraweeView mSdvImg = getView(R.id.sdv_img);
        private TextView mTvName = getTextView(R.id.tv_name);
        private TextView mTvType = getTextView(R.id.tv_type);
        private TextView mTvCount = getTextView(R.id.tv_count);

        GroupHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // The listener is set once but reads getData() at tap time, so it follows whichever
            // group the recycled holder is bound to now. A null item or an empty im_id makes the
            // tap do nothing.
            itemView.setOnClickListener(v -> {
                ChatGroupInfoVal.GroupInfo data = getData();
                if (data != null && !TextUtils.isEmpty(data.im_id)) {
                    ChatActivity.openGroupChat(v.getContext(), data.im_id);
                }
            });
        }

        @Override
        public void setData(ChatGroupInfoVal.GroupInfo data) {
            super.setData(data);
            // A null item leaves the views showing whatever they were last bound to.
            if (data != null) {
                mSdvImg.setImageURI(TPUtil.parseAvatarForSize45(data.obj_img));
                mTvName.setText(data.obj_name);
                mTvType.setText(data.obj_type_name);
                // The type label is hidden when there is no type name, so an empty tag never
                // shows.
                mTvType.setVisibility(TextUtils.isEmpty(data.obj_type_name) ? View.GONE : View.VISIBLE);
                // The member count is wrapped in parentheses, so 12 shows as "(12)".
                mTvCount.setText("(" + data.obj_member_num + ")");
            }
        }
    }
}
