/*
 * Outcome of an image choose filter: whether the image may be selected and, if not, an optional
 * message to show the user.
 */
package com.evneren.gugu.component.photo;

import android.support.annotation.Nullable;

public class ShouldChooseResult {
    public boolean isShouldChoose;
    @Nullable
    public String reason;

    public ShouldChooseResult(boolean shouldChoose, @Nullable String reason) {
        isShouldChoose = shouldChoose;
        this.reason = reason;
    }
}
