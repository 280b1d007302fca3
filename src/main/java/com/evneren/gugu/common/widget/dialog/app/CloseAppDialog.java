/*
 * Shows a notice 300 dp wide that cannot be cancelled; its single button dismisses it and then
 * ends the whole process with System.exit(0). getInstance keeps one dialog in a static field and
 * builds a new one only when it is asked for a different context.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;

@Deprecated
public class CloseAppDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Built once per context. Later getInstance calls with the same context return this dialog and
     * ignore their title and message.
     */
    public static CloseAppDialog mCloseAppDialogInstance;
    /**
     * getInstance compares this by reference to decide whether the cached dialog can be reused.
     */
    private Context mOwnerContext;
    private String mTitle;
    private String mMessage;

    private TextView mTextViewTitle;
    private TextView mTextViewMessage;

    public static CloseAppDialog getInstance(Context context, String title, String message) {
        // For example, two calls with the same Activity return one dialog, while a call with
        // another context replaces the cached one.
        if (null == mCloseAppDialogInstance || mCloseAppDialogInstance.mOwnerContext != context) {
            mCloseAppDialogInstance = new CloseAppDialog(context, title, message);
        }
        return mCloseAppDialogInstance;
    }

    private CloseAppDialog(Context context, String title, String message) {
        super(context);
        mOwnerContext = context;
        mTitle = title;
        mMessage = message;

        // initView must come first, because setView writes into the TextViews that initView finds.
        initView();
        setView();
    }

    private void initView() {
        setContentView(R.layout.view_close_app_dialog);

        mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mTextViewMessage = (TextView) findViewById(R.id.textViewMessage);

        findViewById(R.id.buttonEnter).setOnClickListener(this);

        setWidthAndHeight(ScreenUtil.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back press cannot close it, which leaves the button as the way out.
        setCancelable(false);
    }

    private void setView() {
        mTextViewTitle.setText(mTitle);
        mTextViewMessage.setText(mMessage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonEnter:
                dismiss();
                // exit runs after dismiss and stops the whole process, not just the current
                // screen.
                System.exit(0);
                break;
        }
    }
}
