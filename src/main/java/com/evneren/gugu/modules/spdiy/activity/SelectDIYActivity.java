/*
 * Offers two DIY entry points as tappable frame layouts. A tap logs an analytics event, opens the
 * matching prepare screen and finishes this chooser. Each time the screen resumes, the second
 * child of both tiles scales in from nothing. In onKeyDown the back key is returned as unhandled
 * without reaching the superclass.
 */
package com.evneren.gugu.modules.spdiy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.TitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;

public class SelectDIYActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView mTitleBarView;
	private FrameLayout mFrameLayoutSpDiy, mFrameLayoutQDiy;

	public static void open(Context pCtx) {
		TPUtil.startActivity(pCtx, SelectDIYActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setView, because setView attaches listeners to the layouts that
		// initView looks up.
		setContentView(R.layout.activity_select_diy);
		initView();
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAnimation();
	}

	private void startAnimation() {
		// Scales from 0 to 1 on both axes. Pivot type 1 is relative to self at 0.5, so each tile
		// grows from its own centre over 500 ms.
		ScaleAnimation localScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
		localScaleAnimation.setDuration(500L);
		// Both tiles share one animation instance so they play in step. getChildAt(1) requires
		// each layout to have at least two children.
		mFrameLayoutSpDiy.getChildAt(1).setAnimation(localScaleAnimation);
		mFrameLayoutQDiy.getChildAt(1).setAnimation(localScaleAnimation);
		// The offset delays the visible start by 500 ms after startNow.
		localScaleAnimation.setStartOffset(500L);
		localScaleAnimation.startNow();
	}

	private void setView() {
		mFrameLayoutSpDiy.setOnClickListener(this);
		mFrameLayoutQDiy.setOnClickListener(this);
	}

	private void initView() {
		mFrameLayoutSpDiy = (FrameLayout) findViewById(R.id.frameLayoutSpDiy);
		mFrameLayoutQDiy = (FrameLayout) findViewById(R.id.frameLayoutQDiy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.frameLayoutSpDiy:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A465);
				onClickSpDIY();
				break;
			case R.id.frameLayoutQDiy:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A466);
				checkDIYActivity();
				break;
		}
	}

	/**
	 * Finishing right after the launch leaves this chooser out of the back stack.
	 */
	private void onClickSpDIY() {
		SpDIYPrepareActivity.open(this);
		finish();
	}

	/**
	 * The second tile follows the same open-then-finish pattern, through DIYPrepareActivity.
	 */
	private void checkDIYActivity() {
		createCharacter();
		finish();
	}

	private void createCharacter() {
		DIYPrepareActivity.open(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses skip super.onKeyDown and are reported as not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
