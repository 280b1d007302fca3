/*
 * Full-screen dialog that offers report, quit and zoom actions. Each of those three buttons
 * dismisses the dialog and then passes the choice to an optional OnActionListener; the mask and
 * the close button only dismiss it.
 */
package com.evneren.gugu.module.live.audience.dialog;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class CloseNotifyDialog extends BaseDialog {
    public CloseNotifyDialog(Context context, OnActionListener listener) {
        super(context);

        // The title feature must be requested before setContentView, because Android rejects
        // requestFeature once content has been added.
        final Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.dialog_live_close_notify);

        // Zeroing the decor padding and setting both sizes to MATCH_PARENT lets the layout,
        // including its click mask, cover the whole window.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

        findViewById(R.id.click_mask)
                .setOnClickListener(v -> dismiss());

        findViewById(R.id.v_report)
                .setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onReportClick();
                    }
                });

        findViewById(R.id.close_btn)
                .setOnClickListener(v -> dismiss());

        findViewById(R.id.quit_btn)
                .setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onQuitClick();
                    }
                });

        findViewById(R.id.zoom_btn)
                .setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onZoomClick();
                    }
                });
    }

    /**
     * The callback runs after the dialog is already dismissed; if the listener is null, clicks
     * only close the dialog.
     */
    public interface OnActionListener {
        void onReportClick();
        void onQuitClick();
        void onZoomClick();
    }
}
