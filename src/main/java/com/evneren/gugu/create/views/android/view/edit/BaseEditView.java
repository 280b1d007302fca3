/*
 * Base FrameLayout that editor panels extend. show() slides the panel from one height above its
 * place down to rest, and close() slides it down by its own height, each over 300 ms. The show
 * overloads that take positions and init are empty hooks. onBackPress returns false, which reports
 * the back press as not handled.
 */
package com.evneren.gugu.create.views.android.view.edit;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.create.views.EditorView;

public class BaseEditView extends FrameLayout {
    public BaseEditView(Context context) {
        super(context);
    }

    public BaseEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(int parent, int childPosition) {
    }

    public void show(int parent) {
    }
    public void show() {

        translationY(this, -getHeight(), 0, 300);
    }
    public void close(){
        translationY(this, 0, this.getHeight(), 300);
    }
    public void init(EditorView editorView){
    }

    public boolean onBackPress() {
        return false;
    }
    /**
     * Animates the view's translation Y property by name and starts at once. getHeight() is 0
     * before layout, so show and close only move a view that has already been measured.
     */
    public static void translationY(View v, float start, float end, int time)
    {
        ObjectAnimator.ofFloat(v, "TranslationY", new float[] { start, end }).setDuration(
                time).start();
    }
}
