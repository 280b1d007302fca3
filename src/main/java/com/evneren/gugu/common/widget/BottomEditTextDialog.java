/*
 * A bottom-anchored input dialog fragment with one text field, an optional character counter and a
 * done button. Its settings (character limit, initial text, hint, counter visibility, newline
 * mode) are kept in fields and mirrored into the arguments bundle and the saved state, so onCreate
 * can rebuild them after recreation before the view exists. Once the view is created, an RxJava
 * subscription enforces the limit and refreshes the counter on each edit. A throttled click stream
 * sends the final text to OnTextInputListener and then dismisses the dialog. Listeners are plain
 * fields that are not saved, so they must be set again after recreation.
 */
package com.evneren.gugu.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.text.StringFilter;
import com.evneren.gugu.module.movie.chat.ChatInputDialog;
import com.evneren.gugu.module.movie.chat.ChatSysInputDialog;
import com.evneren.gugu.module.movie.menu.operation.LabelEditTextDialog;
import com.evneren.lib.core.app.ResourcesUtils;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class BottomEditTextDialog extends RxDialogFragment {
    /**
     * Keys shared by the arguments bundle and the saved-instance bundle. The other settings use
     * inline keys, which must match across newInstance, the setters, onCreate and
     * onSaveInstanceState.
     */
    private static final String EXTRA_SHOW_COUNT = "showCount";
    private static final String EXTRA_NEWLINE_MODE = "newlineMode";
    /**
     * Character limit. It stays 100 unless changed by setMaxCount or restored from a bundle.
     */
    private int maxCount = 100;
    private String initStr;
    private String hintStr;
    private boolean showCount = true;
    private int newlineMode = NEWLINE_MODE_NOT_ALLOW;
    private EditText etInput;
    private TextView tvCount;
    private ImageView ivDone;
    private OnTextInputListener onTextInputListener;
    private OnTextChange onTextChangeListener;
    private OnDismissListener mOnDismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public static BottomEditTextDialog newInstance() {
        return newInstance(true);
    }

    public static BottomEditTextDialog newInstance(boolean outSideCancel) {
        return newInstance(outSideCancel, true, NEWLINE_MODE_NOT_ALLOW);
    }

    /**
     * The main factory. Configuration goes into arguments so the setters can update it and the
     * system can recreate the fragment with it.
     */
    public static BottomEditTextDialog newInstance(boolean outSideCancel, boolean showCount, int newlineMode) {
        BottomEditTextDialog bottomEditTextDialog = new BottomEditTextDialog();
        Bundle args = new Bundle();
        args.putBoolean("outSideCancel", outSideCancel);
        args.putBoolean(EXTRA_SHOW_COUNT, showCount);
        args.putInt(EXTRA_NEWLINE_MODE, newlineMode);
        bottomEditTextDialog.setArguments(args);
        return bottomEditTextDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Defaults to true when there are no arguments, as when the fragment is built with its
        // constructor rather than newInstance.
        boolean outSideCancel = true;
        if (getArguments() != null) {
            outSideCancel = getArguments().getBoolean("outSideCancel", true);
            showCount = getArguments().getBoolean(EXTRA_SHOW_COUNT, showCount);
            newlineMode = getArguments().getInt(EXTRA_NEWLINE_MODE, newlineMode);
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(outSideCancel);
        // The views do not exist yet, so these calls only store the values and write them back
        // into arguments. onViewCreated applies them to the views.
        setShowCount(showCount);
        setNewlineMode(newlineMode);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments because it holds the values from when the fragment was
        // torn down, including later setter changes. Both paths fall back to 100 characters and a
        // visible counter.
        if (savedInstanceState != null) {
            maxCount = savedInstanceState.getInt("extra_max_count", 100);
            initStr = savedInstanceState.getString("extra_init_str");
            hintStr = savedInstanceState.getString("extra_hint");
            showCount = savedInstanceState.getBoolean(EXTRA_SHOW_COUNT, true);
            newlineMode = savedInstanceState.getInt(EXTRA_NEWLINE_MODE, newlineMode);
        } else if (getArguments() != null) {
            maxCount = getArguments().getInt("extra_max_count", 100);
            initStr = getArguments().getString("extra_init_str");
            hintStr = getArguments().getString("extra_hint");
            showCount = getArguments().getBoolean(EXTRA_SHOW_COUNT, true);
            newlineMode = getArguments().getInt(EXTRA_NEWLINE_MODE, newlineMode);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the framework's own dismiss handling.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_max_count", maxCount);
        outState.putString("extra_init_str", initStr);
        outState.putString("extra_hint", hintStr);
        outState.putBoolean(EXTRA_SHOW_COUNT, showCount);
        outState.putInt(EXTRA_NEWLINE_MODE, newlineMode);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists here, because the fragment creates it in onCreateDialog before
        // asking for the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_bottom_edit_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etInput = (EditText) view.findViewById(R.id.et_input);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        ivDone = (ImageView) view.findViewById(R.id.iv_done);

        // Counter visibility and newline mode are applied now because these views did not exist
        // when onCreateDialog stored the settings.
        tvCount.setVisibility(showCount ? View.VISIBLE : View.GONE);
        setNewlineMode(newlineMode);

        // Bound to the fragment's lifecycle with RxLifecycle, so the subscription ends with the
        // fragment's matching lifecycle event and does not outlive the view.
        RxUtil.afterTextChangeEvents(etInput)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TextViewAfterTextChangeEvent>bindToLifecycle())
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent event) {
                        Editable editable = event.editable();
                        if (editable != null) {
                            // Text over the limit is cut to the first maxCount characters and the
                            // cursor moves to the end. For example, a paste making 105 characters
                            // with a limit of 100 is cut to 100. setText fires another change
                            // event, which now passes this check.
                            if (editable.length() > maxCount) {
                                etInput.setText(editable.subSequence(0, maxCount));
                                etInput.setSelection(etInput.length());
                            }
                            // The counter and the listener see the text after any truncation.
                            setTextCount();
                            if (onTextChangeListener != null) {
                                onTextChangeListener.onTextChange(etInput.getText().toString());
                            }
                        }
                    }
                });

        // throttleFirst passes only the first tap in each one-second window, so a double tap
        // cannot send the text twice or dismiss twice.
        RxView.clicks(ivDone)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (onTextInputListener != null) {
                            onTextInputListener.onTextInput(etInput.getText().toString());
                        }
                        BottomEditTextDialog.this.dismiss();
                    }
                });
    }

    private void setTextCount() {
        // Returns early until onViewCreated has found the views, which lets setMaxCount be called
        // before the dialog is shown.
        if (tvCount == null | etInput == null) {
            return;
        }
        int currentCount = etInput.getText() != null ? etInput.getText().length() : 0;
        // The shown count is capped at the limit, so 105 characters with a limit of 100 reads as
        // 100.
        tvCount.setText(ResourcesUtils.getString(R.string.text_count_with_max, currentCount > maxCount ? maxCount : currentCount, maxCount));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on a first creation. After recreation the EditText restores its own text, and
        // setting the initial text again would overwrite what the user typed.
        if (savedInstanceState == null) {
            etInput.setText(initStr);
            etInput.setHint(hintStr);

            // This sets the field's maximum width in ems. The character limit itself is enforced
            // by the text-change subscriber.
            etInput.setMaxEms(maxCount);
            etInput.setSelection(etInput.getText().length());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, once the dialog window exists: bottom-aligned at
        // full width, keyboard shown, no dimming and a transparent background.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            params.dimAmount = 0;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * 输入完后，按确定时回调
     */
    public interface OnTextInputListener {
        void onTextInput(String text);
    }

    /**
     * 输入框文字改变时
     */
    public interface OnTextChange {
        void onTextChange(String text);
    }

    /**
     * A text-change listener that this dialog and the movie input dialogs all accept.
     */
    public interface OnTextChangeListener extends OnTextChange, LabelEditTextDialog.OnTextChange,
            ChatInputDialog.OnTextChange, ChatSysInputDialog.OnTextChange {
    }

    public void setOnTextInputListener(OnTextInputListener onTextInputListener) {
        this.onTextInputListener = onTextInputListener;
    }

    public void setOnTextChangeListener(OnTextChange onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * Also stored in arguments so the limit survives recreation. Existing text is not cut here;
     * the new limit takes effect on the next edit.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if (getArguments() != null) {
            getArguments().putInt("extra_max_count", maxCount);
        }
        setTextCount();
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
        if (getArguments() != null) {
            getArguments().putBoolean(EXTRA_SHOW_COUNT, showCount);
        }
        if (tvCount != null) {
            tvCount.setVisibility(showCount ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies at once when the view exists. Otherwise onActivityCreated sets it on first creation.
     */
    public void setInitStr(String initStr) {
        this.initStr = initStr;
        if (getArguments() != null) {
            getArguments().putString("extra_init_str", initStr);
        }
        if (etInput != null) {
            etInput.setText(initStr);
        }
    }

    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
        if (getArguments() != null) {
            getArguments().putString("extra_hint", hintStr);
        }
        if (etInput != null) {
            etInput.setHint(hintStr);
        }
    }


    public static final int NEWLINE_MODE_ALLOW = 1;
    public static final int NEWLINE_MODE_NOT_ALLOW = 0;

    @IntDef({NEWLINE_MODE_ALLOW, NEWLINE_MODE_NOT_ALLOW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NewlineMode {
    }

    /**
     * setFilters replaces every filter on the field. NEWLINE_MODE_ALLOW, and any value other than
     * NEWLINE_MODE_NOT_ALLOW, leaves the field with no filters. NOT_ALLOW installs only the
     * StringFilter built from the newline and carriage-return characters.
     */
    public void setNewlineMode(@NewlineMode int mode) {
        this.newlineMode = mode;
        if (getArguments() != null) {
            getArguments().putInt(EXTRA_NEWLINE_MODE, mode);
        }
        if (etInput != null) {
            switch (mode) {
                default:
                    etInput.setFilters(new InputFilter[]{});
                    break;
                case NEWLINE_MODE_NOT_ALLOW:
                    etInput.setFilters(new InputFilter[]{new StringFilter("\n", "\r")});
                    break;
            }
        }
    }
}
