/*
 * Defines a one-screen guide page whose inflated layout covers the guide; tapping anywhere on it
 * dismisses the whole guide, and the page reports a fixed event id to its GuidePage base.
 */
package com.evneren.gugu.module.movie.home.recommend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class SwipeGuide extends GuidePage {
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        View view = inflater.inflate(R.layout.guide_movie_recommend_begin, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide.dismiss();
            }
        });
        return view;
    }

    @Nullable
    @Override
    protected String getEventId() {
        // This is a constant id, so every instance of this page reports the same one.
        return "HL_MOVIE_READ_1";
    }
}
