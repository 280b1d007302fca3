/*
 * Asks for a cover template title of at most 10 characters. The confirm button is enabled only
 * while the field has text. Confirming passes the text to the listener and closes the dialog.
 */
package com.evneren.gugu.module.cover.menu.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.module.movie.menu.operation.LabelEditTextDialog;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 封面模版标题输入框
 */
public class CoverTemplateTitleInputDialog extends BaseDialog {

	private EditText            etInput;
	private TextView            tvConfirm;
	private LabelEditTextDialog.OnInputConfirmListener onInputConfirmListener;

	public CoverTemplateTitleInputDialog(@NonNull Activity activity) {
		super(activity);
		setFullScreen(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.view_dialog_menu_cover_template_title_input);

		etInput = (EditText) findViewById(R.id.et_input);
		// LengthFilter caps the input at 10 characters, so longer pasted text is cut off.
		etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		// textChanges emits the current, empty text on subscribe, so confirm starts out disabled.
		// The subscription ends with the dialog's lifecycle.
		RxTextView.textChanges(etInput)
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<CharSequence>() {
					@Override
					public void accept(CharSequence charSequence) throws Exception {
						tvConfirm.setEnabled(!TextUtils.isEmpty(charSequence));
					}
				});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = etInput.getText().toString();
				// This check backs up the disabled state and shows a toast for an empty title
				// instead of confirming.
				if (TextUtils.isEmpty(input)) {
					ToastUtils.show(R.string.cover_menu_template_title_can_not_be_empty);
					return;
				}
				if (onInputConfirmListener != null) {
					onInputConfirmListener.onInputConfirm(input);
				}
				// Dismisses even when no listener is set, in which case the input is discarded.
				dismiss();
			}
		});
	}

	/**
	 * Reuses the listener type from LabelEditTextDialog and returns this for chaining.
	 */
	public CoverTemplateTitleInputDialog setOnInputConfirmListener(
			LabelEditTextDialog.OnInputConfirmListener onInputConfirmListener) {
		this.onInputConfirmListener = onInputConfirmListener;
		return this;
	}
}
