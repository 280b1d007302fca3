package com.evneren.gugu.common.manager;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.common.interfaces.IActivityLife;

/**
 * Base of activity controllers: every lifecycle callback does nothing, so a controller overrides
 * only the ones it needs. onBackPressed answers false (not handled).
 */
public abstract class AbsActivityLife implements IActivityLife {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
