/*
 * Lets the user set a block's height by dragging, with each pan clamped to 400..1600 world units.
 * initBlock, or show replaying a block cached while hidden, rebuilds the stage: the block is
 * stretched to 1600 tall and overlaid by a translucent mask, a pointer button and two labels. Pan
 * gestures, caught by a capture listener on the stage, update tryBlockHeight. render then
 * repositions the mask and labels from tryBlockHeight, draws a two-colour bar, and draws a dashed
 * marker at the original height. The camera is y-down, so a larger height reaches lower on screen.
 * Callers read the result through getNewHeight.
 */
package com.evneren.gugu.modules.creation.gdx;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.DefaultTextActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;

import java.util.List;

public class ResetBlockSizeScreen extends AbsScreen implements CreationPresenter.View, IActorGestureListenerProxy {

    private CreationPresenter creationPresenter;

    protected GuguStage stage;

    /**
     * Every layout offset and size on this screen is multiplied by this factor, including the
     * 750-unit design width.
     */
    private final float UI_SCALE = 1.3008F;
    private ColorActor maskActor;
    private DefaultTextActor lblDesc;
    private AssetActor btnPoint;
    private Block block;
    private BlockData blockData;
    /**
     * Holds a block passed to initBlock while the screen is hidden; show replays it once and then
     * clears it.
     */
    private BlockData blockDataCache;

    private DefaultTextActor lblNum;

    private ColorEntityData colorEntityData;

    private Color maskColor = new Color(0xF2F2F299);
    private Color lblMaskColor = new Color(0x66);
    private Color lineColor = new Color(0x6666_66FF);

    private Color barColor = new Color(0xFCE2_69FF);
    private Color barDisColor = new Color(0xE5E5_E5FF);
    private Color lblColor = new Color(0xF8C0_3AFF);

    /**
     * Creates the stage and the reusable actors once; initBlock later puts them on the stage.
     * super.init comes last, after stage and actors exist.
     */
    @Override
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        OrthographicCamera camera = new OrthographicCamera();
        // setToOrtho(true) flips the y axis so y grows downward, which is why heights are measured
        // from the top edge at 0.
        camera.setToOrtho(true);
        ExtendViewport viewport = new ExtendViewport(750F * UI_SCALE, 1800F, camera);
        stage = new GuguStage(viewport, batch);
        // Centres the 750 * UI_SCALE design width: an ExtendViewport can report a wider world, and
        // half the extra goes on each side.
        screenPadding = (stage.getViewport().getWorldWidth() - 750F * UI_SCALE) / 2;
        stage.setDebugAll(false);
        maskActor = new ColorActor(assetManager, shapeRenderer);
        maskActor.setColor(maskColor);

        lblDesc = new DefaultTextActor(assetManager, shapeRenderer);
        lblDesc.setBgColor(lblMaskColor);
        btnPoint = new AssetActor(assetManager, shapeRenderer, "Images/Create/btn_zhizhen.png");

        lblNum = new DefaultTextActor(assetManager, shapeRenderer);
        lblNum.setAlign(Align.left);
        lblNum.setColor(lblColor);
        lblNum.setSingleLine(true);

