/*
 * Draws one texture chosen by the actor's status code, loading each status's image through the
 * shared asset manager. setStatusTexture registers a file name per status and queues its load.
 * drawContent looks up the current status and falls back to the normal entry. It binds a texture
 * region once the asset has loaded and sizes the actor from that region when width or height is
 * zero. setTouchable switches between the disabled and normal statuses, and isReady checks that
 * the chosen asset is loaded and the actor has a non-zero size.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.FlipTextureRegion;

public class AssetActor extends AbsActor {

    public static final int STATUS_NORMAL = 100;
    public static final int STATUS_DISABLE = 99;
    public static final int STATUS_OTHER = 98;

    private int status = STATUS_NORMAL;

    /**
     * Maps a status code to a file name and its region; the region stays null until the first draw
     * after the texture has loaded, then is cached in the same entry.
     */
    protected final SparseArrayCompat<KeyValue<String, TextureRegion>> statusRegion = new SparseArrayCompat<KeyValue<String, TextureRegion>>();

    public AssetActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName) {
        super(assetManager, shapeRenderer);
        init(assetName);
    }

    public AssetActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName, int size) {
        this(assetManager, shapeRenderer, assetName, size, size);
    }

    public AssetActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName, int width, int height) {
        this(assetManager, shapeRenderer, assetName);
        setSize((float) width, (float) height);
    }

    private void init(String file) {
        setStatusTexture(STATUS_NORMAL, file);
    }

    /**
     * Any touchable value other than disabled, including childrenOnly, resets the status to
     * normal, overwriting a custom status such as STATUS_OTHER.
     */
    @Override
    public void setTouchable(Touchable touchable) {
        super.setTouchable(touchable);
        if (Touchable.disabled == touchable) {
            setStatus(STATUS_DISABLE);
        } else {
            setStatus(STATUS_NORMAL);
        }
    }

    public void setStatusTexture(int status, String file) {
        // A null file is ignored, so any earlier entry for that status is kept.
        if (file == null) return;
        KeyValue<String, TextureRegion> assetResName = new KeyValue<String, TextureRegion>(file, null);
        // Putting the same status again replaces its entry, dropping a region already bound for
        // it.
        statusRegion.put(status, assetResName);
        assetManager.load(assetResName.key, Texture.class);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        // A status without its own texture draws the normal texture instead; with no normal entry
        // nothing is drawn.
        KeyValue<String, TextureRegion> assetResName = statusRegion.get(getStatus());
        if (assetResName == null) {
            assetResName = statusRegion.get(STATUS_NORMAL);
        }
        if (assetResName == null) return;

        // asset bind texture region
        if (assetResName.value == null && assetManager.isLoaded(assetResName.key, Texture.class)) {
            // Bound lazily on the first draw after loading finishes; later draws reuse the cached
            // region.
            Texture texture = assetManager.get(assetResName.key, Texture.class);
            assetResName.value = new FlipTextureRegion(texture);
        }
        // While the texture is still loading the draw is skipped, so the actor stays invisible
        // until then.
        if (assetResName.value == null) return;

        // With both sides zero the actor takes the region's pixel size; with one side zero the
        // other is derived to keep the region's aspect ratio; with both set the image is stretched
        // to fit.
        if (getWidth() == 0 && getHeight() == 0) {
            setSize(assetResName.value.getRegionWidth(), assetResName.value.getRegionHeight());
        } else {
            if (getWidth() == 0 && getHeight() != 0) {
                // Example: a height of 50 with a 200x100 region gives 50 / 100 * 200 = 100 as the
                // width.
                float width = getHeight() / assetResName.value.getRegionHeight() * assetResName.value.getRegionWidth();
                float height = getHeight();
                setSize(width, height);
            } else if (getWidth() != 0 && getHeight() == 0) {
                float width = getWidth();
                float height = getWidth() / assetResName.value.getRegionWidth() * assetResName.value.getRegionHeight();
                setSize(width, height);
            }
        }
        batch.draw(assetResName.value, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    @Override
    public boolean isReady() {
        KeyValue<String, TextureRegion> assetResName = statusRegion.get(getStatus());
        if (assetResName == null) {
            assetResName = statusRegion.get(STATUS_NORMAL);
        }
        // A loaded texture alone is not enough: width and height must also be non-zero, and
        // drawContent sets them from the region only once it draws with the texture.
        return assetResName != null && assetManager.isLoaded(assetResName.key, Texture.class) && getWidth() != 0 && getHeight() != 0;
    }

}
