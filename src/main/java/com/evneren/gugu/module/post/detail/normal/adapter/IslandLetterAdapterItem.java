/*
 * Binds a post row with an optional title, a content preview cut to 20 characters and a 170 by 170
 * image. Title and message views are hidden when their text is null or empty. The image follows
 * the same order as the sibling items: the first own image when there is no shared object,
 * otherwise the shared object's image, otherwise an empty Uri.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class IslandLetterAdapterItem extends AbsPostAdapterItem {

    IslandLetterAdapterItem(@NonNull BaseFragment activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern circleOfConcern) {
        return R.layout.item_post_island_letter;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper,
                        @NonNull final CircleOfConcern circleOfConcern, int position) {
        super.convert(helper, circleOfConcern, position);

        TextView mood_title = helper.getView(R.id.mood_title);
        TextView mood_message = helper.getView(R.id.mood_message);
        SimpleDraweeView mood_image = helper.getView(R.id.mood_image);

        // Visibility is set in both branches so a reused row does not keep an old title.
        if (TextUtils.isEmpty(circleOfConcern.getTitle())) {
            mood_title.setVisibility(View.GONE);
        } else {
            mood_title.setVisibility(View.VISIBLE);
            mood_title.setText(circleOfConcern.getTitle());
        }

        if (TextUtils.isEmpty(circleOfConcern.getContent())) {
            mood_message.setVisibility(View.GONE);
        } else {
            mood_message.setVisibility(View.VISIBLE);
            // A 25-character content shows its first 20 characters followed by "...", so at most
            // 23 characters appear; 20 or fewer are shown whole.
            mood_message.setText(circleOfConcern.getContent().length() > 20 ?
                    circleOfConcern.getContent().substring(0, 20) + "..." : circleOfConcern.getContent());
        }

        if (circleOfConcern.getShare_obj() == null
                && circleOfConcern.getImg_obj_list() != null && circleOfConcern.getImg_obj_list().size() > 0) {
             mood_image.setImageURI(TPUtil.parseImg(
                    circleOfConcern.getImg_obj_list().get(0).getUrl(), 170, 170));

        } else if (circleOfConcern.getShare_obj() != null) {
            mood_image.setImageURI(TPUtil.parseImg(circleOfConcern.getShare_obj().getObjImg(), 170, 170));
        } else {
            // Uri.EMPTY replaces any image a reused row still holds; unlike the sibling items, the
            // view stays visible.
            mood_image.setImageURI(Uri.EMPTY);
        }
    }
}