        super.init(assetManager, batch, shapeRenderer);
    }

    /**
     * The height the block had when it was first passed in; render draws the dashed marker at this
     * y.
     */
    private float srcBlockHeight = 800f;
    /**
     * The height being tried by dragging; it starts at srcBlockHeight and is what getNewHeight
     * returns.
     */
    private float tryBlockHeight = 800f;

    private float screenPadding = 0;

    @Override
    public void resize(int width, int height) {
        // The padding must be recomputed after the viewport update, because the world width
        // changes with the screen aspect.
        stage.getViewport().update(width, height, true);
        screenPadding = (stage.getViewport().getWorldWidth() - 750F * UI_SCALE) / 2;
        resetSize();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        if (blockDataCache != null) {
            initBlock(blockDataCache);
            blockDataCache = null;
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (block != null) {
            // First pass, before the stage draws: the vertical bar at the right of the block.
            if (CreationUtil.startDrawShape(shapeRenderer, ShapeRenderer.ShapeType.Filled)) {

                float tx = screenPadding + 646f * UI_SCALE;

                shapeRenderer.setColor(barColor);
                // The chosen part of the bar runs from the top edge down to the current height.
                shapeRenderer.rect(tx, 0f, 6f * UI_SCALE, tryBlockHeight);

                shapeRenderer.setColor(barDisColor);
                // The rest, down to 1600, uses the disabled colour. For example, at 900 it spans
                // 900..1600, 700 units tall.
                shapeRenderer.rect(tx, tryBlockHeight, 6f * UI_SCALE, 1600f - tryBlockHeight);

                CreationUtil.endDrawShape(shapeRenderer);
            }

            // The mask covers the block from the tried height to its 1600 bottom, so only the kept
            // part shows at full colour.
            maskActor.setSize(block.getWidth(), 1600f - tryBlockHeight);
            maskActor.setPosition(block.getX(), tryBlockHeight);

            if (lblDesc != null) {
                lblDesc.setPosition(block.getX(), tryBlockHeight);
            }

            if (lblNum != null) {
                // Places the number to the right of the pointer button and centres it vertically
                // against the button.
                lblNum.setPosition(btnPoint.getX() + 56f * UI_SCALE, btnPoint.getY() + (btnPoint.getHeight() - lblNum.getHeight()) / 2f);
            }

            stage.render(delta);

            // Second pass, after stage.render, so the dashed line is drawn on top of the block and
            // the mask.
            if (CreationUtil.startDrawShape(shapeRenderer, ShapeRenderer.ShapeType.Filled)) {
                shapeRenderer.set(ShapeRenderer.ShapeType.Line);
                shapeRenderer.setColor(lineColor);
                // Segments are 10 * UI_SCALE long every 12 * UI_SCALE. For a width of 100: iw is
                // about 6.41, so i runs 0..6 and draws 7 segments. The last one starts near 93.7
                // and is clamped from about 106.7 to 100.
                float iw = blockData.getWidth() / (12f * UI_SCALE);
                for (int i = 0; i < iw; i++) {
                    float x1 = block.getX() + i * (12f * UI_SCALE);
                    float x2 = x1 + (10f * UI_SCALE);
                    if (x2 > block.getWidth() + block.getX()) {
                        x2 = block.getWidth() + block.getX();
                    }
                    shapeRenderer.line(x1, srcBlockHeight, x2, srcBlockHeight);
                }
                CreationUtil.endDrawShape(shapeRenderer);
            }
        }
    }

    @Override
    public void setPresenter(CreationPresenter presenter) {
        creationPresenter = presenter;
    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        return creationPresenter;
    }

    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {

    }

    /**
     * When a drag ends, the number beside the pointer is shown again and the description goes back
     * to its fixed hint text.
     */
    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        lblNum.setVisible(true);
        lblDesc.setText("\u62d6\u52a8\u8c03\u8282\u9875\u9762\u957f\u5ea6");
    }

    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {

    }

    @Override
    public boolean longPress(ActorGestureListener listener, Actor actor, float x, float y) {
        return false;
    }

    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {

    }

    /**
     * deltaY is added straight to the height because y grows downward: dragging down lengthens the
     * block. For example, 1550 + 80 gives 1630, which is clamped to 1600.
     */
    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (blockData != null) {
            float nh = tryBlockHeight + deltaY;

            if (nh < 400f) {
                tryBlockHeight = 400f;
            } else if (nh > 1600f) {
                tryBlockHeight = 1600f;
            } else {
                tryBlockHeight = nh;
            }

            // Keeps the pointer button centred on the new height line.
            btnPoint.setPosition(btnPoint.getX(), tryBlockHeight - btnPoint.getHeight() / 2f);

            // Resizes the first color entity to the tried height and relays out its children, so
            // the preview follows the drag.
            if (colorEntityData != null) {
                colorEntityData.setHeight(tryBlockHeight);
                colorEntityData.requestChildrenLayout();
            }

            String h = String.valueOf(Math.round(tryBlockHeight));
            lblDesc.setText(h);
            lblNum.setText(h);
            // While dragging, the value is shown in the description label and the side number is
            // hidden; touchUp shows it again.
            lblNum.setVisible(false);
        }
    }

    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

    }

    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {

    }

    /**
     * Rounds the tried height, so 812.6 gives 813.
     */
    public int getNewHeight() {
        return Math.round(tryBlockHeight);
    }

    /**
     * If the screen is not shown, the data is only cached for show. Otherwise any previous,
     * different BlockData is disposed before being replaced, and the stage is rebuilt from
     * scratch.
     */
    public void initBlock(BlockData blockData) {
        if (isShow()) {

            boolean sameData = this.blockData == blockData;
            if (this.blockData != null && this.blockData != blockData) {
                this.blockData.dispose();
            }

            this.blockData = blockData;

            // Only the first entity of type "color" is tracked, and only if it is a
            // ColorEntityData; otherwise pan resizes nothing.
            List<MetaData> list = this.blockData.findEntitiesByType("color");
            if (list != null && list.size() > 0 && list.get(0) instanceof ColorEntityData) {
                colorEntityData = (ColorEntityData) list.get(0);
            } else {
                colorEntityData = null;
            }

            // Clearing the stage drops the previous block and actors; the gesture proxy is then
            // attached so this screen receives the stage's gestures.
            stage.clear();
            stage.addCaptureListener(new ActorGestureListenerProxy(this));

            // Original height must be read before setHeight(1600f) below overwrites it. It stays
            // as the dashed marker and the starting value. The same object passed again keeps the
            // height read the first time.
            if (!sameData) {
                srcBlockHeight = this.blockData.getHeight();
            }
            tryBlockHeight = srcBlockHeight;

            // The data is stretched to the full 1600 at the top so the whole range can be
            // previewed; the mask hides what lies beyond the tried height.
            this.blockData.setHeight(1600f);
            this.blockData.setY(0);
            block = new Block(assetManager, batch, shapeRenderer, this.blockData);
            // Order of addActor sets the draw order: block, then mask, pointer, description and
            // number on top.
            stage.addActor(block);
            stage.addActor(maskActor);
            stage.addActor(btnPoint);

            lblDesc.setWidth(this.blockData.getWidth());
            lblDesc.setText("\u62d6\u52a8\u8c03\u8282\u9875\u9762\u957f\u5ea6");
            stage.addActor(lblDesc);

            lblNum.setWidth(64f);
            lblNum.setText(String.valueOf(Math.round(tryBlockHeight)));
            stage.addActor(lblNum);

            resetSize();
        } else {
            blockDataCache = blockData;
        }
    }

    /**
     * Lays out positions that depend on screenPadding and tryBlockHeight; resize and initBlock
     * both call it.
     */
    private void resetSize() {
        if (block != null) {
            block.setX(screenPadding + 108f * UI_SCALE);
        }

        btnPoint.setSize(46f * UI_SCALE, 28f * UI_SCALE);
        btnPoint.setPosition(screenPadding + 616f * UI_SCALE, tryBlockHeight - btnPoint.getHeight() / 2);
        lblDesc.setHeight(38f * UI_SCALE);
        lblNum.setHeight(38f * UI_SCALE);
    }

}
