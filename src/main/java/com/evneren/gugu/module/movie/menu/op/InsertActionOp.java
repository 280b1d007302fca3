/*
 * Adds target right after position source, or at the end when source is negative, under a fresh
 * random actionId, then re-sorts; nothing happens while target is null.
 */
package com.evneren.gugu.module.movie.menu.op;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

public final class InsertActionOp extends ActionOp {
    public final int source;

    public BaseAction target;

    public InsertActionOp(int source) {
        this.source = source;
    }

    @Override
    public boolean run(@NonNull BaseScene item) {
        if (target == null) return false;

        target.actionId = SecureUtil.getRandomInt();

        if (source >= 0) {
            // Example: source 2 puts target at index 3; source must be at most the last index for
            // this add to succeed.
            item.actions.add(source + 1, target);
        } else {
            item.actions.add(target);
        }
        sort(item);
        return true;
    }

}
