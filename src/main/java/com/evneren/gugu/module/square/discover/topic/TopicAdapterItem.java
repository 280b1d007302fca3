/*
 * Binds one topic row: a cover image, the title, the description and an optional follow button. A
 * follow tap passes the row's TopicInfo, read from the button's tag, to the Listener. The item
 * itself never changes the follow state, and the listener must do so and trigger a rebind.
 */
package com.evneren.gugu.module.square.discover.topic;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.post.topic.TopicInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class TopicAdapterItem extends AdapterItem<TopicInfo> implements View.OnClickListener {

    private boolean showFollow;
    private final Listener listener;

    TopicAdapterItem(boolean showFollow, @NonNull Listener listener) {
        this.showFollow = showFollow;
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull TopicInfo data) {
        return R.layout.item_home_square_discover_topic_content;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TopicInfo data, int position) {
        helper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuServerUrl(data.titleImage, 60, 60));
        helper.setText(R.id.tv_title, data.title);
        helper.setText(R.id.tv_info, data.contentDescribe);

        // When showFollow is false, the button stays hidden and gets no tag or click listener.
        helper.setVisible(R.id.tv_follow, showFollow);
        if (showFollow) {
            // Only the value 1 counts as followed, and any other value shows the plain follow
            // label.
            boolean isFollow = data.isFollow == 1;
            helper.setText(R.id.tv_follow, isFollow ? "已关注" : "关注");
            helper.setSelected(R.id.tv_follow, isFollow);
            // The tag is reset on every bind, so a recycled view always carries the item it
            // currently shows.
            helper.setTag(R.id.tv_follow, data);
            helper.setOnClickListener(R.id.tv_follow, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow: {
                // Reads the TopicInfo that convert stored on this button.
                TopicInfo info = (TopicInfo) v.getTag();
                listener.onChangeFollow(info);
                break;
            }
        }
    }

    interface Listener {
        void onChangeFollow(TopicInfo item);
    }
}
