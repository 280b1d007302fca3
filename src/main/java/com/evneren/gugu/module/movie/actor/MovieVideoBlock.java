/*
 * Renders a video placeholder as a group: a black fill, a thumbnail fitted by aspect ratio and
 * centred, a centred play icon, and a shade strip carrying the duration text. Layout is recomputed
 * on every draw from the group's current size. setData only stores the action and raises a dirty
 * flag. The thumbnail and duration are applied on the next drawContent, once, using the size at
 * that moment.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.FileActor;

public class MovieVideoBlock extends AbsGroup {

    private boolean dataInvalid = false;
    private VideoAction mData;
    private final ColorActor mColor;
    private final FileActor mBg;
    private final AssetActor mBofang;
    private final AssetActor mShade;
    private final MovieText mText;

    public MovieVideoBlock(@NonNull GuguAssetManager am, Batch batch, ShapeRenderer renderer) {
        super(am, batch, renderer);

        mColor = new ColorActor(am, renderer);
        // Group size may still be zero here, and drawContent resizes the fill every frame.
        mColor.setSize(getWidth(), getHeight());
        mColor.setColor(new Color(Color.BLACK));
        addActor(mColor);

        mBg = new FileActor(am, renderer);
        addActor(mBg);

        mBofang = new AssetActor(am, renderer, "Images/Movie/btn_bofang.png", 156);
        addActor(mBofang);

        mShade = new AssetActor(am, renderer, "Images/Movie/shade_186_60.png", 750, 100);
        addActor(mShade);

        mText = new MovieText(am, renderer, "default", 18);
        // With Align.right the text falls into MovieText's vertically centred branch, so sizing
        // its box to the strip centres it within the strip.
        mText.setWidth(mShade.getWidth());
        mText.setHeight(mShade.getHeight());
        mText.setAlign(Align.right);
        addActor(mText);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer renderer, float parentAlpha, boolean cull) {
        super.drawContent(batch, renderer, parentAlpha, cull);

        if (mColor != null) mColor.setSize(getWidth(), getHeight());

        if (mBofang != null) {
            mBofang.setX((getWidth() - mBofang.getWidth()) * .5f);
            mBofang.setY((getHeight() - mBofang.getHeight()) * .5f);
        }
        if (mShade != null) {
            mShade.setY(getHeight() - mShade.getHeight());

            if (mText != null) {
                // The box is as wide as the strip and right-aligned, so shifting it 60 units left
                // puts the text's right end 60 units short of the strip's right end.
                mText.setX(-60);
                mText.setY(mShade.getY());
            }
        }
        // The flag is cleared before use, so each setData call applies its thumbnail and duration
        // once. Later size changes move the fill and icons but do not refit the thumbnail.
        if (dataInvalid) {
            dataInvalid = false;
            if (mData != null) {
                if (mBg != null && mData.res != null) {
                    onSetImageSize(mBg, mData.res.width, mData.res.height);
                    mBg.setX((getWidth() - mBg.getWidth()) * .5f);
                    mBg.setY((getHeight() - mBg.getHeight()) * .5f);

                    // Both a local path under the server public directory and a server URL are
                    // derived from the same thumb value.
                    mBg.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), mData.thumb), QiniuUtil.fixQiniuServerUrl(mData.thumb));
                }
                // Duration is only updated when res is present; otherwise the text keeps its
                // previous value, initially "default".
                if (mData.res != null && mText != null) mText.setText(formatDuration(mData.res.duration));
            }
        }
    }

    /**
     * Fits inside the block by aspect ratio. An image relatively wider than the block fills the
     * width: 1280x720 in a 750-wide block becomes 750x421.875. Otherwise it fills the height. A
     * zero or negative dimension fills the whole block.
     */
    private void onSetImageSize(Actor actor, float pw, float ph) {
        if (pw <= 0 || ph <= 0) {
            actor.setSize(getWidth(), getHeight());
        } else {
            if (pw * getHeight() >= ph * getWidth()) {
                actor.setWidth(getWidth());
                actor.setHeight(getWidth() * ph / pw);
            } else {
                actor.setHeight(getHeight());
                actor.setWidth(getHeight() * pw / ph);
            }
        }
    }

    @Override
    public boolean isReady() {
        // Always false, whatever has loaded.
        return false;
    }

    public void setData(VideoAction data) {
        mData = data;
        dataInvalid = true;
    }

    /**
     * Examples: 7 gives "00:07", 45 gives "00:45", 125 gives "2:05", and 600 gives "10:00".
     * Minutes are never zero-padded and there is no hours field, so 3725 gives "62:05".
     */
    private String formatDuration(long dur) {
        if (dur < 10) {
            return "00:0" + dur;
        } else if (dur < 60) {
            return "00:" + dur;
        } else {
            long s = dur % 60;
            if (s < 10) {
                return dur / 60 + ":0" + s;
            } else {
                return dur / 60 + ":" + s;
            }
        }
    }

    /**
     * Hides the shade and duration text; nothing in this class makes them visible again.
     */
    public void onSetPlayType() {
        mShade.setVisible(false);
        mText.setVisible(false);
    }
}
