package com.evneren.gugu.start.gdx;

import com.badlogic.gdx.utils.SharedLibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host loads none of libGDX's native libraries (a device loads them from its APK; the served desktop natives
 * exist for x86-64 only): libGDX's native calls are answered in Java by the other shadows of this package.
 */
@Implements(SharedLibraryLoader.class)
public class ShadowSharedLibraryLoader {
    @Implementation
    protected void load(String libraryName) {
    }
}
