/*
 * Shows one sound clip as a 316 by 54 bar with a background, an icon, a shortened name and a
 * duration label, and plays the clip as the bar scrolls down to the vertical middle of the
 * viewport. The constructor lays out the child actors and starts an asynchronous load of the
 * sound, passing a local file path under the server public directory and a remote URL built from
 * the same file URL. The load callback stores the result in the sound field. drawContent checks
 * the bar's position every frame, starts playback and advances a timer. onDispose sets the
 * disposed flag, cancels the load and releases any sound already held.
 */
package com.evneren.gugu.modules.creation.flash;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundMetaData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.LocalTextActor;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FlashSoundActor extends AbsMetaGroup<FlashSoundMetaData> {

    private static final String PATCH_PATH = "Images/Flash/yinxiao.png";

    /**
     * Seconds added up in drawContent since playback last started; it is compared with the clip
     * duration to allow another play.
     */
    private float stateTime;
    /**
     * Zero means the clip may be played; it holds the value from Sound.play until it is reset in
     * drawContent.
     */
    private long soundId = 0;
    private Sound sound;
    /**
     * Volatile so that a flag set in onDispose is seen by the load callback, whichever thread that
     * callback runs on.
     */
    private volatile boolean disposed;
    /**
     * Handle for the pending sound load, kept so onDispose can cancel it.
     */
    private Disposable soundLoad;

    private AssetActor bgActor;
    private AssetActor iconActor;
    private LocalTextActor textActor;
    private LocalTextActor timeActor;

    public FlashSoundActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer renderer, @NonNull FlashSoundMetaData metaData) {
        super(assetManager, batch, renderer, metaData);
        setSize(316, 54);

        bgActor = new AssetActor(assetManager, renderer, PATCH_PATH, (int) getWidth(), (int) getHeight());
        bgActor.setTouchable(Touchable.disabled);
        addActor(bgActor);

        iconActor = new AssetActor(assetManager, renderer, "Images/Flash/icon_yinxiao.png", 30);
        iconActor.setTouchable(Touchable.disabled);
        iconActor.setY((getHeight() - iconActor.getHeight()) / 2);
        iconActor.setX(20);
        addActor(iconActor);

        textActor = new LocalTextActor(assetManager, renderer, "default", 12);
        textActor.setTouchable(Touchable.disabled);
        String name = metaData.getName();
        // Names longer than 7 characters are cut to 7 and get "..." added, so "Thunderclap" (11
        // characters) shows as "Thunder...".
        textActor.setText(name.length() > 7 ? name.substring(0, 7) + "..." : name);
        textActor.setAlign(8);
        // The name starts 22 pixels past the right edge of the icon, which sits at x = 20.
        textActor.setX(iconActor.getX() + iconActor.getWidth() + 22);
        textActor.setY((getHeight() - textActor.getHeight()) / 2);
        addActor(textActor);

        timeActor = new LocalTextActor(assetManager, renderer, "default", 12);
        timeActor.setTouchable(Touchable.disabled);
        timeActor.setText(metaData.getDuration() + "s");
        timeActor.setAlign(16);
        // The duration label ends 20 pixels from the right edge: x = 316 - label width - 20.
        timeActor.setX(getWidth() - timeActor.getWidth() - 20);
        timeActor.setY((getHeight() - timeActor.getHeight()) / 2);
        addActor(timeActor);
        // The subscription passes only a success consumer, so the sound field is filled only if
        // the load succeeds.
        soundLoad = assetManager.loadSound(FileUtil.getFile(FileUtil.getServerPublicDir(), metaData.getFileUrl()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(metaData.getFileUrl()))
                .subscribe(new Consumer<Sound>() {
                    @Override public void accept(Sound sound) throws Exception {
                        // A sound that arrives after disposal would never be released later, so it
                        // is released here and not stored.
                        if (disposed) {
                            sound.dispose();
                            return;
                        }
                        FlashSoundActor.this.sound = sound;
                    }
                });
    }

    /**
     * The pending load is cancelled, and a sound that arrives after disposal is released on arrival.
     */
    @Override public void onDispose() {
        super.onDispose();
        disposed = true;
        if (soundLoad != null) {
            soundLoad.dispose();
        }
        if (sound != null) {
            sound.dispose();
        }
    }

    @Override public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean childrenChanged) {
        super.drawContent(batch, shapeRenderer, parentAlpha, childrenChanged);
        // Half the viewport's world height, which is the vertical middle that triggers playback.
        float offsetY = getStage().getViewport().getWorldHeight() / 2;
        // play once the actor reaches the vertical middle of the viewport
        if (getY() + getParent().getY() - offsetY  <= 0) {
            // soundId == 0 limits playback to one start per arming, so the clip does not restart
            // on every frame below the middle; nothing plays until the load has set the sound.
            if (sound != null && soundId == 0) {
                stateTime = 0;
                soundId = sound.play();
            }
        } else {
            // Above the middle, once more than the clip's duration has passed since playback began
            // (for example more than 3 seconds for a 3 s clip), soundId is cleared so that the
            // next crossing plays the clip again.
            if (stateTime > getData().getDuration()) {
                soundId = 0;
            }
        }
        // The timer moves forward on every frame in both branches, using the frame delta in
        // seconds.
        stateTime += Gdx.graphics.getDeltaTime();
    }

    /**
     * Only the name label decides readiness; the sound load does not hold it back.
     */
    @Override public boolean isReady() {
        return textActor.isReady();
    }
}
