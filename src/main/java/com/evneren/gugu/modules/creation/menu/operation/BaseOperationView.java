/*
 * Base for the operation panels that the creation menu shows over its content; it provides
 * defaults that ignore back presses and activity results and do nothing on update. Closing works
 * in two ways: under an IMenuRootView parent it asks that root to show its previous menu, and
 * under any other parent it removes itself. In both cases it then fires a dismiss listener once.
 * Subclasses call close() from their own buttons and use getMenuRootView() to report selections.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.common.interfaces.OnDismissListener;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.interfaces.IOperationView;

public abstract class BaseOperationView extends FrameLayout implements IOperationView {

    private OnDismissListener<BaseOperationView> onDismissListener;

    public BaseOperationView(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void setVisible(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when the view is detached or sits inside a plain container, so callers that
     * rely on the menu root need the view to be attached to one.
     */
    @Nullable
    protected IMenuRootView getMenuRootView() {
        if (getParent() instanceof IMenuRootView) {
            return (IMenuRootView) getParent();
        }
        return null;
    }

    @Override
    public void update() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public BaseOperationView setOnDismissListener(OnDismissListener<BaseOperationView> onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * Does nothing while detached. The dismiss callback runs after the root or parent has updated
     * its views, so the listener sees the panel already hidden or removed.
     */
    protected void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (getParent() != null) {
            if (parent instanceof IMenuRootView) {
                ((IMenuRootView)parent).setLastMenuViewVisible();
            } else {
                parent.removeView(this);
            }
            onDismiss();
        }
    }

    @Override
    public void onDismiss() {
        // The listener is cleared before it is invoked, so each registration fires at most once,
        // even if the callback closes or dismisses this view again.
        if (null != onDismissListener) {
            OnDismissListener<BaseOperationView> dismissListener = this.onDismissListener;
            this.onDismissListener = null;
            dismissListener.onDismiss(this);
        }
    }
}
