/*
 * Lets an object receive an Activity's lifecycle callbacks, saved state, new intents, back presses
 * and activity results, each with the platform method's arguments.
 */
package com.evneren.gugu.common.interfaces;

import android.content.Intent;
import android.os.Bundle;

public interface IActivityLife {

    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onPostResume();

    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
