/*
 * Builds a grid cell for a production entry from view_production_item_view: a main image, a cover
 * image over it, a check mark and a title. init inflates the layout, looks up the children and
 * then fixes both images' aspect ratio, so initView must run before initImgSize. select and
 * selectNormal switch between the pressed and normal check images and show or hide the cover.
 * Callers fill the image and title through the getters.
 */
package com.evneren.gugu.widget.adapterView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.utils.TPUtil;

public class ProductionItemView extends FrameLayout {
	private View mView;
	private SimpleDraweeView mImg;
	private ImageView mCcheckBox;
	private TextView mTitle;
	private SimpleDraweeView mCoverImg;

	public ProductionItemView(Context context) {
		super(context);
		init();
	}

	public ProductionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProductionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mView = View.inflate(getContext(), R.layout.view_production_item_view, this);
		initView();
		initImgSize();
		initListener();
	}

	private void initImgSize() {
		// SimpleDraweeView takes the ratio as width over height, so a cell 500 px wide gets an
		// image about 310 px tall. The cover uses the same ratio so it lines up over the image.
		mImg.setAspectRatio(1.6129032F);
		mCoverImg.setAspectRatio(1.6129032F);
	}

	private void initListener() {

	}

	private void initView() {
		mImg = (SimpleDraweeView) mView.findViewById(R.id.icon);
		mCoverImg = (SimpleDraweeView) mView.findViewById(R.id.icon_select);
		// When TPUtil.bSpeicalPhone() returns true, both drawees are passed to
		// TPUtil.setSpecialSimpleDraweeView before use.
		if (TPUtil.bSpeicalPhone()) {
			TPUtil.setSpecialSimpleDraweeView(mImg);
			TPUtil.setSpecialSimpleDraweeView(mCoverImg);
		}
		mCcheckBox = (ImageView) mView.findViewById(R.id.checkBox);
		mTitle = (TextView) mView.findViewById(R.id.title);
	}

	public void selectNormal() {
		mCcheckBox.setVisibility(View.VISIBLE);
		mCcheckBox.setImageResource(R.drawable.production_select_normal);
		mCoverImg.setVisibility(View.GONE);
	}

	public void select() {
		mCcheckBox.setVisibility(View.VISIBLE);
		mCcheckBox.setImageResource(R.drawable.production_select_pressed);
		mCoverImg.setVisibility(View.VISIBLE);
	}

	public SimpleDraweeView getmImg() {
		return mImg;
	}

	public TextView getmTitle() {
		return mTitle;
	}

	public ImageView getmCcheckBox() {
		return mCcheckBox;
	}

}
