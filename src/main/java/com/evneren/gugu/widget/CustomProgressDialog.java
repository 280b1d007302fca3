/*
 * Adds nothing; its only constructor passes the context straight to the shared progress dialog.
 */
package com.evneren.gugu.widget;

import android.content.Context;

/**
 * The old name of {@link com.evneren.gugu.common.widget.CustomProgressDialog}.
 */
public class CustomProgressDialog extends com.evneren.gugu.common.widget.CustomProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
