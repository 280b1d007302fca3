/*
 * A block editor for a storyboard panel, with an optional mask image drawn in a cover layer under
 * the menu. setBlock and setMaskUrl store their arguments and apply them only while the screen is
 * shown; show re-applies the stored block, and setBlock re-applies the stored mask. capture
 * renders the current block to its local file. When a mask URL is set, it downloads the mask image
 * first and makes transparent every output pixel whose mask pixel has nonzero alpha, then returns
 * the block's data.
 */
package com.evneren.gugu.modules.creation.gdx;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.BufferUtils;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class StoryboardBlockEditorScreen extends BlockEditorScreen {
    private Layer coverLayer;
    private FileActor maskActor;
    private String maskUrl;
    private BlockData blockData;

    @Override
    protected void initResources(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super.initResources(assetManager, batch, shapeRenderer);
        // The cover layer holds the mask actor; it takes no touches, so gestures reach the block
        // beneath it.
        coverLayer = new Layer(assetManager, batch, shapeRenderer, 5);
        coverLayer.setTouchable(Touchable.disabled);
        maskActor = new FileActor(assetManager, shapeRenderer);
        maskActor.setBounds(0, 0, 640f, 800f);
        coverLayer.addActor(maskActor);
        // Inserted before menuLayer, so the mask draws over the block but under the menu.
        stage.addActorBefore(menuLayer, coverLayer);
    }

    @Override
    public void show() {
        super.show();
        if (blockData != null) {
            setBlock(blockData);
        }
    }

    /**
     * The URL is always stored, so setBlock can apply it later. A loaded mask uses the local path
     * under the server public dir and the remote public URL built from the same relative path.
     */
    public void setMaskUrl(String url) {
        maskUrl = url;
        if (isShow() && maskActor != null) {
            if (TextUtils.isEmpty(maskUrl)) {
                maskActor.setFile(null, null);
            } else {
                maskActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), url), Config.getQiniuPublicUrl() + url);
            }
        }
    }

    /**
     * Rebuilds the block layer with a new Block for the data and registers it as the current edit
     * block, both here and with the presenter. The previous block's data is disposed only when it
     * is a different object.
     */
    public void setBlock(BlockData blockData) {
        this.blockData = blockData;
        if (isShow()) {
            if (blockData != null) {
                blockLayer.clear();
                if (getCurrentEditBlock() != null) {
                    if (blockData != getCurrentEditBlock().getData()) {
                        getCurrentEditBlock().getData().dispose();
                    }
                }

                final Block block = initBlock(blockData);

                blockLayer.addActor(block);

                super.setCurrentEditBlock(block);
                getPresenter().setCurrentEditBlock(blockData);
            }
            setMaskUrl(maskUrl);
        }
    }

    /**
     * The new file URL is set on the data before the chain is built, and it stays set even if the
     * capture later fails. The mask URL is copied now, so a later setMaskUrl does not affect this
     * capture.
     */
    public Observable<BlockData> capture(final int outputW, final int outputH) {
        final Block block = getCurrentEditBlock();
        if (block != null) {
            final String maskImageUrl = maskUrl;
            final String filePath = QiniuUtil.newQiniuComicTitlePath(QiniuUtil.newComicTitleFileName(block.getData().getOrder(), ".png"));
            block.getData().setFileUrl(filePath);
            // The boolean picks the branch: with no mask, the block writes its PNG directly. With
            // a mask, the mask is downloaded, raw pixels are captured, and the compositing runs on
            // the io scheduler.
            return Observable.just(TextUtils.isEmpty(maskImageUrl))
                    .flatMap(new Function<Boolean, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(Boolean isMaskEmpty) throws Exception {
                            if (isMaskEmpty) {
                                return block.capture(Pixmap.Format.RGBA8888, block.getData().getLocalFile().getAbsolutePath(), outputW, outputH);
                            }
                            final String maskFileUrl = Config.getQiniuPublicUrl() + maskImageUrl;
                            final File maskImageFile = FileUtil.getFile(FileUtil.getServerPublicDir(), maskImageUrl);
                            LogUtils.d("maskImageUrl=" + maskFileUrl + "  maskImageFile=" + maskImageFile);
                            return RepositoryProvider.providerDownload().download(maskFileUrl, maskImageFile)
                                    .flatMap(new Function<File, ObservableSource<byte[]>>() {
                                        @Override
                                        public ObservableSource<byte[]> apply(File file) throws Exception {
                                            return block.capturePixels(Pixmap.Format.RGBA8888, outputW, outputH);
                                        }
                                    })
                                    .observeOn(Schedulers.io())
                                    .map(new Function<byte[], File>() {
                                        @Override
                                        public File apply(byte[] pixels) throws Exception {
                                            LogUtils.d("start copy capture image");
                                            long copyStart = System.currentTimeMillis();
                                            Pixmap source = new Pixmap(outputW, outputH, Pixmap.Format.RGBA8888);
                                            BufferUtils.copy(pixels, 0, source.getPixels(), pixels.length);
                                            FileHandle maskEmpty = Gdx.files.absolute(maskImageFile.getAbsolutePath());
                                            Pixmap mask = new Pixmap(maskEmpty);
                                            // One scale maps output coordinates into the mask,
                                            // using the larger of the two axis ratios. For
                                            // example, a 1280x1600 mask over 640x800 output gives
                                            // s = 2, so output pixel (10, 20) samples mask pixel
                                            // (20, 40).
                                            float s = Math.max(mask.getWidth() * 1f / source.getWidth(), mask.getHeight() * 1f / source.getHeight());

                                            // With blending off, drawPixel with CLEAR replaces the
                                            // pixel with full transparency; with blending on, a
                                            // zero-alpha colour would leave it unchanged.
                                            source.setBlending(Pixmap.Blending.None);
                                            source.setColor(Color.CLEAR);
                                            for (int y = 0; y < source.getHeight(); y++) {
                                                for (int x = 0; x < source.getWidth(); x++) {
                                                    int pixel = mask.getPixel((int) (x * s), (int) (y * s));
                                                    // getPixel returns RGBA8888, so the low byte is the
                                                    // alpha; any nonzero alpha cuts a hole in the
                                                    // output.
                                                    int alpha = pixel & 0xFF;
                                                    float an = alpha / 255f;
                                                    if (an != 0) {
                                                        source.drawPixel(x, y);
                                                    }
                                                }
                                            }

                                            // The composited image overwrites the block's local
                                            // file, the same path the no-mask branch writes to.
                                            FileHandle copy = Gdx.files.absolute(block.getData().getLocalFile().getAbsolutePath());
                                            PixmapIO.writePNG(copy, source);
                                            mask.dispose();
                                            source.dispose();
                                            LogUtils.d("end output capture image.  duration:" + (System.currentTimeMillis() - copyStart));
                                            return copy.file();
                                        }
                                    });
                        }
                    })
                    .map(new Function<File, BlockData>() {
                        @Override
                        public BlockData apply(File file) throws Exception {
                            return block.getData();
                        }
                    });
        }
        // Returned when no block has been set, so subscribers get an error instead of a capture.
        return Observable.error(new Exception("分镜未初始化"));
    }
}
