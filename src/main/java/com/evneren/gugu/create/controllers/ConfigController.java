/*
 * Adds nothing to BaseController and only forwards the activity.
 */
package com.evneren.gugu.create.controllers;

import android.app.Activity;

public class ConfigController extends BaseController {

    public ConfigController(Activity activity) {
        super(activity);
    }
}
