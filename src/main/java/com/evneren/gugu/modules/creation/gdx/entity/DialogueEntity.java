/*
 * Draws a dialogue bubble in one of two modes, chosen by the adjustable flag on its data. In free
 * type it defers to the parent's file-based drawing. In adjustable mode it loads a nine-patch
 * background asynchronously and stretches it over the entity's scaled bounds. A text actor child
 * created in the constructor shares the same data object, so content box changes made here in
 * setFlipX and sizeChanged reach that actor on its next frame. The entity reports ready only when
 * the text and the background of the active mode are both ready.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.lib.gdx.GuguAssetManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DialogueEntity extends CloudEntity {

    /**
     * Loaded and unloaded through the asset manager by this path, so each load in loadAdjustableBg
     * must be matched by the unload in onDispose.
     */
    private static final String PATCH_PATH = "Images/Create/pangbai.9.png";
    private NinePatch patch;
    private DialogueTextActor textActor;
    /**
     * Holds the pending or finished texture subscription; while it is not disposed,
     * loadAdjustableBg will not start a second load.
     */
    private Disposable patchDisposable;

    public DialogueEntity(@NonNull GuguAssetManager assetManager,
                          Batch batch, final ShapeRenderer shapeRenderer, @NonNull DialogueEntityData data) {
        super(assetManager, batch, shapeRenderer, data);

        textActor = new DialogueTextActor(assetManager, shapeRenderer, data);
        addActor(textActor);
    }

    @Override protected void initFileEntity() {
        // Adjustable mode skips creating the parent's file draw proxy and starts the nine-patch
        // load instead.
        if (isFreeType()) super.initFileEntity();
        else loadAdjustableBg();
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isSelected) {
        if (isFreeType()) super.drawContent(batch, shapeRenderer, parentAlpha, isSelected);
        else if (isPatchReady()) {
            patch.draw(batch,
                    getX() + (getWidth() - getWidth() * getScaleX()) / 2,
                    getY() + (getHeight() - getHeight() * getScaleY()) / 2,
                    getOriginX() - (getWidth() - getWidth() * getScaleX()) / 2,
                    getOriginY() - (getHeight() - getHeight() * getScaleY()) / 2,
                    getWidth() * getScaleX(),
                    getHeight() * getScaleY(),
                    1, 1,
                    getRotation()
            );
        } else loadAdjustableBg();
    }

    @Override public void onDispose() {
        if (isDisposed()) return;
        if (!isFreeType()) {
            // Cancels a load still in flight so its callback cannot assign a patch after disposal.
            if (patchDisposable != null && !patchDisposable.isDisposed()) patchDisposable.dispose();
            // Unloads only when a patch was built, meaning the texture was actually delivered.
            if (patch != null) assetManager.unload(PATCH_PATH);
        }

        super.onDispose();
    }

    private boolean isPatchReady() {
        return patch != null && assetManager.isLoaded(PATCH_PATH);
    }

    private void loadAdjustableBg() {
        if (patchDisposable == null || patchDisposable.isDisposed()) {
            patchDisposable = assetManager.loadTexture(PATCH_PATH)
                    .subscribe(new Consumer<Texture>() {
                        @Override
                        public void accept(Texture texture) {
                            // The ext type picks the alpha: "transparent" gives 0, "semi" gives
                            // 0.8, and anything else is opaque; it is applied through the patch
                            // colour.
                            float opacity;
                            if ("transparent".equals(getData().getExtType())) {
                                opacity = 0;
                            } else if ("semi".equals(getData().getExtType())) {
                                opacity = 0.8f;
                            } else {
                                opacity = 1;
                            }
                            // Keeps a 6-pixel border on every side unstretched.
                            patch = new NinePatch(texture, 6, 6, 6, 6);
                            patch.setColor(new Color(1, 1, 1, opacity));
                        }
                    });
        }
    }

    @Override public DialogueEntityData getData() {
        return (DialogueEntityData) super.getData();
    }

    @Override public void setRotation(float degrees) {
        // While adjustable, rotation calls are ignored and only free type bubbles rotate.
        if (!isFreeType()) return;
        super.setRotation(degrees);
    }

    @Override public void setScale(float scaleXY) {
        // While adjustable, scale calls are ignored, like rotation.
        if (!isFreeType()) return;
        super.setScale(scaleXY);
    }

    @Override public void setFlipX(int flipX) {
        super.setFlipX(flipX);
        DialogueEntityData data = getData();
        // Mirrors the content box horizontally: width 300, contentW 200 and contentX 20 give a new
        // contentX of 80.
        data.setContentX(getWidth() - data.getContentW() - data.getContentX());
    }

    @Override protected void sizeChanged() {
        super.sizeChanged();
        if (!isFreeType()) {
            DialogueEntityData data = getData();
            // Keeps the adjustable content box margins symmetric: width 300 with contentX 20 gives
            // contentW 260, and the same rule on Y sets the height.
            data.setContentW(getWidth() - data.getContentX() * 2);
            data.setContentH(getHeight() - data.getContentY() * 2);
        }
    }

    @Override public boolean isReady() {
        // && binds tighter than ||, so the text must be ready plus the background of whichever
        // mode is active.
        return textActor.isReady() && (isFreeType() && super.isReady() || !isFreeType() && isPatchReady());
    }

    public boolean isFreeType() {
        return !getData().isAdjustableDialogue();
    }

    @Override protected int getChildrenDrawType() {
        return 2;
    }
}
