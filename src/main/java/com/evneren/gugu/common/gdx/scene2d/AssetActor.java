/*
 * Draws one texture picked by an integer status, falling back to the STATUS_NORMAL texture when
 * the current status has none. setStatusTexture records an asset name per status and queues the
 * texture with the asset manager. drawContent builds the region lazily once that texture has
 * loaded. If the actor has no size yet, drawContent sizes it from the texture. isReady reports
 * true only after the texture has loaded and both dimensions are non-zero.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.common.gdx.GuguAssetManager;
import com.evneren.gugu.common.gdx.g2d.FlipTextureRegion;
import com.evneren.gugu.common.model.KeyValue;

public class AssetActor extends AbsActor {

    /**
     * Status keys used in statusRegion; any other int can also be given a texture through
     * setStatusTexture.
     */
    public static final int STATUS_NORMAL = 100;
    public static final int STATUS_OTHER = 98;
    public static final int STATUS_DISABLE = 99;

    private int status = STATUS_NORMAL;
    /**
     * Maps a status to its asset name (key) and its region (value); the value stays null until
     * drawContent sees the texture loaded.
     */
    protected final SparseArrayCompat<KeyValue<String, TextureRegion>> statusRegion = new SparseArrayCompat<>();

    public AssetActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName) {
        super(assetManager, shapeRenderer);
        init(assetName);
    }

    public AssetActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName, int size) {
        this(assetManager, shapeRenderer, assetName, size, size);
    }

    public AssetActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName, int width, int height) {
        this(assetManager, shapeRenderer, assetName);
        setSize(width, height);
    }

    private void init(String assetName) {
        setStatusTexture(STATUS_NORMAL, assetName);
    }

    /**
     * Touchable.disabled switches to STATUS_DISABLE; every other value resets to STATUS_NORMAL, so
     * a status such as STATUS_OTHER set earlier is lost.
     */
    @Override
    public void setTouchable(Touchable touchable) {
        super.setTouchable(touchable);
        if (touchable == Touchable.disabled) {
            setStatus(STATUS_DISABLE);
        } else {
            setStatus(STATUS_NORMAL);
        }
    }

    /**
     * A null asset name is ignored. Reusing a status replaces its entry with a null region, so the
     * new texture is wrapped on the next draw.
     */
    public void setStatusTexture(int status, String assetName) {
        if (assetName != null) {
            KeyValue<String, TextureRegion> statusEntity = new KeyValue<>(assetName, null);
            statusRegion.put(status, statusEntity);
            assetManager.load(statusEntity.key, Texture.class);
        }
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        // Unlike isReady, this does not require a non-zero size, because the steps below may
        // derive one.
        KeyValue<String, TextureRegion> status = statusRegion.get(getStatus());
        if (status == null) // get normal status
            status = statusRegion.get(STATUS_NORMAL);
        if (status != null) {
            // The region is built once, on the first draw after loading, and then reused.
            if (status.value == null && assetManager.isLoaded(status.key, Texture.class)) {
                Texture texture = assetManager.get(status.key, Texture.class);
                status.value = new FlipTextureRegion(texture);
            }
            if (status.value != null) {
                // Zero width and height take the texture size. A single zero side keeps the aspect
                // ratio: height 50 on a 100x200 region gives width 50 / 200 * 100 = 25.
                if (getWidth() == 0 && getHeight() == 0) {
                    setSize(status.value.getRegionWidth(), status.value.getRegionHeight());
                } else if (getWidth() == 0 && getHeight() != 0) {
                    float w = getHeight() / status.value.getRegionHeight() * status.value.getRegionWidth();
                    setSize(w, getHeight());
                } else if (getWidth() != 0 && getHeight() == 0) {
                    float h = getWidth() / status.value.getRegionWidth() * status.value.getRegionHeight();
                    setSize(getWidth(), h);
                }
                batch.draw(status.value, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        }
    }

    @Override
    public boolean isReady() {
        KeyValue<String, TextureRegion> status = statusRegion.get(getStatus());
        if (status == null) // get normal status
            status = statusRegion.get(STATUS_NORMAL);
        // An actor made without a size reports not ready until drawContent has sized it from the
        // loaded texture.
        return status != null && assetManager.isLoaded(status.key, Texture.class) && getWidth() != 0 && getHeight() != 0;
    }
}
