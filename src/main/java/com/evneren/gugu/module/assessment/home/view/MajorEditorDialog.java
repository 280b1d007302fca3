/*
 * A dialog with a given message and one button. Pressing the button notifies an optional listener
 * and then dismisses the dialog.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class MajorEditorDialog extends BaseDialog {
    public MajorEditorDialog(Context context, @NonNull String content) {
        // Without a listener, the button only dismisses.
        this(context, content, null);
    }

    public MajorEditorDialog(Context context, @NonNull String content, @Nullable final OnActionListener listener) {
        super(context);
        setContentView(R.layout.dialog_assessment_done);
        ((TextView) findViewById(R.id.content)).setText(content);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(view);
                }
                // Runs after the listener and dismisses whether or not a listener is set.
                dismiss();
            }
        });
    }

    public interface OnActionListener {
        void onConfirm(View view);
    }
}
