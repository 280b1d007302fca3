package com.evneren.gugu.modules.conference;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text from getting two line breaks in a row: a new line typed right after another, or
 * repeated line breaks inside an inserted text, are dropped.
 */
public class NoDoubleEnterInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        char previous = dstart > 0 ? dest.charAt(dstart - 1) : 0;
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '\n' && previous == '\n') {
                changed = true;
                continue;
            }
            builder.append(c);
            previous = c;
        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n'
                && dend < dest.length() && dest.charAt(dend) == '\n') {
            builder.setLength(builder.length() - 1);
            changed = true;
        }
        // null keeps the source as typed
        return changed ? builder : null;
    }
}
