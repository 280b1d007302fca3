/*
 * Registers the single row type for CommentSumHeader data: the item_comment_sum_header layout, a
 * plain BaseRecyclerHolder, and a bind step that writes the count into the layout's tv_comment_sum
 * text view.
 */
package com.evneren.gugu.modules.comment.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.comment.domain.CommentSumHeader;

/**
 * The head row of a comment list, showing the number of comments.
 */
public class CommentHeaderRegister extends AbsSingleRecyclerRegister<CommentSumHeader> {

    public CommentHeaderRegister() {
        super(R.layout.item_comment_sum_header);
    }

    @Override
    public Class<? extends CommentSumHeader> getDataClass() {
        return CommentSumHeader.class;
    }

    @Override
    public void bindData(BaseRecyclerHolder<CommentSumHeader> holder, CommentSumHeader data) {
        // Lets the base register do its own binding before the count is written.
        super.bindData(holder, data);
        // The int count fills the placeholder of the comment_sum_count resource, so the wording
        // comes from resources; a count of 12 goes into the formatted text as 12.
        holder.getTextView(R.id.tv_comment_sum).setText(holder.itemView.getContext().getString(R.string.comment_sum_count, data.getCount()));
    }

    @Override
    public BaseRecyclerHolder<CommentSumHeader> onCreateHolder(View view, int type) {
        return new BaseRecyclerHolder<>(view, type);
    }
}
