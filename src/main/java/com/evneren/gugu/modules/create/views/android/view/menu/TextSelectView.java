/*
 * A white vertical panel for editing the selected dialog's text. It holds a title that opens a
 * text edit dialog, a tab bar, a font list, a colour picker and a size seek bar, and each edit is
 * written into the held DialogData before an EditorEvent with code 12 is posted on the default
 * EventBus. setResData must run before setType, because setType and tab 0 read the data's limit
 * and font without a null check. setType then chooses the tab set through setStyleEdit. Tab clicks
 * decide which of the three editors is visible. Finished input from the dialog comes back through
 * textInputOver.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ColorUtils;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.dialog.TextEditDialog;
import com.evneren.gugu.modules.highlight.event.CreateMenuTipEvent;

import org.andengine.util.adt.color.Color;
import org.greenrobot.eventbus.EventBus;

public class TextSelectView extends LinearLayout implements View.OnClickListener, TextEditDialog.TextEditListener, DialogTabSelectMenuBottomView.ISelectTabView, ColorChooseRecyclerView.OnColorCLickListener {
    /**
     * Values for mType: with TEXT_TYPE_FREE the seek bar changes the text size and the tab bar
     * gets true; with TEXT_TYPE_FRAME size changes are ignored and the tab bar gets false.
     */
    public static final int TEXT_TYPE_FREE = 0;
    public static final int TEXT_TYPE_FRAME = 1;

    /**
     * Size labels that setDialogTextSize stores in DialogData, chosen by seek bar progress.
     */
    public static final String TEXT_LARGE = "large";
    public static final String TEXT_MEDIUM = "medium";
    public static final String TEXT_SMALL = "small";

    private DialogTabSelectMenuBottomView mSelectTabBottomView;

    private TextView mTextTitle;
    private View mTextStyle;
    private ColorChooseRecyclerView mColorSelect;
    private SeekBar mTextSize;
    private TextEditDialog mTextEditDialog;
    private FontListDownLoadRecyclerView mFontListDownLoadRecyclerView;
    private EditorView mEditorView;
    private DialogData dialogData;

    private View mViewSeekBarContent;

    public TextSelectView(Context context) {
        super(context);
        initView();
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this to inflate the layout into this view and to wire the title,
     * close button, tab bar, colour picker and seek bar listeners to this instance.
     */
    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);
        LayoutInflater.from(getContext()).inflate(R.layout.view_element_text_control, this);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextStyle = findViewById(R.id.text_style);
        mColorSelect = (ColorChooseRecyclerView) findViewById(R.id.text_color_selector);
        mTextSize = (SeekBar) findViewById(R.id.text_textSize);
        mFontListDownLoadRecyclerView = (FontListDownLoadRecyclerView) findViewById(R.id.font_list);
        mTextTitle.setOnClickListener(this);
        mSelectTabBottomView = (DialogTabSelectMenuBottomView) findViewById(R.id.selectTabBottomView);
        mSelectTabBottomView.setCallBack(this);
        mViewSeekBarContent = findViewById(R.id.layout_size_tip);
        mColorSelect.setListener(this);
        mColorSelect.setColorType(1);
        findViewById(R.id.close).setOnClickListener(this);
        mTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a programmatic setProgress from setCurrentTextSize
                // also lands here whenever the value changes, and in free mode it posts an event.
                switch (mType) {
                    case TEXT_TYPE_FREE:
                        setDialogTextSize(progress);
                        break;
                    case TEXT_TYPE_FRAME:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Creates the edit dialog once for this view and hands the same instance to the font list
        // so font picks and text edits share it.
        if (mTextEditDialog == null) {
            mTextEditDialog = new TextEditDialog(getContext());
            mTextEditDialog.setmTextEditListener(this);
            mFontListDownLoadRecyclerView.setTextEditDialog(mTextEditDialog);
        }
    }

    /**
     * Defaults to 0, which is TEXT_TYPE_FREE, until setType is called.
     */
    private int mType;

    public int getType() {
        return mType;
    }

    /**
     * Needs dialogData to be set first: it passes the data's length limit and font to the edit
     * dialog, reloads the font list with the font URL, then refreshes the tab bar.
     */
    public void setType(int type) {
        mType = type;
        int limit = dialogData.getLimit();
        mTextEditDialog.setMaxLength(limit);
        mTextEditDialog.setTextFont(dialogData.getFontUrl(), dialogData.getFontName());
        mFontListDownLoadRecyclerView.setData(dialogData.getFontUrl());
        setStyleEdit();
    }

    /**
     * Returns to the font tab's layout, like tab 0, but does not reload the font list data.
     */
    public void resetView() {
        mFontListDownLoadRecyclerView.setVisibility(VISIBLE);
        mColorSelect.setVisibility(GONE);
        mViewSeekBarContent.setVisibility(GONE);
    }

    /**
     * 设置根视图
     *
     * @param editorView
     */
    public void setEditorView(EditorView editorView) {
        mEditorView = editorView;
        mFontListDownLoadRecyclerView.setEditorView(mEditorView);
    }

    /**
     * Returns true when the back press was consumed by hiding this panel, and false when it was
     * already hidden or invisible.
     */
    public boolean onBackPress() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }
        return false;
    }

    public void setStyleEdit() {
        mTextTitle.setVisibility(VISIBLE);
        mTextStyle.setVisibility(VISIBLE);
        // Free mode passes true to the tab bar and every other type passes false.
        if (mType == TEXT_TYPE_FREE) {
            mSelectTabBottomView.setData(true);
        } else {
            mSelectTabBottomView.setData(false);
        }
        EventBus.getDefault().post(new CreateMenuTipEvent(31));
    }

    @Override
    public void onClick(View v) {
        // The title opens the text edit dialog; close asks the editor, if one was set, to clear
        // its selection.
        switch (v.getId()) {
            case R.id.text_title:
                mTextEditDialog.show();
                break;
            case R.id.close:
                if (null != mEditorView) {
                    mEditorView.clearSelection(true);
                }
                break;
        }
    }

    @Override
    public void onColorListener(int color) {
        // Both types take the same path, and any other mType value ignores the colour.
        switch (mType) {
            case TEXT_TYPE_FREE:
                setCurrentDialogTextColor(color);
                break;
            case TEXT_TYPE_FRAME:
                setCurrentDialogTextColor(color);
                break;
        }
    }

    public void setCurrentTextSize(int size) {
        mTextSize.setProgress(size);
    }

    public void setCurrentColor(int color) {
        mColorSelect.setClickLastPosition(color);
    }

    public void setTextContent(String content) {
        mTextEditDialog.setTextContent(content);
    }

    /**
     * Called by the edit dialog when input is finished; only the two known types store the text.
     */
    @Override
    public void textInputOver(String textContent) {
        switch (mType) {
            case TEXT_TYPE_FREE:
                setCurrentDialogTextContent(textContent);
                break;
            case TEXT_TYPE_FRAME:
                setCurrentDialogTextContent(textContent);
                break;
        }
    }

    /**
     * Shares the same DialogData with the font list so both edit one object.
     */
    public void setResData(DialogData data) {
        dialogData = data;
        mFontListDownLoadRecyclerView.setDialogData(dialogData);
    }

    @Override
    public void onSelectTabViewClickPosition(int position) {
        // Only one of the font list, colour picker and size area is shown: 0 fonts, 1 colours, 2
        // size. Any other position leaves visibility unchanged.
        switch (position) {
            case 0:
                mFontListDownLoadRecyclerView.setVisibility(VISIBLE);
                mFontListDownLoadRecyclerView.setData(dialogData.getFontUrl());
                mColorSelect.setVisibility(GONE);
                mViewSeekBarContent.setVisibility(GONE);
                break;
            case 1:
                mFontListDownLoadRecyclerView.setVisibility(GONE);
                mColorSelect.setVisibility(VISIBLE);
                mViewSeekBarContent.setVisibility(GONE);
                break;
            case 2:
                mColorSelect.setVisibility(GONE);
                mFontListDownLoadRecyclerView.setVisibility(GONE);
                mViewSeekBarContent.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Modify the color of the currently selected text content
     *
     * @param color
     */
    private void setCurrentDialogTextColor(int color) {
        if (null != dialogData) {
            // Each channel is scaled from 0..255 to a float in 0..1 for the colour matrix; for
            // example a red of 255 gives 1.0 and 128 gives about 0.502.
            Color textColor = ColorUtils.getRGB(color);
            dialogData.setColormatrixR(textColor.getRed() / 255.0f);
            dialogData.setColormatrixG(textColor.getGreen() / 255.0f);
            dialogData.setColormatrixB(textColor.getBlue() / 255.0f);
            CreateUtils.trace(this, "setTextColor() R=" + textColor.getRed() / 255.0f);
            CreateUtils.trace(this, "setTextColor() G=" + textColor.getGreen() / 255.0f);
            CreateUtils.trace(this, "setTextColor() B=" + textColor.getBlue() / 255.0f);
            EventBus.getDefault().post(new EditorEvent(12, dialogData));
        }
    }

    /**
     * Modify the text content of the current selection
     *
     * @param content
     */
    private void setCurrentDialogTextContent(String content) {
        CreateUtils.trace(this, "setTextContent() " + content);
        // With no dialogData the text is only traced, and nothing is stored or posted.
        if (null != dialogData) {
            dialogData.setText(content);
            EventBus.getDefault().post(new EditorEvent(12, dialogData));
        }
    }

    /**
     * Modify the text size of the current selection
     *
     * @param textSize
     */
    private void setDialogTextSize(int textSize) {
        CreateUtils.trace(this, "onTextSizeChange() " + textSize);
        if (null != dialogData) {
            // Progress is bucketed: 0..20 becomes small, 21..40 medium, and anything above large.
            // For example, 35 fails the first test and passes the second, so it is medium.
            if (textSize <= 20) {
                dialogData.setTextSize(TEXT_SMALL);
            } else if (textSize <= 40) {
                dialogData.setTextSize(TEXT_MEDIUM);
            } else {
                dialogData.setTextSize(TEXT_LARGE);
            }
            EventBus.getDefault().post(new EditorEvent(12, dialogData));
        }
    }
}
