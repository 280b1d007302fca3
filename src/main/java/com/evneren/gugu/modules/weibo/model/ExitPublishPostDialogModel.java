/*
 * Exit-confirmation dialog model that keeps the parent's behaviour and only replaces the title
 * with the post-answer exit string.
 */
package com.evneren.gugu.modules.weibo.model;

import android.content.Context;

import com.evneren.gugu.R;

public class ExitPublishPostDialogModel extends ExitImaginationPublishDialogModel {

    public ExitPublishPostDialogModel(Context context) {
        super(context);
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_post_answer_exit);
    }
}
