/*
 * Hosts the block editor in a libGDX screen: init builds a y-down camera, an extend viewport and a
 * stage, then adds one BlockEditorGroup sized 640 by 1138.3467 world units.
 * resetBlockEditorGroupLocation scales and places that group inside the stage, leaving room for
 * top and bottom padding given in dp, and runs again after resize, padding or data changes. Block
 * data, bridge and mask are kept in fields as well as passed to the group, so show can apply them
 * again. Selection, capture and mask calls go to the group, with fallbacks for when the group does
 * not exist yet.
 */
package com.evneren.gugu.module.movie.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 自定义动作Screen
 */
public class CustomActionScreen extends AbsScreen {

    private GuguStage stage;
    private BlockEditorGroup blockEditorGroup;

    /**
     * 逻辑桥梁对象
     */
    private IBlockEditorBridge blockEditorBridge;
    /**
     * 要编辑的BlockData
     */
    private BlockData blockData;
    /**
     * 要显示的蒙版
     */
    private String maskUrl;

    /**
     * Padding is kept in dp and turned into world units with stage.dpH2WorldSize on each layout
     * pass, so it keeps following the current stage height.
     */
    private float paddingTopDp = 44;
    private float paddingBottomDp = 55;

    /**
     * 对齐方式标志位，位 2 表示顶部对齐
     */
    private int align = 1;

    @Override
    @CallSuper
    public void init(GuguAssetManager guguAssetManager, Batch batch, ShapeRenderer renderer) {
        OrthographicCamera camera = new OrthographicCamera();
        // setToOrtho(true) puts the y axis downward, so positionY below is counted from the top of
        // the screen.
        camera.setToOrtho(true);
        // ExtendViewport keeps at least 640x400 world units and extends one axis to match the
        // screen's aspect ratio.
        ExtendViewport viewport = new ExtendViewport(640.0F, 400.0F, camera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);
        blockEditorGroup = new BlockEditorGroup(guguAssetManager, batch, renderer);
        blockEditorGroup.setSize(640.0F, 1138.3467F);
        stage.addActor(blockEditorGroup);
        // The group's position depends on the stage size, so it is laid out once here before the
        // base init runs.
        resetBlockEditorGroupLocation();
        super.init(guguAssetManager, batch, renderer);
    }

    /**
     * 重置blockEditorGroup的位置和大小
     */
    private void resetBlockEditorGroupLocation() {
        // setPadding or setBlockData can run before init, when the group is still null; the saved
        // values are used on the next layout pass.
        if (blockEditorGroup != null) {
            final float paddingTop = stage.dpH2WorldSize(paddingTopDp);
            final float paddingBottom = stage.dpH2WorldSize(paddingBottomDp);
            final float blockEditorWidth = stage.getWidth();
            final float blockEditorHeight = stage.getHeight() - paddingTop - paddingBottom;
            float scale;
            // Fit scale example: a 640x1000 stage with 40 and 50 units of padding leaves 640x910.
            // 910/640≈1.42 is not above 1138.35/640≈1.78, so the height limits the scale:
            // 910/1138.35≈0.80. Then x=(640-640*0.80)/2≈64.
            if ((blockEditorHeight / blockEditorWidth) > (blockEditorGroup.getHeight() / blockEditorGroup.getWidth())) {
                scale = blockEditorWidth / blockEditorGroup.getWidth();
            } else {
                scale = blockEditorHeight / blockEditorGroup.getHeight();
            }
            blockEditorGroup.setScale(scale);
            float positionY = (blockEditorHeight - scale * blockEditorGroup.getHeight()) / 2 + paddingTop;
            // The default align of 1 centres the group vertically in the free band. With bit 2
            // set, the group sits right under the top padding instead.
            if ((align & 2) > 0) {
                positionY = paddingTop;
            }
            blockEditorGroup.setPosition((blockEditorWidth - blockEditorGroup.getWidth() * scale) / 2, positionY);
        }
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        // Data passed in before init reached only the fields, so it is handed to the newly created
        // group here.
        if (blockData != null) {
            setBlockData(blockData, blockEditorBridge, maskUrl);
        }
    }


    @Override
    public void render(float delta) {
        stage.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        // The third argument centres the camera on the new world size before the group is placed
        // again.
        stage.getViewport().update(width, height, true);
        resetBlockEditorGroupLocation();
    }

    @Override
    public void dispose() {
        // The stage is disposed on an RxJava io thread, so this method returns before disposal
        // finishes.
        Observable.just(this).observeOn(Schedulers.io()).doOnNext(new Consumer<CustomActionScreen>() {
            @Override
            public void accept(CustomActionScreen screen) {
                stage.dispose();
            }
        }).subscribe();
    }

    public void setPadding(float paddingTop, float paddingBottom) {
        this.paddingTopDp = paddingTop;
        this.paddingBottomDp = paddingBottom;
        resetBlockEditorGroupLocation();
    }

    /**
     * The layout is not recomputed here. The new flag takes effect on the next resize, setPadding
     * or setBlockData call.
     */
    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * The values are stored before the null check so that show can apply them once the group
     * exists.
     */
    public void setBlockData(BlockData data, IBlockEditorBridge bridge, @Nullable String maskUrl) {
        this.blockData = data;
        this.blockEditorBridge = bridge;
        this.maskUrl = maskUrl;
        if (blockEditorGroup != null) {
            blockEditorGroup.setBlockEditorBridge(blockEditorBridge);
            blockEditorGroup.setBlockData(blockData);
            blockEditorGroup.setMaskUrl(maskUrl);
            resetBlockEditorGroupLocation();
        }
    }

    public void setBlockMask(String maskUrl) {
        this.maskUrl = maskUrl;
        if (blockEditorGroup != null) {
            blockEditorGroup.setMaskUrl(maskUrl);
        }
    }


    /**
     * 选择元素
     *
     * @param metaData 元素
     */
    public Observable<MetaData> selectEntity(MetaData metaData) {
        // With no group yet, the input is echoed back unchanged and nothing is selected.
        if (blockEditorGroup != null) {
            return blockEditorGroup.selectEntity(metaData);
        } else {
            return Observable.just(metaData);
        }
    }

    /**
     * 取消选中元素
     */
    public void cancelSelectedEntity() {
        if (blockEditorGroup != null) {
            blockEditorGroup.cancelSelectEntity();
        }
    }

    /**
     * 保存当前最终效果到文件
     *
     * @param target                目标文件
     * @param blurOutImagePixelRate 模糊并输出图片的像素比例
     * @param blurOutRadius         模糊半径
     */
    public Observable<File> captureCurrentBlock(final File target, final int blurOutImagePixelRate, final int blurOutRadius) {
        if (blockEditorGroup != null) {
            return blockEditorGroup.captureCurrentBlock(target, blurOutImagePixelRate, blurOutRadius);
        }
        // Before init there is nothing to capture, so the caller gets an error carrying a
        // localized data-init message.
        return Observable.error(new ToastException(AppUtils.getApplication().getString(R.string.gugu_data_init_error)));
    }

    /**
     * 保存当前最终效果到最终的路径
     *
     * @param blurOutImagePixelRate 模糊并输出图片的像素比例
     * @param blurOutRadius         模糊半径
     */
    public Observable<BlockData> captureCurrentBlockWithMask(final int blurOutImagePixelRate, final int blurOutRadius) {
        if (blockEditorGroup != null) {
            return blockEditorGroup.captureCurrentBlockWithMask(blurOutImagePixelRate, blurOutRadius);
        }
        return Observable.error(new ToastException(AppUtils.getApplication().getString(R.string.gugu_data_init_error)));
    }
}
