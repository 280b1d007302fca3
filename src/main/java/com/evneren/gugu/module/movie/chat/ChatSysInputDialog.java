/*
 * Shows a full-screen dialog anchored to the bottom for typing a chat message or a name, prefilled
 * from the given action, and reports the text through callbacks. The Builder collects the
 * listeners, action and limit and passes them to the private constructor. The constructor attaches
 * a TextWatcher that collapses blank lines, caps the length and copies the text into a read-only
 * placeholder field. A layout listener on the real input area is added on attach and removed on
 * detach; it learns the keyboard height from the first shrink and then swaps the placeholder area
 * for the real one. Submit trims the text, rejects empty input with a toast and calls the submit
 * listener, while back presses and mask taps only notify the cancel listener.
 */
package com.evneren.gugu.module.movie.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;

/**
 * 对话系统的音输入框
 * <p>
 */
public class ChatSysInputDialog extends BaseDialog {
    private EditText editText;
    private TextView fakeEditText;
    private TextView tvCount;
    private View realSubmitBtn;
    private View fakeSubmitBtn;
    private View realInput;
    private View fakeInput;
    private ChatSysInputDialog.OnSubmitClickListener mOnSubmitClickListener;
    private ChatSysInputDialog.OnTextChange onTextChangeListener;
    private ChatSysInputDialog.OnCancelListener onCancelListener;
    /**
     * Keyboard height in pixels, taken from the first upward shift of the input area's bottom; it
     * stays 0 until then and is never reset afterwards.
     */
    private int mKeyboardHeight;
    /**
     * Largest bottom coordinate the real input area has reached across layout passes.
     */
    private int mMaxBottom;
    private BaseAction mAction;
    /**
     * Character limit for the field; it stays 200 unless the builder passes a positive count.
     */
    private int maxCount = 200;
    /**
     * Keeps the layout listener from being added or removed twice across repeated attach and
     * detach calls.
     */
    private boolean hasSetListener;
    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            //对比当前触发事件监听器时输入框当底部y坐标与该输入款位置从大到小底部y坐标大小；
            mMaxBottom = Math.max(mMaxBottom, bottom);
            // Positive when the area moved up. Example: oldBottom 1800 and bottom 1000 give a diff
            // of 800, which on the first rise becomes the keyboard height.
            int diff = oldBottom - bottom;
            //如果diff大于0的话表示键盘弹起且mKeyboardHeight等于0（第一次弹出）时,把键盘存的高度复制给mKeyboardHeight该值只能在第一次弹出时被设置
            if (diff > 0 && mKeyboardHeight == 0) {
                mKeyboardHeight = diff;
            }
            //oldBottom不等于0说明输入款上一次的监听器变化改变后位置有变化且diff;
            if (oldBottom != 0 && Math.abs(diff) == mKeyboardHeight) {
                realInput.setVisibility(View.VISIBLE);
                fakeInput.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * Sets up the window and the views; a count of zero or less keeps the default limit of 200.
     */
    private ChatSysInputDialog(Context context, final FragmentManager fragmentManager, final BaseAction action, ChatSysInputDialog.OnSubmitClickListener listener, ChatSysInputDialog.OnTextChange changeListener, ChatSysInputDialog.OnCancelListener cancelListener, int count) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Window features have to be requested before setContentView below, or the request
            // fails.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setContentView(R.layout.dialog_movie_chat_sys_input);
        mAction = action;
        onCancelListener = cancelListener;
        mOnSubmitClickListener = listener;
        onTextChangeListener = changeListener;
        if (count > 0) {
            maxCount = count;
        }

        // The window is full screen, transparent and undimmed, so the layout draws any backdrop
        // itself and the mask can catch taps anywhere outside the input.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.BOTTOM;
            attributes.dimAmount = 0.0f;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // A tap outside the input goes through onBackPressed, which only informs the cancel
        // listener.
        findViewById(R.id.click_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvCount = (TextView) findViewById(R.id.input_num);
        editText = (EditText) findViewById(R.id.input_field);
        //有输入字符
        if (mAction != null && mAction instanceof ChatSysAction && !TextUtils.isEmpty(((ChatSysAction) mAction).text)) {
            editText.setText(((ChatSysAction) mAction).text);
            editText.setSelection(editText.getText().length());
        }
        //有名字
        if (mAction != null && mAction instanceof ChatUserAction && !TextUtils.isEmpty(mAction.name)) {
            editText.setText(mAction.name);
            editText.setSelection(editText.getText().length());
        }
        // Shows the starting length and limit before any typing happens.
        setTextCount();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Collapses blank lines. "a\n\nb" becomes "a\nb"; a trailing newline is kept only
                // when the text ended with one. The setText call re-enters this watcher until no
                // "\n\n" is left.
                if (s.toString().contains("\n\n")) {
                    String[] values = s.toString().split("\n\n");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String item : values) {
                        stringBuilder.append(item).append("\n");
                    }
                    if (stringBuilder.length() > 0 && !s.toString().endsWith("\n\n")) stringBuilder.setLength(stringBuilder.length() - 1);

                    String content = stringBuilder.toString();
                    // Falls back to a single newline when TPUtil judges the collapsed result
                    // empty, for example when the text was nothing but blank lines.
                    if (TPUtil.isStrEmpty(content)) {
                        content = "\n";
                    }
                    fakeEditText.setText(content);
                    editText.setText(content);
                    // Puts the cursor back where the change began.
                    editText.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncation re-enters this watcher, and the second pass finds the length within
                // range. Example: with a limit of 200, pasting 250 characters keeps the first 200.
                if (s.length() > maxCount) {
                    editText.setText(s.subSequence(0, maxCount));
                    editText.setSelection(editText.length());
                }
                // Keeps the placeholder's text in step so that switching areas shows the same
                // content.
                fakeEditText.setText(editText.getText());
                setTextCount();
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(editText.getText().toString());
                }
            }
        });
        realInput = findViewById(R.id.real_input_area);
        fakeInput = findViewById(R.id.fake_input_area);
        fakeEditText = (TextView) findViewById(R.id.fake_input_field);
        fakeSubmitBtn = findViewById(R.id.fake_submit_btn);
        realSubmitBtn = findViewById(R.id.submit_btn);
        realSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSubmitClickListener != null) {
                    Editable content = editText.getText();
                    // Trimming makes text of only spaces or newlines count as empty, which
                    // triggers the toasts below.
                    String sb = (content == null || content.length() == 0 || TextUtils.isEmpty(content)) ? "" : content.toString().trim();
                    //判断是否完全是换行符？
                    if (TextUtils.isEmpty(sb) && mAction instanceof ChatUserAction) {
                        ToastUtils.show("不能输入空名字哦！");
                        return;
                    }
                    if (TextUtils.isEmpty(sb) && mAction instanceof ChatSysAction) {
                        ToastUtils.show("不能输入空消息哦！");
                        return;
                    }
                    // Only non-empty trimmed text reaches the listener; the onBackPressed call
                    // after it reports a cancel in every case, submitted or not.
                    mOnSubmitClickListener.onSubmit(ChatSysInputDialog.this, sb);
                }
                onBackPressed();
            }
        });
    }

    /**
     * Writes the current length, capped at maxCount, and the limit into the counter, and does
     * nothing until both views are bound.
     */
    private void setTextCount() {
        if (tvCount != null && editText != null) {
            int currentCount = 0;
            if (editText.getText() != null) {
                currentCount = editText.getText().length();
            }
            tvCount.setText(ResourcesUtils.getString(R.string.text_count_with_max, currentCount > maxCount ? maxCount : currentCount, maxCount));
        }
    }

    @Override
    public void onBackPressed() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    @Override
    public void show() {
        super.show();
        // Waits 100 ms after show so the window is up before the keyboard is requested for the
        // field.
        realInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(editText);
            }
        }, 100L);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard while the window still exists, before super.dismiss tears it down.
        KeyboardUtils.hide(editText);
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!hasSetListener) {
            realInput.addOnLayoutChangeListener(mLayoutChangeListener);
            hasSetListener = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hasSetListener) {
            realInput.removeOnLayoutChangeListener(mLayoutChangeListener);
            hasSetListener = false;
        }
    }

    /**
     * Clearing runs the text watcher, so the change listener receives an empty string before the
     * dialog closes.
     */
    public void dismiss(boolean isClearInput) {
        if (isClearInput && editText != null) {
            editText.setText("");
        }
        dismiss();
    }

    /**
     * create builds the dialog without showing it, and build also shows it; a count that is never
     * set stays 0, which gives the default limit.
     */
    public static class Builder {
        private final Context context;
        private ChatSysInputDialog.OnSubmitClickListener listener;
        private ChatSysInputDialog.OnTextChange changeListener;
        private ChatSysInputDialog.OnCancelListener cancelListener;
        private BaseAction action;
        private int count;

        public Builder(Context context) {
            this.context = context;
        }

        public ChatSysInputDialog.Builder setSubmitCallback(ChatSysInputDialog.OnSubmitClickListener listener) {
            this.listener = listener;
            return this;
        }


        public ChatSysInputDialog.Builder setOnTextChangeListener(ChatSysInputDialog.OnTextChange changeListener) {
            this.changeListener = changeListener;
            return this;
        }

        public ChatSysInputDialog.Builder setMaxCount(int count) {
            this.count = count;
            return this;
        }

        public ChatSysInputDialog.Builder setAction(BaseAction action) {
            this.action = action;
            return this;
        }

        public ChatSysInputDialog.Builder setCancelListener(ChatSysInputDialog.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ChatSysInputDialog create(FragmentManager fragmentManager) {
            ChatSysInputDialog dialog = new ChatSysInputDialog(context, fragmentManager, action, listener, changeListener, cancelListener, count);
            return dialog;
        }

        public void build(FragmentManager fragmentManager) {
            create(fragmentManager).show();
        }
    }

    public interface OnSubmitClickListener {
        /**
         * When called from the submit button, inputContent is trimmed and non-empty.
         */
        void onSubmit(ChatSysInputDialog dialog, @NonNull String inputContent);
    }

    public interface OnTextChange {
        void onTextChange(String content);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
