/*
 * Removes every occurrence of the configured strings from input passing through an EditText's
 * filter chain. Removal is applied to the whole incoming character sequence, in the order the
 * strings were given.
 */
package com.evneren.gugu.common.widget.text;

import android.text.InputFilter;
import android.text.Spanned;

import com.evneren.lib.core.common.CollectionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 过滤指定的字符串
 */

public class StringFilter implements InputFilter {
    private final List<String> filterTexts;

    public StringFilter(String... strings) {
        // Both an explicit null array and a single null argument give an empty list, which makes
        // filter accept input unchanged.
        if (strings == null || (strings.length == 1 && strings[0] == null)) {
            this.filterTexts = Collections.emptyList();
        } else {
            this.filterTexts = Arrays.asList(strings);
        }
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        if (CollectionUtils.isEmpty(filterTexts)) return null;
        String newText = charSequence.toString();
        for (String filterText : filterTexts) {
            newText = newText.replace(filterText, "");
        }
        // Returning null tells the framework to keep the input as is. Otherwise the stripped text
        // replaces it. For example, filtering " " turns "a b" into "ab".
        return newText.equals(charSequence.toString()) ? null : newText;
    }
}
