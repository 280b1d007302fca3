/*
 * A name-entry dialog with a title, a text field and two buttons. Each button passes the current
 * field text and the dialog to the matching OnSaveNameListener callback, "save" or "save and use".
 * If no listener is set, clicks do nothing. The dialog does not close itself, so closing it is up
 * to the listener.
 */
package com.evneren.gugu.module.movie.custom;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class CustomNameDialog extends BaseDialog {

    private TextView tvTitle;
    private EditText etName;
    private TextView tvSave;
    private TextView tvSaveAndUse;

    /**
     * Both callbacks receive the raw text, which is not trimmed and may be empty.
     */
    public interface OnSaveNameListener {
        void onSaveName(CustomNameDialog dialog, String name);

        void onSaveAndUseName(CustomNameDialog dialog, String name);
    }

    private OnSaveNameListener onSaveNameListener;

    public void setOnSaveNameListener(OnSaveNameListener onSaveNameListener) {
        this.onSaveNameListener = onSaveNameListener;
    }

    public CustomNameDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_custom_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etName = (EditText) findViewById(R.id.et_name);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSaveAndUse = (TextView) findViewById(R.id.tv_save_and_use);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveNameListener != null) {
                    onSaveNameListener.onSaveName(CustomNameDialog.this, etName.getText().toString());
                }
            }
        });
        tvSaveAndUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveNameListener != null) {
                    onSaveNameListener.onSaveAndUseName(CustomNameDialog.this, etName.getText().toString());
                }
            }
        });
    }


    public void setData(String title, String name) {
        tvTitle.setText(title);
        etName.setText(name);
        // Moves the cursor to the end of the prefilled name so typing appends to it.
        etName.setSelection(etName.length());
    }

}
