/*
 * Header decoration for the refresh layout that shows a pull, ready, loading or success message
 * and runs a frame animation only while loading. The layout drives it through setState with
 * numeric codes, and scrollRate is ignored. All constructors funnel into initView, which inflates
 * the shared layout, sets padding and looks up the text and image views. mState keeps the last
 * code so repeated codes are skipped.
 */
package com.evneren.gugu.common.widget.nestrefresh.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.nestrefresh.base.AbsRefreshLayout;

public class LoadingHeader extends RelativeLayout implements AbsRefreshLayout.LoaderDecor{

	private ImageView mArrowImageView;
	/**
	 * Last applied state code; it starts at 0, the pull state.
	 */
	private int mState = 0;
	private AnimationDrawable animationDrawable;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private TextView mHintTextView;
	private String mstrTitle;
	private final int ROTATE_ANIM_DURATION = 180;
	private TextPaint mPaint = new TextPaint();
	private ProgressBar mProgressBar;

	public LoadingHeader(Context context) {
		this(context , null);
	}

	public LoadingHeader(Context context , AttributeSet attrs){
		this(context , attrs , 0);
	}
	/**
	 * The one- and two-argument constructors both delegate here, so initView runs once per
	 * instance.
	 */
	public LoadingHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context , attrs , defStyle);
	}

	/**
	 * Scroll progress does not change the header's appearance.
	 */
	public void scrollRate(int rate) {
	}


	@SuppressWarnings("deprecation")
	public void setState(int state){
		if(state == mState) return ;

		// Codes: 0 pull to refresh, 1 release to refresh, 2 loading (animation started), 5
		// success; the animation is stopped for 0, 1 and 5.
		switch (state) {
			case 0:
				if(animationDrawable != null){
					animationDrawable.stop();
				}
				mHintTextView.setText(R.string.loader_pull_load);
				break;
			case 1:
				if(animationDrawable != null){
					animationDrawable.stop();
				}
				if(mState != 1){
					mHintTextView.setText(R.string.loader_pull_ready);
				}
				break;
			case 2:
				mHintTextView.setText(R.string.loader_loading);
				if(animationDrawable != null){
					animationDrawable.start();
				}
				break;
			case 5:
				mHintTextView.setText(R.string.loader_success);
				if(animationDrawable != null){
					animationDrawable.stop();
				}
				break;
			default:
				break;
		}
		// Codes other than 0, 1, 2 and 5 leave the views unchanged but are still recorded, so a
		// later call with the previous code is no longer skipped.
		mState = state;
	}
	private void initView(Context context , AttributeSet attrs , int defStyle) {
		LayoutInflater.from(context).inflate(R.layout.loading_view , this);

		float density = context.getResources().getDisplayMetrics().density;
		// At density 3.0 this is (int)(5 + 0.5) = 5 pixels of vertical padding.
		int padding = (int) (15 / density + 0.5f);
		this.setPadding(0, padding, 0, padding);

		mstrTitle = getResources().getString(R.string.loader_pull_load);

		mArrowImageView = (ImageView) findViewById(R.id.loadingImageView);
		mHintTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// The cast needs the image background to be an AnimationDrawable; the null checks in
		// setState guard only against a missing background.
		animationDrawable = (AnimationDrawable) mArrowImageView.getBackground();
	}


}
