/*
 * Shows a hint image in the top-right area with no highlighted view. It needs only a logged-in
 * user whose flag for this key is set, with no fresh-user condition. The key is cleared before the
 * image is placed.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class ReadComicPlayBgMusicGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_READ_COMIC_PLAY_BGMUSIC";

    public static boolean show(@NonNull View view) {
        return new ReadComicPlayBgMusicGuide(view).showInner();
    }

    private ReadComicPlayBgMusicGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        BeginnerSettings.notShouldGuide(EVENT_ID);
        // With no highlighter, the image is positioned against the parent: 90dp from the top and
        // 23dp from the right edge.
        createTips()
                .alignParentRight()
                .marginTop(DisplayUtils.dp2px(90))
                .marginRight(DisplayUtils.dp2px(23))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_1_2_1);
    }

    @Override
    public boolean isShouldShowGuide() {
        // Unlike most of these pages, isFreshUser is not checked, so established users can also
        // see this hint once.
        return BeginnerSettings.isLogin() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }
}
