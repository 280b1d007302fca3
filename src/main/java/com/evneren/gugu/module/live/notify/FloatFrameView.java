/*
 * Abstract base for banners that FloatFrameHelper shows. Construction inflates the subclass layout
 * into this frame and then calls initView(), so child lookups work there. dismiss() forwards to
 * the callback the helper sets in bind().
 */
package com.evneren.gugu.module.live.notify;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class FloatFrameView extends FrameLayout {

    protected OnActionCallback mCallback;

    public FloatFrameView(@NonNull Context context) {
        this(context, null);
    }

    public FloatFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both hooks run inside the super constructor, before subclass field initializers run.
        inflate(context, getLayoutRes(), this);
        initView();
    }

    protected abstract int getLayoutRes();
    protected abstract void initView();

    void setOnActionCallback(OnActionCallback callback) {
        this.mCallback = callback;
    }

    public void dismiss() {
        // Does nothing until a helper has bound this view.
        if (mCallback != null) mCallback.dismiss();
    }

    public interface OnActionCallback {
        void dismiss();
    }
}
