/*
 * Chooses the row layout and the binder for each CircleOfConcern entry in the concern feed.
 * getSubType turns an entry into a layout resource id, and onCreateSubItem maps that same id back
 * to a binder class, so the id is both the sub-type key and the layout. Every binder receives the
 * host activity and the shared adapter passed to the constructor. The normal layout, and any id
 * without its own case, falls to NormalAdapterItem.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

public class CircleOfConcernAdapterItemGroup extends AdapterItemGroup<CircleOfConcern> {

    private BaseActivity activity;

    private MultipleTypeRecyclerAdapter adapter;

    public CircleOfConcernAdapterItemGroup(BaseActivity activity, MultipleTypeRecyclerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    protected int getSubType(@NonNull CircleOfConcern circleOfConcern) {
        // A video object wins over the type code, so an entry of any type that carries one gets
        // the video layout.
        if (circleOfConcern.getVideo_obj() != null) {
            return R.layout.item_circle_of_concern_post_video;
        }
        int type = circleOfConcern.getType();
        switch (type) {
            case 5:
                // An image counts if the image list is non-empty or the shared object has a
                // non-empty image URL. For example, type 5 with sp_type 1, an empty image list and
                // no share_obj gives the normal layout, not the mood layout.
                boolean haveImage = (circleOfConcern.getImg_obj_list() != null && !circleOfConcern.getImg_obj_list().isEmpty()) || (circleOfConcern.getShare_obj() != null && !TextUtils.isEmpty(circleOfConcern.getShare_obj().getObjImg()));
                if (circleOfConcern.getSp_type() == 1 && haveImage) {
                    return R.layout.item_circle_of_concern_mood;
                }
                return R.layout.item_circle_of_concern_normal;
            case 3:
            case 7:
            case 107:
                return R.layout.item_circle_of_concern_post;
            case 11:
                return R.layout.item_circle_of_concern_post_link;
            case 6:
                return R.layout.item_circle_of_concern_fm;
            case 8:
                return R.layout.item_circle_of_concern_discuss_video;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 108:
                return R.layout.item_circle_of_concern_comment;
            case 10:
                return R.layout.item_circle_of_concern_live;
            case -10:
                return R.layout.item_circle_of_concern_none;
            // Unknown type codes fall back to the normal layout instead of failing.
            default:
                return R.layout.item_circle_of_concern_normal;
        }
    }

    @NonNull
    @Override
    protected AdapterItem<CircleOfConcern> onCreateSubItem(int subType) {
        // Each case must match a layout id that getSubType can return, or that layout gets the
        // default binder.
        switch (subType) {
            case R.layout.item_circle_of_concern_post_video:
                return new PostVideoAdapterItem(activity, adapter);
            case R.layout.item_circle_of_concern_post:
                return new PostAdapterItem(activity, adapter);
            case R.layout.item_circle_of_concern_post_link:
                return new PostLinkAdapterItem(activity, adapter);
            case R.layout.item_circle_of_concern_mood:
                return new MoodAdapterItem(activity, adapter);
            case R.layout.item_circle_of_concern_discuss_video:
                return new DiscussVideoAdapterItem(activity, adapter);
            case R.layout.item_circle_of_concern_fm:
                return new FmAdapterItem(activity,adapter);
            case R.layout.item_circle_of_concern_comment:
                return new CommentAdapterItem(activity, adapter);
            case R.layout.item_circle_of_concern_live:
                return new CircleOfConcernLiveItem(activity, adapter);
            case R.layout.item_circle_of_concern_none:
                return new CircleOfConcernNoneItem(activity, adapter);
            // Reached for the normal layout and for any id without a case above.
            default:
                return new NormalAdapterItem(activity, adapter);
        }
    }
}
