/*
 * Lets the user edit a title supplied by the caller and returns it as an activity result.
 * openForResult starts the screen with the original text, and the title bar action ends it. The
 * action returns the untrimmed text under EXTRA_RESULT with RESULT_OK, or RESULT_CANCELED when the
 * field is empty or holds only whitespace.
 */
package com.evneren.gugu.module.movie.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.lib.app.ContextProxy;

/**
 * 对白标题编辑
 */

public class ChatTitleEditorActivity extends BaseActivity {
    /**
     * Kept private, so callers can supply the starting text only through openForResult.
     */
    private static final String EXTRA_ORIGIN_INPUT = "extra_origin_input";
    public static final String EXTRA_RESULT = "extra_result";

    public static void openForResult(ContextProxy fragment, String originInput, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ChatTitleEditorActivity.class);
        intent.putExtra(EXTRA_ORIGIN_INPUT, originInput);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_title_editor);
        final EditText editText = (EditText) findViewById(R.id.editText);
        String originInput = getIntent().getStringExtra(EXTRA_ORIGIN_INPUT);
        editText.setText(originInput);
        // Moves the cursor to the end only when there is text to place it after.
        if (!TextUtils.isEmpty(originInput)) {
            editText.setSelection(editText.getText().length());
        }
        TextActionTitleBar titleBar = (TextActionTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())) {
                    cancelEditor();
                } else {
                    String input = editText.getText().toString();
                    // Whitespace-only input counts as no title; input that passes is returned as
                    // typed, without trimming.
                    if (input.trim().length() == 0) {
                        cancelEditor();
                    } else {
                        notifyEditorDone(input);
                    }
                }
            }
        });
    }

    private void notifyEditorDone(String title) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, title);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelEditor() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
