/*
 * Builds a single-line EditText in code, with id R.id.et_title and the full width of the layout.
 * setMaxCount caps the length with an input filter, setTitle puts in text with the cursor at the
 * end, and getTitle returns the text trimmed.
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;

/**
 * 编辑标题目录: the plan's title, typed in one line of at most maxCount characters.
 */
public class EditTitleMenuView extends RelativeLayout {

    private EditText etTitle;

    public EditTitleMenuView(Context context) {
        // Passes a null attribute set, so both constructors build the field the same way.
        this(context, null);
    }

    public EditTitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        etTitle = new EditText(context);
        etTitle.setId(R.id.et_title);
        etTitle.setSingleLine(true);
        addView(etTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMaxCount(int maxCount) {
        // Replaces every filter on the field. Text set or typed afterwards is cut to maxCount
        // characters, but text already in the field stays as it is.
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }

    public void setTitle(String title) {
        etTitle.setText(title);
        // Moves the cursor to the end of the new text.
        etTitle.setSelection(etTitle.length());
    }

    public String getTitle() {
        // Trimming means a title made only of spaces comes back as an empty string.
        return etTitle.getText().toString().trim();
    }
}
