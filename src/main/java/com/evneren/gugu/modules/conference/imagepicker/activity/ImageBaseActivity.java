package com.evneren.gugu.modules.conference.imagepicker.activity;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.modules.conference.imagepicker.view.SystemBarTintManager;

/**
 * Base of the image picker's screens.
 */
public class ImageBaseActivity extends BaseActivity {

    protected SystemBarTintManager tintManager = new SystemBarTintManager(this);

    /**
     * Whether the app holds the given permission.
     */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
