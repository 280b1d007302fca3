/*
 * Folds long text to a set number of lines by measuring it with StaticLayout against the view's
 * content width. setText stores the full text and posts fold, which runs once the width is known.
 * fold trims characters until the cut text plus an ellipsis-and-unfold tail fits. It then sets
 * that text through setText with isFolding raised, so the stored full text is kept. The tail is a
 * ClickableSpan that calls the click-more callback, and taps reach it only while
 * setClickMoreCallback has installed LinkMovementMethod.
 */
package com.evneren.gugu.modules.shop_package;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView folded to foldLine lines: longer text is cut and ends with "…" and the unfold text
 * in the tail colour. Tapping the tail calls the click-more callback when one is set.
 */
public class FolderTextView extends TextView {

    private CharSequence fullText;
    private boolean isFolding;
    private int foldLine;
    private int tailColor;
    private String unFoldText;
    private ClickMoreCallback clickMoreCallback;

    public FolderTextView(Context context) {
        super(context);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFoldLine(int foldLine) {
        this.foldLine = foldLine;
    }

    public void setTailColor(int tailColor) {
        this.tailColor = tailColor;
    }

    public void setUnFoldText(String unFoldText) {
        this.unFoldText = unFoldText;
    }

    public void setClickMoreCallback(ClickMoreCallback clickMoreCallback) {
        this.clickMoreCallback = clickMoreCallback;
        // LinkMovementMethod routes touches to the ClickableSpan in the tail. With a null callback
        // it is removed, so the tail is not tappable.
        setMovementMethod(clickMoreCallback != null ? LinkMovementMethod.getInstance() : null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set by fold itself passes straight through, so fullText keeps the unfolded original
        // and no new fold is posted.
        if (isFolding) {
            super.setText(text, type);
            return;
        }
        fullText = text;
        super.setText(text, type);
        // fold needs the laid-out width, which is zero before the first layout. Posting moves the
        // measurement to a later pass of the message loop.
        post(this::fold);
    }

    private void fold() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Nothing is folded when there is no text, no fold count, or no known width, or when the
        // full text already fits in foldLine lines.
        if (fullText == null || foldLine <= 0 || width <= 0 || lineCount(fullText, width) <= foldLine) {
            return;
        }
        String tail = "…" + (unFoldText == null ? "" : unFoldText);
        StaticLayout layout = newLayout(fullText, width);
        // Starts at the end offset of line foldLine-1, counted from zero; with foldLine 3 that is
        // the end of the third line. The added tail often spills onto an extra line, hence the
        // loop below.
        int end = layout.getLineEnd(foldLine - 1);
        SpannableStringBuilder builder = buildFolded(end, tail);
        // Drops one character per pass and lays the text out again, until the cut text plus the
        // tail takes at most foldLine lines. The loop also stops once end reaches 0, even if the
        // tail alone is still too wide.
        while (end > 0 && lineCount(builder, width) > foldLine) {
            end--;
            builder = buildFolded(end, tail);
        }
        // Raised only around this setText, so the folded text does not overwrite fullText or post
        // another fold.
        isFolding = true;
        setText(builder);
        isFolding = false;
    }

    private SpannableStringBuilder buildFolded(int end, String tail) {
        // Each cut is taken from fullText, not from the previous result, so repeated trims do not
        // compound.
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText.subSequence(0, end));
        int start = builder.length();
        builder.append(tail);
        // The span covers only the appended tail, from start to the builder's end.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at its edges.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickMoreCallback != null) {
                    clickMoreCallback.onClickMore();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the tail in tailColor, without the underline a ClickableSpan gets by
                // default.
                ds.setColor(tailColor);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private int lineCount(CharSequence text, int width) {
        return newLayout(text, width).getLineCount();
    }

    private StaticLayout newLayout(CharSequence text, int width) {
        // Uses the view's own paint and line spacing, so the measured line counts match what the
        // TextView draws.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    public interface ClickMoreCallback {
        void onClickMore();
    }
}
