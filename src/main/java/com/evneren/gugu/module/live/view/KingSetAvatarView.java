/*
 * A circular avatar with a colored ring and an optional rank badge. GOLD, SILVER and COPPER show
 * badges no1 to no3 with matching ring colors. Any other value, DEFAULT included, hides the badge
 * and draws a translucent white ring. The image itself is loaded by Fresco's SimpleDraweeView.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;

public class KingSetAvatarView extends FrameLayout {
    public static final int DEFAULT = 0;
    public static final int GOLD = 1;
    public static final int SILVER = 2;
    public static final int COPPER = 3;
    private ImageView kingsetIcon;
    private SimpleDraweeView avatar;

    public KingSetAvatarView(@NonNull Context context) {
        this(context, null);
    }

    public KingSetAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KingSetAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_kingset_avatar, this);
        kingsetIcon = findViewById(R.id.kingset_icon);
        avatar = findViewById(R.id.avatar);
    }

    /**
     * Calls the two-argument form with DEFAULT, so no badge is shown.
     */
    public void setAvatar(Uri uri) {
        setAvatar(uri, DEFAULT);
    }

    public void setAvatar(Uri uri, int kingSetStyle) {
        int color;
        switch (kingSetStyle) {
            case GOLD:
                kingsetIcon.setVisibility(VISIBLE);
                kingsetIcon.setImageResource(R.drawable.no1);
                color = Color.parseColor("#fec438");
                break;
            case SILVER:
                kingsetIcon.setVisibility(VISIBLE);
                kingsetIcon.setImageResource(R.drawable.no2);
                color = Color.parseColor("#c9c9c9");
                break;
            case COPPER:
                kingsetIcon.setVisibility(VISIBLE);
                kingsetIcon.setImageResource(R.drawable.no3);
                color = Color.parseColor("#f18f5a");
                break;
            default:
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                kingsetIcon.setVisibility(INVISIBLE);
                // In #33ffffff the alpha is 0x33, which is 51 of 255, about 20% opaque white.
                color = Color.parseColor("#33ffffff");
                break;
        }
        // New RoundingParams are built and applied before the URI is set, so the ring always
        // matches the style of the current call.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        roundingParams.setBorderColor(color);
        // Fresco takes the border width in pixels, so this is 2 px whatever the screen density.
        roundingParams.setBorderWidth(2);
        avatar.getHierarchy().setRoundingParams(roundingParams);
        avatar.setImageURI(uri);
    }
}
