/*
 * Draws one animated sprite-sheet element of a movie scene, described by a MovieFlashEntity. The
 * constructor applies the entity's size, scale, rotation and position, and starts an asynchronous
 * texture load that builds the frame Animation when it arrives. It also records the start values
 * and the per-cycle offsets. Each drawContent call shows the first frame for 0.5 s, then advances
 * stateTime and turns it into a fraction of the current cycle, which interpolates position, scale,
 * rotation and alpha. animation_procedure.type 1 picks the frame from that fraction, and other
 * types go through playAnimation. isPlayDone turns true after the first cycle for endless play, or
 * at the end of the last loop.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.FlipTextureRegion;
import com.evneren.lib.gdx.scene2d.AbsGroup;

import io.reactivex.functions.Consumer;

/**
 * 电影.flash
 */
public class MovieFlashActor extends AbsGroup {

    /**
     * Stays null until the texture arrives; until then frameRegion stays null and nothing is
     * drawn.
     */
    private Animation<FlipTextureRegion> animation;
    private float stateTime;
    private FlipTextureRegion frameRegion;
    /**
     * Same object as the actor's own color, so the alpha clamp in setAnimationOp also changes the
     * alpha drawn during the first 0.5 s.
     */
    private Color origin_c;
    private float origin_x;
    private float origin_y;
    private float offset_x;
    private float offset_y;
    private float origin_r;
    private float offset_r;
    private float offset_a;
    private float origin_sx = 1;
    private float origin_sy = 1;
    private float offset_sx;
    private float offset_sy;

    private boolean isPlay = false;

    /**
     * Rotation passed to batch.draw; it is interpolated separately from the actor's own rotation.
     */
    private float child_r;
    private boolean playDone = false;
    private MovieFlashEntity mData;
    /**
     * Seconds accumulated since the first draw, used only for the initial 0.5 s hold.
     */
    private float startTime;


