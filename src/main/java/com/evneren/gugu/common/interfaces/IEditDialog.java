/*
 * Button callbacks for a dialog with a text field; the positive callback receives the EditText so
 * it can read the input.
 */
package com.evneren.gugu.common.interfaces;

import android.widget.EditText;

public interface IEditDialog {

    void onPositiveButton(EditText editText);

    void onNegativeButton();

}
