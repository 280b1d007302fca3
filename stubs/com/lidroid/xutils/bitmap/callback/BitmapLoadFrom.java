// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.bitmap.callback;

/** Where BitmapUtils found a bitmap: its memory cache, or the URL / file itself. */
public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
