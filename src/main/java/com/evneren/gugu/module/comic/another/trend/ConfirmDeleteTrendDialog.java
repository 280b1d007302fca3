/*
 * Confirmation dialog built from dialog_confirm_delete_trend that can also be closed by a tap
 * outside it.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

/**
 * Asks before a trend is deleted: the left button confirms and calls the left listener, the
 * right one only closes the dialog.
 */
public class ConfirmDeleteTrendDialog extends BaseDialog {

    public ConfirmDeleteTrendDialog(Context context) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_delete_trend, null);
        setContentView(rootView);
        // A tap outside closes the dialog the same way as cancel, with no callback.
        setCanceledOnTouchOutside(true);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener belongs to BaseDialog and may be unset; in that case confirm only
                // closes the dialog.
                if (onLeftBtnClickListener != null) {
                    onLeftBtnClickListener.onLeftBtn();
                }
                // Here the callback runs before dismiss, the reverse of QuitStageDialog, so the
                // listener runs while the dialog is still showing.
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
