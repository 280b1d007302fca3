/*
 * Shows a dialog without a title bar that holds explanatory content from a layout and a confirm
 * view that closes it.
 */
package com.evneren.gugu.modules.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evneren.gugu.R;

public class GiftExplainDialog extends Dialog {

	public GiftExplainDialog(Context context) {
		super(context);

		// The no-title feature must be requested before setContentView, because Android throws if
		// it is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(View.inflate(getContext(), R.layout.dialog_gift_explain, null));

		findViewById(R.id.textViewConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
