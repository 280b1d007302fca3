/*
 * Removes the held action from the scene with List.remove, then re-sorts to renumber and relink
 * the rest; it reports a change even when the action was not in the list.
 */
package com.evneren.gugu.module.movie.menu.op;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

public final class DeleteActionOp extends ActionOp {
    public final BaseAction action;

    public DeleteActionOp(BaseAction action) {
        this.action = action;
    }

    @Override
    public boolean run(@NonNull BaseScene item) {
        item.actions.remove(action);
        sort(item);
        return true;
    }

}
