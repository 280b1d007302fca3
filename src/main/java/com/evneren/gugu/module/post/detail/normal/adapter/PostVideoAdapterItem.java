/*
 * Binds a video post row: the text view, then the video cover through
 * SquarePostInfoItem.setVideoPost. The cover's callback forwards to the base class's
 * itemActionListener.onBodyClick with this post.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernTextView;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class PostVideoAdapterItem extends AbsPostAdapterItem {

    PostVideoAdapterItem(@NonNull BaseFragment activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern circleOfConcern) {
        return R.layout.item_post_video;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper,
                        @NonNull final CircleOfConcern circleOfConcern, int position) {
        super.convert(helper, circleOfConcern, position);

        CircleOfConcernTextView item_normal_text = helper.getView(R.id.item_fm_text);
        SquarePostInfoItem item_video_cover = helper.getView(R.id.video_view);

        item_normal_text.setUiData(circleOfConcern);
        item_video_cover.setVideoPost(circleOfConcern.getVideo_obj(), true);
        // The callback is replaced on each bind, so a reused row reports the post it now shows;
        // while the listener is null, the callback does nothing.
        item_video_cover.setCallback(() -> {
            if (null != itemActionListener){
                itemActionListener.onBodyClick(circleOfConcern);
            }
        });
    }
}
