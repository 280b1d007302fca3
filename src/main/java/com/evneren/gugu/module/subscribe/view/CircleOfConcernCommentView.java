/*
 * Post item view whose comment button shows a fixed string resource instead of the value the
 * inherited binding puts there.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;

public class CircleOfConcernCommentView extends CircleOfConcernPostView{

    public CircleOfConcernCommentView(Context context) {
        super(context);
    }

    public CircleOfConcernCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern data) {
        super.setUiData(data);
        // Runs after super.setUiData, so this text replaces the count or label set during the
        // inherited binding.
        commentView.setText(getResources().getString(R.string.apply_message_replay));
    }
}
