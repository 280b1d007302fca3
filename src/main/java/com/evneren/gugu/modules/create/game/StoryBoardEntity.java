/*
 * Draws a storyboard cell as two layered images: a frame slice in the sprite holder and a story
 * picture in a separate holder below it, with a highlight and an edit tip button on top. Each
 * image is loaded from a local file into ResManager under a key. When loading fails, the file is
 * downloaded and the same method runs again from the callback, and a remembered path prevents a
 * second download. updateStoryboard swaps in new frame data and raises a flag, and the next
 * invalidate reloads the frame. Rotation, alpha, selection and destroy are extended so the extra
 * holders and sprites follow the base entity.
 */
package com.evneren.gugu.modules.create.game;

import android.text.TextUtils;

import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.data.StoryBoardData;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

public class StoryBoardEntity extends DrawEntity {

    /**
     * The story picture, kept apart from the inherited _sprite, which shows the frame slice.
     */
    private Sprite _storySprite;
    /**
     * Visible only while selected; isClickEditBtn tests touches against it.
     */
    private Sprite _tipsButton;
    /**
     * Attached before the sprite holder, so the story picture is drawn beneath the frame slice.
     */
    private Entity _storyHolder;
    /**
     * Attached last, so the highlight and tip button sit above both images.
     */
    private Entity _highLightHolder;
    /**
     * Set by updateStoryboard and cleared by invalidate after the reload.
     */
    private boolean isUpdateStoryFrame = false; // 更新分镜切片
    private boolean isUpdateStory = false; // 更新故事画面
    /**
     * Compared with the target path so that a load which still fails after a download reports an
     * error instead of downloading again.
     */
    private String _frameDownloadedPath; // 已下载过的分镜切片文件
    private String _storyDownloadedPath; // 已下载过的故事画面文件

    public StoryBoardEntity(StoryBoardData pData, float pX, float pY, float pWidth, float pHeight,
                            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pData, pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
    }

    @Override
    public StoryBoardData getEntityData() {
        // The constructor passes StoryBoardData, and this cast relies on that.
        return (StoryBoardData) super.getEntityData();
    }

    /**
     * Both image holders sit at the entity centre, so sprites attached at (0, 0) inside them are
     * centred on the entity.
     */
    @Override protected void setupEntityHolders() {
        _storyHolder = new Entity();
        attachChild(_storyHolder);
        _storyHolder.setPosition(getCenterX(), getCenterY());
        _spriteHolder = new Entity();
        attachChild(_spriteHolder);
        _spriteHolder.setPosition(getCenterX(), getCenterY());
        _highLightHolder = new Entity();
        attachChild(_highLightHolder);
        // Two thirds of the entity size, so a 300 by 180 entity gets a 200 by 120 highlight, which
        // starts hidden.
        _highlight = createBaseNode(hackHighLightSize(getWidth()),
                hackHighLightSize(getHeight()));
        _highlight.setPosition(getCenterX(), getCenterY());
        Color color = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
        color.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
        _highlight.setColor(color);
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        _highlight.setBlendFunction(770, 771);
        _highLightHolder.attachChild(_highlight);
        _highlight.setVisible(false);

        try {
            // Loads the tip texture from assets at 210 by 46 under a fixed key. Any failure is
            // logged and the entity carries on without a tip button, which later code checks for
            // null.
            ResManager.getInstance().loadRes("edit-storyboard", "Images/Create/edit_storyboard.png", ResPathType.TYPE_ASSET, 210, 46);
            ITextureRegion region = ResManager.getInstance().getTextureRegion("edit-storyboard");
            // If setup runs again, the earlier tip is replaced so that only one stays attached.
            if (_tipsButton != null) {
                _tipsButton.detachSelf();
                _tipsButton = null;
            }
            // 70% of the width and 12% of the height, then reduced to two thirds. For a 300-wide
            // entity, that gives 300 × 0.7 × 2/3 = 140.
            _tipsButton = new UniformColorSprite(getCenterX(), getCenterY(),hackHighLightSize(getWidth() * 0.7F), hackHighLightSize(getHeight() * 0.12F), region, getVertexBufferObjectManager());
            _highLightHolder.attachChild(_tipsButton);
            _tipsButton.setBlendFunction(770, 771);
            _tipsButton.setVisible(false);
        } catch (Exception e) {
            CreateUtils.traceError(this, "load res fail", e);
        }
    }

    /**
     * Scales any size to two thirds, so the highlight and tip are always smaller than the entity.
     */
    @Override public float hackHighLightSize(float size) {
        return size * 2.0f / 3.0f;
    }

    /**
     * Nothing loads without data. Otherwise, the frame slice is loaded before the story picture.
     */
    @Override protected void loadEntity() {
        // 分镜
        if (getEntityData() != null) {
            updateStoryFrame();
            // 故事
            updateStory();
        }
    }