    public MovieFlashActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, MovieFlashEntity mData) {
        super(assetManager, batch, shapeRenderer);
        this.mData = mData;

        setSize(mData.properties.width, mData.properties.height);
        setScale(mData.properties.scale_x, mData.properties.scale_y);
        setRotation(mData.properties.rotation);
        setX(mData.origin.x);
        setY(mData.origin.y);


        // Loads from the local copy under the server public directory, or from the fixed public
        // URL.
        assetManager.loadTexture(
                FileUtil.getFile(FileUtil.getServerPublicDir(), getData().image_path).getAbsolutePath(),
                QiniuUtil.fixQiniuPublicUrl(getData().image_path)
        ).subscribe(new Consumer<Texture>() {
            @Override
            public void accept(Texture texture) throws Exception {
                // Frame duration 1 s means a key-frame time equal to a frame index selects that
                // index. Type 1 relies on this, and only playAnimation changes the duration.
                animation = new Animation<>(1f, FlipTextureRegion.splitAndPickFrames(texture
                        , getData().frames.row, getData().frames.col, getData().frames.total));
            }
        });
        setAnimationOp();
    }

    private void setAnimationOp() {

        origin_x = getX();
        origin_y = getY();

        origin_r = getData().properties.rotation;

        origin_c = getColor();
        origin_c.a = Math.min(1, getData().properties.alpha);

        origin_sx = getData().properties.scale_x;
        origin_sy = getData().properties.scale_y;

        offset_x = 0;
        offset_y = 0;
        offset_r = 0;
        offset_a = 0;
        offset_sx = 0;
        offset_sy = 0;

        // Without animation data every offset stays 0, so only the frames advance.
        if (getData().animation != null) {
            offset_x += getData().animation.move_offset_x;
            offset_y += getData().animation.move_offset_y;
            offset_r += getData().animation.rotation_offset;
            offset_a += getData().animation.alpha_offset;
            offset_sx += getData().animation.scale_offset_x;
            offset_sy += getData().animation.scale_offset_y;
        }

        stateTime = 0;
    }

    //序列帧播放
    private void playAnimation() {
        // stateTime is reset only when playAnimation starts, not on later calls.
        if (!isPlay) {
            stateTime = 0;
        }
        isPlay = true;
        // A display_percent of 0 is treated as 1 and written back into the entity.
        if (getData().frames.display_percent == 0)
            getData().frames.display_percent = 1;

        float time = getData().animation_procedure.duration;
        float displayNum = getData().frames.total * getData().frames.display_percent;
        // A loop_count of 0 means endless play, counted as 99 loops.
        int count = getData().animation_procedure.loop_count;
        if (count == 0) {
            count = 99;
        }

        // Frames shown per cycle set the duration, e.g. duration 2, total 20 and display_percent
        // 0.5 give 10 frames of 0.2 s each.
        animation.setFrameDuration(time / displayNum);

        if (stateTime < time * count) {
            stateTime += Gdx.graphics.getDeltaTime();
        }
        // Clamped just below the total, e.g. duration 1 and 3 loops stop stateTime at 2.99.
        stateTime = Math.min(stateTime, time * count - 0.01f);
        frameRegion = animation.getKeyFrame(stateTime, true);

        // Fraction of the current cycle in [0, 1), e.g. stateTime 2.5 with duration 1 gives 0.5.
        float percent = Math.abs((stateTime % time) / time);
        if (percent <= 1) {
            float x = origin_x + offset_x * percent;
            float y = origin_y + offset_y * percent;
            setX(x);
            setY(y);
            setScale(origin_sx + offset_sx * percent, origin_sy + offset_sy * percent);
            child_r = origin_r + offset_r * percent;
            float a = origin_c.a + offset_a * percent;
            a = Math.min(1, a);
            batch.setColor(origin_c.r, origin_c.g, origin_c.b, a);
        }

        //循环动画播放结束
        if (count == 99 && stateTime >= time) {
            playDone = true;
        }
        // Exact equality can hold because the clamp assigns exactly this value once stateTime
        // reaches it. At that point alpha is set to its full end value.
        if (stateTime == time * count - 0.01f) {
            playDone = true;
            //无限循环重置状态
            if (count == 99) {
                stateTime = 0;
            }
            float a = origin_c.a + offset_a;
            a = Math.min(1, a);
            batch.setColor(origin_c.r, origin_c.g, origin_c.b, a);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isBuffer) {
        super.drawContent(batch, shapeRenderer, parentAlpha, isBuffer);
        // Copy of the incoming tint, restored after drawing so the changes below do not leak into
        // later draws on the batch.
        Color oldColor = new Color(batch.getColor());
        startTime += Gdx.graphics.getDeltaTime();
        if (startTime < 0.5f) {
            if (animation != null) {
                frameRegion = animation.getKeyFrame(0);
            }
            Color actorColor = getColor();
            batch.setColor(actorColor.r, actorColor.g, actorColor.b, actorColor.a * parentAlpha);
        } else {
            if (animation != null) {
                frameRegion = animation.getKeyFrame(0);
                //动画属性创建
                if (getData().animation_procedure.type == 1) {
                    int count = getData().animation_procedure.loop_count;
                    if (count == 0) {
                        count = 99;
                    }
                    float time = getData().animation_procedure.duration;
                    if (stateTime < time * count) {
                        stateTime += Gdx.graphics.getDeltaTime();
                    }
                    stateTime = Math.min(stateTime, time * count - 0.01f);
                    //动画属性时，自定义状态时间
                    float percent = Math.abs((stateTime % time) / time);
                    if (percent <= 1) {
                        isPlay = true;
                        // e.g. total 20 at fraction 0.42 gives ceil(8.4) = 9, so frame index 9.
                        // With the 1 s frame duration, an index past the end picks the last frame.
                        int frame = (int) Math.ceil(getData().frames.total * percent);
                        float x = origin_x + offset_x * percent;
                        float y = origin_y + offset_y * percent;
                        setX(x);
                        setY(y);
                        setScale(origin_sx + offset_sx * percent, origin_sy + offset_sy * percent);
                        child_r = origin_r + offset_r * percent;
                        float a = origin_c.a + offset_a * percent;
                        a = Math.min(1, a);
                        batch.setColor(origin_c.r, origin_c.g, origin_c.b, a);
                        frameRegion = animation.getKeyFrame(frame);
                        if (stateTime == time * count - 0.01f || count == 99 && stateTime >= time) {
                            playDone = true;
                        }
                        // Endless playback starts again from 0 at its last loop's end.
                        if (count == 99 && stateTime == time * count - 0.01f) {
                            stateTime = 0;
                        }
                    } else {
                        // Puts every animated property back to its start values.
                        playDone = true;
                        //无限循环重置状态
                        if (count == 99) {
                            stateTime = 0;
                        }
                        frameRegion = animation.getKeyFrame(0);
                        setPosition(origin_x, origin_y);
                        setScale(origin_sx, origin_sy);
                        setRotation(origin_r);
                        child_r = origin_r;
                        batch.setColor(origin_c.r, origin_c.g, origin_c.b, origin_c.a);
                    }
                } else {
                    playAnimation();
                }
            }
        }

        if (frameRegion != null) {
            // Draws around the actor's origin, with child_r as the rotation and the current scale.
            batch.draw(frameRegion, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(),
                    this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), child_r);
        }
        batch.setColor(oldColor);
    }

    public boolean isPlayDone() {
        return playDone;
    }

    public MovieFlashEntity getData() {
        return mData;
    }
}
