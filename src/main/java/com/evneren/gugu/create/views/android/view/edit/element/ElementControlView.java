/*
 * Hosts the element editing panels for groups, multi-selections, text, normal elements and custom
 * items, and switches between them. show() displays one panel at a time and remembers it in
 * mCurrentSelectView. Child views are looked up once, on the first window visibility change, and
 * this class registers itself as the listener of the group, multi, normal and text panels and of
 * the text title tabs. Panel callbacks become EditorEvents sent to the EditorView held by
 * mEditorOperationView, and text edits first write into that view's current DialogData.
 * setmEditorOperationView must be called before any callback or show() reaches the text paths,
 * since they dereference it without a check.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.EditorOperationView;
import com.evneren.gugu.create.views.android.view.edit.CreateSelectResView;
import com.evneren.gugu.create.views.android.view.edit.listener.DiySelectListener;
import com.evneren.gugu.create.views.android.view.edit.listener.FreeTextSelectListener;
import com.evneren.gugu.create.views.android.view.edit.listener.GroupSelectListener;
import com.evneren.gugu.create.views.android.view.edit.listener.MultiSelectListener;
import com.evneren.gugu.create.views.android.view.edit.listener.NormalElementSelectListener;
import com.evneren.gugu.create.views.android.view.edit.listener.TextFrameSelectListener;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.utils.ColorUtils;

import org.andengine.util.adt.color.Color;

/**
 * 元素编辑视图
 * 各编辑之间的切换
 */