    /**
     * Has three outcomes. A loaded texture becomes the frame sprite; a first failure starts a
     * download; a failure after that download shows an error.
     */
    private void updateStoryFrame() {
        CreateUtils.trace(this, "loadEntity() " + getEntityData().getDbId());
        String fileName = getEntityData().getFilename();
        String resPath = getEntityData().getFullpath();
        int col = getEntityData().getCol();
        int row = getEntityData().getRow();
        String key = getEntityData().getKey();
        Size size = null;
        // The local copy lives in the resource directory under the data's filename, while the
        // download URL is built from the data's full path.
        final String fullPath = FileUtil.getFilePath(FileUtil.getResDir(), fileName);

        CreateUtils.trace(this, "loadEntity()==key=" + key);
        CreateUtils.trace(this, "loadEntity()==resPath=" + resPath);
        CreateUtils.trace(this, "loadEntity()==fullPath=" + fullPath);

        // Any exception from loadRes leaves size null, which selects one of the two failure
        // branches below.
        try {
            size = ResManager.getInstance()
                    .loadRes(key, fullPath, ResPathType.TYPE_LOCAL,_entityData.getFrameW(), _entityData.getFrameH(), col,
                            row);
        } catch (Exception e) {
            CreateUtils.traceError(this, "load res fail", e);
        }

        String url = Config.getQiniuPublicUrl() + resPath;
        CreateUtils.trace(this, "loadEntity() cloud res " + fullPath);
        // A null size means the texture could not be loaded from the local file. The file is
        // downloaded once, and this method runs again from the callback; if it still cannot be
        // loaded, an error is shown. This path uses
        // Config.getQiniuPublicUrl, while updateStory uses QiniuApi.getQiniuServerURL.
        if (size == null && fullPath.equals(_frameDownloadedPath)) {
            Exception error = new Exception("load res fail " + fullPath);
            showResError(error, error.getMessage());
        } else if (size == null) {
            FileUtil.downloadFile(url, fullPath, new Callback() {
                @Override public void onSuccess(Result result) {
                    // Recorded before the retry, so the retry can tell that this file was already
                    // downloaded.
                    _frameDownloadedPath = fullPath;
                    updateStoryFrame();
                }

                @Override public void onFailed(Exception exception) {
                    showResError(exception, exception.getMessage());
                }
            });
        } else {
            // If the region lookup fails after a successful load, the error is logged and the
            // method returns before the detach, leaving any existing sprite in place.
            ITextureRegion region = null;
            try {
                region = ResManager.getInstance().getTextureRegion(key);
            } catch (Exception e) {
                CreateUtils.traceError(this, "load storyboard fail", e);
                return;
            }

            // The old slice is detached before the new one is attached, so only one frame sprite
            // stays in the holder.
            if (_sprite != null) {
                _sprite.detachSelf();
                _sprite = null;
            }

            _sprite = new UniformColorSprite(0, 0, getWidth(), getHeight(), region,
                    getVertexBufferObjectManager());
            _spriteHolder.attachChild(_sprite);

            try {
                // Usage is counted once for each sprite attached. A failure is only logged, and
                // the sprite still shows.
                ResManager.getInstance().incrementUsage(key);
            } catch (Exception e) {
                CreateUtils.traceError(this, "incrementUsage fail", e);
            }

            _sprite.setBlendFunction(770, 771);
            _sprite.setAlpha(1.0f);
        }
    }

    /**
     * Does the same for the story picture, but only when the block has a filename. The key is the
     * bare filename, and the file goes to the comic titles directory.
     */
    private void updateStory() {
        if (getEntityData().getBlock() == null
                || TextUtils.isEmpty(getEntityData().getBlock().getBlockFilename())) {
            return;
        }

        String resPath = getEntityData().getBlock().getBlockFilename();
        String fileName = FileUtil.stripFilename(resPath);
        String key = fileName;
        final String fullPath = FileUtil.getFilePath(FileUtil.getComicTitlesDir(), fileName);
        String url = QiniuApi.getQiniuServerURL() + resPath;
        int col = getEntityData().getCol();
        int row = getEntityData().getRow();

        CreateUtils.trace(this, "loadEntity()==key=" + key);
        CreateUtils.trace(this, "loadEntity()==resPath=" + resPath);
        CreateUtils.trace(this, "loadEntity()==fullPath=" + fullPath);

        Size size = null;
        try {
            size = ResManager.getInstance()
                    .loadRes(key, fullPath, ResPathType.TYPE_LOCAL,_entityData.getFrameW(), _entityData.getFrameH(), col,
                            row);
        } catch (Exception e) {
            CreateUtils.traceError(this, "load res fail", e);
        }

        // Uses the same once-only download rule, tracked through its own field so the two images
        // do not affect each other.
        if (size == null && fullPath.equals(_storyDownloadedPath)) {
            Exception error = new Exception("load res fail " + fullPath);
            showResError(error, error.getMessage());
        } else if (size == null) {
            FileUtil.downloadFile(url, fullPath, new Callback() {
                @Override public void onSuccess(Result result) {
                    _storyDownloadedPath = fullPath;
                    updateStory();
                }

                @Override public void onFailed(Exception exception) {
                    showResError(exception, exception.getMessage());
                }
            });
        } else {
            ITextureRegion region = null;
            try {
                region = ResManager.getInstance().getTextureRegion(key);
            } catch (Exception e) {
                CreateUtils.traceError(this, "load storyboard fail", e);
                return;
            }

            // Replaced, not stacked, on each successful load.
            if (_storySprite != null) {
                _storySprite.detachSelf();
                _storySprite = null;
            }

            _storySprite = new UniformColorSprite(0, 0, getWidth(), getHeight(), region,
                    getVertexBufferObjectManager());
            _storyHolder.attachChild(_storySprite);

            try {
                ResManager.getInstance().incrementUsage(key);
            } catch (Exception e) {
                CreateUtils.traceError(this, "incrementUsage fail", e);
            }

            _storySprite.setBlendFunction(770, 771);
            _storySprite.setAlpha(1.0f);
        }
    }

