/*
 * A flow layout that turns typed text into removable tag chips, keeping an input field after the
 * last chip. Text typed into the field is filtered first. A space, newline or editor action then
 * passes it to onInputComplete, which splits it into tags through appendTag. Backspace at the
 * start of the field, or a click, first selects a chip and then removes it on the second press.
 * The tags list and the chip views are kept in step by appendTag and removeTag, and each change is
 * reported to the listener. dispatchDraw paints a bottom line and, when a limit is set, a used/max
 * counter.
 */
package com.evneren.gugu.common.widget.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ArrayUtils;
import com.evneren.lib.core.common.KeyboardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TagInputLayout extends FlowLayout implements View.OnClickListener {

    /**
     * Holds the tag strings in chip order, and each chip view's tag object is the same string;
     * getTags hands out this list itself, so editing it from outside does not add or remove any
     * views.
     */
    private List<String> tags = new ArrayList<>();
    private EditText editText;
    private final Paint bottomLinePaint = new Paint();
    private final Paint countPaint = new Paint();
    private final Rect countBounds = new Rect();
    /**
     * A non-positive value means no limit, both here and for maxInputLength; the checks only apply
     * the limit when the value is above zero.
     */
    private int maxTagCount = -1;
    private int maxInputLength = -1;
    private boolean showCountIndicator = true;

    /**
     * In the layout preview these sizes and colors use fixed pixel values and plain colors; at
     * runtime they come from DisplayUtils and ResourcesUtils.
     */
    @Px
    private int itemHeight = isInEditMode() ? 50 : DisplayUtils.dp2px(25F);

    @Px
    private int textSize = isInEditMode() ? 26 : DisplayUtils.dp2px(13F);

    @ColorInt
    private int tagSelectedTextColor = isInEditMode() ? Color.parseColor("#fe676c") : ResourcesUtils.getColor(R.color.color_fe676c);

    @ColorInt
    private int tagUnselectedTextColor = isInEditMode() ? Color.WHITE : ResourcesUtils.getColor(R.color.white);

    @ColorInt
    private int inputTextColor = isInEditMode() ? Color.parseColor("#222222") : ResourcesUtils.getColor(R.color.color_222222);

    @DrawableRes
    private int tagSelectedBgRes = R.drawable.bg_fc6970_corner_25_border_ffedee;

    @DrawableRes
    private int tagUnselectedBgRes = R.drawable.rect_corner_25dp_nor_fc6970;

    @DrawableRes
    private int iconRemoveRes = R.drawable.ic_guanbi;

    @Px
    private int textLeftPadding = isInEditMode() ? 24 : DisplayUtils.dp2px(12F);

    @Px
    private int textRightPadding = isInEditMode() ? 24 : DisplayUtils.dp2px(12F);

    @Nullable
    private OnTagsChangedListener onTagsChangedListener;

    @Nullable
    private OnInputTextChangedListener onInputTextChangedListener;

    public TagInputLayout(Context context) {
        super(context);
        init(context);
    }

    public TagInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // The input field is the first child added, and appendTag always inserts before the last
        // child, so the field stays last; onRemoveLastTag depends on that order.
        editText = new AppCompatEditText(context);
        editText.setMinWidth(isInEditMode() ? 100 : DisplayUtils.dp2px(100F));
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextColor(inputTextColor);
        LayoutParams editLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        addView(editText, editLayoutParams);
        editText.requestFocus();

        bottomLinePaint.setStrokeWidth(2F);
        bottomLinePaint.setAntiAlias(true);
        setBottomLineColor(isInEditMode() ? Color.parseColor("#bdbdbd") : ResourcesUtils.getColor(R.color.color_bdbdbd));

        // Only bottom padding is set, which leaves a gap between the last row and the line drawn
        // at the bottom edge in dispatchDraw.
        setBottomLinePadding(isInEditMode() ? 10 : DisplayUtils.dp2px(5F));
        setClipToPadding(false);

        countPaint.setTextSize(textSize);
        countPaint.setAntiAlias(true);
        countPaint.setColor(isInEditMode() ? Color.parseColor("#222222") : ResourcesUtils.getColor(R.color.color_222222));
        countPaint.setTextAlign(Paint.Align.CENTER);
        setHorizontalSpacing(isInEditMode() ? 16 : DisplayUtils.dp2px(8F));
        setVerticalSpacing(isInEditMode() ? 16 : DisplayUtils.dp2px(8F));

        // A click on the empty area of the layout itself opens the keyboard; chips share this
        // listener and are told apart in onClick.
        setOnClickListener(this);
        bindInputLisnter();

        // The preview shows two sample chips, because bindInputLisnter does nothing in edit mode.
        if (isInEditMode()) {
            appendTag("TAG-1");
            appendTag("TAG-2");
        }
    }

    private void bindInputLisnter() {
        // The filter and all three event streams are only attached at runtime.
        if (isInEditMode()) return;
        // Strips separators from the typed text and cuts it down to the remaining input length
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = source.toString();
                String ics = s.substring(start, end);
                // A deletion (empty source) or a lone space is accepted unchanged; the space
                // reaches the text stream, which then commits the text before it as a tag.
                if (s.isEmpty() || " ".equals(s)) return null;
                s = s.replaceAll("[\\n\\r ]", "");
                ics = ics.replaceAll("[\\n\\r ]", "");

                String inputText = dest.toString();
                StringBuilder finallyInputText = new StringBuilder();
                finallyInputText.append(inputText.subSequence(0, dstart));
                finallyInputText.append(ics);
                finallyInputText.append(inputText.subSequence(dend, inputText.length()));
                // The length check uses the text the field would hold after the edit, with
                // separators removed. For example, with maxInputLength 10, dest "abcdefgh" and
                // "xyz" typed at the end, the result is 11 characters, exceed is 1 and s becomes
                // "xy".
                int exceed =  finallyInputText.length() - maxInputLength;

                if (maxInputLength > 0 && exceed > 0) {
                    s = s.substring(0, Math.max(0, s.length() - exceed));
                }
                // Returning null keeps the source as typed, so a replacement string is only
                // returned when something was actually stripped or cut.
                return s.equals(source.toString()) ? null : s;
            }
        }});

        // throttleLast passes on the latest text at most once per 50 ms. Text that still holds a
        // separator is committed; any other text clears chip selection and notifies the input
        // listener.
        RxTextView.textChanges(editText).throttleLast(50, TimeUnit.MILLISECONDS)
                .compose(RxUtil.<CharSequence>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence s) throws Exception {
                        String input = s.toString();
                        if (input.contains("\n") || input.contains("\r") || input.contains(" ")) {
                            onInputComplete(input);
                        } else {
                            clearAllTagSelected();
                            onInputTextChanged();
                        }
                    }
                });

        RxTextView.editorActionEvents(editText, new Predicate<TextViewEditorActionEvent>() {
            @Override
            public boolean test(TextViewEditorActionEvent actionEvent) throws Exception {
                KeyEvent keyEvent = actionEvent.keyEvent();
                // Done, Send, Go or a hardware Enter all count as commit; the first such event in
                // each 50 ms window is handled.
                return actionEvent.actionId() == EditorInfo.IME_ACTION_DONE
                        || actionEvent.actionId() == EditorInfo.IME_ACTION_SEND
                        || actionEvent.actionId() == EditorInfo.IME_ACTION_GO
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        })
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .compose(RxUtil.<TextViewEditorActionEvent>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<TextViewEditorActionEvent>() {
                    @Override
                    public void accept(TextViewEditorActionEvent t) throws Exception {
                        String input = editText.getText().toString();
                        // A space is inserted at the cursor so onInputComplete commits the text
                        // before it. For "abc|de" it builds "abc de", which adds "abc" and leaves
                        // "de" in the field.
                        input = input.substring(0, editText.getSelectionStart()) + " " + input.substring(editText.getSelectionStart());
                        onInputComplete(input);
                    }
                });

        RxView.keys(editText, new Predicate<KeyEvent>() {
            @Override
            public boolean test(KeyEvent event) throws Exception {
                // This matches only a key-down Delete when there is nothing to the left of the
                // cursor, so an ordinary backspace inside the text still edits the text.
                return (editText.getText().toString().isEmpty() || editText.getSelectionStart() == 0)
                        && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_DEL;
            }
        })
                .throttleFirst(30, TimeUnit.MILLISECONDS)
                .compose(RxUtil.<KeyEvent>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<KeyEvent>() {
                    @Override
                    public void accept(KeyEvent keyEvent) throws Exception {
                        onRemoveLastTag();
                    }
                });
    }

    private void onInputComplete(@NonNull String input) {
        // At the limit no tag is added; the separators are stripped, the text is put back and the
        // cursor moves to the end.
        if (maxTagCount > 0 && tags.size() >= maxTagCount) {
            input = input.replaceAll("[\\n\\r ]", "");
            editText.setText(input);
            editText.setSelection(editText.length());
            return;
        }
        // Text after the last separator stays in the input field
        boolean maybeContinue = !input.endsWith("\n") && !input.endsWith("\r") && !input.endsWith(" ");
        // String.split drops trailing empty pieces, so input made only of separators gives an
        // empty array. A leading separator gives an empty first piece, which the isEmpty check
        // below skips.
        String[] tagText = input.split("[\\n\\r ]");
        if (ArrayUtils.isEmpty(tagText)) {
            editText.setText("");
            return;
        }
        for (int i = 0; i < tagText.length; i ++) {
            String tag = tagText[i].trim();
            // For "a b c", "a" and "b" become tags and "c" is written back to the field. For "a b
            // " both become tags and the field is cleared below. Writing back re-emits on the text
            // stream, but that text has no separator.
            if (i == tagText.length - 1 && maybeContinue) {
                editText.setText(tag);
                editText.setSelection(editText.length());
            } else {
                if (!tag.isEmpty()) {
                    // appendTag returns silently once the limit is reached, so pieces after that
                    // point are dropped.
                    appendTag(tag);
                }
                clearAllTagSelected();
            }
        }
        if (!maybeContinue) {
            editText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            KeyboardUtils.show(editText);
            editText.setSelection(editText.length());
            return;
        }
        // Chips are recognised by a String view tag, which only appendTag sets. The first click
        // selects a chip and a second click on the selected chip removes it.
        if (!(v instanceof TextView) || !(v.getTag() instanceof String)) return;
        TextView tagView = (TextView) v;
        if (v.isSelected()) {
            removeTag(tagView);
        } else {
            clearAllTagSelected();
            setTagSelected(tagView, true);
        }
    }

    private void setTagSelected(@NonNull TextView v, boolean selected) {
        // The selected look adds the remove icon as a right compound drawable and takes 2dp off
        // the right padding. The unselected branch resets color, background, padding, icon and
        // icon padding, so switching back leaves nothing from the selected look.
        if (selected) {
            v.setSelected(true);
            v.setTextColor(tagSelectedTextColor);
            ViewCompat.setBackground(v, ResourcesUtils.getDrawable(tagSelectedBgRes));
            v.setPadding(
                    textLeftPadding,
                    0,
                    textRightPadding - DisplayUtils.dp2px(2F),
                    0
            );
            v.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesUtils.getDrawable(iconRemoveRes),
                    null
            );
            v.setCompoundDrawablePadding(DisplayUtils.dp2px(5F));
        } else {
            v.setSelected(false);
            v.setTextColor(tagUnselectedTextColor);
            ViewCompat.setBackground(v, ResourcesUtils.getDrawable(tagUnselectedBgRes));
            v.setPadding(textLeftPadding, 0, textRightPadding, 0);
            v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            v.setCompoundDrawablePadding(0);
        }
    }

    private void clearAllTagSelected() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // EditText is a TextView, so it is excluded here to keep the input field out of the
            // chip styling.
            if (view instanceof TextView && !(view instanceof EditText)) {
                setTagSelected((TextView) view, false);
            }
        }
    }

    @Nullable
    private TextView findTagView(@NonNull String tag) {
        int count = getChildCount();
        for (int i = 0; i < count; i ++) {
            View v = getChildAt(i);
            if (!(v instanceof TextView) || v instanceof EditText) continue;
            TextView textView = (TextView) v;
            if (tag.equals(textView.getText().toString())) return textView;
        }
        return null;
    }

    private void onRemoveLastTag() {
        if (tags.isEmpty()) return;
        // The input field is always the last child, so the last tag sits right before it
        View lastView = getChildAt(getChildCount() - 2);
        if (lastView instanceof TextView && !(lastView instanceof EditText)) {
            TextView tag = (TextView) lastView;
            // Deleting takes two presses: the first only selects the last chip and the second
            // removes it.
            if (!tag.isSelected()) {
                clearAllTagSelected();
                setTagSelected(tag, true);
                return;
            }
            removeTag(tag);
        }
    }

    private void removeTag(@Nullable View view) {
        if (view == null) return;
        removeView(view);
        // The view is removed in all cases, but the list and the listener are only touched for
        // chips; List.remove drops the first equal entry.
        if (view.getTag() instanceof String) {
            tags.remove(view.getTag());
            onTagsChanged();
        }
    }

    public void appendTag(@NonNull String tag) {
        // Commas are stripped before any comparison. An existing equal tag is removed first, so
        // adding it again moves it to the end. That removal happens before the limit check, so
        // re-adding works even when the list is full.
        tag = tag.replace(",", "");
        if (tags.contains(tag)) removeTag(findTagView(tag));
        if (maxTagCount > 0 && tags.size() >= maxTagCount) return;

        TextView tagView = new TextView(getContext());
        tagView.setText(tag);
        tagView.setTag(tag);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(textLeftPadding, 0, textRightPadding, 0);
        tagView.setTextColor(tagUnselectedTextColor);
        ViewCompat.setBackground(tagView, isInEditMode() ?
                ContextCompat.getDrawable(getContext(), tagUnselectedBgRes) :
                ResourcesUtils.getDrawable(tagUnselectedBgRes)
        );
        tagView.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        // Inserting at getChildCount() - 1 places the new chip just before the input field.
        addView(tagView, getChildCount() - 1, params);
        tags.add(tag);
        onTagsChanged();
        // Reaching the limit clears the input field, whose pending text could not become a tag
        // anyway.
        if (maxTagCount > 0 && tags.size() >= maxTagCount) {
            editText.setText("");
        }
    }

    private void onTagsChanged() {
        if (onTagsChangedListener != null) {
            onTagsChangedListener.onTagsChanged();
        }
    }

    private void onInputTextChanged() {
        if (onInputTextChangedListener != null) {
            onInputTextChangedListener.onInputTextChanged();
        }
    }

    public void setOnTagsChangedListener(@Nullable OnTagsChangedListener onTagsChangedListener) {
        this.onTagsChangedListener = onTagsChangedListener;
    }

    public void setOnInputTextChangedListener(@Nullable OnInputTextChangedListener onInputTextChangedListener) {
        this.onInputTextChangedListener = onInputTextChangedListener;
    }

    public void setMaxInputLength(int maxInputLength) {
        this.maxInputLength = maxInputLength;
    }

    public void setMaxTagCount(int maxTagCount) {
        this.maxTagCount = maxTagCount;
    }

    public int getMaxTagCount() {
        return maxTagCount;
    }

    public void setIconRemoveRes(@DrawableRes int iconRemoveRes) {
        this.iconRemoveRes = iconRemoveRes;
        update();
    }

    public void setItemHeight(@Px int itemHeight) {
        this.itemHeight = itemHeight;
        int count = getChildCount();
        for (int i = 0; i < count; i ++) {
            // This applies to every child, the input field included; chips added later read the
            // field directly.
            getChildAt(i).getLayoutParams().height = itemHeight;
        }
    }

    public void setTextSize(@Px int textSize) {
        this.textSize = textSize;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        update();
    }

    /**
     * Sets TextView's private cursor drawable field by reflection; any failure, such as the field
     * not existing, is ignored and the cursor is left as it was.
     */
    public void setEditTextCursorRes(@DrawableRes int res) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, res);
        } catch (Exception e) {
        }
    }

    public void setTagSelectedTextColor(@ColorInt int tagSelectedTextColor) {
        this.tagSelectedTextColor = tagSelectedTextColor;
        update();
    }

    public void setTagUnselectedTextColor(@ColorInt int tagUnselectedTextColor) {
        this.tagUnselectedTextColor = tagUnselectedTextColor;
        update();
    }

    public void setInputTextColor(@ColorInt int inputTextColor) {
        this.inputTextColor = inputTextColor;
        editText.setTextColor(this.inputTextColor);
        update();
    }

    public void setTagSelectedBgRes(@DrawableRes int tagSelectedBgRes) {
        this.tagSelectedBgRes = tagSelectedBgRes;
        update();
    }

    public void setTagUnselectedBgRes(@DrawableRes int tagUnselectedBgRes) {
        this.tagUnselectedBgRes = tagUnselectedBgRes;
        update();
    }

    public void setTextLeftPadding(@Px int textLeftPadding) {
        this.textLeftPadding = textLeftPadding;
        update();
    }

    public void setTextRightPadding(@Px int textRightPadding) {
        this.textRightPadding = textRightPadding;
        update();
    }

    public void setBottomLinePadding(@Px int padding) {
        // Replaces all padding, so left, top and right become zero.
        setPadding(0, 0, 0, padding);
    }

    public void setBottomLineColor(@ColorInt int color) {
        bottomLinePaint.setColor(color);
    }

    public void setShowCountIndicator(boolean showCountIndicator) {
        this.showCountIndicator = showCountIndicator;
    }

    /**
     * Reapplies the unselected style from the current fields to every chip, which also drops any
     * selection.
     */
    private void update() {
        clearAllTagSelected();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the bottom line and counter on top of them.
        super.dispatchDraw(canvas);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), bottomLinePaint);
        if (showCountIndicator && maxTagCount > 0) {
            // With 3 tags and a limit of 5 this gives "3/5". countPaint is center-aligned, so the
            // text is centered at width minus its own width. The baseline sits at half the height.
            String countText = String.format(Locale.getDefault(), "%d/%d", tags.size(), maxTagCount);
            countPaint.getTextBounds(
                    countText,
                    0,
                    countText.length(),
                    countBounds
            );
            canvas.drawText(
                    countText,
                    getWidth() - countBounds.width(),
                    getHeight() / 2,
                    countPaint);
        }
    }

    @NonNull
    public List<String> getTags() {
        return tags;
    }

    @NonNull
    public String getInputText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Called after every tag add or removal that changes the tags list.
     */
    public interface OnTagsChangedListener {
        void onTagsChanged();
    }

    /**
     * Called from the text stream whenever the field's text holds no separator.
     */
    public interface OnInputTextChangedListener {
        void onInputTextChanged();
    }
}
