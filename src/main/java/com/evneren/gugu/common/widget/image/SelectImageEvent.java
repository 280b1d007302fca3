/*
 * Carries a result Intent together with its result code, both held in final fields set once by the
 * constructor.
 */
package com.evneren.gugu.common.widget.image;

import android.content.Intent;

public class SelectImageEvent {
    public final Intent intent;
    public final int resultCode;

    public SelectImageEvent(Intent intent, int resultCode) {
        this.intent = intent;
        this.resultCode = resultCode;
    }
}
