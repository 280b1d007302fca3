package com.evneren.gugu.common.interfaces;

import android.view.View;

public interface OnLoadingAgainListener extends View.OnClickListener {
    /**
     * Receives the view that triggered the new loading attempt.
     */
    void onLoadingAgain(View view);

    /**
     * Lets a retry listener stand where a click listener is expected.
     */
    @Override
    default void onClick(View v) {
        onLoadingAgain(v);
    }
}
