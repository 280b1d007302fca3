/*
 * Toggles the comment panel: on shows it and gives the label the data4 colour and the ah_comments
 * icon, off sets it to GONE with white text and the ah_comment icon.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class H5Util {
    private final String TAG = "H5Util";

    public H5Util() {

    }

    public static void openOrCloseCommentLayout(boolean on_off
            , RelativeLayout rlComment
            , TextView tvComment
            , Context context) {
        rlComment.setVisibility(on_off ? View.VISIBLE : View.GONE);
        tvComment.setTextColor(context.getResources().getColor(on_off ? R.color.data4 : R.color.white));
        Drawable _drawableComments = ContextUtils.getInstance().getResources().getDrawable(on_off ? R.drawable.ah_comments : R.drawable.ah_comment);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size first.
        _drawableComments.setBounds(0, 0, _drawableComments.getMinimumWidth(), _drawableComments.getMinimumHeight());
        tvComment.setCompoundDrawables(_drawableComments, null, null, null);
    }
}
