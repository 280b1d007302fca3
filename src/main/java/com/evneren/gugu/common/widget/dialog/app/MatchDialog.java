/*
 * Builds a centered dialog with a title, a message, and either a confirm/cancel row or a single
 * alternate button. The views are bound during construction, so every setter can be called right
 * after getInstance. Each call to getInstance creates a new dialog and stores it in a static
 * field, which is cleared on detach only if it still points to that same dialog. Any button click
 * dismisses the dialog first and then hands the click to the registered listener.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class MatchDialog extends BaseDialog implements View.OnClickListener {
	private Context mContext;
	private View mView;
	private String mComicTitle;
	private TextView mBtnCancel;
	private TextView mBtnConfirm;
	private TextView mTextViewTitle;
	private TextView mTextViewMessage;
	private TextView ok_match_text;
	public View.OnClickListener clickListener;
	private View.OnClickListener mCancelClickListener;
	/**
	 * Holds the most recently created dialog; getInstance never reuses it and always builds a
	 * fresh one.
	 */
	public static MatchDialog mRecoverComicDialogInstance;
    private int width;
    public static MatchDialog getInstance(Context context,int width){
		mRecoverComicDialogInstance = new MatchDialog(context, width);
		return mRecoverComicDialogInstance;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The identity check stops an older dialog that detaches late from clearing the reference
		// to a newer one.
		if (mRecoverComicDialogInstance == this) {
			mRecoverComicDialogInstance = null;
		}
	}
	private MatchDialog(Context context,int width){
		super(context);
		this.width = width;
		mContext = context;
		init();
	}
	private void init(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_match_comic, null);
		setContentView(mView);
		initView();
		//设置Dialog宽度
		Window dialogWindow = this.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    // The caller's width is applied directly to the window in pixels, and the height fills the
	    // screen.
	    lp.width = width;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    dialogWindow.setAttributes(lp);
	    CreateUtils.trace(this, "init() dismiss ");
		// The dialog is dismissed right after setup, so it starts hidden until the caller shows
		// it.
		this.dismiss();

	}
	private void initView(){
		mTextViewTitle = (TextView) mView.findViewById(R.id.textViewTitle);
		mTextViewMessage = (TextView) mView.findViewById(R.id.textViewMessage);
		mBtnCancel = (TextView) mView.findViewById(R.id.textViewCancel);
		mBtnConfirm = (TextView) mView.findViewById(R.id.textViewConfirm);
		ok_match_text = (TextView) mView.findViewById(R.id.ok_match_text);
		// Cancel stays hidden until a cancel listener is registered or setCancelBtnShow(true) is
		// called.
		mBtnCancel.setVisibility(View.GONE);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		// onClick has no case for this button's id, so tapping it falls to the default branch and
		// only dismisses the dialog.
		ok_match_text.setOnClickListener(this);
	}

	public void setOkBtnMatch(int id){
		String string = getContext().getResources().getString(id);
		setOkBtnMatch(string);
	}
	/**
	 * Switches to single-button mode by showing this button and hiding the whole horizontal
	 * confirm/cancel row.
	 */
	public void setOkBtnMatch(String string){
		ok_match_text.setVisibility(View.VISIBLE);
		ok_match_text.setText(string);
		mView.findViewById(R.id.horizontal_buttons).setVisibility(View.GONE);
	}
	public void setTitleColor(int color) {
		// The argument must be a color resource id, not a color value, because it is resolved
		// through getColor.
		mTextViewTitle.setTextColor(getContext().getResources().getColor(color));
	}

	public void setCancelClickListener(View.OnClickListener clickListener) {

		// Registering a cancel listener also makes the cancel button visible, even when the
		// listener is null.
		this.setCancelBtnShow(true);
		// Cancel keeps its own listener; without one, cancel falls back to the confirm listener.
		this.mCancelClickListener = clickListener;
	}
	public void setConfirmClickListener(View.OnClickListener clickListener) {
		// Registering a confirm listener also makes the confirm button visible.
		this.setConfirmBtnShow(true);
		this.clickListener = clickListener;
	}
	public void setCancelBtnShow(boolean isShow){
		if(isShow){
			mBtnCancel.setVisibility(View.VISIBLE);
		}else{
			mBtnCancel.setVisibility(View.GONE);
		}
	}
	public void setConfirmBtnShow(boolean isShow){
		if(isShow){
			mBtnConfirm.setVisibility(View.VISIBLE);
		}else{
			mBtnConfirm.setVisibility(View.GONE);
		}
	}
	public void setTitle(String title){
		this.mTextViewTitle.setText(title);
	}
	@Override
	public void setTitle(int title) {
		this.mTextViewTitle.setText(mContext.getResources().getString(title));
	}
	public void setConfirmText(String text){
		this.mBtnConfirm.setText(text);
	}
	public void setConfirmText(int text){
		this.mBtnConfirm.setText(mContext.getResources().getString(text));
	}
	
	public void setCancelText(String text){
		this.mBtnCancel.setText(text);
	}
	
	public void setMessage(String msg){
		this.mTextViewMessage.setText(msg);
	}
	
	public void setMessage(int msg){
		this.mTextViewMessage.setText(mContext.getResources().getString(msg));
	}
	
	@Override
	public void onClick(View v) {
		// The dismiss runs before any listener, for every clicked view, so a listener always sees
		// the dialog already dismissed.
		this.dismiss();
		switch (v.getId()) {
		case R.id.textViewCancel:
			if(mCancelClickListener != null) {
				mCancelClickListener.onClick(v);
			} else if(clickListener != null) {
				clickListener.onClick(v);
			}
			break;
		case R.id.textViewConfirm:
			if(clickListener != null) {
				clickListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}
}
