/*
 * Wraps the channel description input: init limits the text to 25 characters and keeps a counter
 * label in step with each edit, and getData returns the current text. setData has no effect on the
 * field because CommitData only calls the base hook.
 */
package com.evneren.gugu.modules.channel_create.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;

public class ChannelCreateDescItem extends ChannelCreateBaseItem {
    private EditText mEtDesc;
    private TextView mTvDescNum;
    private int mMaxLengthOfIntro;

    public ChannelCreateDescItem(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void init() {
        super.init();
        mMaxLengthOfIntro = 25;
        mEtDesc = (EditText) mView.findViewById(R.id.et_desc);
        mEtDesc.setMaxLines(mMaxLengthOfIntro);
        // The length filter caps input at 25 characters; the same number is also passed as the
        // maximum line count.
        mEtDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLengthOfIntro)});
        mEtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setIntroTextCount(s.length());
            }
        });
        mTvDescNum = (TextView) mView.findViewById(R.id.tv_desc_num);
        // Shows the counter at 0 before any typing; afterwards the format string receives the
        // character count, e.g. 7 after seven characters.
        setIntroTextCount(0);
    }

    private void setIntroTextCount(int count) {
        String showText = String.format(mContext.getString(R.string.channel_create_text_desc_num), count);
        mTvDescNum.setText(showText);
    }

    public String getData(){
        return mEtDesc.getText().toString();
    }

    @Override
    protected void CommitData() {
        super.CommitData();
    }
}
