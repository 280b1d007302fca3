package com.evneren.gugu.module.cooperation.message;

import android.content.Context;

/**
 * Checks cooperation relationships for the screen it is created on.
 */
public class CooperationRelationshipChecker {

    private Context context;

    public CooperationRelationshipChecker(Context context) {
        this.context = context;
    }
}
