/*
 * Callback receiving a music resource that may be null.
 */
package com.evneren.gugu.module.movie.menu;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.menu.SoundResource;

public interface OnCurrentMusicChangedListener {

    void onPlayMusicChanged(@Nullable SoundResource res);

}
