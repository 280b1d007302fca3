/*
 * A two-button dialog from dialog_leave_personality_info. Each button calls its listener if one is
 * set and then closes the dialog.
 */
package com.evneren.gugu.module.square.discover.expansion.dialog;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class PersonalityInfoLeaveDialog extends BaseDialog {
    public PersonalityInfoLeaveDialog(Context context) {
        this(context,null);
    }

    /**
     * When right is non-empty, it replaces the right button's layout label; null or an empty
     * string keeps the layout text.
     */
    public PersonalityInfoLeaveDialog(Context context,@Nullable String right) {
        super(context);

        setContentView(R.layout.dialog_leave_personality_info);

        TextView fail = (TextView) findViewById(R.id.btn_left);
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor takes no listeners. They are read at click time, so callers set
                // them through the inherited setters after construction.
                if (onLeftBtnClickListener != null){
                    onLeftBtnClickListener.onLeftBtn();
                }
                dismiss();
            }
        });

        TextView gotIt = (TextView) findViewById(R.id.btn_right);

        if (!TextUtils.isEmpty(right)) {
            gotIt.setText(right);
        }

        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRightBtnClickListener != null){
                    onRightBtnClickListener.onRightBtn();
                }
                dismiss();
            }
        });

    }
}
