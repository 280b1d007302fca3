/*
 * Text-input dialog anchored at the bottom of the screen. It is full width, with a transparent
 * window, no dimming, and the keyboard forced open. Every edit passes the current text to an
 * optional change listener. A throttled send click passes the text to an optional input listener
 * and then dismisses. Any dismissal notifies an optional dismiss callback, and the outside-touch
 * cancel behaviour comes from a creation argument.
 */
package com.evneren.gugu.modules.home.follower.followed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CongratulationInputDialog extends RxDialogFragment {
    private EditText etInput;
    private View ivDone;
    private OnTextInputListener onTextInputListener;
    private OnTextChange onTextChangeListener;

    public static CongratulationInputDialog newInstance() {
        // By default the dialog can be cancelled by touching outside it.
        return newInstance(true);
    }

    public static CongratulationInputDialog newInstance(boolean outSideCancel) {
        CongratulationInputDialog dialog = new CongratulationInputDialog();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle rather than a field so the setting survives fragment
        // recreation.
        bundle.putBoolean("outSideCancel", outSideCancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If there are no arguments or no key, the value falls back to true, which matches the
        // no-argument factory.
        Boolean outSideCancel = getArguments() != null ? getArguments().getBoolean("outSideCancel", true) : true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(outSideCancel);
        return dialog;
    }


    private OnDismissListener mOnDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal path: send, outside touch and back press. The callback
        // fires before the superclass handles the dismissal.
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss();

        super.onDismiss(dialog);
    }

    public void setOnDismissListener(OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why this is done while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_congratulation_input_field, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etInput = view.findViewById(R.id.edit_comment);
        ivDone = view.findViewById(R.id.btn_send);

        // Each edit, including one that empties the field, reports the whole current text read
        // from etInput, not just the changed part. Nothing is reported when no change listener is
        // set.
        RxUtil.afterTextChangeEvents(etInput).observeOn(AndroidSchedulers.mainThread()).compose(this.<TextViewAfterTextChangeEvent>bindToLifecycle()).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) {
                if (event.editable() != null) {
                    if (onTextChangeListener != null) {
                        onTextChangeListener.onTextChange(etInput.getText().toString());
                    }
                }
            }
        });

        // Clicks within one second of an accepted click are dropped. The dialog still dismisses
        // when no input listener is set, and the text sent may be empty.
        RxView.clicks(ivDone).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object unitNone) {
                        if (onTextInputListener != null)
                            onTextInputListener.onTextInput(etInput.getText().toString());
                        dismiss();
                    }
                });


    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied on start because the dialog window exists only after
        // onCreateDialog; the null check skips styling when there is no window.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Keeps the soft keyboard open whenever this window has focus.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            params.dimAmount = 0;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setOnTextInputListener(OnTextInputListener onTextInputListener) {
        this.onTextInputListener = onTextInputListener;
    }

    public void setOnTextChangeListener(OnTextChange onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public interface OnTextInputListener {
        void onTextInput(String text);
    }

    public interface OnTextChange {
        void onTextChange(String text);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
