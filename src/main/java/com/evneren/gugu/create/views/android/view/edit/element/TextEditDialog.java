/*
 * A full-screen dialog where the user types text for an element. The caller can preload the field
 * with setTextContent and registers a TextEditListener. The back button dismisses without
 * reporting anything, while the finish button passes the trimmed field text to the listener and
 * then dismisses. Views are looked up in the window's decor view right after the content layout is
 * set.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

//造型页编辑文字输入界面
public class TextEditDialog extends BaseDialog implements View.OnClickListener{
	private TextView mTitle;
	//返回键
	private ImageView mBackButton;
	//HOME键
	private ImageView mHomeButton;
	private View mChildView;
	//输入框
	private EditText mEditText;
	
	private TextEditListener mTextEditListener;
	public TextEditDialog(Context context) {
		super(context);
		setContentView(R.layout.activity_editor_text);
		// The height leaves room for the status bar and the width takes the full screen. For
		// example, a 1920-pixel screen with a 72-pixel bar gives a 1848-pixel dialog.
		setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels()-ScreenUtil.getStateBarHeight(getContext().getResources()));
		// Lookups go through the decor view, so setContentView has to run before initView or the
		// finds come back empty.
		mChildView = getWindow().getDecorView();
		initView();
	}

	private void initView() {
		mTitle = (TextView) mChildView.findViewById(R.id.actionBar_title);
		mBackButton = (ImageView) mChildView.findViewById(R.id.actionBar_back);
		mEditText = (EditText) mChildView.findViewById(R.id.editText);
		mHomeButton = (ImageView) mChildView.findViewById(R.id.actionBar_home);
		mTitle.setText(R.string.text_input);
		mHomeButton.setImageResource(R.drawable.screenshot_nav_btn_finish_nor);
		

		mBackButton.setOnClickListener(this);
		mHomeButton.setOnClickListener(this);
		
		// The watcher and the editor-action listener do nothing; returning false from
		// onEditorAction leaves the keyboard action to its default handling.
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back:
			dismiss();//取消操作
			break;
		case R.id.actionBar_home:
			textInputOver();//完成输入
			break;
		}
	}
	
	 //文字输入结束,并将结果通知监听
	private void textInputOver() {
		if (mTextEditListener!=null) {
			// Trimming drops leading and trailing whitespace, so "  hi " is reported as "hi" and
			// an all-space entry as an empty string. With no listener the input is discarded, but
			// the dialog still closes.
			mTextEditListener.textInputOver(mEditText.getText().toString().trim());
		}
		dismiss();
	}
	
	public interface TextEditListener{
		//文字输入结束回调
		public void textInputOver(String text);
	}
	
	public TextEditListener getmTextEditListener() {
		return mTextEditListener;
	}

	public void setmTextEditListener(TextEditListener mTextEditListener) {
		this.mTextEditListener = mTextEditListener;
	}

	//设置编辑文字内容
	public void setTextContent(String textContent) {
		// Replaces whatever is currently in the field, including text typed earlier but never
		// finished.
		mEditText.setText(textContent);
	}
	
	public EditText getmEditText() {
		return mEditText;
	}

	public void setmEditText(EditText mEditText) {
		this.mEditText = mEditText;
	}
}
