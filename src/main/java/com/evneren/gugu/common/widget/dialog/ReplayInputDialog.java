/*
 * Shows a full-window dialog anchored at the bottom, with a reply text field and a submit button,
 * and hands non-empty text to the caller's listener. The constructor sets up the window and wires
 * the touch mask, the field's content callback and the submit click. setMaxCount can add
 * truncation on each text change. show raises the soft keyboard after a short delay, and both
 * dismiss paths hide it first, one of them optionally clearing the text.
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.ReplyEditText;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ReplayInputDialog extends BaseDialog {

    private OnSubmitClickListener mOnSubmitClickListener;
    private ReplyEditText editText;
    private TextView realSubmitBtn;

    /**
     * The dialog itself is passed in so the caller decides whether to dismiss it after submitting,
     * and the content is never empty.
     */
    public interface OnSubmitClickListener {
        void onSubmit(ReplayInputDialog dialog, @NonNull String content);
    }

    public ReplayInputDialog(Context context, OnSubmitClickListener onSubmitClickListener){
        this(context, null, onSubmitClickListener);
    }

    public ReplayInputDialog(Context context, @Nullable String nickName, OnSubmitClickListener onSubmitClickListener) {
        super(context);
        Window window = getWindow();
        if(window != null){
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_replay_comment_input);
        this.mOnSubmitClickListener = onSubmitClickListener;
        if(window != null){
            // Clearing the decor padding and matching the parent in both directions lets the
            // layout cover the whole screen, with its gravity set to the bottom.
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        // Tapping the mask closes the dialog through the overridden dismiss, so the keyboard is
        // hidden as well.
        findViewById(R.id.click_mask).setOnClickListener(v -> dismiss());

        realSubmitBtn = findViewById(R.id.submit_btn);
        editText = findViewById(R.id.input_field);
        editText.setNickName(nickName);
        editText.setReplyCallback(hasContent -> {
            realSubmitBtn.setTextColor(ResourcesUtils.getColor(!hasContent ? R.color.color_fc6970 : R.color.color_999999));
        });
        realSubmitBtn.setOnClickListener(v -> {
            // With no listener set the click does nothing, and an empty message shows a toast and
            // leaves the dialog open.
            if(mOnSubmitClickListener != null) {
                String contentStr = editText.getReplyMessage();
                if(contentStr.isEmpty()){
                    ToastUtils.show(R.string.ha_edit_null);
                    return;
                }
                mOnSubmitClickListener.onSubmit(this, contentStr);
            }
        });
    }

    public void setMaxCount(final int maxCount){
        if(editText != null){
            // Each call adds another subscription, so calling it more than once stacks truncating
            // observers.
            RxUtil.afterTextChangeEvents(editText)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                        @Override
                        public void accept(TextViewAfterTextChangeEvent event) {
                            final Editable editable = event.editable();
                            if(editable == null || editable.length() <= maxCount){
                                return;
                            }
                            // Keeps only the first maxCount characters, for example maxCount 5 and
                            // a pasted 7-character text leaves 5. The setText fires another event,
                            // which returns early because the length is now within the limit, and
                            // the cursor is then moved to the end.
                            editText.setText(editable.subSequence(0, maxCount));
                            editText.setSelection(editText.length());
                        }
                    });
        }
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is requested 100 ms after the dialog is shown, posted through the edit
        // text.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(editText);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the field is still attached, before the dialog itself is
        // dismissed.
        KeyboardUtils.hide(editText);
        super.dismiss();
    }

    public void dismiss(boolean clearInput) {
        // Clearing is optional so a caller can keep unsent text in the field for the next time the
        // dialog is shown.
        if(clearInput && editText != null){
            editText.setText("");
        }
        dismiss();
    }
}
