/*
 * Two-button confirmation dialog built from dialog_quit_stage. Each button dismisses the dialog
 * first and then reports the choice to the listener, which may be null.
 */
package com.evneren.gugu.module.assessment.stage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

/**
 * Asks whether to leave the assessment stage (the stage type is the caller's): quit calls onQuit, continue
 * calls onContinue; both close the dialog.
 */
public class QuitStageDialog extends BaseDialog {

    public QuitStageDialog(Context context, int stageType, final OnActionListener listener) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_quit_stage, null);
        setContentView(rootView);
        rootView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener can open
                // another screen or dialog without this one still showing.
                dismiss();
                // With a null listener, the buttons only close the dialog.
                if (listener != null) {
                    listener.onQuit();
                }
            }
        });
        rootView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
    }

    /**
     * Callbacks for the two buttons. One of them fires per press, after the dialog has been
     * dismissed.
     */
    public interface OnActionListener {
        void onQuit();

        void onContinue();
    }
}
