/*
 * Asks the user to confirm a mic link with a named friend. Cancel logs an event and closes the
 * dialog. Confirm logs an event and calls the given listener with this dialog and 0, leaving the
 * listener to dismiss it.
 */
package com.evneren.gugu.module.live.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class TalkConfirmDialog extends BaseDialog {

    private final HtmlStringBuilder hsb;
    private final TextView contentText;

    public TalkConfirmDialog(Context context, String nickName, DialogInterface.OnClickListener onClickListener) {
        super(context);
        setContentView(R.layout.dialog_talk_confirm);

        hsb = new HtmlStringBuilder();
        contentText = findViewById(R.id.content_text);

        // The nickname is drawn in darker grey between two lighter grey phrases, reading "Confirm
        // mic link with <nickName>?".
        hsb.appendColorStr("#666666", "确认与 ")
                .appendColorStr("#333333", nickName)
                .appendColorStr("#666666", " 进行连麦？");
        contentText.setText(hsb.build());

        findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsUtil.trackEvent("jy385");
                dismiss();
            }
        });
        findViewById(R.id.textViewConfirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsUtil.trackEvent("jy386");
                // Passes 0 as the button id; the dialog is not dismissed here.
                onClickListener.onClick(TalkConfirmDialog.this, 0);
            }
        });
    }
}
