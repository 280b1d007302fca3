/*
 * Draws a centred system-message line over a nine-patch pill sized to the text. The pill texture
 * starts loading asynchronously in the constructor, and the pill is skipped until it has loaded.
 * Each frame drawContent pushes the current ChatSysAction text into the child MovieChatText,
 * centres it, draws the pill around its measured width and sets the group height to fit.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MovieChatSysActor extends AbsGroup {

    protected boolean dataInvalid = false;
    private static final String PATCH_PATH = "Images/Movie/pic_message2.png";
    private ChatSysAction mData;
    private NinePatch patch;
    private MovieChatText text;
    private Disposable patchDisposable;

    public MovieChatSysActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        this.setSize(702, 50);

        if (patchDisposable == null || patchDisposable.isDisposed()) {
            patchDisposable = assetManager.loadTexture(PATCH_PATH).subscribe(new Consumer<Texture>() {
                @Override
                public void accept(Texture texture) {
                    patch = new NinePatch(texture, 25, 25, 15, 15);
                }
            });
        }

        text = new MovieChatText(assetManager, shapeRenderer, "default", 12);
        text.setTouchable(Touchable.enabled);
        text.setAlign(Align.center);
        text.setColor(Color.WHITE);
        // Leaves 35 px on either side: 702 - 70 = 632 wide, so the text x becomes (702 - 632) / 2
        // = 35.
        text.setWidth(getWidth() - 70);
        text.setHeight(getHeight());
        addActor(text);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer renderer, float parentAlpha, boolean clip) {
        super.drawContent(batch, renderer, parentAlpha, clip);
        Color c = batch.getColor();
        if (mData != null) {
            // The text is reassigned every frame from the data, so changes to the same
            // ChatSysAction appear without another setData call.
            text.setText(mData.text);
            text.setX((getWidth() - text.getWidth()) / 2);
            text.setY((getHeight() - text.getHeight()) / 2);

            // A minimum text height of 24 keeps a one-line pill 24 + 26 = 50 tall, matching the
            // initial group height.
            if(text.getHeight()<24)text.setHeight(24);
            // The pill is centred on the measured text rather than on the text box: with textWidth
            // 200 it runs from 35 + 316 - 100 - 30 = 221 to 221 + 260 = 481, centred on 351 = 702
            // / 2.
            if (patch != null) {
                patch.draw(batch,
                        getX()+text.getX() + text.getWidth()/2 -text.getTextWidth()/2 - 30, getY()+(getHeight()-text.getHeight()-26)/2,
                        getX()+text.getX() + text.getWidth()/2 - text.getTextWidth()/2 - 30, getY(),
                        text.getTextWidth()+60, text.getHeight()+26,
                        1, 1,
                        getRotation()
                );
            }
            this.setHeight(text.getHeight()+26);
        }
        batch.setColor(c);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDispose() {
        if (!isDisposed()) {
            if (patchDisposable != null && !patchDisposable.isDisposed()) patchDisposable.dispose();
            // Unloads only if the texture arrived and the patch was built from it.
            if (null != patch) assetManager.unload(PATCH_PATH);
        }
        super.onDispose();
    }

    public ChatSysAction getData() {
        return mData;
    }

    public void setData(ChatSysAction data) {
        mData = data;
    }

}