@SuppressWarnings("deprecation")
public class ElementControlView extends FrameLayout implements DiySelectListener, FreeTextSelectListener, GroupSelectListener, MultiSelectListener,
                NormalElementSelectListener, TextFrameSelectListener, View.OnClickListener{

	//日志打印
	@SuppressWarnings("unused")
	private static final String TAG = "ElementControlView";

	// 编辑视图集合
	private GroupSelectView mGroupSelectView;
	private MultiSelectView mMultiSelectView;
	private TextSelectView mTextSelectView;
	private NormalSelectView mNormalSelectView;
	/**
	 * The custom panel is the only panel that is handed the EditorView, which happens through
	 * setEditorView.
	 */
	private CreateSelectResView mDiySelectView;
	//自定义编辑控件的标题集合
	private LinearLayout mTextControlTitle;
	//编辑文字
	private FrameLayout mTextText;
	//编辑文字颜色
	private FrameLayout mTextColor;
	/**
	 * Flip tab in the text title bar; show() makes it visible only for framed text.
	 */
	private FrameLayout mTextFlip;
	//文字编辑图标
	private ImageView mTextImage;
	//文字颜色图标
	private ImageView mColorImage;
	//文字删除
	private FrameLayout mTextDelete;
	//文字编辑下面的笔
	private View mTextTextBottom;
	/**
	 * Marker under the colour tab; it and mTextTextBottom are toggled in opposite directions so
	 * only one tab shows its marker.
	 */
	private View mTextColorBottom;
	/**
	 * Close button; a tap asks mEditorOperationView to close the element view.
	 */
	private View mCloseView;
	// 编辑视图操作监听
	private EditorOperationView mEditorOperationView;
	//当前显示的编辑视图
	private View mCurrentSelectView;

	public ElementControlView(Context context) {
		super(context);
	}

	public ElementControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElementControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This runs on every window visibility change, so initView must stay repeatable; its guard
	 * limits the lookups and listener wiring to the first call.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		CreateUtils.trace(this, "onWindowVisibilityChanged()");
		//初始视图
		initView();
	}

	//初始化视图
	private void initView() {
		// mGroupSelectView doubles as the already-initialised flag. Every id below must already
		// exist among this view's children, or the field stays null and the setOnClickListener or
		// set...Listener call that follows throws.
		if (mGroupSelectView == null) {
			mGroupSelectView = ((GroupSelectView) findViewById(R.id.group_control));
			mMultiSelectView = ((MultiSelectView) findViewById(R.id.multi_control));
			mTextSelectView = ((TextSelectView) findViewById(R.id.text_control));
			mNormalSelectView = ((NormalSelectView) findViewById(R.id.normal_control));
			mDiySelectView = (CreateSelectResView) findViewById(R.id.diy_control);
			mTextControlTitle = ((LinearLayout) findViewById(R.id.text_title));
			mTextText = ((FrameLayout) findViewById(R.id.text_text));
			mTextColor = ((FrameLayout) findViewById(R.id.text_color));
			mTextFlip = ((FrameLayout) findViewById(R.id.text_flip));
			mTextImage = ((ImageView) findViewById(R.id.text_image));
			mColorImage = ((ImageView) findViewById(R.id.color_image));
			mTextDelete = ((FrameLayout) findViewById(R.id.text_delete));
			mTextTextBottom = findViewById(R.id.text_text_bottom);
			mTextColorBottom = findViewById(R.id.text_color_bottom);
			mCloseView = findViewById(R.id.element_close);
			//设置编辑文字和文字颜色的点击事件
			mTextText.setOnClickListener(this);
			mTextColor.setOnClickListener(this);
			mTextFlip.setOnClickListener(this);
			mTextDelete.setOnClickListener(this);
			mCloseView.setOnClickListener(this);
			
			//初始化图层编辑、多选编辑、文字编辑、普通编辑的监听
			mGroupSelectView.setmGroupSelectListener(this);
			mMultiSelectView.setmMultiSelectListener(this);
			mNormalSelectView.setmNormalElementSelectListener(this);
			mTextSelectView.setmFreeTextSelectListener(this);
			// The text panel gets this class as both its free-text and framed-text listener; the
			// type set in show() decides which of the two it calls.
			mTextSelectView.setmTextFrameSelectListener(this);
		}
	}

	public EditorOperationView getmEditorOperationView() {
		return mEditorOperationView;
	}

	public void setmEditorOperationView(EditorOperationView mEditorOperationView) {
		this.mEditorOperationView = mEditorOperationView;
	}

	/**
	 * Does nothing until initView has run, because mDiySelectView is still null before the first
	 * window visibility change; an EditorView passed earlier is not kept.
	 */
	public void setEditorView(EditorView editorView) {
		if (mDiySelectView != null)
			mDiySelectView.init(editorView);
	}

	@Override
	public void onDiyDirectionChange(int direction) {
		
	}

	@Override
	public void onDiyChangeHold() {
		
	}
	@Override
	public void onDiyChangeHeader() {
		
	}

	/**
	 * Colour picks for free text here and for framed text in onTextFrameColor share setTextColor,
	 * so both write the same current DialogData.
	 */
	@Override
	public void onTextColorChange(int color) {
		//设置编辑文字颜色
		setTextColor(color);
	}

	//设置编辑文字颜色
	private void setTextColor(int color) {
// 获取当前对话框的数据
		DialogData dialogData = this.mEditorOperationView
				.getmCurrentDialogData();
		// Needs a non-null current DialogData. Example: a colour with channels 255, 128 and 0 is
		// stored as 1.0, about 0.502 and 0.0; showTextTitle later multiplies by 255 and truncates
		// to get the slider colour back.
		Color rgb = ColorUtils.getRGB(color);
// 将颜色转换0到1之间的值
		dialogData.setColormatrixR(rgb.getRed() / 255.0f);
		dialogData.setColormatrixG(rgb.getGreen() / 255.0f);
		dialogData.setColormatrixB(rgb.getBlue() / 255.0f);
		CreateUtils.trace(this, "setTextColor() R=" + rgb.getRed() / 255.0f);
		CreateUtils.trace(this, "setTextColor() G=" + rgb.getGreen() / 255.0f);
		CreateUtils.trace(this, "setTextColor() B=" + rgb.getBlue() / 255.0f);

// 发送事件
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("dialogChanged", dialogData, this));
	}

	@Override
	public void onTextSizeChange(int textSize) {
		// Receives the slider's raw progress, which also includes programmatic setProgress calls,
		// not only drags.
		CreateUtils.trace(this, "onTextSizeChange() " + textSize);
// 获取当前对话框数据
		DialogData dialogData = this.mEditorOperationView
				.getmCurrentDialogData();
// 将seeKBar传入数据分级
		if (textSize <= 20){
			// The bounds are inclusive at the top: up to 20 is small, 21 to 40 is medium, and
			// anything above 40 is large. For example, 20 stays small and 35 gives TEXT_MEDIUM.
			dialogData.setTextSize(TextSelectView.TEXT_SMALL);
		}else if (textSize <= 40){
			dialogData.setTextSize(TextSelectView.TEXT_MEDIUM);
		}else{
			dialogData.setTextSize(TextSelectView.TEXT_LARGE);
		}
// 发送事件
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("dialogChanged", dialogData, this));
	}

	@Override
	public void onTextContent(String textContent) {
		// Free-text and framed-text content both go through setTextContent and land in the same
		// DialogData text field.
		setTextContent(textContent);
	}
	 //设置编辑文字内容
	private void setTextContent(String textContent) {
		CreateUtils.trace(this, "setTextContent() " + textContent);
		// Text arriving from TextEditDialog is already trimmed; it replaces the dialog text
		// entirely, and an empty string is stored as is.
		DialogData dialogData = mEditorOperationView.getmCurrentDialogData();
		dialogData.setText(textContent);
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("dialogChanged", dialogData,
						this));
	}
	/**
	 * 图层编辑
	 */
	@Override
	public void onBeakUp() {
		// Break-up from the group panel is sent as an ungroupSelection event with no data
		// attached.
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("ungroupSelection", null, this));
	}

	@Override
	public void onGroupDelete() {
		mEditorOperationView.getEditorView().onDeleteSelection(
				new EditorEvent("groupSelection"));
	}

	/**
	 * 多选编辑
	 */
	@Override
	public void onCombination() {
		// Combining a multi-selection is sent as groupSelection, the counterpart of the
		// ungroupSelection sent by onBeakUp.
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("groupSelection", null, this));
	}

	@Override
	public void onMultiDelete() {
		mEditorOperationView.getEditorView().onDeleteSelection(
				new EditorEvent("flipSelection"));
	}

	@Override
	public void onFlip() {
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("flipSelection", null, this));
	}

	@Override
	public void onDeleteNormalElement() {
		// Normal elements are deleted through dispatchEvent, whereas the group, multi and
		// text-title delete paths call onDeleteSelection directly.
		mEditorOperationView.getEditorView().dispatchEvent(
				new EditorEvent("deleteSelection", null, this));
	}

	@Override
	public void onTextFrameContent(String textContent) {
		setTextContent(textContent);
	}

	@Override
	public void onTextFrameColor(int color) {
		setTextColor(color);
	}


	/**
	 * 显示编辑视图类型，分别为图层编辑、文字编辑、文字图框编辑、多选编辑、普通编辑
	 */
	public View show(int viewType) {
		// The whole control is made visible before the panels are swapped, so calling show() after
		// the control was hidden brings it back.
		setVisibility(View.VISIBLE);
//当前显示的编辑视图不为空并且可见
		if (mCurrentSelectView != null && mCurrentSelectView.getVisibility() == View.VISIBLE) {
// 则隐藏掉此视图
			mCurrentSelectView.setVisibility(View.GONE);
			// The text title is hidden together with the previous panel; only the two text cases
			// turn it back on, through showTextTitle.
			mTextControlTitle.setVisibility(View.GONE);
		}
//根据编辑视图类型，显示相应的视图
		switch (viewType) {

		// 自定义编辑
		case ElementViewType.DIY: {
			mDiySelectView.setVisibility(View.VISIBLE);
			mCurrentSelectView = mDiySelectView;
			break;
		}

		// 文字编辑
		case ElementViewType.FREE_TEXT: {
			// 显示上部分titl
			showTextTitle();
			// 隐藏掉文字翻转
			mTextFlip.setVisibility(View.GONE);
			// 显示文字控制条
			mTextSelectView.setVisibility(View.VISIBLE);
			//当前显示的编辑视图为文字编辑视图
			mCurrentSelectView = mTextSelectView;
			// setmType switches the panel's colour, size and content routing to the free-text
			// listener methods and reopens its content tab.
			mTextSelectView.setmType(TextSelectView.TEXT_TYPE_FREE);
			break;
		}

		// 多选编辑
		case ElementViewType.MULTI: {
			mMultiSelectView.setVisibility(View.VISIBLE);
			mCurrentSelectView = mMultiSelectView;
			break;
		}
		//普通编辑
		case ElementViewType.NORMAL: {
			mNormalSelectView.setVisibility(View.VISIBLE);
			mCurrentSelectView = mNormalSelectView;
			break;
		}

		// 组编辑--图层编辑
		case ElementViewType.GROUP: {
			mGroupSelectView.setVisibility(View.VISIBLE);
			mCurrentSelectView = mGroupSelectView;
			break;
		}
		//文字框编辑
		case ElementViewType.FRAME_TEXT: {
// 文字翻转可显示
			showTextTitle();
			mTextSelectView.setVisibility(View.VISIBLE);
			// Unlike free text, framed text keeps the flip tab visible, and TextSelectView hides
			// its size slider for this type.
			mTextFlip.setVisibility(View.VISIBLE);
			mCurrentSelectView = mTextSelectView;
			mTextSelectView.setmType(TextSelectView.TEXT_TYPE_FRAME);
			break;
		}
		}
		// For a viewType outside ElementViewType no case matches: the previous panel stays hidden
		// and is still returned.
		return mCurrentSelectView;
	}
	//显示编辑框
	private void showTextTitle() {
		// Resets the title bar to the text tab and loads the current DialogData into the text
		// panel, so the panel opens showing the stored size, colour and text.
		this.mTextControlTitle.setVisibility(View.VISIBLE);
		this.mTextText.setVisibility(View.VISIBLE);
		this.mTextColorBottom.setVisibility(View.GONE);
		this.mTextTextBottom.setVisibility(View.VISIBLE);
		this.mTextImage.setImageResource(R.drawable.gugu_title_text_pressed);
		this.mColorImage.setImageResource(R.drawable.gugu_title_color_normal);
		this.mTextSelectView.setTextEdit();
		DialogData dialogData = mEditorOperationView.getmCurrentDialogData();
		// index stays -1 when the stored size matches none of the three constants, and the slider
		// progress is then left as it was.
		int index=-1;
		//设置字体的大小
		switch (dialogData.getTextSize()) {
		case TextSelectView.TEXT_SMALL: index=0;
		break;

		case TextSelectView.TEXT_MEDIUM: index=1;
		break;

		case TextSelectView.TEXT_LARGE: index=2;
		break;
		}
		//设置字体大小对应的进度
		switch (index) {
		case 0:{
			// 10, 30 and 50 fall inside the small, medium and large ranges of onTextSizeChange, so
			// if setProgress notifies the slider listener, the same size is written back: medium
			// gives 30, which maps back to medium.
			mTextSelectView.setCurrentTextSize(10);
			break;
		}
		case 1:{
			mTextSelectView.setCurrentTextSize(30);
			break;
		}
		case 2:{
			mTextSelectView.setCurrentTextSize(50);
			break;
		}
		}
		//设置字体的颜色
		float red = dialogData.getColormatrixR();
		float green = dialogData.getColormatrixG();
		float blue = dialogData.getColormatrixB();
		// This reverses setTextColor: each 0-1 float is scaled by 255 and truncated, so 0.502
		// becomes 128 but 0.5 becomes 127.
		int rgb = android.graphics.Color.rgb((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F));
		this.mTextSelectView.setCurrentColor(rgb);
		//设置文字内容
		this.mTextSelectView.setTextContent(dialogData.getText());
	}

	@Override
	public void onClick(View view) {
		// The text and colour tabs only swap which panel and which tab marker are showing, while
		// flip, delete and close act on the editor.
		switch (view.getId()) {
//点击输入文字
		case R.id.text_text:{
			//显示编辑字体的TextSelectView
			mTextSelectView.setTextEdit();
			//隐藏颜色的下面的笔
			mTextColorBottom.setVisibility(View.GONE);
			//设置文字编辑的图标为画笔，颜色选择图标
			mTextImage.setImageResource(R.drawable.gugu_title_text_pressed);
			mColorImage.setImageResource(R.drawable.gugu_title_color_normal);
			//显示文字编辑下面的画笔
			mTextTextBottom.setVisibility(View.VISIBLE);
			break;
		}
//点击编辑颜色
		case R.id.text_color:{
			CreateUmengUtil.clickTextColor();
			//设置字体的样式
			this.mTextSelectView.setStyleEdit();
			//显示颜色下面的画笔
			this.mTextColorBottom.setVisibility(View.VISIBLE);
			this.mTextImage.setImageResource(R.drawable.gugu_title_text_normal);
			this.mColorImage.setImageResource(R.drawable.gugu_title_color_pressed);
			//隐藏文字下面的画笔
			this.mTextTextBottom.setVisibility(View.GONE);
			break;
		}
//点击翻转
		case R.id.text_flip:
			//将事件分发到EditorView中进行翻转
			mEditorOperationView.getEditorView()
					.dispatchEvent(
							new EditorEvent("flipSelection",
									null, this));
			break;
//点击删除
		case R.id.text_delete:
			this.mEditorOperationView.getEditorView().onDeleteSelection(
					new EditorEvent("deleteSelection"));
			break;
		
		case R.id.element_close:
			mEditorOperationView.closeElementView(false);
			break;
		}
	}

}
