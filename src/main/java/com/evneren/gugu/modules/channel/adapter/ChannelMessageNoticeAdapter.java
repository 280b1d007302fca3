/*
 * Binds channel notice messages into rows of a load-more recycler list and reports taps on those
 * rows. The constructor registers one row type for ChannelMessage, and each holder's setData hands
 * its item to convert. convert fills the avatar, the texts and the unread highlight, and stores
 * the item as the root view's tag. The adapter is the click listener of every row, so onClick
 * reads the item back from that tag, marks it read and passes it to the listener set through
 * setOnItemClickListener, if there is one.
 */
package com.evneren.gugu.modules.channel.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.channel.ChannelMessage;
import com.evneren.gugu.common.model.channel.ReadStatus;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.channel.interfaces.OnItemClickListener;
import com.evneren.gugu.modules.user.view.UserAvatar;

public class ChannelMessageNoticeAdapter extends LoadMoreRecyclerAdapter implements View.OnClickListener {

    /**
     * Optional; while it is null, a tap only marks the message read.
     */
    private OnItemClickListener<ChannelMessage> mItemListener;

    public ChannelMessageNoticeAdapter(@NonNull RecyclerView recyclerView) {
        super(recyclerView);
        addRegister(new AbsSingleRecyclerRegister(getLayoutResId()) {

            @Override
            public Class getDataClass() {
                return ChannelMessage.class;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View itemView, int viewType) {
                return new BaseRecyclerHolder<ChannelMessage>(itemView, viewType) {
                    @Override
                    public void setData(ChannelMessage data) {
                        super.setData(data);
                        // Runs after the base holder has stored the item, so the outer adapter
                        // binds the row and can attach itself as the click listener.
                        ChannelMessageNoticeAdapter.this.convert(this, data);
                    }
                };
            }
        });
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<ChannelMessage> listener) {
        this.mItemListener = listener;
    }

    private void convert(BaseRecyclerHolder holder, ChannelMessage item) {
        // The tag is set again on every bind, so a recycled row resolves to the item it now shows
        // and not to an earlier one.
        holder.getView(R.id.root_view).setTag(item);
        holder.getView(R.id.root_view).setOnClickListener(this);
        // Only an Unread status selects the row; any other status clears the selection left by a
        // recycled item.
        holder.getView(R.id.root_view).setSelected(item.getReadStatus() == ReadStatus.Unread);

        UserAvatar avatar = (UserAvatar) holder.getView(R.id.user_avatar);
        avatar.setAvatar(QiniuUtil.fixQiniuServerUrl(item.getImage()));
        // Only an isVip value of exactly 1 shows the VIP mark.
        avatar.setVip(item.getIsVip() == 1);
        avatar.setIdentity(item.getIdentityLevel());

        holder.getTextView(R.id.tv_title).setText(item.getTitle());
        holder.getTextView(R.id.tv_message).setText(item.getContent());
        holder.getTextView(R.id.tv_date).setText(item.getTime());
    }

    @Override
    public void onClick(View v) {
        ChannelMessage data = (ChannelMessage) v.getTag();
        // The shared model object is changed before the listener runs, so the listener sees the
        // message as read. This method does not rebind the row, so the highlight changes on the
        // next bind.
        data.setReadStatus(ReadStatus.Read);
        if (mItemListener != null) {
            mItemListener.onItemClick(data);
        }
    }

    private int getLayoutResId() {
        return R.layout.item_channel_message_notice;
    }
}
