/*
 * Storyboard cell that draws a block image through a child file actor sized to the data. While
 * selected, it also shows an edit button texture centred on the cell. The button texture is
 * requested in init and picked up lazily in drawFg once it has loaded, and clicks count only
 * inside that button's rectangle. Disposal unloads the texture and disposes the child actor before
 * the parent.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.FlipTextureRegion;
import com.evneren.lib.gdx.scene2d.FileActor;

public class StoryboardEntity extends CloudEntity {

    private static final String EDIT_TEXT_PATH = "Images/Create/btn_bianjigezi.png";
    private FlipTextureRegion editTextRegion;
    private FileActor blockActor;

    public StoryboardEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull StoryboardEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
    }

    @Override
    protected void init() {
        // The load is only queued; drawFg checks each frame whether it has finished.
        assetManager.load(EDIT_TEXT_PATH, Texture.class);

        blockActor = new FileActor(assetManager, shapeRenderer);
        blockActor.setBounds(0, 0, getData().getWidth(), getData().getHeight());
        // The child actor takes no touches, so they go to the entity itself.
        blockActor.setTouchable(Touchable.disabled);
        addActor(blockActor);

        super.init();
    }

    @Override
    public StoryboardEntityData getData() {
        return (StoryboardEntityData) super.getData();
    }

    @Override public void onMetaDataChanged() {
        // The block is optional; without one the actor keeps its previous file but is still
        // resized.
        if (getData().getBlock() != null) {
            blockActor.setFile(
                    getData().getBlock().getLocalFile().getAbsolutePath(),
                    getData().getBlock().getAbsoluteFileUrl()
            );
        }
        blockActor.setSize(getData().getWidth(), getData().getHeight());
        super.onMetaDataChanged();
    }

    @Override protected void sizeChanged() {
        super.sizeChanged();
        blockActor.setSize(getData().getWidth(), getData().getHeight());
    }

    @Override
    public void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isSelected) {
        // The parent's background is drawn here in the foreground pass, because the drawBg
        // override below draws nothing.
        super.drawBg(batch, shapeRenderer, parentAlpha, isSelected);
        if (editTextRegion == null && assetManager.isLoaded(EDIT_TEXT_PATH)) {
            editTextRegion = new FlipTextureRegion(assetManager.get(EDIT_TEXT_PATH, Texture.class));
        }
        if (editTextRegion != null && isSelected()) {
            // The button is 70% of the touchable width at a 4:1 ratio: touchable width 200 gives
            // 140 by 35, centred, with its origin at its own centre so scale and rotation act
            // around it.
            float w = getTouchableWidth() * 0.7f;
            float h = w / 4;
            batch.draw(
                    editTextRegion,
                    getX() + (getWidth() - w) * 0.5f,
                    getY() + (getHeight() - h) * 0.5f,
                    w * 0.5f,
                    h * 0.5f,
                    w,
                    h,
                    getScaleX(),
                    getScaleY(),
                    getRotation()
            );
        }
    }

    @Override public void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isSelected) {
    }

    @Override public void onDispose() {
        if (isDisposed()) return;
        assetManager.unload(EDIT_TEXT_PATH);
        blockActor.dispose();
        super.onDispose();
    }

    @Override protected int getChildrenDrawType() {
        return 1;
    }

    @Override public boolean isClickable() {
        return true;
    }

    @Override public boolean isClick(float x, float y) {
        // Same rectangle as the drawn button, in local unscaled and unrotated coordinates, with
        // strict bounds so edge points miss.
        float w = getTouchableWidth() * 0.7f;
        float h = w / 4;
        float rx = (getWidth() - w) * 0.5f;
        float ry = (getHeight() - h) * 0.5f;
        return x > rx && x < rx + w && y > ry && y < ry + h;
    }

    @Override protected float getTouchScale() {
        return 0.6666667f;
    }
}
