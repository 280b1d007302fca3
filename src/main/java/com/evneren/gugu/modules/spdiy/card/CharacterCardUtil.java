/*
 * Captures a CharacterDrawable as a 944 by 648 bitmap through a dedicated camera. The camera
 * copies the drawable's mirror setting and uses a fixed focus and a scale of 4. The drawable's own
 * background and placeholder paints are passed along.
 */
package com.evneren.gugu.modules.spdiy.card;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;

import io.reactivex.Observable;

public class CharacterCardUtil {

    public static Observable<Bitmap> captureCardCharacter(@NonNull CharacterDrawable characterDrawable) {
        MaxScenesCamera camera = new MaxScenesCamera();
        camera.setMirror(characterDrawable.getCamera().isMirror());
        camera.setContentFocus(320, 137);
        camera.setContentScale(4);

        return characterDrawable.capture(
                944,
                648,
                camera,
                characterDrawable.getBackgroundPaint(),
                characterDrawable.getPlaceHolderPaint()
        );
    }
}
