/*
 * Asks the user why they want to end a cooperation with the named contact, and hands a non-empty
 * reason to the caller's listener. The dialog closes itself before it does so.
 */
package com.evneren.gugu.module.cooperation.works;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

public class CooperationStopInputDialog extends BaseDialog{
    private TextView tvTitle;
    private EditText etMessage;

    public CooperationStopInputDialog(Context context, String contactName, final OnInputListener listener) {
        super(context);
        setContentView(R.layout.dialog_cooperation_stop);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etMessage = (EditText) findViewById(R.id.et_content);

        // The title is built from three colour-tagged pieces so that only the contact name is
        // highlighted. A null or empty name just leaves a gap between the grey phrases.
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        htmlStringBuilder.appendColorStr("#666666","不再和 ");
        htmlStringBuilder.appendColorStr("#FC6970",contactName);
        htmlStringBuilder.appendColorStr("#666666"," 合作了吗？");
        tvTitle.setText(htmlStringBuilder.build());


        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = etMessage.getText().toString();
                // Empty input keeps the dialog open and shows a toast. Whitespace-only text counts
                // as non-empty here and is passed on.
                if(TextUtils.isEmpty(input))
                {
                    ToastUtils.show("给对方一个终止理由吧！");
                    return;
                }
                // The dialog is dismissed before the listener runs, so any dialog the listener
                // opens appears with this one already gone.
                dismiss();
                listener.onInput(input);
            }
        });
    }

    public interface OnInputListener
    {
        void onInput(String content);
    }
}
