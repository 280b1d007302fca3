package com.evneren.gugu.data.component.im.gobelieve;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Send state of a message: 0 sending, 1 sent (acknowledged), 2 failed, 3 received, 4 system.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2, 3, 4})
public @interface GBMessageState {
}
