/*
 * Draws one left-aligned chat row in a libGDX scene: a round avatar, a name line, the message text
 * inside a nine-patch bubble, and an optional image. The setters only store state. Each
 * drawContent call first applies pending data once, then positions the children by Y offsets,
 * draws the bubble and resets the group's own height to fit. setStyle loads the bubble texture
 * asynchronously, so no bubble is drawn until that load emits. onDispose cancels a pending load
 * and unloads the texture.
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

public class MovieChatLeftActor extends AbsGroup {

    /**
     * Placeholder actors are shown while the matching FileActor reports not ready; drawContent
     * hides each once its file is ready.
     */
    private final AssetActor mAvatarLoading;
    private final AssetActor mImageAvatarLoading;
    private final AssetActor mImageLoading;
    private FileActor mAvatar;
    private MovieChatText mName;
    private MovieChatText mDesc;

    private AssetActor mBtnName;
    private FileActor mImageAvatar;
    private FileActor mImage;

    private ChatUserAction mData;

    private ChatStyle mStyle;

    private NinePatch patch;
    private Disposable patchDisposable;

    /**
     * Set by setData and cleared in drawContent after commitData, so file requests and text
     * updates happen on the next draw, not on every frame.
     */
    private boolean dataInvalid;
    private boolean isEditor;
    private boolean isSingle;

    /**
     * Holds the image URL last passed to onSetImage, so a frame only reloads when the URL changes;
     * it is reset to "" whenever no image is shown, so the next image always loads.
     */
    private String cacheImg;

    public MovieChatLeftActor(@NonNull GuguAssetManager guguAssetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(guguAssetManager, batch, shapeRenderer);
        // Only the width of 750 is fixed here; drawContent replaces the height every frame.
        setSize(750, 142);
        mAvatarLoading = new AssetActor(guguAssetManager, shapeRenderer, "Images/Movie/yhzy_tx.png", 80);
        mAvatarLoading.setX(24);
        mAvatarLoading.setVisible(false);
        addActor(mAvatarLoading);
        mImageAvatarLoading = new AssetActor(guguAssetManager, shapeRenderer, "Images/Movie/yhzy_tx.png", 80);
        mImageAvatarLoading.setX(24);
        mImageAvatarLoading.setVisible(false);
        addActor(mImageAvatarLoading);
        mImageLoading = new AssetActor(guguAssetManager, shapeRenderer, "Images/Movie/img5.png", 440);
        mImageLoading.setVisible(false);
        addActor(mImageLoading);
        mAvatar = new FileActor(guguAssetManager, shapeRenderer);
        mAvatar.setTouchable(Touchable.disabled);
        mAvatar.setSize(80, 80);
        mAvatar.setX(24);
        addActor(mAvatar);
        mName = new MovieChatText(guguAssetManager, shapeRenderer, "default", 12);
        mName.setTouchable(Touchable.enabled);
        mName.setAlign(Align.left);
        mName.setColor(Color.valueOf("#ffffff"));
        mName.setWidth(getWidth());
        mName.setHeight(getHeight());
        // The name starts 12 px right of the avatar: 24 + 80 + 12 = 116, which is also the
        // bubble's left edge in drawPatch.
        mName.setX(mAvatar.getX() + mAvatar.getWidth() + 12);
        addActor(mName);
        mDesc = new MovieChatText(guguAssetManager, shapeRenderer, "default", 14);
        mDesc.setTouchable(Touchable.enabled);
        mDesc.setAlign(Align.left);
        mDesc.setColor(Color.valueOf("#000000"));
        mDesc.setWidth(440);
        mDesc.setHeight(62);
        // The text starts at 24 + 80 + 54 = 158, which leaves 42 px of bubble padding to the left
        // of the text.
        mDesc.setX(mAvatar.getX() + mAvatar.getWidth() + 54);
        addActor(mDesc);
        mBtnName = new AssetActor(guguAssetManager, shapeRenderer, "Images/Movie/icon_xg_30.png", 26);
        addActor(mBtnName);
        mImageAvatar = new FileActor(guguAssetManager, shapeRenderer);
        mImageAvatar.setTouchable(Touchable.disabled);
        mImageAvatar.setSize(80, 80);
        mImageAvatar.setX(24);
        addActor(mImageAvatar);
        mImage = new FileActor(guguAssetManager, shapeRenderer);
        addActor(mImage);
    }


    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean drawChildren) {
        super.drawContent(batch, shapeRenderer, parentAlpha, drawChildren);
        // The batch colour is saved here and restored at the end.
        Color preColor = batch.getColor();
        if (mData != null) {
            if (dataInvalid) {
                dataInvalid = false;
                commitData();
            }
            // In single mode the name height drops to 0, so the height sums below lose the name
            // line and the 10 px gap adds no offset.
            if (isSingle) {
                mDesc.setY(mAvatar.getY() + 24);
                mName.setText("");
                mName.setVisible(false);
                mName.setHeight(0);
            } else {
                mName.setVisible(true);
                // The text sits 34 px above the top of the name line, because Y grows upward in
                // this layout.
                mDesc.setY(mName.getY() + mName.getHeight() + 10 + 24);
            }
            mBtnName.setX(mName.getX() + mName.getTextWidth() + 20);
            mBtnName.setY(mDesc.getY() - 6 - 24 - mBtnName.getHeight());
            mBtnName.setVisible(isEditor && !isSingle);
            // Images appear only outside the editor and only with a non-empty URL; the second
            // avatar is shown only when there is also text, because the image then forms its own
            // row.
            if (!isEditor && mData.img != null && !TextUtils.isEmpty(mData.img.url)) {
                mImageAvatar.setVisible(!TextUtils.isEmpty(mData.text));
                mImage.setVisible(true);
                // An empty cache or a changed URL starts a new load; the same URL on later frames
                // does nothing.
                if (TextUtils.isEmpty(cacheImg)) {
                    onSetImage();
                } else {
                    if (!cacheImg.equals(mData.img.url)) {
                        onSetImage();
                    }
                }
            } else {
                cacheImg = "";
                mImage.setHeight(0);
                mImage.setVisible(false);
                mImageAvatar.setVisible(false);
            }
            // The image row starts 88 px above the text top: the bubble reaches 24 px above the
            // text, and 64 px remain as a gap.
            mImageAvatar.setY(mDesc.getY() + mDesc.getHeight() + 48 + 40);
            if (!TextUtils.isEmpty(mData.text)) {
                // With text, the image sits beside its own avatar; without text, it takes the
                // bubble's place in the first row.
                mImage.setX(mImageAvatar.getX() + mImageAvatar.getWidth() + 12);
                mImage.setY(mImageAvatar.getY());
            } else {
                mImage.setX(mAvatar.getX() + mAvatar.getWidth() + 12);
                if (isSingle) {
                    mImage.setY(mAvatar.getY());
                } else {
                    mImage.setY(mName.getY() + mName.getHeight() + 10);
                }
            }
            // The image placeholder takes the image's computed size and position so it fills the
            // same box until the thumbnail is ready.
            if (!isEditor && !mImage.isReady() && mData.img != null && !TextUtils.isEmpty(mData.img.url)) {
                mImageLoading.setVisible(true);
                mImageLoading.setSize(mImage.getWidth(), mImage.getHeight());
                mImageLoading.setX(mImage.getX());
                mImageLoading.setY(mImage.getY());
            }
            // patch stays null until setStyle's load emits. Outside the editor, an empty message
            // draws no bubble. The editor always uses width 494 and a height of at least 62 + 48 =
            // 110. The viewer fits the bubble to the text width plus 78 and a height of at least
            // 20 + 48 = 68.
            if (patch != null) {
                if (TextUtils.isEmpty(mData.text)) {
                    if (isEditor) {
                        drawPatch(494, (mDesc.getHeight() < 62 ? 62 : mDesc.getHeight()) + 48);
                    }
                } else {
                    if (isEditor) {
                        drawPatch(494, (mDesc.getHeight() < 62 ? 62 : mDesc.getHeight()) + 48);
                    } else {
                        drawPatch(mDesc.getTextWidth() + 78, (mDesc.getHeight() < 20 ? 20 : mDesc.getHeight()) + 48);
                    }
                }
            }
            mAvatarLoading.setY(mAvatar.getY());
            mImageAvatarLoading.setVisible(mImageAvatar.isVisible());
            mImageAvatarLoading.setY(mImageAvatar.getY());
            // This is the bubble height, with a floor of 80 so the row is never shorter than the
            // avatar; a 30 px text gives 78, which is raised to 80.
            float maxHeight = (mDesc.getHeight() < 20 ? 20 : mDesc.getHeight()) + 48;
            if (maxHeight < 80) {
                maxHeight = 80;
            }
            // The image height is also floored at 80 so that a tiny image still leaves room for
            // its avatar.
            float maxImgHeight = (mImage.getHeight() < 80 ? 80 : mImage.getHeight());
            // The row height adds up the rows shown. Take a single row with text and a 440 px
            // image: 440 + maxHeight + 40 + 40; with maxHeight 80 that is 600.
            if (isSingle) {
                if (isEditor || mData.img == null || TextUtils.isEmpty(mData.img.url)) {
                    setHeight(maxHeight);
                } else {
                    if (TextUtils.isEmpty(mData.text)) {
                        setHeight(maxImgHeight + 40);
                    } else {
                        setHeight(maxImgHeight + maxHeight + 40 + 40);
                    }
                }
            } else {
                if (isEditor || mData.img == null || TextUtils.isEmpty(mData.img.url)) {
                    setHeight(maxHeight + mName.getHeight() + 10);
                } else {
                    if (TextUtils.isEmpty(mData.text)) {
                        setHeight(maxImgHeight + mName.getHeight() + 10 + 40);
                    } else {
                        setHeight(maxImgHeight + maxHeight + 40 + mName.getHeight() + 10 + 40);
                    }
                }
            }
        }
        // The style's text colour, when set, overrides the desc colour on every frame, including
        // the colour set in the constructor.
        if (mStyle != null && mStyle.leftBubble != null && mStyle.leftBubble.textColor != null) {
            mDesc.setColor(Color.valueOf(mStyle.leftBubble.textColor));
        }
        // The avatar placeholder is toggled both ways here, while the image placeholders can only
        // be switched off here once their actors are ready.
        mAvatarLoading.setVisible(!mAvatar.isReady());
        if (mImageAvatarLoading.isVisible()) {
            mImageAvatarLoading.setVisible(!mImageAvatar.isReady());
        }
        if (mImageLoading.isVisible()) {
            mImageLoading.setVisible(!mImage.isReady());
        }
        batch.setColor(preColor);
    }

    private void drawPatch(float patchWidth, float patchHeight) {
        // The bubble is anchored 116 px into the group and 24 px below the text, and the origin is
        // set to that same point so rotation pivots there. Scale is applied to the size, so 1 is
        // passed as the scale arguments.
        patch.draw(batch,
                getX() + mAvatar.getX() + mAvatar.getWidth() + 12, getY() + mDesc.getY() - 24,
                getX() + mAvatar.getX() + mAvatar.getWidth() + 12, getY() + mDesc.getY() - 24,
                patchWidth * getScaleX(), patchHeight * getScaleY(),
                1, 1, getRotation());
    }

    private void onSetImage() {
        // The URL is recorded before loading, so later frames see it as current even while the
        // file is still pending.
        cacheImg = mData.img.url;
        onSetImageSize(mImage, 440, mData.img.width, mData.img.height);
        // The thumbnail URL asks for the computed box rounded up; a 440 x 247.5 box requests 440
        // wide and 248 tall.
        mImage.setFile(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), "chatThumbnail/" + mData.img.url),
                QiniuUtil.fixQiniuServerUrl(mData.img.url)
                        + "?imageMogr2/thumbnail/" + (int) Math.ceil(mImage.getWidth()) + "x/crop/x" + (int) Math.ceil(mImage.getHeight()) + "/format/jpg/ignore-error/1");
    }

    /**
     * The longer side becomes imgSize and the aspect ratio is capped at 1920:1080. For example,
     * 1000x500 gives 440x220, and 500x2000 (ratio 4) gives height 440 and width 440*1080/1920 =
     * 247.5. A non-positive width or height falls back to 440x440.
     */
    private void onSetImageSize(Actor target, int imgSize, float width, float height) {
        if (width <= 0 || height <= 0) {
            target.setSize(440, 440);
            return;
        }
        if (width >= height) {
            target.setWidth(imgSize);
            if (height / width > 1920f / 1080) {
                target.setHeight(imgSize * 1920f / 1080);
            } else {
                target.setHeight(imgSize * height / width);
            }
        } else {
            target.setHeight(imgSize);
            if (height / width > 1920f / 1080) {
                target.setWidth(imgSize * 1080f / 1920);
            } else {
                target.setWidth(imgSize * width / height);
            }
        }
    }


    private void commitData() {
        // Both avatars load the same round thumbnail, under the same local path and URL.
        mAvatar.setFile(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), "roundPic/" + mData.thumb),
                QiniuUtil.fixQiniuServerUrl(mData.thumb) + "?roundPic/radius/360");
        mImageAvatar.setFile(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), "roundPic/" + mData.thumb),
                QiniuUtil.fixQiniuServerUrl(mData.thumb) + "?roundPic/radius/360");
        // An empty message still reserves a 440-wide, 62-high text box, which keeps the editor
        // bubble at its full size.
        if (TextUtils.isEmpty(mData.text)) {
            mDesc.setTextWidth(440);
            mDesc.setHeight(62);
            mDesc.setText("");
        } else {
            mDesc.setText(mData.text);
        }
        mName.setText(mData.name);
        // The name is white in the editor and grey outside it.
        mName.setColor(isEditor ? Color.WHITE : Color.valueOf("#999999"));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDispose() {
        // The guard keeps a second dispose from unloading the texture twice. A non-null patch
        // means the current style had a bubble image, which is the key unloaded here.
        if (!isDisposed()) {
            if (patchDisposable != null && !patchDisposable.isDisposed()) {
                patchDisposable.dispose();
                patchDisposable = null;
            }
            if (patch != null) {
                assetManager.unload(mStyle.leftBubble.image);
                patch = null;
            }
            mData = null;
        }
        super.onDispose();
    }

    /**
     * Nothing is laid out here; the next drawContent picks up the new data through dataInvalid.
     */
    public void setData(ChatUserAction data) {
        mData = data;
        dataInvalid = true;
    }

    /**
     * A null style is ignored and the current one kept. Otherwise any pending load is cancelled
     * and the old texture unloaded before the new style is stored. A style without a bubble image
     * leaves patch null, so no bubble is drawn.
     */
    public void setStyle(final ChatStyle style) {
        if (style == null) {
            return;
        }
        if (patchDisposable != null && !patchDisposable.isDisposed()) {
            patchDisposable.dispose();
            patchDisposable = null;
        }
        if (patch != null) {
            if (mStyle != null && mStyle.leftBubble != null && mStyle.leftBubble.image != null) {
                assetManager.unload(mStyle.leftBubble.image);
            }
            patch = null;
        }
        mStyle = style;
        if (mStyle.leftBubble == null || mStyle.leftBubble.image == null) {
            return;
        }

        // The texture comes from the local public-dir path or from the public URL, and the
        // callback builds the nine-patch from the style's edge paddings.
        patchDisposable = assetManager.loadTexture(
                FileUtil.getFilePath(FileUtil.getServerPublicDir(), style.leftBubble.image),
                QiniuUtil.fixQiniuPublicUrl(style.leftBubble.image)).subscribe(new Consumer<Texture>() {
            @Override
            public void accept(Texture texture) {
                patch = new NinePatch(flipTextureRegion(texture,
                        style.leftBubble.leftEdgePadding,
                        style.leftBubble.rightEdgePadding,
                        style.leftBubble.topEdgePadding,
                        style.leftBubble.bottomEdgePadding));
            }
        });
    }

    public ChatStyle getStyle() {
        return mStyle;
    }

    public ChatUserAction getData() {
        return mData;
    }


    public void setEditor(boolean editor) {
        isEditor = editor;
    }

    // Splits the bubble texture into the nine regions of a nine-patch using the given edge paddings.
    private FlipTextureRegion[] flipTextureRegion(Texture texture, int leftEdgePadding, int rightEdgePadding, int topEdgePadding, int bottomEdgePadding) {
        TextureRegion region = new TextureRegion(texture);
        int leftWidth = leftEdgePadding;
        int rightWidth = rightEdgePadding;
        // The middle takes whatever the paddings leave; a 100 px wide texture with paddings 30 and
        // 20 gives a 50 px middle column.
        int middleWidth = region.getRegionWidth() - leftWidth - rightWidth;
        int topHeight = topEdgePadding;
        int bottomHeight = bottomEdgePadding;
        int middleHeight = region.getRegionHeight() - topHeight - bottomHeight;
        FlipTextureRegion[] patches = new FlipTextureRegion[9];
        // The rows are cut at y offsets bottomHeight + middleHeight, bottomHeight and 0, and any
        // region with zero width or height stays null.
        if (topHeight > 0) {
            if (leftWidth > 0) patches[0] = new FlipTextureRegion(region, 0, bottomHeight + middleHeight, leftWidth, topHeight);
            if (middleWidth > 0) patches[1] = new FlipTextureRegion(region, leftWidth, bottomHeight + middleHeight, middleWidth, topHeight);
            if (rightWidth > 0) patches[2] = new FlipTextureRegion(region, leftWidth + middleWidth, bottomHeight + middleHeight, rightWidth, topHeight);
        }
        if (middleHeight > 0) {
            if (leftWidth > 0) patches[3] = new FlipTextureRegion(region, 0, bottomHeight, leftWidth, middleHeight);
            if (middleWidth > 0) patches[4] = new FlipTextureRegion(region, leftWidth, bottomHeight, middleWidth, middleHeight);
            if (rightWidth > 0) patches[5] = new FlipTextureRegion(region, leftWidth + middleWidth, bottomHeight, rightWidth, middleHeight);
        }
        if (bottomHeight > 0) {
            if (leftWidth > 0) patches[6] = new FlipTextureRegion(region, 0, 0, leftWidth, bottomHeight);
            if (middleWidth > 0) patches[7] = new FlipTextureRegion(region, leftWidth, 0, middleWidth, bottomHeight);
            if (rightWidth > 0) patches[8] = new FlipTextureRegion(region, leftWidth + middleWidth, 0, rightWidth, bottomHeight);
        }

        // When only the right column has width, it is moved into the middle column slots.
        if (leftWidth == 0 && middleWidth == 0) {
            patches[1] = patches[2];
            patches[4] = patches[5];
            patches[7] = patches[8];
            patches[2] = null;
            patches[5] = null;
            patches[8] = null;
        }
        // When only the bottom row has height, it is moved into the middle row slots, just as a
        // lone right column is moved above.
        if (topHeight == 0 && middleHeight == 0) {
            patches[3] = patches[6];
            patches[4] = patches[7];
            patches[5] = patches[8];
            patches[6] = null;
            patches[7] = null;
            patches[8] = null;
        }
        return patches;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }
}
