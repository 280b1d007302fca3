/*
 * Contract for an operation panel: visibility, refresh, dismissal, back presses and forwarded
 * activity results.
 */
package com.evneren.gugu.modules.creation.menu.interfaces;

import android.content.Intent;

public interface IOperationView {

    void setVisible(boolean visible);

    void update();

    boolean isShown();

    void onDismiss();

    boolean onActivityResult_2(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();
}
