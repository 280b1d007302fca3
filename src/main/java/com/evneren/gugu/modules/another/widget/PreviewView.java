package com.evneren.gugu.modules.another.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

/**
 * Laid over a user page opened only to preview a role card. It takes every touch, so nothing on
 * the page can be used, and its close button leaves the preview.
 */
public class PreviewView extends FrameLayout {

    public PreviewView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.view_another_preview, this);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
