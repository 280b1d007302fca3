/*
 * Lays out and draws one right-aligned chat entry: an avatar at the right edge, text to its left
 * inside a nine-patch bubble, and optionally an image row with a second avatar. setData stores a
 * ChatUserAction that drawContent applies lazily on the next draw. setStyle starts an asynchronous
 * bubble-texture load, and the bubble is skipped until that load arrives. Each frame drawContent
 * repositions the children from the text's measured size, toggles the loading placeholders and
 * resizes the group to fit, while editor mode keeps a fixed 440-wide text area and hides the
 * image.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.FlipTextureRegion;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.FileActor;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MovieChatRightActor extends AbsGroup {
    private final AssetActor mAvatarLoading;
    private final AssetActor mImageLoading;
    private FileActor mAvatar;
    private MovieChatText mDesc;
    private final AssetActor mImageAvatarLoading;
    private FileActor mImageAvatar;
    private FileActor mImage;
    private ChatUserAction mData;
    /**
     * Set by setData and cleared by drawContent just before it calls commitData, so new data is
     * applied once, during the next draw.
     */
    private boolean dataInvalid;
    private boolean isEditor;
    private NinePatch patch;
    private ChatStyle mStyle;
    private Disposable patchDisposable;
    private String cacheImg;

    public MovieChatRightActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        setSize(750f, 80f);

        mAvatarLoading = new AssetActor(assetManager, shapeRenderer, "Images/Movie/yhzy_tx.png", 80);
        mAvatarLoading.setX(getWidth() - mAvatarLoading.getWidth() - 24f);
        mAvatarLoading.setVisible(false);
        addActor(mAvatarLoading);

        mImageLoading = new AssetActor(assetManager, shapeRenderer, "Images/Movie/img5.png", 440);
        mImageLoading.setVisible(false);
        addActor(mImageLoading);

        mAvatar = new FileActor(assetManager, shapeRenderer);
        mAvatar.setTouchable(Touchable.disabled);
        mAvatar.setSize(80, 80);
        // Pinned 24 px from the right edge: 750 - 80 - 24 = 646.
        mAvatar.setX(getWidth() - mAvatar.getWidth() - 24f);
        addActor(mAvatar);

        mDesc = new MovieChatText(assetManager, shapeRenderer, "default", 14);
        mDesc.setTouchable(Touchable.enabled);
        mDesc.setAlign(Align.topLeft);
        mDesc.setWidth(440);
        mDesc.setTextWidth(440);
        mDesc.setHeight(62);
        // Initially 48 px left of the avatar (646 - 440 - 48 = 158); drawContent recomputes this x
        // on every frame.
        mDesc.setX(mAvatar.getX() - mDesc.getWidth() - 48);
        mDesc.setY(mAvatar.getY() + 24);

        mDesc.setHeight(getHeight());
        addActor(mDesc);

        mImageAvatarLoading = new AssetActor(assetManager, shapeRenderer, "Images/Movie/yhzy_tx.png", 80);
        mImageAvatarLoading.setX(getWidth() - mImageAvatarLoading.getWidth() - 24f);
        mImageAvatarLoading.setVisible(false);
        addActor(mImageAvatarLoading);

        mImageAvatar = new FileActor(assetManager, shapeRenderer);
        mImageAvatar.setTouchable(Touchable.disabled);
        mImageAvatar.setVisible(false);
        mImageAvatar.setSize(80, 80);
        mImageAvatar.setX(getWidth() - mAvatar.getWidth() - 24f);
        addActor(mImageAvatar);

        mImage = new FileActor(assetManager, shapeRenderer);
        mImage.setVisible(false);
        addActor(mImage);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer renderer, float parentAlpha, boolean clip) {
        super.drawContent(batch, renderer, parentAlpha, clip);
        Color c = batch.getColor();
        if (mData != null) {
            if (dataInvalid) {
                dataInvalid = false;
                commitData();
            }
            // Outside editor mode the box is placed so the measured text ends 54 px left of the
            // avatar, e.g. textWidth 200 gives 646 - 200 - 54 = 392.
            if (isEditor) {
                mDesc.setX(mAvatar.getX() - 440 - 48);
            } else {
                mDesc.setX(mAvatar.getX() - mDesc.getTextWidth() - 54);
            }
            if (!isEditor) {
                // The image's own avatar appears only when there is also text; an image-only entry
                // sits beside the main avatar instead.
                if (mData.img != null && !TextUtils.isEmpty(mData.img.url)) {
                    if (TextUtils.isEmpty(mData.text)) {
                        mImageAvatar.setVisible(false);
                    } else {
                        mImageAvatar.setVisible(true);
                    }
                    mImage.setVisible(true);
                    // Reload only when nothing is cached or the URL changed, since this runs on
                    // every draw; cacheImg is cleared whenever no image is shown.
                    if (TextUtils.isEmpty(cacheImg)) {
                        onSetImage();
                    } else {
                        if (!cacheImg.equals(mData.img.url)) onSetImage();
                    }
                } else {
                    cacheImg = "";
                    mImageAvatar.setVisible(false);
                    mImage.setVisible(false);
                    mImage.setHeight(0f);
                }
            }else {
                cacheImg = "";
                mImageAvatar.setVisible(false);
                mImage.setVisible(false);
                mImage.setHeight(0f);
            }
            mImageAvatar.setX(getWidth() - mImageAvatar.getWidth() - 24f);
            mImageAvatar.setY(mDesc.getY() + mDesc.getHeight() + 40 + 8);
            // With text, the image sits 12 px left of the second avatar; without text, it sits 12
            // px left of the main avatar and level with it.
            if (!TextUtils.isEmpty(mData.text)) {
                mImage.setX(mImageAvatar.getX() - mImage.getWidth() - 12);
                mImage.setY( mImageAvatar.getY());
            } else {
                mImage.setX(mAvatar.getX() - mImage.getWidth() - 12);
                mImage.setY(mAvatar.getY());
            }
            // The placeholder covers the image's bounds until it loads; the checks at the end hide
            // it once mImage is ready.
            if (!isEditor && !mImage.isReady()) {
                if (mData.img != null && !TextUtils.isEmpty(mData.img.url)) {
                    mImageLoading.setVisible(true);
                    mImageLoading.setSize(mImage.getWidth(),mImage.getHeight());
                    mImageLoading.setX(mImage.getX());
                    mImageLoading.setY(mImage.getY());
                }
            }
            // Editor mode draws a 455-wide bubble at least 62 + 48 tall, even with empty text;
            // outside it an image-only entry gets no bubble, and text gets textWidth + 15 by
            // max(height, 20) + 48, e.g. 200 wide and 30 high gives 215 x 78.
            if (patch != null) {
                if (TextUtils.isEmpty(mData.text)) {
                    if (isEditor) {
                        drawPatch(440 + 15, (mDesc.getHeight() < 62 ? 62 : mDesc.getHeight()) + 40 + 8);
                    }
                } else {
                    if (isEditor) {
                        drawPatch(440 + 15, (mDesc.getHeight() < 62 ? 62 : mDesc.getHeight()) + 40 + 8);
                    } else {
                        drawPatch(mDesc.getTextWidth() + 15, (mDesc.getHeight() < 20 ? 20 : mDesc.getHeight()) + 40 + 8);
                    }
                }
            }
            mAvatarLoading.setY(mAvatar.getY());
            mImageAvatarLoading.setVisible(mImageAvatar.isVisible());
            mImageAvatarLoading.setY(mImageAvatar.getY());

            // Both row heights have a floor of 80, the avatar size: text 30 high gives max(78, 80)
            // = 80, and an image 220 high gives 220.
            float _desc_y = mDesc.getHeight() + 48 < 80 ? 80 : mDesc.getHeight() + 48;
            float _img_y = mImage.getHeight() < 80 ? 80 : mImage.getHeight();

            // Image-only: image + 40; text and image: both rows + 80, e.g. 220 + 80 + 80 = 380;
            // otherwise the text row alone.
            if (!isEditor && mData.img != null && !TextUtils.isEmpty(mData.img.url)) {
                if (TextUtils.isEmpty(mData.text)) {
                    setHeight(_img_y + 40);
                } else {
                    setHeight(_img_y + _desc_y + 40 + 8 + 32);
                }
            }else {
                setHeight(_desc_y);
            }
        }
        if (mStyle != null && mStyle.rightBubble != null && mStyle.rightBubble.textColor != null) {
            mDesc.setColor(Color.valueOf(mStyle.rightBubble.textColor));
        }
        // Only the main avatar's placeholder is switched on here; the other two are switched on by
        // the layout above and only switched off here once their actor is ready.
        mAvatarLoading.setVisible(!mAvatar.isReady());
        if (mImageAvatarLoading.isVisible()) {
            mImageAvatarLoading.setVisible(!mImageAvatar.isReady());
        }
        if (mImageLoading.isVisible()) {
            mImageLoading.setVisible(!mImage.isReady());
        }
        batch.setColor(c);

    }

    /**
     * The bubble's right edge ends 18 px short of the avatar: x = avatar x - width - 72 and drawn
     * width = width + 54, so width 215 spans 359 to 628 beside an avatar at 646. The group's scale
     * is folded into the size, while 1, 1 is passed as the patch scale.
     */
    private void drawPatch(float width, float height) {
        patch.draw(batch,
                mAvatar.getX() - width - 48 - 24, getY(),
                mAvatar.getX() - width - 48 - 24, getY(),
                (width + 54) * getScaleX(), height * getScaleY(),
                1, 1,
                getRotation()
        );
    }

    /**
     * Caches the URL so drawContent stops re-calling this, then sizes mImage before setFile,
     * because the remote URL's thumbnail and crop parameters are the ceiled new width and height;
     * the local copy lives under chatThumbnail/.
     */
    private void onSetImage() {
        cacheImg = mData.img.url;
        onSetImageSize(mImage, 440, mData.img.width, mData.img.height);
        mImage.setFile(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), "chatThumbnail/" + mData.img.url),
                QiniuUtil.fixQiniuServerUrl(mData.img.url) + "?imageMogr2/thumbnail/" + ((int) Math.ceil(mImage.getWidth())) + "x/crop/x" + ((int) Math.ceil(mImage.getHeight())) + "/format/jpg/ignore-error/1"
        );
    }

    /**
     * Fits the image to baseWidth by its longer side: 1000 x 500 becomes 440 x 220 and 600 x 800
     * becomes 330 x 440. A portrait taller than 1920:1080 keeps width baseWidth * 1080 / 1920, so
     * 500 x 1000 becomes 247.5 x 440 rather than 220 x 440. Non-positive dimensions fall back to
     * 440 x 440.
     */
    private void onSetImageSize(Actor image, int baseWidth, float width, float height) {
        if (width <= 0 || height <= 0) {
            image.setSize(440, 440);
            return;
        }
        if (width >= height) {
            image.setWidth(baseWidth);
            float dh = height / width;
            if (dh > 1920f / 1080f) {
                image.setHeight(baseWidth * 1920f / 1080f);
            } else {
                image.setHeight(baseWidth * height / width);
            }
        } else {
            image.setHeight(baseWidth);
            float dh = height / width;
            if (dh > 1920f / 1080f) {
                image.setWidth(baseWidth * 1080f / 1920f);
            } else {
                image.setWidth(baseWidth * width / height);
            }
        }
    }

    /**
     * Loads the same round-cropped thumbnail into both avatars. Empty text also resets the box to
     * 440 x 62, because MovieChatText remeasures height and text width only for non-empty text and
     * would otherwise keep the previous entry's size.
     */
    private void commitData() {
        mAvatar.setFile(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), "roundPic/" + mData.thumb),
                QiniuUtil.fixQiniuServerUrl(mData.thumb) + "?roundPic/radius/360"
        );
        mImageAvatar.setFile(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), "roundPic/" + mData.thumb),
                QiniuUtil.fixQiniuServerUrl(mData.thumb) + "?roundPic/radius/360"
        );
        if (TextUtils.isEmpty(mData.text)) {
            mDesc.setTextWidth(440);
            mDesc.setHeight(62);
            mDesc.setText("");
        } else {
            mDesc.setText(mData.text);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDispose() {
        if (!isDisposed()) {
            // Skipped when already disposed; otherwise a bubble load still in flight is cancelled.
            // The texture is unloaded only if the patch exists, which requires a style whose
            // rightBubble.image was non-null.
            if (patchDisposable != null && !patchDisposable.isDisposed()) {
                patchDisposable.dispose();
                patchDisposable = null;
            }
            if (null != patch) {
                assetManager.unload(mStyle.rightBubble.image);
                patch = null;
            }
        }
        super.onDispose();
    }

    public void setData(ChatUserAction data) {
        mData = data;
        dataInvalid = true;
    }

    public ChatUserAction getData() {
        return mData;
    }

    public void setEditor(boolean editor) {
        isEditor = editor;
    }

    /**
     * A null style is ignored. Otherwise the pending load is cancelled and the old bubble texture
     * unloaded before the new style is stored, so the old callback no longer replaces the patch.
     * Until the new callback runs, patch stays null and no bubble is drawn.
     */
    public void setStyle(final ChatStyle style) {
        if (style == null) return;
        if (patchDisposable != null && !patchDisposable.isDisposed()) {
            patchDisposable.dispose();
            patchDisposable = null;
        }
        if (null != patch) {
            if (null != mStyle && null != mStyle.rightBubble && null != mStyle.rightBubble.image)
                assetManager.unload(mStyle.rightBubble.image);
            patch = null;
        }
        mStyle = style;
        if (mStyle.rightBubble != null && mStyle.rightBubble.image != null) {
            patchDisposable = assetManager.loadTexture(
                    FileUtil.getFilePath(FileUtil.getServerPublicDir(), style.rightBubble.image),
                    QiniuUtil.fixQiniuPublicUrl(style.rightBubble.image)
            ).subscribe(new Consumer<Texture>() {
                @Override
                public void accept(Texture texture) {
                    patch = new NinePatch(flipTextureRegion(
                            texture,
                            style.rightBubble.leftEdgePadding,
                            style.rightBubble.rightEdgePadding,
                            style.rightBubble.topEdgePadding,
                            style.rightBubble.bottomEdgePadding
                    ));
                }
            });
        }
    }

    public ChatStyle getStyle() {
        return mStyle;
    }

    /**
     * Cuts the texture into the nine slots NinePatch expects, skipping any region of zero or
     * negative size. Slots 0 to 2 take the texture's last bottom pixel rows and slots 6 to 8 its
     * first top rows; e.g. 100 x 60 with 20, 20, 10, 15 gives middle 60 x 35, patches[0] = (0, 45,
     * 20, 15) and patches[6] = (0, 0, 20, 10).
     */
    private FlipTextureRegion[] flipTextureRegion(Texture texture, int left, int right, int top, int bottom) {
        TextureRegion region = new TextureRegion(texture);
        int middleWidth = region.getRegionWidth() - left - right;
        int middleHeight = region.getRegionHeight() - top - bottom;

        FlipTextureRegion[] patches = new FlipTextureRegion[9];

        if (top > 0) {

            if (left > 0) patches[0] = new FlipTextureRegion(region, 0, top + middleHeight, left, bottom);

            if (middleWidth > 0)
                patches[1] = new FlipTextureRegion(region, left, top + middleHeight, middleWidth, bottom);

            if (right > 0)
                patches[2] = new FlipTextureRegion(region, left + middleWidth, top + middleHeight, right, bottom);
        }

        if (middleHeight > 0) {
            if (left > 0) patches[3] = new FlipTextureRegion(region, 0, top, left, middleHeight);

            if (middleWidth > 0)
                patches[4] = new FlipTextureRegion(region, left, top, middleWidth, middleHeight);

            if (right > 0)
                patches[5] = new FlipTextureRegion(region, left + middleWidth, top, right, middleHeight);

        }

        if (bottom > 0) {
            if (left > 0) patches[6] = new FlipTextureRegion(region, 0, 0, left, top);

            if (middleWidth > 0)
                patches[7] = new FlipTextureRegion(region, left, 0, middleWidth, top);

            if (right > 0)
                patches[8] = new FlipTextureRegion(region, left + middleWidth, 0, right, top);

        }

        // Moves the right column into the middle column's slots and empties the right slots.
        if (left == 0 && middleWidth == 0) { // 左方和中央区域的宽都为0
            patches[1] = patches[2];
            patches[4] = patches[5];
            patches[7] = patches[8];
            patches[2] = null;
            patches[5] = null;
            patches[8] = null;
        }
        // Likewise moves the last row into the middle row's slots and empties the last row.
        if (top == 0 && middleHeight == 0) { // 上方和中央区域的高都为0
            patches[3] = patches[6];
            patches[4] = patches[7];
            patches[5] = patches[8];
            patches[6] = null;
            patches[7] = null;
            patches[8] = null;
        }

        return patches;
    }
}
