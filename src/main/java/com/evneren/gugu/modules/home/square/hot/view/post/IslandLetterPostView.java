/*
 * Post card whose body has an optional title, optional text and an optional 145 by 74 image from
 * the shared object. It inflates its own layout into the base frame, finds the three views in
 * onViewCreated, and shows or hides each one in setUiData after the base frame is filled.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;

public final class IslandLetterPostView extends AbsPostItemView {

    public IslandLetterPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.layout_post_item_island_letter, parent, false);
    }

    /**
     * Overrides the base hook even without the annotation, and must call super first so the frame
     * views are found.
     */
    public void onViewCreated() {
        super.onViewCreated();
        letterImageView = findViewById(R.id.letter_image);
        letterTitle = findViewById(R.id.letter_title);
        letterContent = findViewById(R.id.letter_content);
    }

    public void setUiData(@NonNull PostItem item) {
        super.setUiData(item);

        // TextUtils.isEmpty treats null and zero-length text alike, so a missing title hides the
        // view rather than leaving a blank line.
        if (!TextUtils.isEmpty(item.title)) {
            letterTitle.setVisibility(VISIBLE);
            letterTitle.setText(item.title);
        } else {
            letterTitle.setVisibility(GONE);
        }


        if (!TextUtils.isEmpty(item.content)) {
            letterContent.setVisibility(VISIBLE);
            letterContent.setText(item.content);
        } else {
            letterContent.setVisibility(GONE);
        }

        if (item.shareObj != null) {
            letterImageView.setVisibility(VISIBLE);
            letterImageView.setImageURI(TPUtil.parseImg(item.shareObj.getObjImg(), 145, 74));
        } else {
            letterImageView.setVisibility(GONE);
        }
    }

    /**
     * Assigned while the base constructor runs, so these must stay without initializers.
     */
    SimpleDraweeView letterImageView;
    TextView letterTitle;
    TextView letterContent;
}
