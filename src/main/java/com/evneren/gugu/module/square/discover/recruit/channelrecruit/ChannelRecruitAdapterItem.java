/*
 * Binds one ChannelInfo row: cover image, title, an info line, a description, and a join button
 * whose label and enabled state come from allowApply and status. The item itself handles
 * join-button clicks. It reads the ChannelInfo back from the button's tag and forwards it to the
 * Listener given at construction.
 */
package com.evneren.gugu.module.square.discover.recruit.channelrecruit;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class ChannelRecruitAdapterItem
        extends AdapterItem<ChannelInfo> implements View.OnClickListener {

    @NonNull
    private Listener listener;

    ChannelRecruitAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull ChannelInfo item) {
        return R.layout.item_home_square_discover_recruit_channel_recruit;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ChannelInfo item, int position) {
        helper.setImageURI(
                R.id.sdv_image,
                QiniuUtil.fixQiniuServerUrl(item.imageCover, 60, 60)
        );
        helper.setText(R.id.tv_name, item.title);
        helper.setText(R.id.tv_info, getInfoStr(item));
        helper.setText(R.id.tv_introduce, item.description);

        // allowApply 2 with status 1 shows the applied label, and allowApply 2 with status 2 shows
        // the joined label. Every other combination gives an enabled join button.
        boolean isApply = item.allowApply == 2 && item.status == 1;
        boolean isJoin = item.allowApply == 2 && item.status == 2;

        if (isApply) {
            helper.getView(R.id.tv_join).setEnabled(false);
            helper.setText(R.id.tv_join, "已申请");
        } else if (isJoin) {
            helper.getView(R.id.tv_join).setEnabled(false);
            helper.setText(R.id.tv_join, "已加入");
        } else {
            helper.getView(R.id.tv_join).setEnabled(true);
            helper.setText(R.id.tv_join, "加入");
            helper.setTag(R.id.tv_join, item);
            helper.setOnClickListener(R.id.tv_join, this);
        }
    }

    /**
     * Tags x and y give the formatted works count followed by " | x y". The trailing space is
     * removed with deleteCharAt, which is always possible here because a non-empty tag list
     * appends at least one space.
     */
    private static String getInfoStr(@NonNull ChannelInfo item) {
        if (CollectionUtils.isEmpty(item.tags)) {
            return "作品 " + StringUtils.formatUnit(item.worksNum);
        } else {
            StringBuilder tagStr = new StringBuilder();
            for (Tag info : item.tags) {
                tagStr.append(info.name).append(" ");
            }
            tagStr.deleteCharAt(tagStr.length() - 1);
            return "作品 " + StringUtils
                    .formatUnit(item.worksNum) + " | " + tagStr.toString();
        }
    }

    /**
     * Skips the click when TPUtil.isFastClick500 returns true. Only items with allowApply 1 reach
     * the listener; other tapped items are ignored here.
     */
    @Override
    public void onClick(View v) {
        if (TPUtil.isFastClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_join:
                ChannelInfo item = (ChannelInfo) v.getTag();
                if (item != null && item.allowApply == 1) {
                    listener.onClickJoinChannel(item);
                }
                break;
        }
    }

    interface Listener {
        void onClickJoinChannel(@NonNull ChannelInfo channelInfo);
    }

}
