/*
 * Reports single and double clicks on a view as separate callbacks, each given a non-null View.
 */
package com.evneren.gugu.common.interfaces;

import android.support.annotation.NonNull;
import android.view.View;

public interface OnDoubleClickListener {

    void onSingleClick(@NonNull View view);

    void onDoubleClick(@NonNull View view);
}
