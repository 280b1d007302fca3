/*
 * Binds a live-stream entry of the concern feed. Common binding comes from
 * AbsCircleOfConcernAdapterItem. A tap on the live area opens the audience screen for the stream
 * whose id is the shared object's id.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class CircleOfConcernLiveItem extends AbsCircleOfConcernAdapterItem {

    CircleOfConcernLiveItem(@NonNull BaseActivity activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern item, int position) {
        super.convert(helper, item, position);
        helper.setOnClickListener(R.id.live_item, v -> {
            // Entries without a shared object have no stream id, so the tap is ignored. It is also
            // ignored while TPUtil.isFastClick() returns true.
            if (item.getShare_obj() != null && !TPUtil.isFastClick()) {
                String liveId = item.getShare_obj().getObjId();
                LiveAudienceActivity.open(new ContextProxy(helper.getContext()), liveId);
            }
        });
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern messageList) {
        return R.layout.item_circle_of_concern_live;
    }
}
