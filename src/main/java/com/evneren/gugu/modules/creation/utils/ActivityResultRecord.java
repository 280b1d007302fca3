/*
 * Holds an activity result's request code, result code and Intent together.
 */
package com.evneren.gugu.modules.creation.utils;

import android.content.Intent;

public class ActivityResultRecord {
    public int requestCode;
    public int resultCode;
    public Intent data;
}
