/*
 * Text input dialog sized to the screen width and the screen height less the status bar, with a
 * title bar, an EditText, a length counter and a divider. The done button passes the trimmed text
 * to the TextEditListener and dismisses; the back button dismisses without calling it. maxLength,
 * shared by the input filter, the counter and setMaxLength, caps input when nonzero and hides the
 * counter when zero. setTextFont loads a font file from the fonts directory named by id, falling
 * back to a bundled asset font.
 */
package com.evneren.gugu.modules.create.views.android.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;

public class TextEditDialog extends BaseDialog {

    private EditText mEditText;
    private View mChildView;
    private TextEditListener mTextEditListener;
    private TextView textViewTitleCount;
    private View mViewLine;
    private int maxLength;

    public TextEditDialog(Context context) {
        super(context);
        setContentView(R.layout.activity_editor_text);
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        // Views are looked up on the window's decor view, which holds the content view set above.
        mChildView = getWindow().getDecorView();
        initView();
    }

    private void initView() {
        ImageActionTitleBarView titleBarView = (ImageActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBarView.setTitle(R.string.text_input);
        titleBarView.addImageButton(R.drawable.icon_tb_light_done,
                ContextCompat.getColor(getContext(), R.color.color_222222),
                new ImageActionTitleBarView.OnActionClickListener() {
                    @Override
                    public void onClick(View view) {
                        textInputOver();
                    }
                });


        mEditText = (EditText) mChildView.findViewById(R.id.editText);
        textViewTitleCount = (TextView) mChildView.findViewById(R.id.textViewTitleCount);
        mViewLine = mChildView.findViewById(R.id.line);
        // setFilters replaces any filters the EditText already had with this one.
        mEditText.setFilters(new InputFilter[]{inputTitleFilter});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, untrimmed, so spaces count; "ab " with maxLength 20 shows
                // 3/20.
                textViewTitleCount.setText(mEditText.getText().toString().length() + "/" + maxLength);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });

    }

    /**
     * Static, so every dialog instance shares it; when null the filter uses the built-in warning
     * string.
     */
    private static String inputFilterToast;
    private InputFilter inputTitleFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // maxLength 0 means no limit: all input passes unchanged.
            int destCount = maxLength;
            try {


                if (destCount != 0) {
                    // Length that remains after removing the range being replaced; typing over 2
                    // selected characters in text of 8 gives 6.
                    int destCountNow = dest.toString().length() - (dend - dstart);
                    int sourceCountNow = source.toString().length();
                    // The check adds the current text, less the replaced range, to the whole
                    // insertion. With max 10, text of 8 and a paste of 3, 11 > 10, so the entire
                    // paste is dropped (not cut to 2) and a warning shown.
                    if (destCountNow + sourceCountNow > maxLength) {
                        if (inputFilterToast == null) {
                            CreateUtils.trace(getContext(),
                                    String.format(getContext().getString(R.string.create_comic_font_limit_warning), maxLength),
                                    String.format(getContext().getString(R.string.create_comic_font_limit_warning), maxLength));
                        } else {
                            CreateUtils.trace(getContext(),
                                    String.format(inputFilterToast, maxLength),
                                    String.format(inputFilterToast, maxLength));
                        }
                        source = "";

                    } else if (source.length() < 1 && dend - dstart >= 1) {
                        // A delete gives an empty replacement, so the whole range goes.
                        source = "";
                    }

                }
                return source;
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while checking drops the input instead of letting it through.
                source = "";
                return source;
            }

        }
    };

    private void textInputOver() {
        if (mTextEditListener != null) {
            // Trimmed before delivery, so leading and trailing spaces never reach the listener,
            // though the counter includes them.
            mTextEditListener.textInputOver(mEditText.getText().toString().trim());
        }
        this.dismiss();
    }

    /**
     * TitleInput listener
     */
    public interface TextEditListener {
        void textInputOver(String text);

    }


    public TextEditListener getmTextEditListener() {
        return mTextEditListener;
    }

    public void setmTextEditListener(TextEditListener mTextEditListener) {
        this.mTextEditListener = mTextEditListener;
    }

    /**
     * 文字内容
     *
     * @param textContent
     */
    public void setTextContent(String textContent) {
        // setText also runs the input filter, so with a nonzero maxLength a longer text is dropped
        // whole and the warning shown; setting content before setMaxLength avoids that. The cursor
        // then moves to the end.
        mEditText.setText(textContent);
        mEditText.setSelection(mEditText.getText().length());
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public void setmEditText(EditText mEditText) {
        this.mEditText = mEditText;
    }


    /**
     * 字体
     *
     * @param font
     * @param id
     */
    public void setTextFont(String font, String id) {


        // A null typeface leaves the EditText's current one in place.
        Typeface typeFace = null;
        String fontPath = "";
        if (!TPUtil.isStrEmpty(font)) {
            fontPath = getPath(font, id);
        }
        // No font name, or an empty path, falls back to the bundled Fonts/fixed.ttf asset.
        if (TPUtil.isStrEmpty(fontPath)) {
            typeFace = Typeface.createFromAsset(getContext().getAssets(), "Fonts/fixed.ttf");
        } else {
            File file = new File(fontPath);
            // The existence check is only logged; loading is tried either way.
            if (file.exists()) {
                CreateUtils.trace(this, "file存在");
            } else {
                CreateUtils.trace(this, "file不存在");
            }

            try {
                typeFace = Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                // On failure typeFace stays null, so the EditText keeps its current typeface.
                CreateUtils.trace(this, "setView 字体更换失败");
            }
        }
        if (typeFace != null) {
            mEditText.setTypeface(typeFace);
        }

    }

    /**
     * Builds the font's path in the fonts directory from id plus the extension of font; font
     * "a.ttf" with id "7" gives the path for "7.ttf". font must contain a dot, or substring(-1)
     * throws StringIndexOutOfBoundsException.
     */
    public String getPath(String font, String id) {
        String path = "";
        if (!TPUtil.isStrEmpty(font)) {
            path = FileUtil.getFilePath(FileUtil.getFontsDir(), id + font.substring(font.lastIndexOf(".")));
        }
        return path;
    }

    /**
     * Zero hides the counter and divider and turns off the filter's limit; a nonzero value shows
     * them and refreshes the counter from the current text, since afterTextChanged updates it only
     * on edits.
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
        if(maxLength == 0){
            textViewTitleCount.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }else{
            textViewTitleCount.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            textViewTitleCount.setText(mEditText.getText().toString().length()+"/"+maxLength);
        }
    }
}
