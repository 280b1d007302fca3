/*
 * Text input screen: open passes an optional starting text under KEY_TEXT. Pressing the bar's home
 * button sends the trimmed text on by starting CreateActivity with it.
 */
package com.evneren.gugu.create.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.utils.string.StringUtil;

public class TextEditActivity extends LeiLeiBaseActivity {
    private static final String TAG = "TextEditActivity";
    /**
     * The same key is written by open and read in initChildView.
     */
    private static final String KEY_TEXT = "text";

    private EditText mEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_text);
        initChildView();
    }

    private void initChildView() {
        mEditText = (EditText) findViewById(R.id.editText);
        mBarTitle.setText(R.string.gugu_text_input);
        String text = getIntent().getStringExtra(KEY_TEXT);
        if (!StringUtil.isEmpty(text)) {
        }
    }

    /**
     * 点击home
     */
    @Override
    protected void onActionBarHome() {
        // Instead of returning a result, this launches CreateActivity with request 0 and the
        // trimmed text as "result", so "  hi " arrives as "hi".
        Intent intent = new Intent(this,CreateActivity.class);
        intent.putExtra("request", 0);
        intent.putExtra("result", mEditText.getText().toString().trim());
        startActivity(intent);
    }

    public static void open(Context context, String text) {
        Intent intent = new Intent(context, TextEditActivity.class);
        // Empty text is left out of the intent, so initChildView reads null for it.
        if (!StringUtil.isEmpty(text)) {
            intent.putExtra(KEY_TEXT, text);
        }
        context.startActivity(intent);
    }

}
