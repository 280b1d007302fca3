/*
 * Draws a 702-wide system-message bar: a nine-patch behind centred white text, loaded
 * asynchronously in the constructor and skipped until ready. The bar shows a fixed hint until
 * setData supplies a ChatSysAction, whose text is then reapplied every frame. The group keeps its
 * 70 px height while the bar grows with the text.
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

public class MovieChatSysEditorActor extends AbsGroup {

    private static final String PATCH_PATH = "Images/Movie/pic_message.png";
    private ChatSysAction mData;
    private NinePatch patch;
    private MovieChatText text;
    private Disposable patchDisposable;

    public MovieChatSysEditorActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        this.setSize(702, 70);

        if (patchDisposable == null || patchDisposable.isDisposed()) {
            patchDisposable = assetManager.loadTexture(PATCH_PATH).subscribe(new Consumer<Texture>() {
                @Override
                public void accept(Texture texture) {
                    patch = new NinePatch(texture, 35, 35, 15, 15);
                }
            });
        }

        text = new MovieChatText(assetManager, shapeRenderer, "default", 14);
        text.setTouchable(Touchable.enabled);
        text.setAlign(Align.center);
        text.setColor(Color.WHITE);
        // 642 wide, leaving 30 px on each side: x = (702 - 642) / 2 = 30.
        text.setWidth(getWidth() - 60);
        text.setHeight(28);
        // Hint shown while no data is set; drawContent leaves it untouched while mData is null.
        text.setText("系统提示，例如拉黑，退出群聊等");
        addActor(text);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer renderer, float parentAlpha, boolean clip) {
        super.drawContent(batch, renderer, parentAlpha, clip);
        if (mData != null) {
            text.setText(mData.text);
            text.setX((getWidth() - text.getWidth()) / 2);
            text.setY((getHeight() - text.getHeight()) / 2);

            // A floor of 28 keeps a one-line bar 28 + 42 = 70 tall, the group's own height.
            if(text.getHeight()<28)text.setHeight(28);
            // The bar starts 30 px left of the text box, which puts it at the group's left edge
            // (30 - 30 = 0), and it spans the full group width whatever the text length.
            if (patch != null) {
                patch.draw(batch,
                        getX()+text.getX() - 30, getY()+(getHeight()-text.getHeight()-42)/2,
                        getX()+text.getX() - 30, getY(),
                        getWidth(), text.getHeight()+42,
                        1, 1,
                        getRotation()
                );
            }
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDispose() {
        if (!isDisposed()) {
            if (patchDisposable != null && !patchDisposable.isDisposed()) patchDisposable.dispose();
            // Unloads only once the patch has been built from the loaded texture.
            if (null != patch) assetManager.unload(PATCH_PATH);
        }
        super.onDispose();
    }

    public void setData(ChatSysAction data) {
        mData = data;
    }

}
