/*
 * A LinearLayout base for edit panels that slides itself vertically in 300 ms animations. show
 * brings it from one height above its resting place down to rest, and close moves it one height
 * down. The menu-taking show overloads and onBackPress are hooks that do nothing or return false
 * until a subclass overrides them.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BaseEditView extends LinearLayout {
    public BaseEditView(Context context) {
        super(context);
    }

    public BaseEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void show(int menu1) {

    }

    public void show(int menu1, int menu2) {

    }

    public boolean onBackPress() {
        return false;
    }

    public void show() {
        // getHeight is zero before the first layout pass, so calling show that early animates from
        // 0 to 0 and nothing visibly moves.
        translationY(this, -getHeight(), 0, 300);
    }

    public void close() {
        translationY(this, 0, getHeight(), 300);
    }

    public static void translationY(View view, float startY, float endY, int time) {
        // ObjectAnimator finds the translationY property by its name, and time is in milliseconds.
        ObjectAnimator.ofFloat(view,"TranslationY",startY,endY).setDuration(time).start();

    }
}
