/*
 * Shows a text entity in one of two modes chosen by its data. A free type entity, whose data is
 * not an adjustable dialogue, draws as the base cloud entity does. An adjustable entity draws a
 * nine-patch box whose opacity comes from the data's ext type. A CoverTextActor child draws the
 * text, and the entity counts as ready only when that actor and the current mode's background are
 * both ready. The patch texture is loaded on demand and unloaded on dispose.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.gdx.entity.CloudEntity;
import com.evneren.lib.gdx.GuguAssetManager;

import io.reactivex.disposables.Disposable;

public class CoverTextEntity extends CloudEntity {
    private CoverTextActor textActor;
    private static final String PATCH_PATH = "Images/Create/pangbai.9.png";
    private NinePatch patch;
    /**
     * The pending patch load; a new load starts only when this is null or disposed, so repeated
     * draws do not stack loads.
     */
    private Disposable patchDisposable;
    CoverTextEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull DialogueEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
        this.textActor = new CoverTextActor(assetManager, shapeRenderer, data);
        addActor(this.textActor);
    }

    @Override
    protected void initFileEntity() {
        if (isFreeType()) {
            super.initFileEntity();
        } else {
            loadAdjustableBg();
        }
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isDrawDebugLine) {
        if (isFreeType()) {
            super.drawContent(batch, shapeRenderer, parentAlpha, isDrawDebugLine);
        } else if (isPatchReady()) {
            // The patch shrinks around the box centre because the draw call takes the already
            // scaled size. For example, width 200 at scale 0.5 gives sx = x + 50 and a drawn width
            // of 100. The origin is passed relative to sx so rotation stays about the actor's
            // origin, and the scale arguments are 1.
            float sx = getX() + (getWidth() - getWidth() * getScaleX()) / 2;
            float sy = getY() + (getHeight() - getHeight() * getScaleY()) / 2;
            patch.draw(batch, sx, sy, getX() + getOriginX() - sx, getY() + getOriginY() - sy, getWidth() * getScaleX(), getHeight() * getScaleY(), 1, 1, getRotation());
        } else {
            // Until the patch is ready, no background is drawn and a load is requested each frame;
            // loadAdjustableBg ignores the request while a load is pending.
            loadAdjustableBg();
        }
    }

    @Override
    public void onDispose() {
        // The isDisposed check makes a second call do nothing, so the patch is never unloaded
        // twice.
        if (!isDisposed()) {
            if (!isFreeType()) {
                if (patchDisposable != null && !patchDisposable.isDisposed()) {
                    patchDisposable.dispose();
                }
                // Unloads only if the patch was built, which happens only after this entity's own
                // load has finished.
                if (patch != null) {
                    assetManager.unload(PATCH_PATH);
                }
            }

            super.onDispose();
        }
    }

    @Override
    public DialogueEntityData getData() {
        return (DialogueEntityData) super.getData();
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
    }

    @Override
    public void setScale(float scaleXY) {
        // Adjustable boxes ignore scale changes and keep whatever scale they already have.
        if (!isFreeType()) return;
        super.setScale(scaleXY);
    }

    @Override
    public void setFlipX(int flipX) {
        super.setFlipX(flipX);
        DialogueEntityData data = getData();
        // Mirrors the text inset across the box: width 200, content width 150 and content x 10
        // give a new x of 40, and a second flip restores 10.
        data.setContentX(getWidth() - data.getContentW() - data.getContentX());
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (!isFreeType()) {
            DialogueEntityData data = getData();
            // The content area keeps equal insets on opposite sides: width 200 with content x 10
            // gives a content width of 180, and the height works the same way with content y.
            data.setContentW(getWidth() - data.getContentX() * 2);
            data.setContentH(getHeight() - data.getContentY() * 2);
        }
    }

    @Override
    public boolean isReady() {
        return textActor.isReady() && ((isFreeType() && super.isReady()) || (!isFreeType() && isPatchReady()));
    }

    private boolean isPatchReady() {
        return patch != null && assetManager.isLoaded(PATCH_PATH);
    }

    private void loadAdjustableBg() {
        if (patchDisposable == null || patchDisposable.isDisposed()) {
            patchDisposable = assetManager.loadTexture(PATCH_PATH)
                    .subscribe(texture -> {
                        float alpha;
                        // transparent gives alpha 0 and semi gives 0.8; any other ext type,
                        // including null, is fully opaque.
                        if ("transparent".equals(getData().getExtType())) {
                            alpha = 0;
                        } else if ("semi".equals(getData().getExtType())) {
                            alpha = 0.8f;
                        } else {
                            alpha = 1;
                        }

                        // Six pixels on each edge form the fixed border, and the middle stretches
                        // to the box size.
                        patch = new NinePatch(texture, 6, 6, 6, 6);
                        patch.setColor(new Color(1, 1, 1, alpha));
                    });
        }
    }

    public boolean isFreeType() {
        return !getData().isAdjustableDialogue();
    }

    @Override
    protected int getChildrenDrawType() {
        return 2;
    }
}
