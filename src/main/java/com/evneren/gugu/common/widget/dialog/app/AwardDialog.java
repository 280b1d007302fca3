/*
 * Shows a full-width, centered dialog where the user picks an award amount (1, 10, 100, or a typed
 * custom value) and passes it as a string to a registered callback when the confirm button is
 * pressed. getInstance builds the dialog, and the constructor inflates the layout, wires the
 * listeners and shows it right away. Every click first clears all selections, hides the keyboard
 * and disables confirm, and then the clicked option selects itself again. The focus and text
 * listeners on the custom field keep confirm enabled only while that field holds text.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class AwardDialog extends BaseDialog implements View.OnClickListener{
	
	private Context mContext;
	private Button btn_award;
	private LinearLayout btn_award_close;
	private LinearLayout lly_awrad1;
	private LinearLayout lly_awrad10;
	private LinearLayout lly_awrad100;
	private LinearLayout lly_awradx;
	private EditText et_awradx;
	private View mView;
	/**
	 * Holds the most recently created dialog; onDetachedFromWindow clears it only if it still
	 * points at the detaching dialog, so a newer instance is kept.
	 */
	public static AwardDialog mRecoverComicDialogInstance = null;
	/**
	 * Becomes "1", "10" or "100" from the presets, or the raw custom text, and is handed to the
	 * callback unparsed.
	 */
	private String awardValue;
	private IAwardCallback callback;
	
	private final InputMethodManager imm;

	
	/**
	 * Each call builds and shows a new dialog because the constructor ends in show(); the callback
	 * must be set on the returned instance afterwards.
	 */
	public static AwardDialog getInstance(Context context) {
		mRecoverComicDialogInstance = new AwardDialog(context);
		return mRecoverComicDialogInstance;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mRecoverComicDialogInstance == this) {
			mRecoverComicDialogInstance = null;
		}
	}

	
	private AwardDialog(Context context) {
		super(context);
		this.mContext = context;
		// Obtained once and reused by closeInputMethod on every click.
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	
	private void init(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_award_new, null);
		setContentView(mView);
		initView();
		Window dialogWindow= getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Screen width plus match-parent height makes the window span the screen, while the
		// content stays centered.
		lp.width = ScreenUtil.getWidthPixels();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
		dialogWindow.setAttributes(lp);
		CreateUtils.trace(this, "init() dismiss ");
		show();
	}
	
	private void initView(){
		btn_award_close = (LinearLayout) mView.findViewById(R.id.btn_award_close);
		lly_awrad1 = (LinearLayout) mView.findViewById(R.id.lly_awrad1);
		lly_awrad10 = (LinearLayout) mView.findViewById(R.id.lly_awrad10);
		lly_awrad100 = (LinearLayout) mView.findViewById(R.id.lly_awrad100);
		lly_awradx = (LinearLayout) mView.findViewById(R.id.lly_awradx);
		et_awradx = (EditText) mView.findViewById(R.id.et_awradx);
		btn_award = (Button) mView.findViewById(R.id.btn_award);
		btn_award_close.setOnClickListener(this);
		lly_awrad1.setOnClickListener(this);
		lly_awrad10.setOnClickListener(this);
		lly_awrad100.setOnClickListener(this);
		lly_awradx.setOnClickListener(this);
		et_awradx.setOnClickListener(this);
		btn_award.setOnClickListener(this);
		
		// Starts with nothing focused and confirm disabled, so nothing can be submitted until an
		// amount is chosen.
		et_awradx.clearFocus();
		btn_award.setEnabled(false);
		et_awradx.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus comes from a tap or from requestFocus in onClick; it deselects the presets
				// and enables confirm only if text was already typed.
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					btn_award.setEnabled(false);
					lly_awrad1.setSelected(false);
					lly_awrad10.setSelected(false);
					lly_awrad100.setSelected(false);
					awardValue = et_awradx.getText().toString();
					if (!TextUtils.isEmpty(awardValue)) {
						btn_award.setEnabled(true);
					}
					lly_awradx.setSelected(true);
				}
			}
		});
		
		et_awradx.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	    
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	          
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        	// Keeps confirm in step with the field: deleting the last character leaves an
	        	// empty string and disables it.
	        	awardValue = et_awradx.getText().toString();
				if (!TextUtils.isEmpty(awardValue)) {
					btn_award.setEnabled(true);
				} else {
					btn_award.setEnabled(false);
				}
	        }

	    });
	}

	@Override
	public void onClick(View v) {
		// Because of the reset, each branch below only has to mark its own option; the close
		// branch just dismisses with nothing selected.
		resetView();
		switch (v.getId()) {
		case R.id.btn_award_close:
			dismiss();
			break;
		case R.id.lly_awrad1:
			awardValue = "1";
			btn_award.setEnabled(true);
			lly_awrad1.setSelected(true);
			break;
		case R.id.lly_awrad10:
			awardValue = "10";
			btn_award.setEnabled(true);
			lly_awrad10.setSelected(true);
			break;
		case R.id.lly_awrad100:
			awardValue = "100";
			btn_award.setEnabled(true);
			lly_awrad100.setSelected(true);
			break;
		case R.id.lly_awradx:
			// Requesting focus also fires the focus listener, which reads the same text and
			// applies the same enable rule.
			et_awradx.requestFocus();
			awardValue = et_awradx.getText().toString();
			if (!TextUtils.isEmpty(awardValue)) {
				btn_award.setEnabled(true);
			}
			lly_awradx.setSelected(true);
			break;
		case R.id.et_awradx:
			et_awradx.requestFocus();
			awardValue = et_awradx.getText().toString();
			if (!TextUtils.isEmpty(awardValue)) {
				btn_award.setEnabled(true);
			}
			lly_awradx.setSelected(true);
			break;
		case R.id.btn_award:
			// The callback is optional; without one, confirm only closes the dialog.
			if (callback != null) {
				callback.onFinish(v, awardValue);
			}
			dismiss();
			break;


		default:
			break;
		}
	}
	
	private void resetView(){
		et_awradx.clearFocus();
		closeInputMethod();
		btn_award.setEnabled(false);
		lly_awrad1.setSelected(false);
		lly_awrad10.setSelected(false);
		lly_awrad100.setSelected(false);
		lly_awradx.setSelected(false);
	}
	
	private void closeInputMethod(){
		// HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
		final boolean isOpen = imm.isActive();
		if (isOpen) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(et_awradx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void setCallback(IAwardCallback callback) {
		this.callback = callback;
	}
	/**
	 * Receives the clicked confirm view and the amount string chosen when confirm was pressed.
	 */
	public interface IAwardCallback {
		//完成编辑后单击回调事件
		void onFinish(View v,String awardValue);
	}
}
