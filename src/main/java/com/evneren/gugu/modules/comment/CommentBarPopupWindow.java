/*
 * Popup window whose content is the view_send_comment layout, inflated without a parent; this
 * constructor sets no size, focus or position.
 */
package com.evneren.gugu.modules.comment;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.evneren.gugu.R;

public class CommentBarPopupWindow extends PopupWindow {

    public CommentBarPopupWindow(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.view_send_comment, null);
        setContentView(view);
    }
}
