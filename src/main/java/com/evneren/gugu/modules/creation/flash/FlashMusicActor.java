/*
 * A fixed 316 by 54 stage widget for a background-music entry, built from a background image, a
 * music icon, a hidden play button and a left-aligned name label. The children are untouchable, so
 * touches reach this group. drawContent swaps the icon and play button by selection and shows
 * musicStatus, which only changes through setMusicStatus. The icon's status follows whether the
 * data has a file URL.
 */
package com.evneren.gugu.modules.creation.flash;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicStatus;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.LocalTextActor;

public class FlashMusicActor extends AbsMetaGroup<FlashMusicMetaData> {
    private AssetActor iconActor, btnPlay, bgActor;
    private LocalTextActor textActor;
    private static final String PATCH_PATH = "Images/Flash/yinxiao.png";
    private FlashMusicStatus musicStatus = FlashMusicStatus.STOP;
    public FlashMusicActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull FlashMusicMetaData data) {
        super(assetManager, batch, shapeRenderer, data);
        // Fixed size set before the children, which are placed from getWidth and getHeight.
        setSize(316, 54);
        bgActor = new AssetActor(assetManager, shapeRenderer, PATCH_PATH, (int) getWidth(), (int) getHeight());
        bgActor.setTouchable(Touchable.disabled);
        addActor(bgActor);

        iconActor = new AssetActor(assetManager, shapeRenderer, "Images/Flash/icon_bgmusic.png", 30);
        iconActor.setStatusTexture(98, "Images/Flash/icon_quxiao.png");
        iconActor.setTouchable(Touchable.disabled);
        iconActor.setY((getHeight() - iconActor.getHeight()) / 2f);
        iconActor.setX(20);
        addActor(iconActor);

        btnPlay = new AssetActor(assetManager, shapeRenderer, "Images/Flash/btn_bofang.png", 40);
        btnPlay.setStatusTexture(98, "Images/Flash/btn_zanting.png");
        btnPlay.setTouchable(Touchable.disabled);
        btnPlay.setY((getHeight() - btnPlay.getHeight()) / 2f);
        btnPlay.setX(15);
        btnPlay.setVisible(false);
        addActor(btnPlay);

        textActor = new LocalTextActor(assetManager, shapeRenderer, "default", 12);
        textActor.setTouchable(Touchable.disabled);
        String name = data.getName();
        // Names over 7 characters keep their first 7 plus "..."; an empty name shows a fixed
        // placeholder text.
        if (name != null && name.length() > 7) {
            name = name.substring(0, 7) + "...";
        }
        textActor.setText(TPUtil.isStrEmpty(name) ? "背景音乐停止" : name);
        textActor.setAlign(Align.left);
        textActor.setX(iconActor.getX() + iconActor.getWidth() + 22);
        textActor.setY((getHeight() - textActor.getHeight()) / 2f);
        addActor(textActor);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean draggingPending) {
        super.drawContent(batch, shapeRenderer, parentAlpha, draggingPending);
        // Selected with a URL: the play button replaces the icon, using status 100 while stopped
        // or paused and 98 while playing. Selected without a URL, visibility is left unchanged.
        if (isSelected()){
            if (!TPUtil.isStrEmpty(getData().getFileUrl())) {
                iconActor.setVisible(false);
                btnPlay.setVisible(true);
                if (musicStatus == FlashMusicStatus.STOP || musicStatus == FlashMusicStatus.PAUSE) {
                    btnPlay.setStatus(100);
                } else {
                    btnPlay.setStatus(98);
                }
            }
        }else {
            if (musicStatus == FlashMusicStatus.PLAY){
                // Turns 5 degrees per drawn frame, so the spin speed follows the frame rate.
                iconActor.rotateBy(5);
            }else{
                iconActor.setRotation(0);
            }
            iconActor.setVisible(true);
            btnPlay.setVisible(false);
        }

        // Status 98 is the one paired with the second image by setStatusTexture, and is used when
        // there is no file URL.
        if (TPUtil.isStrEmpty(getData().getFileUrl())){
            iconActor.setStatus(98);
        }else {
            iconActor.setStatus(100);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the label.
        return textActor.isReady();
    }

    public void setMusicStatus(FlashMusicStatus musicStatus) {
        this.musicStatus = musicStatus;
    }

    public FlashMusicStatus getMusicStatus() {
        return musicStatus;
    }
}
