/*
 * Chooses a row kind for each comment: replies are bound by ReplyCommentItem and everything else
 * by ReplyCommentHeaderItem, and both receive the same OnReplyActionListener.
 */
package com.evneren.gugu.module.post.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;

public class ReplyCommentItemGroup extends AdapterItemGroup<PostComment> {

    public static final int TYPE_REPLY = 1;
    public static final int TYPE_COMMENT = 2;

    private OnReplyActionListener mListener;

    public ReplyCommentItemGroup(OnReplyActionListener listener) {
        mListener = listener;
    }

    @Override
    protected int getSubType(@NonNull PostComment item) {
        // isReply() alone decides the sub type.
        return item.isReply() ? TYPE_REPLY : TYPE_COMMENT;
    }

    @NonNull
    @Override
    protected AdapterItem<PostComment> onCreateSubItem(int viewType) {
        // Any view type other than TYPE_REPLY, not only TYPE_COMMENT, yields the header item.
        if (viewType == TYPE_REPLY) {
            return new ReplyCommentItem(mListener);
        } else {
            return new ReplyCommentHeaderItem(mListener);
        }
    }

    /**
     * Callbacks for row actions. onClickHeaderFavor is raised only by the header item, and
     * onClickFavor and onClickFollow only by reply rows, while both kinds raise onPreReply.
     */
    public interface OnReplyActionListener {
        void onClickFollow(PostComment item);

        void onClickFavor(PostComment item);

        void onClickHeaderFavor(PostComment item);

        void onPreReply(PostComment item);
    }
}
