/*
 * Two-tab toggle inflated from a layout: tapping either TextView selects that tab, restyles both
 * tabs and notifies an optional listener. The selected tab gets white text, its own background and
 * an icon before its label. The other tab reverts to grey plain text on a transparent background.
 * selectTab records the index before styling and calling back, so getSelectTabIndex already
 * reports the new tab inside the callback.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;

/**
 * 顶部标签
 */
public class MultiColorsTabView extends LinearLayout {
    private TextView btnComic;
    private TextView btnMovie;
    private OnTabClickListener mOnTabClickListener;
    private int selectedIndex = 0;


    public MultiColorsTabView(@NonNull Context context) throws Exception {
        this(context, null);
    }

    public MultiColorsTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The initial selectTab(0) runs before any listener can be set, so it styles the first tab
     * without a callback.
     */
    private void initView(Context context) {
        inflate(context, R.layout.v_pencil_id_btn, this);
        btnComic = (TextView) findViewById(R.id.btn_comic);
        btnMovie = (TextView) findViewById(R.id.btn_movie);
        btnComic.setOnClickListener(view -> selectTab(0));
        btnMovie.setOnClickListener(view -> selectTab(1));
        selectTab(0);
    }

    public void selectTab(@IntRange(from = 0, to = 1) int index) {
        selectTab(index, true);
    }

    /**
     * Any index other than 0 selects the second tab; for example, 5 behaves like 1 but is stored
     * as 5. Passing isCallback false restyles without notifying.
     */
    public void selectTab(@IntRange(from = 0, to = 1) int index, boolean isCallback) {
        this.selectedIndex = index;
        if (index == 0) {
            onTabSelected(btnComic);
            // Selecting the tab that is already selected calls the listener again, since nothing
            // compares against the previous index.
            if (mOnTabClickListener != null && isCallback) {
                mOnTabClickListener.onComicClick();
            }
        } else {
            onTabSelected(btnMovie);
            if (mOnTabClickListener != null && isCallback) {
                mOnTabClickListener.onMovieClick();
            }
        }
    }

    /**
     * Created lazily on the first selection and then reused; the clear after each build keeps one
     * tab's icon and label out of the next text.
     */
    private HtmlStringBuilder htmlStringBuilder;

    private void onTabSelected(TextView tab) {
        if (htmlStringBuilder == null) {
            htmlStringBuilder = new HtmlStringBuilder();
        }
        tab.setTextColor(getResources().getColor(R.color.color_ffffff));
        if (tab == btnComic) {
            tab.setBackgroundResource(R.drawable.bg_id_toggle_comic);
            tab.setText(htmlStringBuilder.appendDrawable(R.drawable.icon_alette_34).appendSpace().appendStr(getResources().getString(R.string.drawing)).build());
            htmlStringBuilder.clear();
            // Resetting the other tab after styling this one keeps exactly one tab highlighted.
            resetTabState(btnMovie);
        } else {
            tab.setBackgroundResource(R.drawable.bg_id_toggle_movie);
            tab.setText(htmlStringBuilder.appendDrawable(R.drawable.icon_game_34).appendSpace().appendStr(getResources().getString(R.string.pencil_write_movie)).build());
            htmlStringBuilder.clear();
            resetTabState(btnComic);
        }
    }

    private void resetTabState(TextView tab) {
        tab.setTextColor(getResources().getColor(R.color.color_666666));

        tab.setBackgroundResource(R.color.trans);
        if (tab == btnComic) {
            tab.setText(getResources().getString(R.string.drawing));
        } else {
            tab.setText(getResources().getString(R.string.pencil_write_movie));
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public int getSelectTabIndex() {
        return selectedIndex;
    }

    public interface OnTabClickListener {
        void onComicClick();

        void onMovieClick();
    }
}
