/*
 * Exposes the superclass dialog under this package name; its one constructor only passes the
 * context on.
 */
package com.evneren.gugu.common.widget.datepicker;

import android.content.Context;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.datepicker.ChangeBirthDialog}.
 */
public class ChangeBirthDialog extends com.evneren.gugu.widget.datepicker.ChangeBirthDialog {

    public ChangeBirthDialog(Context context) {
        super(context);
    }
}
