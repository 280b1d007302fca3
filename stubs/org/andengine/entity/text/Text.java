// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;

/** Lays its text out in lines (breaking at newlines and by the auto-wrap mode) and takes the measured size. */
public class Text extends Shape {
    public static final int LEADING_DEFAULT = 0;

    protected final IFont mFont;
    protected final TextOptions mTextOptions;
    protected final int mCharactersMaximum;
    protected CharSequence mText;
    protected final List<CharSequence> mLines = new ArrayList<CharSequence>();
    protected final List<Float> mLineWidths = new ArrayList<Float>();
    protected float mLineWidthMaximum;

    public Text(float pX, float pY, IFont pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pText.length(), new TextOptions(), pVertexBufferObjectManager);
    }
    public Text(float pX, float pY, IFont pFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager);
    }
    public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(), pVertexBufferObjectManager);
    }
    public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0, pVertexBufferObjectManager);
        mFont = pFont;
        mTextOptions = pTextOptions;
        mCharactersMaximum = pCharactersMaximum;
        setText(pText);
    }

    public IFont getFont() { return mFont; }
    public CharSequence getText() { return mText; }
    public int getCharactersMaximum() { return mCharactersMaximum; }
    public TextOptions getTextOptions() { return mTextOptions; }
    public List<CharSequence> getLines() { return mLines; }
    public List<Float> getLineWidths() { return mLineWidths; }
    public float getLineWidthMaximum() { return mLineWidthMaximum; }
    public float getLeading() { return mTextOptions.mLeading; }
    public void setLeading(float pLeading) { mTextOptions.mLeading = pLeading; setText(mText); }
    public AutoWrap getAutoWrap() { return mTextOptions.mAutoWrap; }
    public void setAutoWrap(AutoWrap pAutoWrap) { mTextOptions.mAutoWrap = pAutoWrap; setText(mText); }
    public float getAutoWrapWidth() { return mTextOptions.mAutoWrapWidth; }
    public void setAutoWrapWidth(float pAutoWrapWidth) { mTextOptions.mAutoWrapWidth = pAutoWrapWidth; setText(mText); }
    public HorizontalAlign getHorizontalAlign() { return mTextOptions.mHorizontalAlign; }
    public void setHorizontalAlign(HorizontalAlign pHorizontalAlign) { mTextOptions.mHorizontalAlign = pHorizontalAlign; }

    /**
     * Text longer than the character maximum is accepted and laid out in this stub; AndEngine's
     * Text throws OutOfCharactersException when the text needs more characters than the maximum.
     */
    public void setText(CharSequence pText) {
        mText = pText == null ? "" : pText;
        mLines.clear();
        mLineWidths.clear();
        AutoWrap wrap = mTextOptions.mAutoWrap;
        float max = mTextOptions.mAutoWrapWidth;
        for (String paragraph : mText.toString().split("\n", -1)) {
            if (wrap == null || wrap == AutoWrap.NONE || max <= 0) addLine(paragraph);
            else if (wrap == AutoWrap.WORDS) wrapWords(paragraph, max);
            else wrapLetters(paragraph, max);
        }
        mLineWidthMaximum = 0;
        for (Float w : mLineWidths) mLineWidthMaximum = Math.max(mLineWidthMaximum, w);
        int n = mLines.size();
        float height = n * mFont.getLineHeight() + Math.max(0, n - 1) * mTextOptions.mLeading;
        setSize(wrap != null && wrap != AutoWrap.NONE && max > 0 ? max : mLineWidthMaximum, height);
    }

    private void addLine(CharSequence pLine) { mLines.add(pLine); mLineWidths.add(mFont.measureText(pLine)); }

    private void wrapLetters(String pText, float pMax) {
        int start = 0;
        for (int i = 1; i <= pText.length(); i++) {
            if (i - start > 1 && mFont.measureText(pText.substring(start, i)) > pMax) { addLine(pText.substring(start, i - 1)); start = i - 1; }
        }
        addLine(pText.substring(start));
    }

    private void wrapWords(String pText, float pMax) {
        StringBuilder line = new StringBuilder();
        for (String word : pText.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && mFont.measureText(candidate) > pMax) { addLine(line.toString()); line.setLength(0); line.append(word); }
            else { line.setLength(0); line.append(candidate); }
        }
        addLine(line.toString());
    }
}
