/*
 * Single-method callback that hands the implementer a View through onLoadingJump.
 */
package com.evneren.gugu.common.interfaces;

import android.view.View;

public interface OnLoadingJumpListener {

    void onLoadingJump(View view);
}
