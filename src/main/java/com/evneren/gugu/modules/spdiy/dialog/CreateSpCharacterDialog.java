/*
 * Presents boy and girl options in a dialog and reports a choice to an OnCreateSpCharacterListener
 * as soon as one is tapped, with no separate confirm step or preselection. Cancelling is forwarded
 * to the listener's onCancel, and both callbacks are skipped while no listener is set.
 */
package com.evneren.gugu.modules.spdiy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;

public class CreateSpCharacterDialog extends Dialog implements View.OnClickListener {

    private OnCreateSpCharacterListener listener;

    public CreateSpCharacterDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_create_sp_character);
        findViewById(R.id.tv_create_boy).setOnClickListener(this);
        findViewById(R.id.tv_create_girl).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The boy option reports sex 1 and the girl option 0, the same codes as
            // CreateFirstSpCharacterDialog; the dialog is not dismissed here but handed to the
            // listener.
            case R.id.tv_create_boy:
                if(listener != null){
                    listener.onCreateCharacter(this, 1);
                }
                break;
            case R.id.tv_create_girl:
                if(listener != null){
                    listener.onCreateCharacter(this, 0);
                }
                break;
        }
    }

    public OnCreateSpCharacterListener getOnCreateSpCharacterListener() {
        return listener;
    }

    public void setOnCreateSpCharacterListener(OnCreateSpCharacterListener listener) {
        this.listener = listener;
    }

    public interface OnCreateSpCharacterListener{
        void onCreateCharacter(CreateSpCharacterDialog dialog, int sex);
        void onCancel();
    }
}
