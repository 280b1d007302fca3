/*
 * Asks whether to resume reading from a saved position or to start again, with a message built
 * from an integer percentage. Its two buttons call the matching method of an optional listener and
 * then close the dialog; touching outside closes it without calling either method.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.app.ResourcesUtils;

public class ReadProgressDialog extends BaseDialog {

    private OnReadProgressListener onReadProgressListener;
    private TextView tvMsg;

    public ReadProgressDialog(Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_read_progress);

        setCanceledOnTouchOutside(true);

        // Kept as a field so that setProgress can update the text after construction.
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReadProgressListener != null) {
                    onReadProgressListener.onReadAgain();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReadProgressListener != null) {
                    onReadProgressListener.onReadRestore();
                }
                dismiss();
            }
        });
    }

    /**
     * Formats the percentage into the string resource and renders the result as HTML.
     */
    public void setProgress(final int progress) {
        tvMsg.setText(Html.fromHtml(ResourcesUtils.getString(R.string.movie_format_read_progress,
                progress)));
    }

    public void setOnReadProgressListener(OnReadProgressListener onReadProgressListener) {
        this.onReadProgressListener = onReadProgressListener;
    }

    public interface OnReadProgressListener {
        void onReadAgain();

        void onReadRestore();
    }
}
