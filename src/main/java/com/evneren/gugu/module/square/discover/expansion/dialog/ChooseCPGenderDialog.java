/*
 * Lets the user pick male, female or all from three buttons in dialog_choose_gender. Each click
 * calls the matching method of the listener given at construction and then closes the dialog.
 */
package com.evneren.gugu.module.square.discover.expansion.dialog;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class ChooseCPGenderDialog extends BaseDialog implements View.OnClickListener{
    public OnActionListener mListener ;

    public static ChooseCPGenderDialog showDialog(Context context,OnActionListener listener) {
        ChooseCPGenderDialog dialog = new ChooseCPGenderDialog(context,listener);
        dialog.show();
        return dialog;
    }

    public ChooseCPGenderDialog(Context context,OnActionListener listener) {
        super(context);
        setContentView(R.layout.dialog_choose_gender);
        // The listener is stored before initView wires the buttons, and onClick calls it without a
        // null check.
        mListener=listener;
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_male).setOnClickListener(this);
        findViewById(R.id.btn_female).setOnClickListener(this);
        findViewById(R.id.btn_all).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_male:
                mListener.onMale();
                break;
            case R.id.btn_female:
                mListener.onFemale();
                break;
            case R.id.btn_all:
                mListener.onAll();
                break;
        }

        // This runs after whichever callback fired, so every button both reports the choice and
        // dismisses the dialog.
        dismiss();
    }



    public interface OnActionListener {
        void onMale();

        void onFemale();

        void onAll();
    }

}
