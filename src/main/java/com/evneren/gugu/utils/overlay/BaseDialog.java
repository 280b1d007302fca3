package com.evneren.gugu.utils.overlay;

import android.content.Context;

/**
 * The old name of the shared {@link com.evneren.gugu.common.widget.BaseDialog}.
 */
public class BaseDialog extends com.evneren.gugu.common.widget.BaseDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
