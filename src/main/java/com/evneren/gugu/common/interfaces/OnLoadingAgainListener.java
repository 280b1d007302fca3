package com.evneren.gugu.common.interfaces;

import android.view.View;

public interface OnLoadingAgainListener {
    /**
     * Receives the view that triggered the new loading attempt.
     */
    void onLoadingAgain(View view);
}
