/*
 * Renders a footer row for the comment list whose "show all comments" view forwards taps to the
 * Listener given at construction. The data type has no fields, so the single COMMENT_FOOTER_DATA
 * instance serves as this row's marker in the adapter.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class CommentFooterAdapterItem extends AdapterItem<CommentFooterAdapterItem.CommentFooterData> implements View.OnClickListener {

    /**
     * Shared marker instance; the package-private constructor keeps other packages from creating
     * more.
     */
    public static final CommentFooterData COMMENT_FOOTER_DATA = new CommentFooterData();
    @NonNull
    private Listener listener;

    public CommentFooterAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull CommentFooterData item) {
        return R.layout.item_post_comment_footer;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CommentFooterData item, int position) {
        helper.setOnClickListener(R.id.tv_show_all_comments, this);
    }

    @Override
    public void onClick(View v) {
        // The item registers itself as click listener in convert, so only taps on
        // tv_show_all_comments reach the listener.
        if (v.getId() == R.id.tv_show_all_comments) {
            listener.onClickShowAllComments();
        }
    }

    public static final class CommentFooterData {
        CommentFooterData() {}
    }

    public interface Listener {
        void onClickShowAllComments();
    }
}
