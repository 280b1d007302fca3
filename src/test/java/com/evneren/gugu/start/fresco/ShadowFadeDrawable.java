package com.evneren.gugu.start.fresco;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.FadeDrawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's display for a drawee's fade (placeholder to image): a device draws an invalidated view at its next
 * frame, and that first draw starts the fade's clock; the host's display draws only for screenshots, so a fade asked
 * for here starts at once, as that frame would start it, and runs on the host's clock (a screenshot taken after the
 * fade's time shows the image).
 */
@Implements(FadeDrawable.class)
public class ShadowFadeDrawable extends ShadowDrawable {
    @RealObject
    private FadeDrawable fade;

    /** As FadeDrawable's own (outside a batch of changes, the view is invalidated), then that frame's first draw. */
    @Implementation
    protected void invalidateSelf() {
        if (reflector(FadeDrawableReflector.class, fade).getPreventInvalidateCount() == 0) {
            reflector(DrawableReflector.class, fade).invalidateSelf();
            if (fade.getTransitionState() == FadeDrawable.TRANSITION_STARTING) {
                fade.draw(new Canvas());
            }
        }
    }

    @ForType(FadeDrawable.class)
    interface FadeDrawableReflector {
        @Accessor("mPreventInvalidateCount")
        int getPreventInvalidateCount();
    }

    @ForType(Drawable.class)
    interface DrawableReflector {
        @Direct
        void invalidateSelf();
    }
}
