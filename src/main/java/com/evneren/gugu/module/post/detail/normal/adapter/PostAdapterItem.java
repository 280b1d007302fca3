/*
 * Binds a post row that shows its text and then at most one attachment: a SquarePostInfoItem for
 * web or image posts, or a CircleOfConcernWorkView for a shared object with a positive objType.
 * The branches are tried in order: type 11, then the shared object, then the image list; if none
 * matches, both attachment views are hidden. Taps on a work go to the base class's
 * itemActionListener along with the post and the work.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernTextView;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernWorkView;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

class PostAdapterItem extends AbsPostAdapterItem {

    PostAdapterItem(@NonNull BaseFragment activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern circleOfConcern) {
        return R.layout.item_post_normal;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull final CircleOfConcern circleOfConcern,
                        int position) {
        super.convert(helper, circleOfConcern, position);
        CircleOfConcernTextView item_normal_text = helper.getView(R.id.item_post_text);
        CircleOfConcernWorkView item_normal_work = helper.getView(R.id.item_post_work);
        SquarePostInfoItem item_image_info = helper.getView(R.id.video_view);

        item_normal_text.setUiData(circleOfConcern);
        // Type 11 is tested before the shared object, so such a post is shown as a web post even
        // when share_obj is set.
        if (circleOfConcern.getType() == 11) {
            item_image_info.setVisibility(View.VISIBLE);
            item_normal_work.setVisibility(View.GONE);
            item_image_info.setWebPost(circleOfConcern.getShare_obj(), circleOfConcern.getJump_url());
        } else if (circleOfConcern.getShare_obj() != null
                && circleOfConcern.getShare_obj().getObjType() > 0) {
            item_image_info.setVisibility(View.GONE);
            item_normal_work.setVisibility(View.VISIBLE);
            item_normal_work.setUiData(circleOfConcern.getShare_obj());
            // The listener is read at tap time, so it may be assigned after binding; while it is
            // null, taps are dropped.
            item_normal_work.setItemWorkListener(work -> {
                if (null != itemActionListener) {
                    itemActionListener.onClickWork(circleOfConcern, work);
                }
            });
        } else if (circleOfConcern.getImg_obj_list() != null
                && circleOfConcern.getImg_obj_list().size() > 0) {
            item_image_info.setVisibility(View.VISIBLE);
            item_normal_work.setVisibility(View.GONE);

            // Copies only url, width and height into new ImgObj instances, so setImagePost
            // receives its own list rather than the post's objects.
            List<ImgObj> imgObjList = new ArrayList<>();
            for (int i = 0; i < circleOfConcern.getImg_obj_list().size(); i++) {
                ImgObj imgObj0 = circleOfConcern.getImg_obj_list().get(i);
                ImgObj imgObj = new ImgObj();
                imgObj.setUrl(imgObj0.getUrl());
                imgObj.setWidth(imgObj0.getWidth());
                imgObj.setHeight(imgObj0.getHeight());
                imgObjList.add(imgObj);
            }

            item_image_info.setImagePost(imgObjList);


        } else {
            item_image_info.setVisibility(View.GONE);
            item_normal_work.setVisibility(View.GONE);
        }
    }
}
