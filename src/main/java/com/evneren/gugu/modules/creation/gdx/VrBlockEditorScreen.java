/*
 * A block editor for a panoramic VR block, with a seek strip at the top. The strip shows the
 * panorama thumbnail with a movable window whose x follows the camera's horizontal position.
 * render moves the window from cameraX every frame. pan moves the camera from three sources: a
 * drag on the window, a drag on the empty scene, or, with an entity selected, the base class's
 * drag. setBlockData stores its data and rebuilds the block only while shown, and show replays it.
 * capture writes the current block to its local file and returns its data.
 */
package com.evneren.gugu.modules.creation.gdx;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.VrBlock;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;
import com.evneren.lib.gdx.scene2d.MaskRectShapeLayer;
import com.evneren.lib.gdx.scene2d.RectShapeActor;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;

/**
 * VR编辑界面控制器
 */
public class VrBlockEditorScreen extends BlockEditorScreen {
    private VrBlockData vrBlockData;
    private Layer coverLayer;
    private FileActor vrThumbnailActor;
    private MaskRectShapeLayer maskRectShapeLayer;

    @Override
    protected void initResources(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super.initResources(assetManager, batch, shapeRenderer);
        // The strip and the half-transparent band at y 700 live in one cover layer. That layer is
        // placed under the menu.
        coverLayer = new Layer(assetManager, batch, shapeRenderer, 1000);
        maskRectShapeLayer = new MaskRectShapeLayer(assetManager, batch, shapeRenderer, 0);
        maskRectShapeLayer.setBounds(0, 0, 640f, 100);
        maskRectShapeLayer.setShapeType(ShapeRenderer.ShapeType.Line);
        vrThumbnailActor = new FileActor(assetManager, shapeRenderer);
        // The thumbnail sits in the middle 200 units of the 640-wide strip. It ignores touches, so
        // a drag on it can reach the shape.
        vrThumbnailActor.setBounds(220, 0, 200, 100);
        vrThumbnailActor.setTouchable(Touchable.disabled);
        maskRectShapeLayer.addActor(vrThumbnailActor);
        // The shape set here is the window that moves over the thumbnail; pan tests the touch-down
        // target against it.
        maskRectShapeLayer.setShapeSize(80, 100);
        coverLayer.addActor(maskRectShapeLayer);
        RectShapeActor rectShapeActor = new RectShapeActor(assetManager, shapeRenderer);
        rectShapeActor.setColor(CreationUtil.COLOR_BLACK_HALF_ALPHA);
        rectShapeActor.setShapeType(ShapeRenderer.ShapeType.Filled);
        rectShapeActor.setBounds(0, 700f, 640f, 100);
        rectShapeActor.setTouchable(Touchable.disabled);
        coverLayer.addActor(rectShapeActor);
        stage.addActorBefore(menuLayer, coverLayer);
    }

    /**
     * Narrows the base result to VrBlock so getData yields VrBlockData with its camera fields.
     */
    @Override
    protected VrBlock getCurrentEditBlock() {
        return (VrBlock) super.getCurrentEditBlock();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        moveVrBlockSeekBar();
    }

    private void moveVrBlockSeekBar() {
        final VrBlock currentEditBlock = getCurrentEditBlock();
        if (currentEditBlock != null) {
            // Maps cameraX proportionally onto the thumbnail. For example, cameraX 1000 on a width
            // of 4000, with the thumbnail at x 220 and 200 wide, gives 220 + 200 * 0.25 = 270.
            maskRectShapeLayer.setShapePosition(vrThumbnailActor.getX() + vrThumbnailActor.getWidth() * (currentEditBlock.getData().getCameraX() / currentEditBlock.getData().getWidth()), 0);
        }
    }

    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (getCurrentEditBlock() != null && getCurrentEditBlock().getData() != null) {
            VrBlockData vrBlockData = getCurrentEditBlock().getData();
            // A drag that started on the window scales the thumbnail delta up to block units. For
            // a block width of 4000 and a thumbnail width of 200, deltaX 5 moves cameraX by 100.
            if (maskRectShapeLayer.isTouchShape(listener.getTouchDownTarget())) {
                vrBlockData.setCameraX(vrBlockData.getCameraX() + deltaX * vrBlockData.getWidth() / vrThumbnailActor.getWidth());
            } else {
                if (selectedEntity == null) {
                    // With nothing selected, the camera moves against the drag so the scene
                    // follows the finger; with an entity selected, the base class handles the pan.
                    vrBlockData.setCameraX(vrBlockData.getCameraX() - deltaX);
                } else {
                    super.pan(listener, event, x, y, deltaX, deltaY);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (vrBlockData != null) {
            setBlockData(vrBlockData);
        }
    }

    /**
     * Loads the thumbnail from the block link, using the local path under the server public dir
     * and the remote public URL. It then replaces the block the same way setBlock does, disposing
     * the old data only when it is a different object.
     */
    public void setBlockData(VrBlockData vrBlockData) {
        this.vrBlockData = vrBlockData;
        if (isShow() && this.vrBlockData != null) {
            blockLayer.clear();
            if (getCurrentEditBlock() != null) {
                if (this.vrBlockData != getCurrentEditBlock().getData()) {
                    getCurrentEditBlock().getData().dispose();
                }
            }

            vrThumbnailActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), this.vrBlockData.getBlockLink()), Config.getQiniuPublicUrl() + this.vrBlockData.getBlockLink());

            final Block block = initBlock(this.vrBlockData);

            blockLayer.addActor(block);

            super.setCurrentEditBlock(block);
            getPresenter().setCurrentEditBlock(this.vrBlockData);
        }
    }

    /**
     * Sets a new file URL on the data before capturing. The block then writes its PNG to the local
     * file and the chain emits the same data object.
     */
    public Observable<VrBlockData> capture(final int outputW, final int outputH) {
        final VrBlock vrBlock = getCurrentEditBlock();
        if (vrBlock != null) {
            final String filePath = QiniuUtil.newQiniuComicTitlePath(QiniuUtil.newComicTitleFileName(vrBlock.getData().getOrder()));
            vrBlock.getData().setFileUrl(filePath);
            return vrBlock.capture(Pixmap.Format.RGBA8888, vrBlock.getData().getLocalFile().getAbsolutePath(), outputW, outputH)
                    .map(new Function<File, VrBlockData>() {
                        @Override
                        public VrBlockData apply(File file) throws Exception {
                            return vrBlock.getData();
                        }
                    });
        }
        // Returned when no VR block is current, so subscribers receive an error.
        return Observable.error(new Exception("全景未初始化"));
    }
}
