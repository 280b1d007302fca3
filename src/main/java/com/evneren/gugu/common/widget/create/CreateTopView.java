/*
 * Top bar of up to three text buttons whose labels, top icons and reported ids are set by
 * setBottomIndex. That method fills btnId1 to btnId3 and restyles the buttons; onClick then maps
 * the pressed button to its stored id and passes it to the resource-type menu listener. Until
 * setBottomIndex has run, each id field is 0, so any click reports 0.
 */
package com.evneren.gugu.common.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.view.menu.CreateResTypeMenuView;

public class CreateTopView extends LinearLayout implements android.view.View.OnClickListener {
	private TextView mBtn1;
	private TextView mBtn2;
	private TextView mBtn3;
	/**
	 * Id forwarded for each button; -1 is stored for the third when that button is hidden.
	 */
	private int btnId1;
	private int btnId2;
	private int btnId3;
	
	private CreateResTypeMenuView.IOnClickResTypeMenuListener mCallBack;

    public void setCallBack(CreateResTypeMenuView.IOnClickResTypeMenuListener mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Only -1, 0, 2, 4 and 5 are handled; any other index leaves the ids, labels and visibility
     * from the previous call. Two-button cases hide the third with GONE, and the three-button
     * cases set it VISIBLE again because an earlier call may have hidden it.
     */
    public void setBottomIndex(int index){
		switch (index) {
		case -1:
			btnId1 = 19;
			btnId2 = 20;
			btnId3 = 21;
			setBtn(mBtn1, R.drawable.create_top_bg_bg, R.string.create_remove_bg);
			setBtn(mBtn2, R.drawable.create_top_prospect_prospect, R.string.create_remove_fg);
			setBtn(mBtn3, R.drawable.create_top_points_filter, R.string.create_remove_filter);
			mBtn3.setVisibility(View.VISIBLE);
			break; 
		case 4:
			btnId1 = 13;
			btnId2 = 14;
			btnId3 = -1;
			setBtn(mBtn1, R.drawable.create_top_paster_character, R.string.create_sticker_role);
			setBtn(mBtn2, R.drawable.create_top_paster_props, R.string.create_props);
			mBtn3.setVisibility(View.GONE);
			break;
		case 5:
			btnId1 = 15;
			btnId2 = 16;
			btnId3 = -1;
			setBtn(mBtn1, R.drawable.create_top_prospect_prospect, R.string.create_prospect);
			setBtn(mBtn2, R.drawable.create_top_points_filter, R.string.create_top_points_filter);
			mBtn3.setVisibility(View.GONE);
			break;
		case 2:
			btnId1 = 17;
			btnId2 = 18;
			btnId3 = -1;
			setBtn(mBtn1, R.drawable.create_top_dialogue_textbox, R.string.create_top_dialogue_textbox);
			setBtn(mBtn2, R.drawable.create_top_dialogue_freedom, R.string.create_top_dialogue_freedom);
			mBtn3.setVisibility(View.GONE);
			break;
		case 0:
			btnId1 = 10;
			btnId2 = 11;
			btnId3 = 12;
			setBtn(mBtn1, R.drawable.create_top_bg_bg, R.string.create_background);
			setBtn(mBtn2, R.drawable.create_top_bg_camera, R.string.create_top_bg_camera);
			setBtn(mBtn3, R.drawable.create_top_bg_color, R.string.create_top_bg_color);
			mBtn3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public CreateTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CreateTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CreateTopView(Context context) {
		super(context);
		init();
	}
	private void init() {
        CreateUtils.trace(CreateTopView.this, "init()");
		inflate(getContext(),R.layout.view_create_top,this);
		initView();
		setView();
	}
	private void initView() {
		mBtn1 = (TextView)findViewById(R.id.create_top_btn1);
		mBtn2 = (TextView)findViewById(R.id.create_top_btn2);
		mBtn3 = (TextView)findViewById(R.id.create_top_btn3);
	}
	private void setView() {
	    CreateUtils.trace(CreateTopView.this, "setView()");
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		// Runs after the superclass constructor has read the XML attributes, so it overrides any
		// orientation given there.
		setOrientation(LinearLayout.VERTICAL);
	}

	
	/**
	 * The icon goes in the top slot above the label; passing 0 for the other slots clears any
	 * drawable there.
	 */
	private void setBtn(TextView textView ,int drawableRes, int strRes) {
		textView.setText(strRes);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_top_btn1:
			clickItemView(btnId1);
			break;
		case R.id.create_top_btn2:
			clickItemView(btnId2);
			break;
		case R.id.create_top_btn3:
			clickItemView(btnId3);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Without a listener the click is dropped.
	 */
	private void clickItemView(int id){
		if (mCallBack!=null) {
			mCallBack.onClickResTypeMenu(id);
		}
	}
}
