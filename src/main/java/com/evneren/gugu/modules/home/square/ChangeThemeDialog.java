/*
 * Shows a dialog with a fixed holiday message and a button that reports a tap to the caller's
 * listener. Touching outside closes it. The dialog is not dismissed here, so closing it after a
 * tap is up to the listener, and with a null listener the button does nothing.
 */
package com.evneren.gugu.modules.home.square;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class ChangeThemeDialog extends BaseDialog {

    public ChangeThemeDialog(Context context, Object themeData, final OnChangeListener listener) {
        super(context);
        setContentView(R.layout.dialog_change_square_theme);
        setCanceledOnTouchOutside(true);
        TextView message = (TextView) findViewById(R.id.npc_message);
        message.setText("圣诞节来啦！\n给广场换上圣诞装吧！");
        View changeBtn = findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeClick(ChangeThemeDialog.this);
                }
            }
        });
    }

    /**
     * 点击回调
     */
    public interface OnChangeListener {
        /**
         * Receives the dialog itself so the listener can dismiss it.
         */
        void onChangeClick(Dialog dialog);
    }
}
