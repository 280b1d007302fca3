/*
 * Vertical white panel inflated from view_comic_operation that holds a ComicRecyclerView and a
 * ShowComicContentView. setUiData passes the comic and presenter on to the recycler, and upOrDown
 * relays the sheet state from ComicReadFlexView to the content view.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.comic.read.ReadComicPresenter;

public class ComicOperationView extends LinearLayout {

    private ComicRecyclerView comicRecyclerView;
    private ShowComicContentView showComicContentView;

    public ComicOperationView(Context context) {
        this(context, null);
    }

    public ComicOperationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicOperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // Inflation must finish before onViewCreated can find the two children.
        inflate(context, R.layout.view_comic_operation, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        comicRecyclerView = findViewById(R.id.view_comic_recycler);
        showComicContentView = findViewById(R.id.show_comic);
    }

    @CallSuper
    public void setUiData(@NonNull Comics comics, @NonNull ReadComicPresenter presenter) {
        comicRecyclerView.setUiData(comics, presenter);
    }

    /**
     * ComicReadFlexView passes true when its sheet expands, which calls pullDown, and false calls
     * pullUp; the null check skips the call when the layout has no show_comic view.
     */
    public void upOrDown(boolean isUp) {
        if (showComicContentView != null) {
            if (!isUp) {
                showComicContentView.pullUp();
            } else {
                showComicContentView.pullDown();
            }
        }
    }
}
