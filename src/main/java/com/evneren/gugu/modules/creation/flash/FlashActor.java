/*
 * Draws a sprite-sheet flash on the libGDX stage and moves, scales, rotates and fades it by summed
 * animation offsets. The constructor, and drawContent when the file name changes, load the texture
 * asynchronously and split it into a frame-per-second Animation. setAnimationOp rebuilds the base
 * pose (origin_*) and the offset totals, then stores a new FlashEntity in the metadata. Each
 * frame, drawContent reruns setAnimationOp when the data's layout timestamp changes. It then picks
 * one of three modes: a one-off preview, playback driven by the actor's stage position, or a
 * static pose while the actor is selected.
 */
package com.evneren.gugu.modules.creation.flash;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.creation.flash.data.FlashAnimation;
import com.evneren.gugu.modules.creation.flash.data.FlashEntity;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.FlipTextureRegion;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class FlashActor extends AbsMetaGroup<FlashMetaData> {

    /**
     * Base pose captured by setAnimationOp; every interpolated frame starts from these values, and
     * child_r is the rotation passed to batch.draw instead of the actor's own rotation.
     */
    private float origin_x, origin_y, origin_sx = 1, origin_sy = 1, origin_r, child_r;
    private Color origin_c;

    /**
     * Totals of the default animation's and each selected animation's offsets; at progress p (0 to
     * 1) a property is drawn as base + offset * p.
     */
    private float offset_x, offset_y, offset_sx, offset_sy, offset_r, offset_a;

    /**
     * Layout timestamp last seen from the data; a mismatch in drawContent triggers
     * setAnimationOp(false).
     */
    private long lastChangeTime;
    /**
     * True while a mid-animation frame is drawn; scaleChanged ignores scale changes then, so
     * animated scale is not recorded as user scale.
     */
    private boolean isPlay = false;
    private List<String> ids = new ArrayList<>();

    /**
     * Null until the asynchronous texture load completes, and until then drawContent draws no
     * frame.
     */
    private Animation<FlipTextureRegion> animation;
    private FlipTextureRegion frameRegion;
    /**
     * Set only by setAnimationOp(false) after a layout change, giving one preview run; cleared
     * when that run ends.
     */
    private boolean mAutoPlay = false;
    /**
     * Seconds elapsed in the preview and in playAnimation, but a frame index in position-driven
     * mode.
     */
    private float stateTime;

    private float distance;//飞行距离

    private FlashActorCallback mCallback;
    private String mFileName;
    /**
     * Scale the user added on top of the data's origin scale, computed in scaleChanged.
     */
    private float user_scale_x, user_scale_y;

    public FlashActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, FlashMetaData data, FlashActorCallback callback) {
        super(assetManager, batch, shapeRenderer, data);
        // Loads by local path under the server public dir, also passing a URL adjusted by
        // QiniuUtil; the animation is assigned later in the subscriber.
        assetManager.loadTexture(FileUtil.getFile(FileUtil.getServerPublicDir(), getData().getFilePath()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(getData().getFilePath())).subscribe(new Consumer<Texture>() {
            @Override
            public void accept(Texture texture) {
                // Frame duration 1 with getFrames() frames from one row, so getKeyFrame(n) returns
                // frame n, clamped to the last frame in NORMAL play mode.
                animation = new Animation<>(1, FlipTextureRegion.splitAndPickFrames(texture, getData().getFrames(), 1, getData().getFrames()));
            }
        });
        mFileName = getData().getFileName();
        // Recording the timestamp now stops the first drawContent from rerunning setAnimationOp.
        lastChangeTime = data.getLastChildrenLayoutChangedTime();
        mCallback = callback;
        // forceUpdate true leaves mAutoPlay false, so creation does not start a preview.
        setAnimationOp(true);
    }

    private void setAnimationOp(boolean forceUpdate) {
        ids = getData().getAnimationsId();

        origin_x = getX();
        origin_y = getY();
        origin_r = getData().getRotation();
        origin_c = getColor();
        origin_c.a = Math.min(1, getData().getAlpha());
        origin_sx = getData().getOriginSX();
        origin_sy = getData().getOriginSY();

        // Offsets restart at zero so repeated calls don't accumulate; e.g. default offsetX 10 plus
        // selected 20 and -5 gives offset_x 25.
        distance = 0;
        offset_x = 0;
        offset_y = 0;
        offset_r = 0;
        offset_a = 0;
        offset_sx = 0;
        offset_sy = 0;
        FlashAnimation defaultAnim = getData().getDefaultAnimation();
        if (defaultAnim != null) {
            distance += defaultAnim.getDistance();
            offset_x += defaultAnim.getOffsetX();
            offset_y += defaultAnim.getOffsetY();
            offset_r += defaultAnim.getOffsetRotation();
            offset_a += defaultAnim.getOffsetAlpha();
            offset_sx += defaultAnim.getOffsetScaleX();
            offset_sy += defaultAnim.getOffsetScaleY();
        }
        // With selected animations, ids is rebuilt from them in order and written back to the
        // data.
        List<FlashAnimation> animList = getData().getSelectAnimation();
        if (animList != null) {
            if (ids == null)
                ids = new ArrayList<>();
            ids.clear();
            for (FlashAnimation anim : animList) {
                ids.add(anim.getId());
                distance += anim.getDistance();
                offset_x += anim.getOffsetX();
                offset_y += anim.getOffsetY();
                offset_r += anim.getOffsetRotation();
                offset_a += anim.getOffsetAlpha();
                offset_sx += anim.getOffsetScaleX();
                offset_sy += anim.getOffsetScaleY();
            }
            getData().setAnimationsId(ids);
        }
        stateTime = 0;
        mAutoPlay = !forceUpdate;
        // Built after the offsets are recomputed, because createFlashEntity reads them.
        getData().setFlashEntity(createFlashEntity());
        if (mCallback != null)
            mCallback.onAnimationChange();
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean draggingPending) {
        super.drawContent(batch, shapeRenderer, parentAlpha, draggingPending);
        // Copy of the batch tint, restored at the end because the branches below change batch
        // color for alpha.
        Color pc = new Color(batch.getColor());
        if (getData().getLastChildrenLayoutChangedTime() != lastChangeTime) {
            setAnimationOp(false);
            lastChangeTime = getData().getLastChildrenLayoutChangedTime();
        }

        // A new file name triggers a reload, resize and new entity; the old animation keeps
        // drawing until the new texture arrives.
        if (!mFileName.equals(getData().getFileName())) {
            assetManager.loadTexture(FileUtil.getFile(FileUtil.getServerPublicDir(), getData().getFilePath()).getAbsolutePath(), QiniuUtil.fixQiniuPublicUrl(getData().getFilePath())).subscribe(new Consumer<Texture>() {
                @Override
                public void accept(Texture texture) {
                    animation = new Animation<>(1, FlipTextureRegion.splitAndPickFrames(texture, getData().getFrames(), 1, getData().getFrames()));
                }
            });
            mFileName = getData().getFileName();
            setWidth(getData().getWidth());
            setHeight(getData().getHeight());
            getData().setFlashEntity(createFlashEntity());
        }

        if (animation != null) {
            // First frame is the default; the branches below may replace it.
            frameRegion = animation.getKeyFrame(0);
            if (mAutoPlay) {
                if (getData().getAnimationType() == 1) {
                    stateTime += Gdx.graphics.getDeltaTime();
                    // Preview length is distance / 600 seconds; e.g. distance 1200 gives 2 s, so
                    // at stateTime 0.5 percent is 0.25 and with 8 frames default_num is ceil(2) =
                    // 2.
                    float duration = distance / 600;
                    float percent = stateTime / duration;
                    if (percent <= 1) {
                        isPlay = true;
                        // Clamped at 0 so a negative scale offset cannot flip the sprite.
                        float default_sx = Math.max(0, origin_sx + user_scale_x + offset_sx * percent);
                        float default_sy = Math.max(0, origin_sy + user_scale_y + offset_sy * percent);
                        int default_num = (int) Math.ceil(getData().getFrames() * percent);
                        setX(origin_x + (offset_x * percent));
                        setY(origin_y + (offset_y * percent));
                        setScale(default_sx, default_sy);
                        child_r = origin_r + offset_r * percent;
                        float alpha = Math.min(1, origin_c.a + offset_a * percent);
                        batch.setColor(origin_c.r, origin_c.g, origin_c.b, alpha);
                        frameRegion = animation.getKeyFrame(default_num);
                    } else {
                        // Preview finished: the base pose is restored and mAutoPlay cleared.
                        frameRegion = animation.getKeyFrame(0);
                        setPosition(origin_x, origin_y);
                        setScale(origin_sx + user_scale_x, origin_sy + user_scale_y);
                        setRotation(origin_r);
                        child_r = origin_r;
                        batch.setColor(origin_c.r, origin_c.g, origin_c.b, origin_c.a);
                        mAutoPlay = false;
                    }
                } else {
                    // Other types preview through playAnimation, which forces a single loop while
                    // mAutoPlay is set.
                    playAnimation();
                }
            } else if (!isSelected()) {
                if (!isPlay)
                    batch.setColor(origin_c.r, origin_c.g, origin_c.b, origin_c.a);
                animation.setPlayMode(Animation.PlayMode.NORMAL);
                animation.setFrameDuration(1);
                float stageHeight = getStage().getViewport().getWorldHeight();
                // Origin_y lowered by half the extra height from user scaling, plus the parent's
                // Y, minus half the world height; e.g. 100 + 200 - 800/2 = -100 at scale 1, and
                // values at or below 0 start playback.
                float ajustY = origin_y - (origin_sy + user_scale_y - 1) * getHeight() / 2 + getParent().getY() + -stageHeight / 2;
                float frames = getData().getFrames();
                if (getData().getAnimationType() == 0) {
                    // Type 0 plays by time once the threshold is reached and resets when the actor
                    // is above it again.
                    if (ajustY <= 0) {
                        playAnimation();
                    } else {
                        isPlay = false;
                        stateTime = 0;
                    }
                } else {
                    // Progress follows position; e.g. ajustY -100 with distance 400 gives pre
                    // 0.25, and with 8 frames stateTime becomes 2, selecting frame 2.
                    if (distance > 0 && ajustY <= 0 && Math.abs(ajustY) <= distance) {
                        isPlay = true;
                        float pre = Math.abs(ajustY / distance);
                        stateTime = (float) Math.ceil(frames * pre);
                        setX(origin_x + (offset_x * pre));
                        setY(origin_y + (offset_y * pre));
                        float default_sx = Math.max(0, origin_sx + user_scale_x + offset_sx * pre);
                        float default_sy = Math.max(0, origin_sy + user_scale_y + offset_sy * pre);
                        setScale(default_sx, default_sy);
                        child_r = origin_r + offset_r * pre;
                        float alpha = Math.min(1, origin_c.a + offset_a * pre);
                        batch.setColor(origin_c.r, origin_c.g, origin_c.b, alpha);
                        frameRegion = animation.getKeyFrame(stateTime);
                    }
                    // Beyond the full distance the last frame is held with the full alpha offset.
                    if (-ajustY > distance) {
                        float alpha = Math.min(1, origin_c.a + offset_a);
                        batch.setColor(origin_c.r, origin_c.g, origin_c.b, alpha);
                        frameRegion = animation.getKeyFrame(frames);
                    } else {
                        isPlay = false;
                    }
                }
            } else {
                // While selected, the first frame is shown at the base pose.
                isPlay = false;
                frameRegion = animation.getKeyFrame(0);
                setScale(origin_sx + user_scale_x, origin_sy + user_scale_y);
                setRotation(origin_r);
                child_r = origin_r;
                batch.setColor(origin_c.r, origin_c.g, origin_c.b, origin_c.a);
            }
        }
        if (frameRegion != null) {
            // child_r, not the actor's rotation, is what rotates the drawn frame.
            batch.draw(frameRegion, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), child_r);
        }

        batch.setColor(pc);

        if (getData().getFlashEntity() != null) {
            // Keeps the entity's z in step with the data each frame.
            getData().getFlashEntity().origin.z = getData().getZ();
        }
    }

    private void playAnimation() {
        // stateTime resets only when playback starts, so later frames keep accumulating.
        if (!isPlay)
            stateTime = 0;
        isPlay = true;

        // A display percent of 0 is treated as 1.
        if (getData().getDisplayPercent() == 0)
            getData().setDisplayPercent(1f);
        float duration = getData().getDefaultAnimation().getDuration();
        float flashSec = getData().getDisplayPercent() * getData().getFrames();
        int loopCount = getData().getLoopCount();
        if (mAutoPlay)
            loopCount = 1;

        // E.g. duration 2, percent 1 and 8 frames give 0.25 s per frame, so the whole sheet spans
        // one duration.
        animation.setFrameDuration(duration / flashSec);
        float totalTime = duration * loopCount;
        if (stateTime < totalTime) {
            stateTime += Gdx.graphics.getDeltaTime();
        }
        // Clamped just below totalTime so the looping key frame never wraps after the last loop;
        // duration 2 with 3 loops stops at 5.99.
        stateTime = Math.min(stateTime, totalTime - 0.01f);
        frameRegion = animation.getKeyFrame(stateTime, true);
        if (Math.abs((stateTime % duration) / duration) <= 1) {
            // Fraction of the current loop, used to interpolate position, scale, rotation and
            // alpha.
            float pre = Math.abs((stateTime % duration) / duration);
            setX(origin_x + (offset_x * pre));
            setY(origin_y + (offset_y * pre));
            float default_sx = origin_sx + user_scale_x + offset_sx * pre;
            float default_sy = origin_sy + user_scale_y + offset_sy * pre;
            setScale(default_sx, default_sy);
            child_r = origin_r + offset_r * pre;
            float alpha = Math.min(1, origin_c.a + offset_a * pre);
            batch.setColor(origin_c.r, origin_c.g, origin_c.b, alpha);
        }
        // At the clamped end the preview returns to base alpha, while position-driven play keeps
        // the full alpha offset.
        if (stateTime == totalTime - 0.01f) {
            if (mAutoPlay)
                batch.setColor(origin_c.r, origin_c.g, origin_c.b, origin_c.a);
            else {
                float alpha = Math.min(1, origin_c.a + offset_a);
                batch.setColor(origin_c.r, origin_c.g, origin_c.b, alpha);
            }
            mAutoPlay = false;
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void moveBy(float x, float y) {
        // Dragging rebases the pose so animations start from the new spot; it uses the entity
        // created by setAnimationOp.
        super.moveBy(x, y);
        stateTime = 0;
        origin_x = getX();
        origin_y = getY();
        getData().setRotation(origin_r);
        getData().getFlashEntity().origin.x = getX();
        getData().getFlashEntity().origin.y = getY();
    }

    private FlashEntity createFlashEntity() {
        // Snapshot of the current pose and offsets; a loop count of 99 is stored as 0.
        FlashEntity flashEntity = new FlashEntity(getData().getResId(), getData().getResAtomId(),
                getData().getFileName(), "", "", getData().getFilePath(), "", getData().getFrames(),
                getData().getDisplayPercent(), 1,
                origin_x, origin_y, getData().getZ(), getData().getWidth(),
                getData().getHeight(), origin_sx, origin_sy, origin_c.a,
                origin_r, user_scale_x, user_scale_y, offset_x, offset_y,
                offset_sx, offset_sy, offset_a, offset_r, 0f,
                getData().getAnimationType(), getData().getDefaultAnimation().getDuration(),
                distance, getData().getLoopCount() == 99 ? 0 : getData().getLoopCount());
        flashEntity.animation_id = ids;
        return flashEntity;
    }

    @Override
    public void scaleChanged() {
        super.scaleChanged();
        if (!isPlay) {
            // E.g. scale 1.5 over originSX 1 gives user_scale_x 0.5; the value is mirrored into
            // the entity when one exists.
            user_scale_x = getScaleX() - getData().getOriginSX();
            user_scale_y = getScaleY() - getData().getOriginSY();
            if (getData().getFlashEntity() != null) {
                getData().getFlashEntity().properties.user_scale_x = user_scale_x;
                getData().getFlashEntity().properties.user_scale_y = user_scale_y;
            }
        }
    }

    /**
     * Notified at the end of every setAnimationOp.
     */
    public interface FlashActorCallback {
        void onAnimationChange();
    }
}