    /**
     * Deferred reloads run after the base invalidate. Each flag is cleared after its reload, even
     * one that only started a download, so the next invalidate does not repeat it.
     */
    @Override protected void invalidate() {
        super.invalidate();

        if (isUpdateStoryFrame) {
            updateStoryFrame();
            isUpdateStoryFrame = false;
        }

        if (isUpdateStory) {
            updateStory();
            isUpdateStory = false;
        }
    }

    /**
     * The tip and story sprite are detached and disposed. The holders then drop any remaining
     * children before the base class cleans up.
     */
    @Override public void destroy() {
        if (_tipsButton != null) {
            _tipsButton.detachSelf();
            _tipsButton.dispose();
        }

        if (_storySprite != null) {
            _storySprite.detachSelf();
            _storySprite.dispose();
        }

        if (_storyHolder != null) {
            _storyHolder.detachChildren();
            _storyHolder.detachSelf();
        }

        if (_highLightHolder != null) {
            _highLightHolder.detachChildren();
            _highLightHolder.detachSelf();
        }

        super.destroy();
    }

    /**
     * Only the story sprite is added here; the tip and highlight keep their own alpha.
     */
    @Override public void setAlpha(float pAlpha) {
        super.setAlpha(pAlpha);
        if (_storySprite != null) {
            _storySprite.setAlpha(pAlpha);
        }
    }

    /**
     * The story holder and tip copy getEntityRotation after the base call, so they match whatever
     * angle the base stored.
     */
    @Override public void rotateEntity(float rotation) {
        super.rotateEntity(rotation);
        if (_storyHolder != null) {
            _storyHolder.setRotation(getEntityRotation());
        }
        if (_tipsButton != null) {
            _tipsButton.setRotation(getEntityRotation());
        }
    }

    /**
     * The tip follows selection: shown here and hidden in clearSelection.
     */
    @Override public void select() {
        super.select();
        if (_tipsButton != null) {
            _tipsButton.setVisible(true);
        }
    }

    @Override public void clearSelection() {
        super.clearSelection();
        if (_tipsButton != null) {
            _tipsButton.setVisible(false);
        }
    }

    /**
     * Only the frame slice is swapped. The new image fields are copied and the reload waits for
     * the next invalidate. Nothing changes when the new mask image equals the current one.
     */
    public void updateStoryboard(StoryboardBean data) {
        //判断非空 防止崩溃
        if (data == null) {
            return;
        }
        //更换分镜,分镜切片
        StoryBoardData entityData = getEntityData();
        // 切片不能相同
        if (!entityData.getMask_image().equals(data.getData_img2())) {
            // The same res id is written as the resource, cloud and database id.
            entityData.setResId(data.getRes_id());
            entityData.setCloudResatomId(data.getRes_id());
            entityData.setDbId(data.getRes_id());
            // data_img1 supplies both the local filename, with its path stripped, and the full
            // path used for the download URL.
            entityData.setFilename(FileUtil.stripFilename(data.getData_img1()));
            entityData.setFullpath(data.getData_img1());
            entityData.setName(data.getTitle());
            entityData.setMask_image(data.getData_img2());
            entityData.setMask_clip(data.getData_img3());
            entityData.setDirection_id(data.getDirection_id());
            isUpdateStoryFrame = true;
            needsInvalidate();
        }
    }

    public boolean isClickEditBtn(TouchEvent touchEvent) {
        // True only when the tip exists, is visible (which happens while the entity is selected)
        // and contains the touch point.
        return _tipsButton != null && _tipsButton.isVisible() && _tipsButton.contains(touchEvent.getX(), touchEvent.getY());
    }
}
