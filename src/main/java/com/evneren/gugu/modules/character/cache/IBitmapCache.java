/*
 * Contract for bitmap sources that return an Observable, either from a drawable resource,
 * optionally resized, or from a URL at a given size.
 */
package com.evneren.gugu.modules.character.cache;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import io.reactivex.Observable;

public interface IBitmapCache {
    Observable<Bitmap> getBitmapFromRes(@DrawableRes int drawableRes);

    Observable<Bitmap> getBitmapFromRes(@DrawableRes int drawableRes, int width, int height);

    Observable<Bitmap> getBitmapFromUrl(String url, int width, int height);
}
