/*
 * Caps an EditText's length with a TextWatcher. After each edit that goes over the maximum, the
 * watcher cuts the extra characters out of the text that was just inserted rather than from the
 * end, then calls an optional callback. beforeTextChanged records the old length and onTextChanged
 * the edit position and sizes. afterTextChanged relies on both, so the three calls must arrive in
 * that order for one edit. A maximum of zero or less turns the limit off.
 */
package com.evneren.gugu.common.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputLimitUtil  {

    public interface InputCallback {
        void whenOutOfRange();
    }

    public static void limit(EditText inputText, int max, InputCallback callback) {
        inputText.addTextChangedListener(new LimitTextWatcher(inputText, max, callback));
    }

    public static void limit(EditText inputText, int max) {
        limit(inputText, max, null);
    }

    public static class LimitTextWatcher implements TextWatcher {

        private EditText mInputText;
        /**
         * The default of -1 means no limit. The constructor always overwrites it.
         */
        private int max = -1;
        private int before;
        private int insertIndex;
        private int replaced;
        private int inserted;
        private InputCallback mInputCallback;

        public LimitTextWatcher(EditText inputText, int max, InputCallback callback) {
            this.mInputText = inputText;
            this.max = max;
            this.mInputCallback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Reads the length from the view rather than from s. During one edit the two hold the
            // same text.
            before = mInputText.getText().toString().length();
        }

        /**
         * This before parameter hides the before field, which is why the replaced count goes into
         * replaced instead.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            insertIndex = start;
            replaced = before;
            inserted = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (max > 0) {
                int length = s.length();
                if (length > max) {
                    // Keeps only the part of the insertion that fits. With max 10, 8 characters
                    // before and an insert at 3, deletion runs from 3 + 10 - 8 = 5 to the end of the
                    // inserted text. Replaced characters are not counted as remaining text.
                    int del_start = insertIndex + max - (before - replaced);
                    int del_end = insertIndex + inserted;

                    // Deleting fires this watcher again. The text is now at most max long, so that
                    // nested pass deletes nothing.
                    s.delete(del_start, del_end);
                    // setTextKeepState puts the trimmed text back while keeping the cursor and
                    // selection position.
                    mInputText.setTextKeepState(s);

                    if (mInputCallback != null) {
                        mInputCallback.whenOutOfRange();
                    }
                }
            }
        }

    }
}
