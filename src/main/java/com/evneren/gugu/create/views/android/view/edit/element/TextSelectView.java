/*
 * A text editing panel with two tabs: a content row that opens a TextEditDialog for typing, and a
 * style row with a colour picker and, for free text only, a size slider. mType, set by the host
 * before use, routes the results: colours and finished text go to the free-text or framed-text
 * listener, while slider moves are reported only in free-text mode. The host pushes the element's
 * stored size, colour and text in through setCurrentTextSize, setCurrentColor and setTextContent.
 * One TextEditDialog is created per panel and reused for each edit.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.view.edit.listener.FreeTextSelectListener;
import com.evneren.gugu.create.views.android.view.edit.listener.TextFrameSelectListener;
import com.evneren.gugu.create.views.android.view.util.ColorChooseListView;

//文字编辑页面
public class TextSelectView extends FrameLayout implements View.OnClickListener, ColorChooseListView.OnColorCLickListener, TextEditDialog.TextEditListener{
	//文字编辑类型：自由文本、文字框
	public static final int TEXT_TYPE_FREE=0;
	public static final int TEXT_TYPE_FRAME=1;
	//当前编辑的文字类型
	private int mType;
	private TextView mTextContent;
	private View mTextStyle;
	private ColorChooseListView mColorSelect;
	/**
	 * Its progress is the raw value handed to onTextSizeChange; the host maps it to the three size
	 * names below.
	 */
	private SeekBar mTextSize;
	private TextEditDialog mTextEditDialog;
	//文字编辑的大、中、小
	public static final String TEXT_LARGE="large";
	public static final String TEXT_MEDIUM="medium";
	public static final String TEXT_SMALL="small";
	public TextSelectView(Context context) {
		super(context);
		initView();
	}

	public TextSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TextSelectView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_element_text_control_legacy, this);
		mTextContent = (TextView) findViewById(R.id.text_content);
		mTextStyle = findViewById(R.id.text_style);
		mColorSelect = (ColorChooseListView) findViewById(R.id.text_color_selector);
		mTextSize = (SeekBar) findViewById(R.id.text_textSize);
		
		mTextContent.setOnClickListener(this);
		mColorSelect.setOnColorClickLister(this);
		
		mTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// mType defaults to 0, which is TEXT_TYPE_FREE, so slider moves made before
				// setmType are reported as free-text sizes. fromUser is not checked, so a
				// setProgress from setCurrentTextSize that changes the value is reported too.
				switch (mType) {
				//将文字大小的改变事件，通知字体编辑的监听
					case TEXT_TYPE_FREE:{
						if (mFreeTextSelectListener!=null) {
							mFreeTextSelectListener.onTextSizeChange(progress);
						}
						break;
					}
				}
			}
		});
//		将对话框初始化于构造中。便于延迟显示
		if (mTextEditDialog == null) {
			// Creating the dialog here means later taps only show it, and lets setTextContent
			// preload it before it is first shown.
			mTextEditDialog = new TextEditDialog(getContext());
			mTextEditDialog.setmTextEditListener(this);
		}
	}

	private FreeTextSelectListener mFreeTextSelectListener;
	public FreeTextSelectListener getmFreeTextSelectListener() {
		return mFreeTextSelectListener;
	}

	public void setmFreeTextSelectListener(
			FreeTextSelectListener mFreeTextSelectListener) {
		this.mFreeTextSelectListener = mFreeTextSelectListener;
	}

	private TextFrameSelectListener mTextFrameSelectListener;
	
	public TextFrameSelectListener getmTextFrameSelectListener() {
		return mTextFrameSelectListener;
	}

	public void setmTextFrameSelectListener(
			TextFrameSelectListener mTextFrameSelectListener) {
		this.mTextFrameSelectListener = mTextFrameSelectListener;
	}

	public int getmType() {
		return mType;
	}

	//设置当前编辑的类型，普通文字或文字框
	public void setmType(int mType) {
		// Changing the type also returns to the content tab, so the style tab does not stay open
		// across a switch between free and framed text.
		this.mType = mType;
		//默认打开输入文字内容的面板
		this.setTextEdit();
	}
	 //输入文字内容（显示点击输入文字的编辑面板）
	public void setTextEdit() {
		this.mTextContent.setVisibility(View.VISIBLE);
		this.mTextStyle.setVisibility(View.GONE);
	}
	 //修改文字样式（显示颜色编辑面板）
	public void setStyleEdit() {
		this.mTextContent.setVisibility(View.GONE);
		this.mTextStyle.setVisibility(View.VISIBLE);
		// Framed text hides both the size tip and the slider, so only free text can have its size
		// changed here.
		if (mType == TextSelectView.TEXT_TYPE_FREE) {
			//显示文字大小调节
			findViewById(R.id.text_size_tip).setVisibility(View.VISIBLE);
			mTextSize.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.text_size_tip).setVisibility(View.GONE);
			mTextSize.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_content:{
				// The same dialog instance is reused, so it opens with the text last preloaded
				// through setTextContent or last typed into it.
				mTextEditDialog.show();
				break;
			}
		}
	}
	@Override
	public void onColorListener(int color) {
		// Types other than the two constants are ignored, and with no listener for the current
		// type the colour is dropped.
		switch (mType) {
			//将字体的颜色，通知字体编辑的监听
			case TextSelectView.TEXT_TYPE_FREE:{
				if (mFreeTextSelectListener!=null) {
					mFreeTextSelectListener.onTextColorChange(color);
				}
				break;
			}
			case TextSelectView.TEXT_TYPE_FRAME:{
				if (mTextFrameSelectListener!=null) {
					mTextFrameSelectListener.onTextFrameColor(color);
				}
				break;
			}
		}
	}
	@Override
	public void onMoveBackgroundColor() {
		
	}
	// 设置文字大小
	public void setCurrentTextSize(int textSize) {
		// The host passes 10, 30 or 50 here; a change of value can fire onProgressChanged and
		// report the size back in free-text mode.
		mTextSize.setProgress(textSize);
	}
		
	// 设置文字颜色
	public void setCurrentColor(int currentColor) {
		mColorSelect.setColor(currentColor,this);
	}
	//设置文字内容
	public void setTextContent(String textContent) {
		mTextEditDialog.setTextContent(textContent);
	}
	@Override
	/**
	 * 响应文字输入的结束事件
	 */
	public void textInputOver(String text) {
		// Finished text from the dialog is routed by mType in the same way as colours; in
		// free-text mode a missing listener drops it.
		switch (mType) {
			case TextSelectView.TEXT_TYPE_FREE:{
				if (mFreeTextSelectListener!=null) {
					mFreeTextSelectListener.onTextContent(text);
				}
				break;
			}
			case TextSelectView.TEXT_TYPE_FRAME:{
				if (mTextFrameSelectListener!=null) {
					mTextFrameSelectListener.onTextFrameContent(text);
				}
				break;
			}
		}
		
	}
}
