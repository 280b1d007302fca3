/*
 * Frame that shows an avatar over a side-specific background. A styled boolean picks the self or
 * the other background, and the other side also gets a 10dp left margin on the avatar. Callers
 * then supply the avatar image through setAvatarBitmap.
 */
package com.evneren.gugu.module.live.talk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.lib.app.widget.ViewUtil;

public class EmojiView extends FrameLayout {
    private ImageView mAvatarImage;

    public EmojiView(@NonNull Context context) {
        this(context, null);
    }

    public EmojiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmojiView);
        // Reads index 0 of the EmojiView styleable; when the attribute is absent, the view is
        // treated as self.
        boolean isSelf = typedArray.getBoolean(0, true);
        // The TypedArray is recycled as soon as the single value is read, so the platform can
        // reuse it.
        typedArray.recycle();

        inflate(context, R.layout.view_talk_emoji, this);
        ImageView bgImage = findViewById(R.id.bg_image);
        bgImage.setImageResource(isSelf ? R.drawable.pic_ziji : R.drawable.pic_duifang);
        mAvatarImage = findViewById(R.id.avatar);
        if (!isSelf) {
            // The cast to FrameLayout params relies on the avatar's parent in the inflated layout
            // being a FrameLayout.
            LayoutParams params = (LayoutParams) mAvatarImage.getLayoutParams();
            params.leftMargin = ViewUtil.dp2Px(context, 10);
            mAvatarImage.setLayoutParams(params);
        }
    }

    public void setAvatarBitmap(Bitmap valBitmap) {
        mAvatarImage.setImageBitmap(valBitmap);
    }
}
