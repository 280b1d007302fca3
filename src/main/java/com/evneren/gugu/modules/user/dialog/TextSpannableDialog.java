/*
 * Shows a single text view in a dialog, taking its background and text from
 * ITextSpannableDialogPresenter. showDialog shows the window first, then applies the background
 * and text. onRefresh re-reads only the text, so the presenter can update the content while the
 * dialog is open.
 */
package com.evneren.gugu.modules.user.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialog;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialogPresenter;

public class TextSpannableDialog extends BaseDialog implements ITextSpannableDialog {

    private TextView tvText;

    private ITextSpannableDialogPresenter presenter;

    public TextSpannableDialog(Context context, ITextSpannableDialogPresenter presenter) {
        super(context);

        this.presenter = presenter;

        View contentView = View.inflate(context, R.layout.dialog_text_spannable, null);
        setContentView(contentView);
        tvText = (TextView) contentView.findViewById(R.id.tv_text);
    }

    @Override
    public void setDialogBgColor() {
        // The presenter's value is applied as a background resource id, so it must be a drawable
        // or color resource id rather than a raw color.
        tvText.setBackgroundResource(presenter.getDialogBgColor());
    }

    @Override
    public void setTextContent() {
        tvText.setText(presenter.getTextContent());
    }

    /**
     * Unlike the other presenter dialogs, the content is applied after show(), directly on the
     * visible window.
     */
    @Override
    public void showDialog() {
        show();
        setDialogBgColor();
        setTextContent();
    }

    @Override
    public void onRefresh() {
        setTextContent();
    }
}
