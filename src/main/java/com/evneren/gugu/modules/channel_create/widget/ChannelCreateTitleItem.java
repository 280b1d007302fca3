/*
 * Wraps the channel title input: init caps the text at 12 characters and updates a counter label
 * after each edit, and getData reads the current text. Binding data through setData leaves the
 * field unchanged, since CommitData only calls the base hook.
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

public class ChannelCreateTitleItem extends ChannelCreateBaseItem {
    private EditText mEtTitle;
    private TextView mTvTitleNum;
    private int mMaxLengthOfIntro;
    public ChannelCreateTitleItem(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void init() {
        super.init();
        mMaxLengthOfIntro = 12;
        mEtTitle = (EditText) mView.findViewById(R.id.et_title);
        mEtTitle.setMaxLines(mMaxLengthOfIntro);
        // Input beyond 12 characters is dropped by the length filter; the same 12 also serves as
        // the maximum line count.
        mEtTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLengthOfIntro)});
        mEtTitle.addTextChangedListener(new TextWatcher() {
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
        mTvTitleNum = (TextView) mView.findViewById(R.id.tv_title_num);
        // Sets the counter to 0 up front; afterwards the format string gets the live length, e.g.
        // 12 once the cap is reached.
        setIntroTextCount(0);
    }

    private void setIntroTextCount(int count) {
        String showText = String.format(mContext.getString(R.string.channel_create_text_title_num), count);
        mTvTitleNum.setText(showText);
    }

    public String getData(){
        return mEtTitle.getText().toString();
    }

    @Override
    protected void CommitData() {
        super.CommitData();
    }
}
