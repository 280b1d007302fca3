/*
 * Post card whose body shows the post title with a fixed header icon, plus an optional 170 by 170
 * image taken from the shared object. It inflates its own layout into the base frame, finds the
 * title and image in onViewCreated, and fills them in setUiData after the base frame is filled.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.text.PostTitleTextView;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;

public final class IslandFmPostView extends AbsPostItemView {

    public IslandFmPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.layout_post_item_island_fm, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        fmTitle = findViewById(R.id.fm_title);
        fmImage = findViewById(R.id.letter_image);
    }

    @Override
    public void setUiData(@NonNull PostItem item) {
        super.setUiData(item);
        fmTitle.setText(item.title);
        fmTitle.setHeaderDrawableRes(new int[]{R.drawable.icon_post_fm});
        // The image is shown only when the post carries a share object; otherwise it is removed
        // with GONE so the body holds just the title.
        if (item.shareObj != null) {
            fmImage.setVisibility(VISIBLE);
            fmImage.setImageURI(TPUtil.parseImg(item.shareObj.getObjImg(), 170, 170));
        } else {
            fmImage.setVisibility(GONE);
        }
    }

    /**
     * Kept without initializers, because they are assigned during the base constructor and an
     * initializer would reset them afterwards.
     */
    private PostTitleTextView fmTitle;

    private SimpleDraweeView fmImage;
}
