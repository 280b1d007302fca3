/*
 * Loads a texture through GuguAssetManager's reactive loadTexture and draws it, or an animation
 * cut from it, using the geometry of an attached Actor. setFile stores the animation settings and
 * swaps the asset: it unloads the old path and subscribes to the new load. The load callback then
 * builds the FlipTextureRegion and, when the settings qualify, the Animation. draw returns until
 * isReady is true, then draws either the static region or a looping key frame. dispose cancels a
 * pending load and unloads the current path.
 */
package com.evneren.gugu.common.gdx.g2d;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.gugu.common.gdx.GuguAssetManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@SuppressWarnings({"unused", "unchecked", "WeakerAccess"})
public class TextureDrawProxy {
    private String      filePath;
    private String      remoteUrl;
    private int         fps; // 动画fps
    private int         frames; // 动画总帧数
    private int         frameRow; // 动画帧布局， 行 & 列
    private int         frameCol; // 动画帧布局， 行 & 列
    // Multiplies scaleX in draw; -1 mirrors the image horizontally and 1 draws it as it is.
    private int         flipped = 1;
    private boolean     isAnimation = false;
    private GuguAssetManager assetManager;
    private Disposable  disposable;
    private FlipTextureRegion textureRegion;
    // Collects frame deltas across draws and is never reset, so a replaced animation resumes at
    // the same elapsed time.
    private float stateTime;
    private Animation<FlipTextureRegion> animation;

    public TextureDrawProxy(@NonNull GuguAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setFile(String filePath) {
        setFile(filePath, null);
    }

    public void setFile(String filePath, String remoteUrl) {
        // This overload turns animation off, whatever settings were used before.
        setFile(filePath, remoteUrl, false, 0, 0, 0, 0);
    }

    public void setFile(String filePath, int fps, int frames, int frameRow, int frameCol) {
        setFile(filePath, null, fps, frames, frameRow, frameCol);
    }

    public void setFile(String filePath, String remoteUrl, int fps, int frames, int frameRow, int frameCol) {
        setFile(filePath, remoteUrl, true, fps, frames, frameRow, frameCol);
    }

    // An empty path unloads the old file and clears the drawables. Passing the current path again
    // reloads nothing; with animation settings the animation is rebuilt from the loaded texture.
    public void setFile(String filePath, String remoteUrl, boolean isAnimation, int fps, int frames, int frameRow, int frameCol) {
        // The settings are stored before the path comparison, so an unchanged path still picks up
        // the new settings.
        this.isAnimation = isAnimation;
        this.fps = fps;
        this.frames = frames;
        this.frameRow = frameRow;
        this.frameCol = frameCol;
        if (TextUtils.isEmpty(filePath)) {
            this.textureRegion = null;
            this.animation = null;
            // The old path is unloaded before this.filePath is overwritten, because after that
            // line its name is lost.
            if (!TextUtils.isEmpty(this.filePath)) assetManager.unload(this.filePath);
            this.filePath = filePath;
            this.remoteUrl = remoteUrl;
        } else if (TextUtils.isEmpty(this.filePath) || !this.filePath.equals(filePath)) {
            this.textureRegion = null;
            this.animation = null;
            if (!TextUtils.isEmpty(this.filePath)) assetManager.unload(this.filePath);
            this.filePath = filePath;
            this.remoteUrl = remoteUrl;
            load();
        } else if (isAnimation() && textureRegion != null) {
            animation = new Animation<FlipTextureRegion>(1F / fps,
                    FlipTextureRegion.splitAndPickFrames(textureRegion.getTexture(), frameRow, frameCol, frames));
        }
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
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

    private boolean isAnimation () {
        // Animation needs at least a 2x2 grid, so a single-row strip with rows 1, cols 8 and
        // frames 8 is drawn as a static image.
        return isAnimation && frameCol > 1 && frameRow > 1 && fps > 0 && frames > 1;
    }

    private void load() {
        if (TextUtils.isEmpty(filePath)) return;
        // Cancels the previous subscription so that an earlier, slower load cannot set the region
        // after a new file has been requested.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        this.disposable = assetManager.loadTexture(filePath, remoteUrl).doOnNext(new Consumer<Texture>() {
            @Override
            public void accept(Texture texture) throws Exception {
                // An existing region object is reused by pointing it at the newly loaded texture.
                if (textureRegion == null) {
                    textureRegion = new FlipTextureRegion(texture);
                } else {
                    textureRegion.setRegion(texture);
                }
                if (isAnimation()) {
                    animation = new Animation<FlipTextureRegion>(1F / fps,
                            FlipTextureRegion.splitAndPickFrames(texture, frameRow, frameCol, frames));
                }
            }
        }).subscribe();
    }

    public boolean isReady() {
        // Requires the asset manager to report the file as loaded and the callback to have built
        // the drawable the current settings need, since the two can be out of step.
        return !TextUtils.isEmpty(filePath) && assetManager.isLoaded(filePath) &&
                ((!isAnimation() && textureRegion != null) || (isAnimation() && animation != null));
    }

    public void draw(@NonNull Actor attachActor, Batch batch, float parentAlpha, boolean isCapture) {
        if (!isReady()) return;
        FlipTextureRegion textureRegion = null;
        if (isAnimation()) {
            stateTime += Gdx.graphics.getDeltaTime();
            // Looping wraps the time. Example: 8 frames at 0.1 s each with stateTime 1.05 gives
            // index 10, which wraps to frame 2.
            textureRegion = animation.getKeyFrame(stateTime, true);
        } else {
            textureRegion = this.textureRegion;
        }
        if (textureRegion != null) {
            float x = attachActor.getX();
            float y = attachActor.getY();
            float originX = attachActor.getOriginX();
            float originY = attachActor.getOriginY();
            float width = attachActor.getWidth();
            float height = attachActor.getHeight();
            float scaleX = attachActor.getScaleX();
            float scaleY = attachActor.getScaleY();
            float rotation = attachActor.getRotation();
            // The flipped factor is applied to scaleX only, so mirroring is horizontal and the
            // vertical flip comes from FlipTextureRegion.
            batch.draw(textureRegion, x, y, originX, originY, width, height, scaleX * getFlipped(), scaleY, rotation);
        }
    }
}
