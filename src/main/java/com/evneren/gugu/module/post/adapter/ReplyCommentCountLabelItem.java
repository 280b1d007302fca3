/*
 * Displays a reply count as one list row: the Integer item is formatted into a string resource and
 * shown in the single text view of a fixed layout.
 */
package com.evneren.gugu.module.post.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ReplyCommentCountLabelItem extends AdapterItem<Integer> {

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer count, int position) {
        // The count is passed as the format argument, filling the placeholder in the reply count
        // string resource.
        helper.setText(R.id.tv_reply_count, ResourcesUtils.getString(R.string.reply_post_comment_count, count));
    }

    @Override
    protected int getLayoutResId(@NonNull Integer integer) {
        return R.layout.item_post_comment_reply_count;
    }
}
