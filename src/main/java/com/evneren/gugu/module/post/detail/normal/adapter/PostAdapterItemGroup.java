/*
 * Chooses which item class renders each CircleOfConcern. getSubType maps a post to a view-type
 * int, and onCreateSubItem builds the matching AdapterItem, giving it the fragment and adapter
 * passed to the constructor. Any view type without a case in the switch gets UnkownAdapterItem.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

public class PostAdapterItemGroup extends AdapterItemGroup<CircleOfConcern> {

    /**
     * Synthetic view type kept apart from the raw type values handled in onCreateSubItem.
     */
    private static final int TYPE_NORMAL_IMAGE_TEXT = 10000;
    private MultipleTypeRecyclerAdapter adapter;
    private BaseFragment activity;

    public PostAdapterItemGroup(BaseFragment activity, MultipleTypeRecyclerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * Examples: type 3 with sp_type 1 and a non-empty image list returns 3, giving
     * IslandLetterAdapterItem; type 3 with sp_type 2 returns 10000, giving ImageTextAdapterItem;
     * type 5 returns 2 and shares PostAdapterItem with type 2.
     */
    @Override
    protected int getSubType(@NonNull CircleOfConcern circleOfConcern) {

        // letters with sp_type 1 and an image keep their own type, all other letters use the image-text layout
        if (circleOfConcern.getType() == 3
                && !(circleOfConcern.getSp_type() == 1
                && !((circleOfConcern.getImg_obj_list() == null
                || circleOfConcern.getImg_obj_list().isEmpty())
                && (circleOfConcern.getShare_obj() == null
                || TextUtils.isEmpty(circleOfConcern.getShare_obj().getObjImg()))))) {
            return TYPE_NORMAL_IMAGE_TEXT;
        } else if (circleOfConcern.getType() == 5) {
            return 2;
        }
        // Any other type, such as 9 or 7, is returned unchanged as its own view type.
        return circleOfConcern.getType();
    }

    @Override
    @NonNull
    protected AdapterItem<CircleOfConcern> onCreateSubItem(int viewType) {
        switch (viewType) {
            case TYPE_NORMAL_IMAGE_TEXT:
                return new ImageTextAdapterItem(activity, adapter);
            case 2:
                return new PostAdapterItem(activity, adapter);
            case 9:
                return new PostLinkAdapterItem(activity, adapter);
            case 7:
                return new SchoolVideoAdapterItem(activity, adapter);
            case 4:
                return new IslandFMAdapterItem(activity, adapter);
            case 3:
                return new IslandLetterAdapterItem(activity, adapter);
            case 8:
                return new PostVideoAdapterItem(activity, adapter);

        }
        return new UnkownAdapterItem();
    }
}
