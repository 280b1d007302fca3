/*
 * Bottom-anchored dialog fragment with a single text field capped at maxCount characters, a live
 * counter and a done button. maxCount, the initial text and the hint survive recreation two ways:
 * setters write them into the arguments, and onSaveInstanceState writes them into the saved state.
 * onCreate reads the saved state first and falls back to the arguments. Each edit is truncated,
 * counted and reported to OnTextChange. Done reports the text at most once per second and then
 * dismisses; dismissal is reported to OnDismissListener. Listeners are not kept in any bundle, so
 * they must be set again after recreation.
 */
package com.evneren.gugu.module.movie.menu.operation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.evneren.lib.core.app.ResourcesUtils;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LabelEditTextDialog extends RxDialogFragment {
    /**
     * Defaults to 100 here and in both bundle reads in onCreate.
     */
    private int maxCount;
    private String initStr;
    private String hintStr;
    private EditText etInput;
    private TextView tvCount;
    private ImageView ivDone;

    /**
     * These three listeners are plain fields and are null after the fragment is recreated.
     */
    private LabelEditTextDialog.OnInputConfirmListener onInputConfirmListener;
    private LabelEditTextDialog.OnTextChange onTextChangeListener;
    private OnDismissListener mOnDismissListener;

    public LabelEditTextDialog() {
        maxCount = 100;
    }

    public static LabelEditTextDialog newInstance() {
        return newInstance(true);
    }

    /**
     * Only the factory methods attach arguments. With the bare constructor, the setters cannot
     * store anything in the arguments.
     */
    public static LabelEditTextDialog newInstance(boolean outSideCancel) {
        LabelEditTextDialog fragment = new LabelEditTextDialog();
        Bundle args = new Bundle();
        args.putBoolean("outSideCancel", outSideCancel);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When no arguments or no flag is present, touches outside the dialog cancel it.
        Boolean outSideCancel = getArguments() != null ? getArguments().getBoolean("outSideCancel", true) : true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(outSideCancel);
        return dialog;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins because it holds the field values from the moment of saving, including
        // any changes made by setters.
        if (savedInstanceState != null) {
            maxCount = savedInstanceState.getInt("extra_max_count", 100);
            initStr = savedInstanceState.getString("extra_init_str");
            hintStr = savedInstanceState.getString("extra_hint");
        } else if (getArguments() != null) {
            maxCount = getArguments().getInt("extra_max_count", 100);
            initStr = getArguments().getString("extra_init_str");
            hintStr = getArguments().getString("extra_hint");
        }
    }

    @Override public void onDismiss(DialogInterface dialog) {
        // The listener runs before the superclass finishes the dismissal.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_max_count", maxCount);
        outState.putString("extra_init_str", initStr);
        outState.putString("extra_hint", hintStr);
    }

    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be dropped before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_bottom_edit_text, container, false);
        return view;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etInput = view.findViewById(R.id.et_input);
        tvCount = view.findViewById(R.id.tv_count);
        ivDone = view.findViewById(R.id.iv_done);

        // StringFilter is given the line feed and carriage return characters.
        etInput.setFilters(new InputFilter[]{new StringFilter("\n", "\r")});
        RxUtil.afterTextChangeEvents(etInput).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override public void accept(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
                Editable editable = textViewAfterTextChangeEvent.editable();
                if (editable != null) {
                    // For example, with maxCount 100, pasting 120 characters resets the text to
                    // the first 100 and moves the cursor to the end. That setText fires another
                    // change event, which then passes the length check.
                    if (editable.length() > maxCount) {
                        CharSequence cs = editable.subSequence(0, maxCount);
                        etInput.setText(cs);
                        etInput.setSelection(etInput.length());
                    }
                    // The counter and the listener see the text only after truncation.
                    setTextCount();
                    if (onTextChangeListener != null) {
                        onTextChangeListener.onTextChange(etInput.getText().toString());
                    }
                }
            }
        });

        // throttleFirst drops further taps within one second, so a double tap cannot confirm twice
        // before the dismissal.
        RxView.clicks(ivDone).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override public void accept(Object o) {
                if (onInputConfirmListener != null) {
                    String str = etInput.getText().toString();
                    onInputConfirmListener.onInputConfirm(str);
                }
                // The dialog is dismissed whether or not a confirm listener is set.
                dismiss();
            }
        });
    }

    private void setTextCount() {
        if (tvCount != null && etInput != null) {
            int count = 0;
            if (etInput.getText() != null) {
                count = etInput.getText().length();
            }
            // The shown count is clamped. For example, 105 characters with a maximum of 100 shows
            // 100 and 100 through the string resource.
            tvCount.setText(ResourcesUtils.getString(R.string.text_count_with_max, count > maxCount ? maxCount : count, maxCount));
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Values are pushed into the view only on a fresh creation; a recreated fragment does not
        // set them here.
        if (savedInstanceState == null) {
            etInput.setText(initStr);
            etInput.setHint(hintStr);
            etInput.setMaxEms(maxCount);
            etInput.setSelection(etInput.getText().length());
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Window attributes are applied in onStart, when the dialog window exists. This gives full
        // width at the bottom, a keyboard that is always shown, no dimming and a transparent
        // background.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            params.dimAmount = 0.f;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public interface OnInputConfirmListener {
        void onInputConfirm(@NonNull String text);
    }

    public interface OnTextChange {
        void onTextChange(String text);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnInputConfirmListener(LabelEditTextDialog.OnInputConfirmListener onInputConfirmListener) {
        this.onInputConfirmListener = onInputConfirmListener;
    }

    public void setOnTextChangeListener(LabelEditTextDialog.OnTextChange onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * If this is called before the views exist, setTextCount does nothing and the counter is
     * filled on the next text change.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if (getArguments() != null) {
            getArguments().putInt("extra_max_count", maxCount);
        }
        setTextCount();
    }

    public void setInitStr(String initStr) {
        this.initStr = initStr;
        if (getArguments() != null) {
            getArguments().putString("extra_init_str", initStr);
        }
        // Before the view exists, the text is only stored, and onActivityCreated applies it.
        if (etInput != null) {
            etInput.setText(initStr);
        }
    }

    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
        if (getArguments() != null) {
            getArguments().putString("extra_hint", hintStr);
        }
        // Before the view exists, the hint is only stored, and onActivityCreated applies it.
        if (etInput != null) {
            etInput.setHint(hintStr);
        }
    }
}
