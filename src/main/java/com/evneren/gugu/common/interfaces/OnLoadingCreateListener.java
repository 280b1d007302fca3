/*
 * Callback handed the loading view right after it is created.
 */
package com.evneren.gugu.common.interfaces;

import android.view.View;

/**
 * 加载控件创建后的回调
 * */
public interface OnLoadingCreateListener {
	void onLoadingCreate(View view);
}
