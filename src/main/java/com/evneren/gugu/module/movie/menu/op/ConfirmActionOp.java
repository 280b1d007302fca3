/*
 * Singleton operation whose run leaves the actions untouched and reports no change, though execute
 * may still replace an empty list.
 */
package com.evneren.gugu.module.movie.menu.op;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.movie.data.scene.BaseScene;

public final class ConfirmActionOp extends ActionOp {

    public static ConfirmActionOp INSTANCE = new ConfirmActionOp();

    private ConfirmActionOp() {}

    @Override
    boolean run(@NonNull BaseScene item) {
        return false;
    }
}
