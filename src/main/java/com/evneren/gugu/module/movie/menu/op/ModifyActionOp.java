/*
 * Replaces the action at position source with target and re-sorts, returning false for a null
 * target or an out-of-range source.
 */
package com.evneren.gugu.module.movie.menu.op;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

public final class ModifyActionOp extends ActionOp {
    public final int source;

    public BaseAction target;

    public ModifyActionOp(int source) {
        this.source = source;
    }

    @Override
    boolean run(@NonNull BaseScene item) {
        if (target == null) return false;
        if (source < 0 || source >= item.actions.size()) return false;
        BaseAction src = item.actions.get(source);
        // Keeping the old actionId lets dismisses whose actionParentId named the replaced action
        // link to the new one after sort.
        target.actionId = src.actionId;
        item.actions.set(source, target);
        sort(item);
        return true;
    }
}
