/*
 * Inflates the video-mode classify layout and nothing more. It registers no click listeners,
 * returns null from createChildrenMenuView for every id, and has an empty onClick, so this class
 * supplies no child panel at all.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

public class MovieVideoMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    public MovieVideoMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getContext(), R.layout.movie_menu_classify_video, null);
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
}
