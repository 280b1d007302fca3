/*
 * Subclass that only forwards its three constructors, so app code can build the library helper
 * from an Activity, a Context or a support Fragment under this package's name.
 */
package com.evneren.gugu.common.base.intent;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The app's name for the shared start-activity helper in com.evneren.lib.app.
 */
public class ContextProxy extends com.evneren.lib.app.ContextProxy {

    public ContextProxy(@NonNull Activity host) {
        super(host);
    }

    public ContextProxy(@NonNull Context host) {
        super(host);
    }

    public ContextProxy(@NonNull android.support.v4.app.Fragment host) {
        super(host);
    }
}
