/*
 * Sets up a MessageDialog as the confirm step for choosing a work: it shows a title, cancel and
 * submit buttons with reward-specific texts, and styles the message line.
 */
package com.evneren.gugu.modules.reward.publish.choose.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;

public class RewardConfimDialog extends MessageDialog {

    private TextView tvMessage;

    public RewardConfimDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setShowTitle(true);
        setTitle(R.string.reward_publish_choose_works_confim_title);
        setCancelText(R.string.global_cancel);
        setConfirmText(R.string.reward_publish_choose_works_confim_btn_submit);


        // The message view is looked up in the parent dialog's layout, then held to one line, cut
        // with an ellipsis at the end and tinted.
        tvMessage = (TextView) findViewById(R.id.textViewMessage);
        tvMessage.setLines(1);
        tvMessage.setEllipsize(TextUtils.TruncateAt.END);
        tvMessage.setTextColor(ContextCompat.getColor(context, R.color.color_ffc440));
    }
}
