/*
 * Renders a CharacterDrawable into bitmaps at fixed sizes for different uses. Each method builds a
 * fresh MaxScenesCamera and copies only the mirror flag from the drawable's own camera. It then
 * sets its own focus point and scale and hands the camera, with the drawable's background and
 * placeholder paints, to capture. Capture emits the bitmap through an Observable.
 */
package com.evneren.gugu.module.live;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;

import io.reactivex.Observable;

public class CharacterEmojiUtil {

    /**
     * Uses a fixed 300 by 288 output with content scale 3.
     */
    public static Observable<Bitmap> captureCardCharacter(@NonNull CharacterDrawable drawable) {
        MaxScenesCamera camera = new MaxScenesCamera();
        camera.setMirror(drawable.getCamera().isMirror());
        camera.setContentFocus(260, 99);
        camera.setContentScale(3);
        return drawable.capture(300, 288, camera, drawable.getBackgroundPaint(), drawable.getPlaceHolderPaint());
    }

    public static Observable<Bitmap> captureMyCharacter(@NonNull CharacterDrawable drawable) {
        MaxScenesCamera camera = new MaxScenesCamera();
        camera.setMirror(drawable.getCamera().isMirror());
        camera.setContentFocus(262, 165);
        camera.setContentScale(3);
        // 978, 654
        return drawable.capture(326 * 3, 218 * 3, camera, drawable.getBackgroundPaint(), drawable.getPlaceHolderPaint());
    }

    public static Observable<Bitmap> captureOtherCharacter(@NonNull CharacterDrawable drawable) {
        MaxScenesCamera camera = new MaxScenesCamera();
        camera.setMirror(drawable.getCamera().isMirror());
        camera.setContentFocus(262, 147);
        camera.setContentScale(3);
        // 972, 546
        return drawable.capture(324 * 3, 182 * 3, camera, drawable.getBackgroundPaint(), drawable.getPlaceHolderPaint());
    }

    /**
     * The output size follows the scale argument, with the casts truncating any fraction. For
     * scale 0.5 the bitmap is (int)(300 * 0.5) = 150 by (int)(230 * 0.5) = 115 pixels, and the
     * content scale is 0.5 as well.
     */
    public static Observable<Bitmap> captureLiveCharacter(@NonNull CharacterDrawable drawable, float scale) {
        MaxScenesCamera camera = new MaxScenesCamera();
        camera.setMirror(drawable.getCamera().isMirror());
        camera.setContentFocus(150, 171);
        camera.setContentScale(scale);
        return drawable.capture((int) (100 * 3 * scale), (int)(230 * scale), camera, drawable.getBackgroundPaint(), drawable.getPlaceHolderPaint());
    }
}
