/*
 * Shows a dialog with two choices, creating a new drama or adding existing ones. Each button calls
 * the matching method on an optional OnActionListener and then dismisses the dialog.
 */
package com.evneren.gugu.modules.drama.serial.manage.add;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class AddDramaDialog extends BaseDialog {

    /**
     * May stay null; both clicks check for it and still dismiss the dialog.
     */
    private OnActionListener mOnActionListener;

    public AddDramaDialog(Context context) {
        super(context);
        setContentView(R.layout.component_add_drama);

        findViewById(R.id.new_drama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can start the next screen while the
                // dialog is still showing.
                if (mOnActionListener != null) {
                    mOnActionListener.onClickNew();
                }
                dismiss();
            }
        });

        findViewById(R.id.exist_drama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onClickAdd();
                }
                dismiss();
            }
        });
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * onClickNew is tied to the new_drama button and onClickAdd to the exist_drama button.
     */
    public interface OnActionListener {
        void onClickNew();

        void onClickAdd();
    }
}
