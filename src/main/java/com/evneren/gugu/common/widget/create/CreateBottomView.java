/*
 * Bottom bar of six text buttons that keeps one button highlighted and reports selection changes
 * to a listener. Each constructor runs init, which inflates the layout, looks up the buttons, tags
 * them with the BTN_ constants and hooks up clicks. onClick turns a view id into a constant and
 * hands it to clickItemView, which compares the clicked view with mSwitchView and fires the cancel
 * and select callbacks. changeSelectBtn and clearCurrentSelectBtn change the highlight without
 * calling the listener.
 */
package com.evneren.gugu.common.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class CreateBottomView extends LinearLayout implements View.OnClickListener{
	/**
	 * Indices sent to the callback; setView also stores them as the buttons' tags, so
	 * clickItemView can read back the index of the previously selected view.
	 */
	public static final int BTN_BACKGROUND = 0;
	public static final int BTN_CHARACTER = 1;
	public static final int BTN_STICKER = 2;
	public static final int BTN_PROSPECT = 3;
	public static final int BTN_DIALOGUE = 4;
	public static final int BTN_REMOVE = 5;
	
	
	private TextView mBackground;
	private TextView mCharacter;
	private TextView mProps;
	private TextView mProspect;
	private TextView mDialogue;
	private TextView mRemove;
	
	/**
	 * Optional; every call on it is null-checked, so with no listener a click on a new button
	 * still moves the highlight.
	 */
	private CreateBottomViewCallBack mCallBack;
	public CreateBottomViewCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(CreateBottomViewCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Button last clicked or chosen by changeSelectBtn; null until then, and kept after
     * clearCurrentSelectBtn.
     */
    private View mSwitchView;

	public CreateBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public CreateBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CreateBottomView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
	    CreateUtils.trace(CreateBottomView.this, " init()");
		inflate(getContext(),R.layout.view_create_bottom,this);
		initView();
		setView();
	}

	private void initView() {
		mBackground = (TextView)findViewById(R.id.create_background);
		mCharacter = (TextView)findViewById(R.id.create_character);
		mProps = (TextView)findViewById(R.id.create_props);
		mProspect = (TextView)findViewById(R.id.create_prospect);
		mDialogue = (TextView)findViewById(R.id.create_dialogue);
		mRemove = (TextView)findViewById(R.id.create_remove);
	}

	private void setView() {
		mBackground.setTag(BTN_BACKGROUND);
		mCharacter.setTag(BTN_CHARACTER);
		mProps.setTag(BTN_STICKER);
		mProspect.setTag(BTN_PROSPECT);
		mDialogue.setTag(BTN_DIALOGUE);
        mRemove.setTag(BTN_REMOVE);
		
		mBackground.setOnClickListener(this);
		mCharacter.setOnClickListener(this);
		mProps.setOnClickListener(this);
		mProspect.setOnClickListener(this);
		mDialogue.setOnClickListener(this);
        mRemove.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.create_background:
			clickItemView(BTN_BACKGROUND,v);
			break;
		case R.id.create_character:
            CreateUtils.trace(CreateBottomView.this, "onClick角色");
			clickItemView(BTN_CHARACTER,v);
			break;
		case R.id.create_props:
			clickItemView(BTN_STICKER,v);
			break;
		case R.id.create_prospect:
			clickItemView(BTN_PROSPECT,v);
			break;
		case R.id.create_dialogue:
			clickItemView(BTN_DIALOGUE,v);
			break;
		case R.id.create_remove:
			clickItemView(BTN_REMOVE,v);
			break;
		}
	}

	private void clickItemView(int index,View view) {
	    CreateUtils.trace(CreateBottomView.this, "clickItemView");
		// Same button again: if it is still selected only a cancel is reported and it stays
		// selected; if it was cleared, e.g. by clearCurrentSelectBtn, it is reported as selected
		// and highlighted again. With no listener nothing happens here.
		if (mSwitchView==view) {
			if (mCallBack!=null) {
				if (mSwitchView.isSelected()) {
					mCallBack.onCreateBottomViewItemCancel(index);
				}else{
					mCallBack.onCreateBottomViewItemSelected(index);
					mSwitchView.setSelected(true);
				}
			}
		}else{
			// Switching buttons: the old one gets a cancel with the index from its tag and is
			// deselected before the new one is selected and reported, so a listener sees cancel
			// before select.
			if (mSwitchView != null && mSwitchView.isSelected()) {
			    if(mCallBack!=null){
			        mCallBack.onCreateBottomViewItemCancel((Integer) mSwitchView.getTag());
			    }
			    mSwitchView.setSelected(false);
			}
			mSwitchView =view;
			mSwitchView.setSelected(true);
			if (mCallBack!=null) {
				mCallBack.onCreateBottomViewItemSelected(index);
			}
		}
		
	}
	
	/**
	 * Moves the highlight to the button for currentMenu. An unknown value keeps the old
	 * mSwitchView, so changeSelectBtn(99) deselects and then reselects the same button.
	 */
	public void changeSelectBtn(int currentMenu){
		if(mSwitchView!=null)
			mSwitchView.setSelected(false);
		switch (currentMenu) {
		case BTN_BACKGROUND:
			mSwitchView = mBackground;
			break;
		case BTN_CHARACTER:
			mSwitchView = mCharacter;
			break;
		case BTN_STICKER:
			mSwitchView = mProps;
			break;
		case BTN_PROSPECT:
			mSwitchView = mProspect;
			break;		
		case BTN_DIALOGUE:
			mSwitchView = mDialogue;
			break;
        case BTN_REMOVE:
            mSwitchView = mRemove;
            break;
		}
		if(mSwitchView!=null)
			mSwitchView.setSelected(true);
	}
	/**
	 * mSwitchView still points at the button, so the next click on it takes the same-button branch
	 * and reports a select.
	 */
	public void clearCurrentSelectBtn(){
	    if(mSwitchView!=null){
	        mSwitchView.setSelected(false);
	    }
	}
	
	public interface CreateBottomViewCallBack{
		public void onCreateBottomViewItemSelected(int index);
		public void onCreateBottomViewItemCancel(int index);
	}
}
