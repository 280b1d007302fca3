package com.evneren.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import io.reactivex.ObservableTransformer;

public class AbsActivity {
    public Object INPUT_METHOD_SERVICE;
    public Object disposable;
    public Object intent;
    public Object supportFragmentManager;
    public boolean finishing;

    public Object getIntent() {
        return intent;
    }

    public Object getSupportFragmentManager() {
        return supportFragmentManager;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public ObservableTransformer<? super T,? extends R> bindToLifecycle() {
        // MANUAL
    }

    public Object findViewById(int value) {
        // MANUAL
    }

    public InputMethodManager getSystemService(Object obj) {
        // MANUAL
    }

    public void overridePendingTransition(int value, int value1) {
        // MANUAL
    }

    public void requestWindowFeature(int value) {
        // MANUAL
    }

    public void finish() {
        // MANUAL override
    }

    public String getPageName() {
        // MANUAL override
    }

    public boolean isDestroyed() {
        // MANUAL override
    }

    protected void onActivityResult(int value, int value1, Intent intent) {
        // MANUAL override
    }

    public void onBackPressed() {
        // MANUAL override
    }

    protected void onCreate(Bundle bundle) {
        // MANUAL override
    }

    protected void onDestroy() {
        // MANUAL override
    }

    protected void onNewIntent(Intent intent) {
        // MANUAL override
    }

    protected void onPause() {
        // MANUAL override
    }

    protected void onPostResume() {
        // MANUAL override
    }

    protected void onRestart() {
        // MANUAL override
    }

    protected void onResume() {
        // MANUAL override
    }

    protected void onSaveInstanceState(Bundle bundle) {
        // MANUAL override
    }

    protected void onStart() {
        // MANUAL override
    }

    protected void onStop() {
        // MANUAL override
    }
}
