/*
 * Inflates the audience bottom bar and passes taps on its chat, share and gift controls to one
 * listener. Each callback is dropped while no listener is set. The gift control plays an SVGA
 * animation parsed from assets. The static holder image is hidden once that animation loads and
 * shown again if parsing fails.
 */
package com.evneren.gugu.module.live.audience.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class BottomBarView extends FrameLayout {
    private View msgBtn;
    private ImageView giftBtnHolder;
    private SVGAImageView giftBtn;
    public BottomBarView(@NonNull Context context) {
        this(context, null);
    }

    public BottomBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so inflating, wiring clicks and loading the
     * animation happen once per instance. The views are looked up right after inflate because the
     * listeners below are attached to them.
     */
    public BottomBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_audience_bottom_bar, this);

        msgBtn = findViewById(R.id.chat_btn);
        msgBtn.setOnClickListener(v -> {
            if (mOnBottomActionListener != null) {
                mOnBottomActionListener.onMessageClicked();
            }
        });

        ((ImageView)findViewById(R.id.share_btn)).setOnClickListener(v -> {
            if (mOnBottomActionListener != null) {
                mOnBottomActionListener.onFansClicked();
            }
        });

        giftBtn = findViewById(R.id.gift_btn);
        giftBtnHolder = findViewById(R.id.gift_btn_holder);
        // The listener sits on the container rather than on giftBtn or giftBtnHolder, so the tap
        // area is the same whichever of the two is showing.
        View giftBtnContainer = findViewById(R.id.gift_btn_container);
        giftBtnContainer.setOnClickListener(v -> {
            if (mOnBottomActionListener != null) {
                mOnBottomActionListener.onGiftClicked();
            }
        });

        initGiftAnimation();
    }

    /**
     * The callbacks use giftBtn and giftBtnHolder, so both must be assigned before this runs,
     * which is why it is the last step of the constructor.
     */
    private void initGiftAnimation() {
        new SVGAParser(getContext()).parse("anim/live_send_gift.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                giftBtn.setImageDrawable(drawable);
                giftBtn.startAnimation();
                giftBtnHolder.setVisibility(GONE);
            }

            @Override
            public void onError() {
                giftBtnHolder.setVisibility(VISIBLE);
            }
        });
    }

    public View getMsgBtn() {
        return msgBtn;
    }

    /**
     * Read on every tap, so replacing it, or clearing it with null, takes effect from the next
     * click.
     */
    private OnBottomActionListener mOnBottomActionListener;

    public void setOnBottomActionListener(OnBottomActionListener listener) {
        mOnBottomActionListener = listener;
    }

    public interface OnBottomActionListener {
        void onMessageClicked();
        void onFansClicked();
        void onGiftClicked();
    }
}
