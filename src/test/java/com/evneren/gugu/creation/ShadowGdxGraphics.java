package com.evneren.gugu.creation;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * libGDX's Android graphics on the host, which has no GPU driver: its check for OpenGL ES 2 answers
 * as a device does. No surface is ever made, so the libGDX scenes render nothing.
 */
@Implements(AndroidGraphics.class)
public class ShadowGdxGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
