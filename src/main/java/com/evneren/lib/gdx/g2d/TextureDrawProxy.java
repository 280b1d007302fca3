/*
 * Draws either a texture or a looping sprite-sheet animation for a scene2d Actor, loading the
 * texture through GuguAssetManager from a local path with an optional remote URL. setFile records
 * the source and frame settings, releases the previous path's asset and starts load. The load
 * subscription fills the region and builds the animation when the texture arrives. isReady holds
 * back draw until the manager reports the path as loaded and the matching region or animation
 * exists. dispose releases the subscription and the asset. draw uses the actor's position, size,
 * origin, scale and rotation.
 */
package com.evneren.lib.gdx.g2d;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.lib.gdx.GuguAssetManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class TextureDrawProxy {

    private Disposable disposable;
    private GuguAssetManager assetManager;
    private FlipTextureRegion textureRegion;
    private Animation<FlipTextureRegion> animation;
    private String filePath;
    private String remoteUrl;
    private int frames;
    private int fps;
    private int frameRow;
    private int frameCol;
    private float stateTime;
    /**
     * Multiplies the actor's x scale in draw; 1 keeps the image as is, and -1 mirrors it
     * horizontally.
     */
    private int flipped = 1;
    private boolean isAnimation = false;

    public TextureDrawProxy(@NonNull GuguAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setFile(String filePath) {
        setFile(filePath, null);
    }

    public void setFile(String filePath, String remoteUrl) {
        setFile(filePath, remoteUrl, false, 0, 0, 0, 0);
    }

    public void setFile(String filePath, int fps, int frames, int frameRow, int frameCol) {
        setFile(filePath, null, fps, frames, frameRow, frameCol);
    }

    public void setFile(String filePath, String remoteUrl, int fps, int frames, int frameRow, int frameCol) {
        setFile(filePath, remoteUrl, true, fps, frames, frameRow, frameCol);
    }

    public void setFile(String filePath, String remoteUrl, boolean isAnimation, int fps, int frames, int frameRow, int frameCol) {
        this.isAnimation = isAnimation;
        this.fps = fps;
        this.frames = frames;
        this.frameRow = frameRow;
        this.frameCol = frameCol;
        // An empty path clears the drawable and releases the old asset without starting a new
        // load.
        if (TextUtils.isEmpty(filePath)) {
            textureRegion = null;
            animation = null;
            if (!TextUtils.isEmpty(this.filePath)) {
                assetManager.unload(this.filePath);
            }
            this.filePath = filePath;
            this.remoteUrl = remoteUrl;
            return;
        }

        // The same path returns here before load(). With animation settings the animation is
        // rebuilt from the loaded texture and the new fps and frame values.
        if (!TextUtils.isEmpty(this.filePath)) {
            if (this.filePath.equals(filePath)) {
                if (isAnimation() && textureRegion != null) {
                    animation = new Animation<>(1.0f / fps, FlipTextureRegion.splitAndPickFrames(textureRegion.getTexture(), frameRow, frameCol, frames));
                }
                return;
            }
        }

        // The region is dropped before load, so the first texture to arrive creates a new
        // FlipTextureRegion.
        textureRegion = null;
        animation = null;
        if (!TextUtils.isEmpty(this.filePath)) {
            assetManager.unload(this.filePath);
        }
        this.filePath = filePath;
        this.remoteUrl = remoteUrl;
        load();
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (!TextUtils.isEmpty(filePath)) {
            assetManager.unload(filePath);
        }
    }


    public int getFlipped() {
        return flipped;
    }

    public void setFlipped(int flipped) {
        this.flipped = flipped;
    }

    private boolean isAnimation() {
        // Both grid sides must be greater than one, so a 1x4 strip with fps 10 and 4 frames is
        // drawn as a single static image.
        return isAnimation && frameCol > 1 && frameRow > 1 && fps > 0 && frames > 1;
    }

    private void load() {
        if (!TextUtils.isEmpty(filePath)) {
            // A pending earlier load is cancelled so its texture cannot arrive later and overwrite
            // the new one.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = assetManager.loadTexture(filePath, remoteUrl).doOnNext(new Consumer<Texture>() {
                @Override
                public void accept(Texture texture) throws Exception {
                    if (textureRegion == null) {
                        textureRegion = new FlipTextureRegion(texture);
                    } else {
                        textureRegion.setRegion(texture);
                    }
                    if (isAnimation()) {
                        // Frames are grid cells taken in row-major order: a 512x256 sheet with 2
                        // rows, 4 columns and 6 frames gives 128x128 cells 0 to 5. Each cell is
                        // shown for 1/fps seconds, which is 0.1 s at fps 10.
                        animation = new Animation<>(1.0f / fps, FlipTextureRegion.splitAndPickFrames(texture, frameRow, frameCol, frames));
                    }
                }
            }).subscribe();
        }
    }

    public boolean isReady() {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // A region alone is not enough; the manager must also still report the path as loaded.
        if (!assetManager.isLoaded(filePath)) {
            return false;
        }
        if (isAnimation() == false && textureRegion != null) {
            return true;
        }

        if (isAnimation() && animation != null) {
            return true;
        }

        return false;
    }

    public void draw(@NonNull Actor parent, Batch batch, float parentAlpha, boolean resetStateTime) {
        if (!isReady()) {
            return;
        }
        TextureRegion textureRegion = this.textureRegion;
        if (isAnimation()) {
            if (resetStateTime) {
                // The delta is added after the reset, so the first drawn frame sits one frame's
                // delta into the animation, not at exactly zero.
                stateTime = 0;
            }
            stateTime += Gdx.graphics.getDeltaTime();
            // Looping keyframe lookup wraps stateTime over the whole animation length.
            textureRegion = animation.getKeyFrame(stateTime, true);
        }
        if (textureRegion == null) {
            return;
        }
        batch.draw(
                textureRegion ,
                parent.getX() + 0,
                parent.getY() + 0,
                parent.getOriginX(),
                parent.getOriginY() ,
                parent.getWidth(),
                parent.getHeight(),
                parent.getScaleX() * getFlipped(),
                parent.getScaleY(),
                parent.getRotation() );
    }

}
