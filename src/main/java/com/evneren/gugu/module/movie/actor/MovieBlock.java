/*
 * Renders one movie scene as a stack of scene2d layers and rebuilds it from a list of actions. A
 * caller hands in a scene, an action list or one edited action through setData. setData only
 * stores the list and sets dataInvalid; the next drawContent runs commitData. commitData snapshots
 * the actors built last time, keyed by action id, then walks the list again. For each action it
 * reuses the cached actor when the id and type match, and otherwise calls addNewAction.
 * addNewAction routes each action by type to a handler that fills the background, character,
 * happening, text, effect, subtitle, chat or video layer, often after a 0.5 second fade. Handlers
 * set actionPlayDone when their animation ends; callers read it through isActionPlayDone and reset
 * it with setActionPlayDone.
 */
package com.evneren.gugu.module.movie.actor;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.data.action.HappeningImageAction;
import com.evneren.gugu.module.movie.data.action.HappeningResAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicEffectAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.flash.FlashLayer;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MovieBlock extends AbsGroup {

    /**
     * Receives music requests and may be null; the dismiss and music paths check it before calling
     * stopPlayMusic.
     */
    protected MovieBlockCallback mCallback;
    /**
     * Style pushed onto the dialogue boxes and subtitle fonts on every drawContent while it is
     * non-null; set through setStyle.
     */
    protected MovieStyleDetail styleDetail;
    /**
     * Set by each setData overload and cleared by drawContent just before commitData runs, so
     * isReady is false from a setData call until the next draw.
     */
    protected boolean dataInvalid = false;
    /**
     * True after onSetHappening has filled the happening layer. addNewAction reads it to fade that
     * layer out before a new character or happening; the happening dismiss and onDispose clear it.
     */
    protected boolean isHappenInit = false;

    /**
     * In this class only stopPlayMusic is called; the other three methods are not invoked from the
     * code here.
     */
    public interface MovieBlockCallback {
        void playMusic(MovieMusicData data);

        void playVoice(MovieVoiceData data);

        void playSound(MovieMusicData data);
        void stopPlayMusic();
    }

    /**
     * Actions of the current scene after ActionOp.findPreviewActions. It starts as the immutable
     * empty list, so setData(BaseAction) finds no match until a list has been set.
     */
    protected List<BaseAction> actions = Collections.emptyList();
    /**
     * Snapshot of mAttachListActor taken at the start of commitData: the previous build's actors,
     * keyed by action id, that onCreateActor may reuse.
     */
    private HashMap<String, Actor> mCacheListActor = new HashMap<>();
    /**
     * Actors built or reused during the current build, keyed by action id. For happening_res and
     * pic_res the stored value is mEffectLayer rather than a single actor.
     */
    private HashMap<String, Actor> mAttachListActor = new HashMap<>();
    /**
     * Flash actors keyed by entity res_id, filled by the happening_res and pic_res paths.
     * commitData does not clear it, so a later build can pick these actors up again by res_id.
     */
    private HashMap<String, Actor> mCacheFlashListActor = new HashMap<>();

    /**
     * Snapshot of mAttachListAction from the previous build; onCreateActor compares its type and
     * entities with the new action before reusing the cached actor.
     */
    private HashMap<String, BaseAction> mCacheListAction = new HashMap<>();
    /**
     * Actions of the current build by action id, filled in commitData after each onCreateActor
     * call.
     */
    private HashMap<String, BaseAction> mAttachListAction = new HashMap<>();

    /**
     * Set to true by handlers when their step has finished, often from a RunnableAction at the end
     * of a fade; only setActionPlayDone can set it back to false.
     */
    protected boolean actionPlayDone = false;

    protected FlashLayer mBgLayer;
    protected FlashLayer mCharacterLayer;
    protected Layer mHappenLayer;
    protected Layer mTextLayer;
    protected Layer mEffectLayer;
    /**
     * Both boxes are built on first use and then refilled with setData for every later dialogue
     * action of their kind.
     */
    private MovieDialogBoxActor dialogBoxActor;
    private MovieVoiceOverActor voiceOverActor;
    /**
     * The character action last shown by onSetCharacter. addNewAction compares its characterId
     * with a new character action to choose between morphing the current entity and replacing it.
     */
    private CharacterAction mAttachCharacterAction;

    /**
     * Copied onto the character entity's selected state on every drawContent.
     */
    private boolean isSelectCharacter;

    /**
     * Children are added in drawing order, so the background is painted first and the video block
     * last. The chat block, subtitle overlay, color tint, curtain holder and video block start
     * hidden. setSize runs before any layer exists, so every field is still null when sizeChanged
     * first runs.
     */
    public MovieBlock(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        setSize(750, 1334);
        mBgLayer = new FlashLayer(assetManager, batch, shapeRenderer, 0);
        mBgLayer.setSize(getWidth(), getHeight());
        addActor(mBgLayer);
        mCharacterLayer = new FlashLayer(assetManager, batch, shapeRenderer, 1);
        mCharacterLayer.setSize(getWidth(), getHeight());
        addActor(mCharacterLayer);


        // The chat block takes no touches and stays hidden until a chat action or a ChatScene
        // shows it.
        mChatBlock = new MovieChatBlock(assetManager, batch, shapeRenderer);
        mChatBlock.setSize(getWidth(), getHeight());
        mChatBlock.setVisible(false);
        mChatBlock.setTouchable(Touchable.disabled);
        addActor(mChatBlock);

        mHappenLayer = new Layer(assetManager, batch, shapeRenderer, 4);
        mHappenLayer.setSize(getWidth(), getHeight());
        addActor(mHappenLayer);

        mTextLayer = new Layer(assetManager, batch, shapeRenderer, 2);
        mTextLayer.setSize(getWidth(), getHeight());
        addActor(mTextLayer);

        mEffectLayer = new FlashLayer(assetManager, batch, shapeRenderer, 3);
        mEffectLayer.setSize(getWidth(), getHeight());
        addActor(mEffectLayer);

        // Full-size overlay that onSetBg shows only for subtitle scenes; the chat paths hide it
        // again.
        subColorActor = new ColorActor(assetManager, shapeRenderer);
        subColorActor.setSize(getWidth(), getHeight());
        subColorActor.setColor(new Color(127));

        addActor(subColorActor);
        subColorActor.setVisible(false);

        // Subtitle lines stack here 60 units apart, with 80 padding on the sides and bottom and
        // 150 on top, aligned to the bottom of the group.
        mVerticalGroup = new VerticalGroup();
        mVerticalGroup.space(60);
        mVerticalGroup.pad(80);
        mVerticalGroup.padTop(100 + 50);
        mVerticalGroup.bottom();
        mVerticalGroup.setRound(true);

        // The pane takes no touches. Its Y is 110 on SDK 21 and above; below that it is 110 minus
        // the status bar height in world units when a GuguStage is attached, else 90. Its height
        // is the block height less twice Y, so at 1334 with Y 110 it is 1114 and the pane sits
        // centered vertically.
        mScrollPane = new ScrollPane(mVerticalGroup);
        mScrollPane.setTouchable(Touchable.disabled);
        if (Build.VERSION.SDK_INT >= 21) {
            mScrollPane.setY(110);
        } else {
            if (getStage() != null && getStage() instanceof GuguStage) {
                float v = ((GuguStage) getStage()).pxH2WorldSize(DisplayUtils.getStatusHeightPx());
                mScrollPane.setY(100 + 60 + 10 - v - 60);
            } else {
                mScrollPane.setY(90);
            }
        }
        mScrollPane.setSize(getWidth(), getHeight() - mScrollPane.getY() * 2);
        addActor(mScrollPane);

        // Full-screen tint used by the blinking picture effect; onSetPicEffect makes it visible
        // and animates its alpha.
        mColorActor = new ColorActor(assetManager, shapeRenderer);
        mColorActor.setSize(getWidth(), getHeight());
        mColorActor.setVisible(false);
        addActor(mColorActor);

        // Hidden holder for the curtain; showCurtainBgEffect makes it visible only while the
        // curtain slides.
        mBgEffectLayer = new FlashLayer(assetManager, batch, shapeRenderer, 5);
        mBgEffectLayer.setSize(getWidth(), getHeight());
        mBgEffectLayer.setVisible(false);
        addActor(mBgEffectLayer);

        mVideoBlock = new MovieVideoBlock(assetManager, batch, shapeRenderer);
        mVideoBlock.setSize(getWidth(), getHeight());
        mVideoBlock.setVisible(false);
        addActor(mVideoBlock);

        // The curtain is twice the block width. The left image sits at x 0, and the same image,
        // turned 180 degrees about its own center, sits at x 750, so together they span 0 to 1500.
        mCurtainLayer = new Layer(assetManager, batch, shapeRenderer, 5);
        mCurtainLayer.setSize(750 * 2, 1334);
        mBgEffectLayer.addActor(mCurtainLayer);

        AssetActor leftAssetActor = new AssetActor(assetManager, shapeRenderer, "Images/Movie/zhezhao.png", 750, 1334);
        mCurtainLayer.addActor(leftAssetActor);

        AssetActor rightAssetActor = new AssetActor(assetManager, shapeRenderer, "Images/Movie/zhezhao.png", 750, 1334);
        rightAssetActor.setOrigin(750 / 2, 1334 / 2);
        rightAssetActor.setRotation(180);
        rightAssetActor.setX(750);
        mCurtainLayer.addActor(rightAssetActor);

        // Starts just past the right edge, so the curtain stays off screen until
        // showCurtainBgEffect moves it.
        mCurtainLayer.setX(getWidth());
    }

    /**
     * Keeps the children the same size as the block. Every field is null-checked because the
     * constructor's setSize triggers this before the children exist. The scroll pane position
     * follows the same rule as in the constructor.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (mBgLayer != null) {
            mBgLayer.setSize(getWidth(), getHeight());
        }
        if (mCharacterLayer != null) {
            mCharacterLayer.setSize(getWidth(), getHeight());
        }
        if (mEffectLayer != null) {
            mEffectLayer.setSize(getWidth(), getHeight());
        }
        if (mColorActor != null) {
            mColorActor.setSize(getWidth(), getHeight());
        }

        if (mScrollPane != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                mScrollPane.setY(110);
            } else {
                if (getStage() != null && getStage() instanceof GuguStage) {
                    float v = ((GuguStage) getStage()).pxH2WorldSize(DisplayUtils.getStatusHeightPx());
                    mScrollPane.setY(100 + 60 + 10 - v - 60);
                } else {
                    mScrollPane.setY(90);
                }
            }
            mScrollPane.setSize(getWidth(), getHeight() - mScrollPane.getY() * 2);
        }
        if (subColorActor != null) {
            subColorActor.setSize(getWidth(), getHeight());
        }
        // Double width keeps both curtain halves side by side.
        if (mCurtainLayer != null) {
            mCurtainLayer.setSize(getWidth() * 2, getHeight());
        }
        if (mChatBlock != null) {
            mChatBlock.setSize(getWidth(), getHeight());
        }
        if (mVideoBlock != null) {
            mVideoBlock.setSize(getWidth(), getHeight());
        }
    }

    /**
     * Set to true when a happening_res action is built, and back to false at the start of every
     * addNewAction call.
     */
    protected boolean isFlashHappen = false;

    /**
     * Replaces whatever is on the background layer with one actor built from the action, and hides
     * the dialogue text. Each image path is given the local path from FileUtil. bg_img and
     * bg_dynamic pass the image through QiniuUtil.fixQiniuPublicUrl, and bg_block through
     * fixQiniuServerUrl. An unrecognised type leaves the layer empty. The subtitle overlay ends up
     * visible only when isSub is set.
     */
    protected void onSetBg(BaseAction action) {
        mBgLayer.clear();
        mTextLayer.setVisible(false);
        switch (action.type) {
            case "bg_color":
                BgColorAction colorAction = (BgColorAction) action;
                ColorActor actor = new ColorActor(assetManager, shapeRenderer);
                actor.setSize(getWidth(), getHeight());
                // Color.valueOf parses the action's color string, and the actor covers the full
                // block.
                actor.setColor(Color.valueOf(colorAction.color));
                mBgLayer.addActor(actor);

                mAttachListActor.put(action.actionId,actor);

                break;
            case "bg_img":
                BgImageAction imageAction = (BgImageAction) action;
                MovieBgGroup group = new MovieBgGroup(assetManager, batch, shapeRenderer);
                group.setSize(getWidth(), getHeight());
                group.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), imageAction.img), QiniuUtil.fixQiniuPublicUrl(imageAction.img));
                mBgLayer.addActor(group);
                mAttachListActor.put(action.actionId,group);
                break;
            case "bg_block":
                BgBlockAction blockAction = (BgBlockAction) action;
                MovieBgGroup group2 = new MovieBgGroup(assetManager, batch, shapeRenderer);
                group2.setSize(getWidth(), getHeight());

                group2.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), blockAction.img), QiniuUtil.fixQiniuServerUrl(blockAction.img));
                mBgLayer.addActor(group2);
                mAttachListActor.put(action.actionId,group2);
                break;
            case "bg_dynamic":
                BgDynamicAction dynamicAction = (BgDynamicAction) action;
                MovieBgGroup group3 = new MovieBgGroup(assetManager, batch, shapeRenderer);
                group3.setSize(getWidth(), getHeight());
                group3.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), dynamicAction.img), QiniuUtil.fixQiniuPublicUrl(dynamicAction.img));
                // Only the dynamic type installs its entity list on the group.
                group3.replaceAllDynamicEntity(dynamicAction.entities);
                mBgLayer.addActor(group3);
                mAttachListActor.put(action.actionId,group3);
                break;

        }
        subColorActor.setVisible(isSub);
    }

    /**
     * Builds a fresh CharacterEntity from the action at the character's own x and y, then fades
     * the character layer in from alpha 0 over 0.5 seconds and marks the step done when the fade
     * ends. The happening layer is hidden, so a character and a happening never show together from
     * this path.
     */
    protected void onSetCharacter(BaseAction action) {
        RunnableAction runnableAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                actionPlayDone = true;
            }
        });
        // Alpha is zeroed before the entity is added so it does not appear at full opacity before
        // the fade starts.
        mCharacterLayer.setColor(1, 1, 1, 0);
        mCharacterLayer.clear();
        characterEntity = null;
        mHappenLayer.setVisible(false);

        CharacterAction characterAction = (CharacterAction)action;
        // Remembered so the next character action with the same characterId can morph this entity
        // instead of rebuilding it.
        mAttachCharacterAction = characterAction;

        characterEntity = new CharacterEntity(assetManager, batch, shapeRenderer, characterAction.character);
        characterEntity.setX(characterAction.character.getX());
        characterEntity.setY(characterAction.character.getY());
        mCharacterLayer.addActor(characterEntity);
        mCharacterLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f), runnableAction)));
        mAttachListActor.put(action.actionId,characterEntity);
    }

    /**
     * Puts one dialogue actor on the text layer: dialogue_c uses the character dialog box and
     * dialogue_n the narrator box. Each box is centered horizontally with its top 308 units below
     * the block top; with height 1334 and a box 200 high, y is 1334 - 200 - 88 - 220 = 826. Any
     * other type leaves the text layer empty.
     */
    protected void onSetDialogText(BaseAction action) {
        mTextLayer.clear();
        switch (action.type) {
            case "dialogue_c":
                DialogueCharacterAction characterDialogue = (DialogueCharacterAction) action;
                // Built only on first use; later calls reuse the box and swap in the new data.
                if (dialogBoxActor == null) {
                    dialogBoxActor = new MovieDialogBoxActor(assetManager, batch, shapeRenderer, characterDialogue);
                }
                dialogBoxActor.setData(characterDialogue);
                dialogBoxActor.setX((getWidth() - dialogBoxActor.getWidth()) / 2);
                dialogBoxActor.setY(getHeight() - dialogBoxActor.getHeight() - 88 - 220);
                mTextLayer.addActor(dialogBoxActor);
                mAttachListActor.put(action.actionId,dialogBoxActor);
                break;
            case "dialogue_n":
                DialogueNarratorAction narratorAction = (DialogueNarratorAction) action;
                if (voiceOverActor == null) {
                    voiceOverActor = new MovieVoiceOverActor(assetManager, batch, shapeRenderer, narratorAction);
                }
                voiceOverActor.setData(narratorAction);
                voiceOverActor.setX((getWidth() - voiceOverActor.getWidth()) / 2);
                voiceOverActor.setY(getHeight() - voiceOverActor.getHeight() - 88 - 220);
                mTextLayer.addActor(voiceOverActor);
                mAttachListActor.put(action.actionId,voiceOverActor);
                break;
        }
    }

    /**
     * Clears both the character layer and the happening layer, then fills the happening layer and
     * fades it to alpha 1 over 0.5 seconds. Only happening_custom and happening_img mark the step
     * done when the fade ends; happening_res does not set actionPlayDone here. isHappenInit
     * becomes true even when nothing was added, for example when the image string is empty.
     */
    private void onSetHappening(final BaseAction action) {
        mCharacterLayer.clear();
        characterEntity = null;
        mHappenLayer.clear();
        RunnableAction runnableAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                if (action.type.equals("happening_custom") || action.type.equals("happening_img")) {
                    actionPlayDone = true;
                }
            }
        });

        switch (action.type) {
            case "happening_custom":
                HappeningCustomAction customAction = (HappeningCustomAction) action;
                // An empty image string skips the actor. Otherwise a 532 square is centered, which
                // puts it at (109, 401) in a 750 by 1334 block.
                if (!TPUtil.isStrEmpty(customAction.img)) {
                    FileActor customActor = new FileActor(assetManager, shapeRenderer);
                    customActor.setSize(532, 532);
                    customActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), customAction.img), QiniuUtil.fixQiniuServerUrl(customAction.img));
                    customActor.setX((getWidth() - customActor.getWidth()) / 2);
                    customActor.setY((getHeight() - customActor.getHeight()) / 2);
                    mHappenLayer.addActor(customActor);
                    mAttachListActor.put(action.actionId,customActor);
                }
                break;
            case "happening_img":
                HappeningImageAction imageAction = (HappeningImageAction) action;
                if (!TPUtil.isStrEmpty(imageAction.img)) {
                    FileActor imageActor = new FileActor(assetManager, shapeRenderer);
                    imageActor.setSize(532, 532);
                    imageActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), imageAction.img), QiniuUtil.fixQiniuPublicUrl(imageAction.img));
                    imageActor.setX((getWidth() - imageActor.getWidth()) / 2);
                    imageActor.setY((getHeight() - imageActor.getHeight()) / 2);
                    mHappenLayer.addActor(imageActor);
                    mAttachListActor.put(action.actionId,imageActor);
                }
                break;
            case "happening_res":
                isFlashHappen = true;
                HappeningResAction resAction = (HappeningResAction) action;
                if (resAction.entities != null) {
                    for (MovieFlashEntity entity : resAction.entities) {
                        // An origin of (0, 0) is treated as unset and replaced by the centered
                        // position. This writes into the entity, so later builds see the centered
                        // value; a 300 by 200 entity in a 750 by 1334 block gets origin (225,
                        // 567).
                        if (entity.origin.x == 0 && entity.origin.y == 0) {
                            entity.origin.x = (getWidth() - entity.properties.width) / 2;
                            entity.origin.y = (getHeight() - entity.properties.height) / 2;
                        }
                        MovieFlashActor flashActor = new MovieFlashActor(assetManager, batch, shapeRenderer, entity);
                        mHappenLayer.addActor(flashActor);
                        // Each flash actor is also cached by res_id so onCreateActor can re-add it
                        // without rebuilding.
                        mCacheFlashListActor.put(entity.res_id, flashActor);
                    }
                    // The action id maps to mEffectLayer, not to the happening layer;
                    // onCreateActor checks this value's type when deciding whether the cached
                    // flash actors can be reused.
                    mAttachListActor.put(action.actionId, mEffectLayer);
                }
                break;
        }
        // A repeat count of 1 runs the sequence once: fade to full alpha over 0.5 seconds, then
        // the runnable.
        mHappenLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f), runnableAction)));

        isHappenInit = true;
    }

    /**
     * Plays a picture effect. pic_effect either blinks a full-screen color or shakes the whole
     * block, and only when playEffect is set; otherwise nothing is queued and actionPlayDone is
     * left unchanged. pic_res fades the effect layer out, then rebuilds it with one flash table
     * actor per entity.
     */
    private void onSetPicEffect(final BaseAction action) {
        RunnableAction runnableAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                actionPlayDone = true;
            }
        });
        switch (action.type) {
            case "pic_effect":
                final PicEffectAction picEffectAction = (PicEffectAction) action;

                if (picEffectAction.res != null && playEffect) {
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    // Each round lasts time / count. For example, time 4 and count 2 give 2 per
                    // round, so a blink fades in and out in 1 each, and a horizontal shake makes
                    // three moves of 2/3 each.
                    float duration = picEffectAction.res.time / picEffectAction.res.count;
                    if (picEffectAction.res.type == PicEffectAction.EffectType.BLINKING) {
                        // Earlier blink actions are dropped, and the tint starts transparent in
                        // the effect's color.
                        mColorActor.clearActions();
                        Color temp = Color.valueOf(picEffectAction.res.color);
                        temp.a = 0;
                        mColorActor.setColor(temp);
                        mColorActor.setVisible(true);
                        SequenceAction sequenceAction = Actions.sequence(Actions.alpha(1, duration / 2), Actions.alpha(0, duration / 2), runnableAction);
                        // The runnable sits inside the repeated sequence, so it runs at the end of
                        // every round; actionPlayDone becomes true after the first round.
                        RepeatAction repeatAction = Actions.repeat((int) picEffectAction.res.count, sequenceAction);
                        mColorActor.addAction(repeatAction);
                    } else if (picEffectAction.res.type == PicEffectAction.EffectType.SHOCK) {
                        // Running actions on the block are dropped so a new shake does not run
                        // alongside an earlier one; a shake cut short first puts the block back
                        // where it started.
                        if (getActions().size > 0) {
                            setPosition(shakeX, shakeY);
                        }
                        clearActions();
                        shakeX = getX();
                        shakeY = getY();
                        // A horizontal or vertical round moves out by margin, back past the start
                        // by twice margin, then back again, so its net movement is zero and the
                        // block ends where shakeX and shakeY recorded it.
                        long margin = picEffectAction.res.margin;
                        switch (picEffectAction.res.direction) {
                            case HORIZONTAL:
                                SequenceAction horizontalAction = Actions.sequence(Actions.moveBy(margin, 0, duration / 3), Actions.moveBy(-margin * 2, 0, duration / 3), Actions.moveBy(margin, 0, duration / 3), runnableAction);
                                addAction(Actions.repeat((int) picEffectAction.res.count, horizontalAction));
                                break;
                            case VERTICAL:
                                SequenceAction verticalAction = Actions.sequence(Actions.moveBy(0, margin, duration / 3), Actions.moveBy(0, -margin * 2, duration / 3), Actions.moveBy(0, margin, duration / 3), runnableAction);
                                addAction(Actions.repeat((int) picEffectAction.res.count, verticalAction));
                                break;
                            case RANDOM:
                                // 左下 中间 左上 中间 右上 中间 右下 中间
                                SequenceAction randomAction = Actions.sequence(Actions.moveBy(-margin, -margin, duration / 8), Actions.moveBy(margin, margin, duration / 8),
                                        Actions.moveBy(-margin, margin, duration / 8), Actions.moveBy(margin, -margin, duration / 8), Actions.moveBy(margin, margin, duration / 8),
                                        Actions.moveBy(-margin, -margin, duration / 8), Actions.moveBy(margin, -margin, duration / 8), Actions.moveBy(-margin, margin, duration / 8),
                                        runnableAction);
                                // The eight diagonal moves each last duration / 8 and cancel out
                                // on both axes, so every round ends at the start position.
                                addAction(Actions.repeat((int) picEffectAction.res.count, randomAction));
                                break;
                        }
                    }
                }
                break;
            // pic_res first fades the effect layer to alpha 0 over 0.5 seconds, and only then
            // clears and rebuilds it inside the runnable; this path never sets actionPlayDone.
            case "pic_res":
                RunnableAction effectAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mEffectLayer.clear();
                        PicResAction resAction = (PicResAction) action;
                        if (resAction.entities != null) {
                            for (MovieFlashEntity entity : resAction.entities) {
                                // Same (0, 0) origin rule as the happening path; the table actors
                                // fill the whole block.
                                if (entity.origin.x == 0 && entity.origin.y == 0) {
                                    entity.origin.x = (getWidth() - entity.properties.width) / 2;
                                    entity.origin.y = (getHeight() - entity.properties.height) / 2;
                                }
                                MovieFlashTableActor tableActor = new MovieFlashTableActor(assetManager, batch, shapeRenderer, entity);
                                tableActor.setSize(getWidth(), getHeight());
                                mEffectLayer.addActor(tableActor);
                                mCacheFlashListActor.put(entity.res_id, tableActor);
                                // A fade back to alpha 1 is queued once per entity, after the
                                // fade-out has already finished.
                                mEffectLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f))));
                            }
                            // This entry is written only when the runnable runs, 0.5 seconds after
                            // the call, and only for a non-null entity list.
                            mAttachListActor.put(action.actionId, mEffectLayer);
                        }
                    }
                });
                mEffectLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), effectAction)));
                break;
        }
    }

    /**
     * Removes what an earlier action put up, choosing the kind with
     * ActionType.getActionOrDismissType and returning early on null. Dialogue and background clear
     * at once. Character, happening and picture fade their layer to alpha 0 over 0.5 seconds,
     * clear it afterwards and only then set actionPlayDone. Music stops through the callback, and
     * with no callback actionPlayDone stays unchanged. The text layer is hidden in every case.
     */
    private void onSetDismiss(BaseAction action) {
        mTextLayer.setVisible(false);
        ActionType actionType = ActionType.getActionOrDismissType(action);
        if (actionType == null) {
            return;
        }
        switch (actionType) {
            case Dialogue:
                actionPlayDone = true;
                mTextLayer.clear();
                break;
            case Character:
                RunnableAction runnableAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actionPlayDone = true;
                        mCharacterLayer.clear();
                        characterEntity = null;
                    }
                });
                mCharacterLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), runnableAction)));
                break;
            case Happening:
                RunnableAction happeningAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actionPlayDone = true;
                        // Clearing the flag here stops addNewAction from fading an already empty
                        // happening layer out again.
                        isHappenInit = false;
                        mHappenLayer.clear();
                    }
                });
                mHappenLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), happeningAction)));
                break;
            case Background:
                actionPlayDone = true;
                mBgLayer.clear();
                break;
            case Pic:
                RunnableAction picAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actionPlayDone = true;
                        mEffectLayer.clear();
                    }
                });
                mEffectLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), picAction)));
                break;
            case Music:
                if (mCallback != null) {
                    actionPlayDone = true;
                    mCallback.stopPlayMusic();
                }
                break;
        }
    }

    protected void onSetSound(SoundAction action) {

    }

    protected void onSetMusic(MusicAction action) {

    }

    /**
     * Morphs the current entity into the new pose instead of rebuilding it. Parts, direction, the
     * flip that CreationUtil derives from the direction, position, scale and rotation are all
     * copied onto the entity's data. Adding the entity again moves it to the end of the character
     * layer's children if it is already there. The layer then fades to alpha 1 over 0.5 seconds
     * and marks the step done; with no entity, only the fade runs.
     */
    private void onSetChangeCharacter(final CharacterAction action) {
        RunnableAction runnableAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                actionPlayDone = true;
            }
        });
        if (characterEntity != null) {
            mCharacterLayer.addActor(characterEntity);
            characterEntity.getData().replaceAllParts(action.character.getCharacterParts());
            characterEntity.getData().setDirection(action.character.getDirection());
            characterEntity.getData().setFlipped(CreationUtil.getCharacterDirectionFlip(action.character.getDirection()));
            characterEntity.getData().setX(action.character.getX());
            characterEntity.getData().setY(action.character.getY());
            characterEntity.getData().setScaleX(action.character.getScaleX());
            characterEntity.getData().setScaleY(action.character.getScaleY());
            characterEntity.getData().setRotation(action.character.getRotation());
        }
        mCharacterLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f), runnableAction)));
    }

    /**
     * The entity on the character layer, or null. onSetCharacter sets it. onSetHappening, the
     * character dismiss, onCreateActor for a new character action and onDispose set it back to
     * null. addNewAction reads it to tell whether a character is showing.
     */
    protected CharacterEntity characterEntity;
    protected VerticalGroup mVerticalGroup;
    protected ScrollPane mScrollPane;
    private ColorActor mColorActor;

    protected ColorActor subColorActor;
    private FlashLayer mBgEffectLayer;

    protected MovieChatBlock mChatBlock;
    protected MovieVideoBlock mVideoBlock;

    private Layer mCurtainLayer;

    /**
     * Shows one subtitle line per dialogue_p action in the vertical group, keyed by actionId. It
     * takes the line already in the group with that id, else the actor cached from the previous
     * build, else a new text actor; only the last two are added to the group. The line is then
     * restyled: top-left aligned, 750 - 160 = 590 wide at the default size, with the action's
     * color and text.
     */
    protected void onSetSubtitles(BaseAction action) {

        SubtitlesDialogueNAction nAction = (SubtitlesDialogueNAction) action;
        MovieDialogBoxText movieDialogBoxText = null;

        for (Actor actor : mVerticalGroup.getChildren()) {
            if (actor instanceof MovieDialogBoxText) {
                MovieDialogBoxText temp = (MovieDialogBoxText) actor;
                if (temp.getData() != null && temp.getData() instanceof SubtitlesDialogueNAction &&
                        ((SubtitlesDialogueNAction) temp.getData()).actionId.equals(nAction.actionId)) {
                    movieDialogBoxText = temp;
                    break;
                }
            }
        }
        if (movieDialogBoxText == null) {
            MovieDialogBoxText cacheDialogBoxText = (MovieDialogBoxText) mCacheListActor.get(nAction.actionId);
            if (cacheDialogBoxText == null) {
                movieDialogBoxText = new MovieDialogBoxText(assetManager, shapeRenderer, "default", 16);
            } else {
                movieDialogBoxText = cacheDialogBoxText;
            }
            mVerticalGroup.addActor(movieDialogBoxText);
            // reverse() sets the group's reversed order rather than flipping it, so calling it
            // after every add keeps the order stable.
            mVerticalGroup.reverse();
        }
        movieDialogBoxText.setPlayType(false);
        movieDialogBoxText.setColor(Color.valueOf(nAction.color));
        movieDialogBoxText.setAlign(Align.topLeft);
        movieDialogBoxText.setWidth(getWidth() - 80 * 2);
        movieDialogBoxText.setText(nAction.text);
        movieDialogBoxText.setData(nAction);

        mAttachListActor.put(nAction.actionId,movieDialogBoxText);
    }

    /**
     * Shows the chat block with the action and hides the subtitle overlay; addNewAction empties
     * the other layers before calling it.
     */
    protected void onSetChat(BaseAction action) {
        mChatBlock.setVisible(true);
        mChatBlock.setData(action);
        subColorActor.setVisible(false);
    }


    /**
     * Entry point for one action, used both for live additions and by onCreateActor when nothing
     * cached fits. dialogue_p, chat and video types are handled first by their string, then every
     * action goes through ActionType.parseType, which ends the call on null; recognised kinds go
     * to their handler. The video block is hidden on every call and shown again only for a video
     * action.
     */
    public void addNewAction(final BaseAction action) {
        isFlashHappen = false;

        mVideoBlock.setVisible(false);
        //调用新增字幕方法
        if (action.type.equals("dialogue_p")) {
            onSetSubtitles(action);
        }
        // A chat action replaces the whole scene: every other visual layer and the subtitle list
        // are emptied before the chat block is shown.
        if (action.type.equals("chat_sys") || action.type.equals("chat_user")) {
            mBgLayer.clear();
            mCharacterLayer.clear();
            mVerticalGroup.clear();
            mEffectLayer.clear();
            mHappenLayer.clear();
            mChatBlock.setVisible(true);
            subColorActor.setVisible(false);
            onSetChat(action);
        }
        if (action.type.equals("video")) {
            mVideoBlock.setVisible(true);
            mVideoBlock.setData((VideoAction) action);
        }

        ActionType actionType = ActionType.parseType(action.type);
        if (actionType == null) {
            return;
        }
        switch (actionType) {
            case Dismiss:
                onSetDismiss(action);
                break;
            case Dialogue:
                mTextLayer.setVisible(true);
                onSetDialogText(action);
                break;
            case Music:
                //音乐只在此处设置
                actionPlayDone = true;
                MusicAction musicAction = (MusicAction) action;
                // A music action with a non-empty musicUrl goes to the onSetMusic hook; one
                // without it stops current music through the callback. Either way the step counts
                // as done at once.
                if (musicAction.res != null && !TextUtils.isEmpty(musicAction.res.musicUrl)) {
                    onSetMusic(musicAction);
                } else if (mCallback != null) {
                    mCallback.stopPlayMusic();
                }
                break;
            // Sound counts as done at once and is passed to the onSetSound hook.
            case Sound:
                actionPlayDone = true;
                onSetSound((SoundAction) action);
                break;
            case Character:
                mTextLayer.setVisible(false);

                RunnableAction runnableAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onSetCharacter(action);
                    }
                });

                // If a happening is up, its layer fades out first and the character is built
                // afterwards. If a character with the same characterId is showing, it is morphed
                // in place. If a different character is showing, it fades out before the new one
                // is built. With nothing showing, the character is built at once.
                if (isHappenInit) {
                    isHappenInit = false;
                    mHappenLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), runnableAction)));
                } else if (characterEntity != null) {
                    if (mAttachCharacterAction != null && mAttachCharacterAction.characterId.equals(((CharacterAction) action).characterId)) {
                        onSetChangeCharacter((CharacterAction) action);
                    } else {
                        mCharacterLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), runnableAction)));
                    }
                } else {
                    onSetCharacter(action);
                }
                break;
            case Happening:
                mHappenLayer.setVisible(true);
                mTextLayer.setVisible(false);
                RunnableAction happeningAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onSetHappening(action);
                    }
                });
                // A showing character is faded out before the happening appears; otherwise an
                // earlier happening is faded out. With neither, the layer is made transparent and
                // filled at once, so onSetHappening's fade starts from zero.
                if (characterEntity != null) {
                    mCharacterLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), happeningAction)));
                } else if (isHappenInit) {
                    isHappenInit = false;
                    mHappenLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(0, 0.5f), happeningAction)));
                } else {
                    mHappenLayer.setColor(1, 1, 1, 0);
                    onSetHappening(action);
                }
                break;
            case Pic:
                onSetPicEffect(action);
                break;
            case Background:
                onSetBg(action);
                break;

        }
    }

    @Override
    public boolean isClip() {
        return true;
    }

    /**
     * Drops the entity reference and the happening flag before the superclass dispose runs.
     */
    @Override
    public void onDispose() {
        characterEntity = null;
        isHappenInit = false;
        super.onDispose();
    }

    /**
     * Draws the children first, then does deferred work in order. That work is relayout of the
     * subtitle list when the newest line's height has changed, a pending commitData, the style
     * push and the character selection flag. The batch color read before this work is set back at
     * the end.
     */
    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean parentTransform) {
        super.drawContent(batch, shapeRenderer, parentAlpha, parentTransform);
        Color oldColor = batch.getColor();
        if (mVerticalGroup != null && mVerticalGroup.getChildren().size > 0) {
            // Only the last child is measured, and a height of zero is ignored, so layout waits
            // until the text has a height. For example, a line growing from 40 to 80 invalidates
            // the group and pane once and caches 80.
            if (mVerticalGroup.getChildren().get(mVerticalGroup.getChildren().size - 1).getHeight() > 0) {
                float height = mVerticalGroup.getChildren().get(mVerticalGroup.getChildren().size - 1).getHeight();
                if (cacheSubTextHeight != height) {
                    verticalLayout=true;
                }
                if (verticalLayout) {
                    mVerticalGroup.invalidate();
                    mScrollPane.invalidate();
                    verticalLayout = false;
                    cacheSubTextHeight = height;
                }
            }
        }
        // commitData runs here rather than in setData, so several setData calls between frames
        // lead to one rebuild; verticalLayout is forced so the next frame relays out the rebuilt
        // subtitles.
        if (dataInvalid) {
            dataInvalid = false;
            commitData();
            verticalLayout = true;
        }
        // The style is pushed again on every frame while it is set, including the content font URL
        // for each subtitle line.
        if (styleDetail != null) {
            if (dialogBoxActor != null) {
                dialogBoxActor.setStyle(styleDetail);
            }
            if (voiceOverActor != null) {
                voiceOverActor.setStyle(styleDetail);
            }
            if (mVerticalGroup != null && mVerticalGroup.getChildren().size > 0) {
                for (Actor actor : mVerticalGroup.getChildren()) {
                    if (actor instanceof MovieDialogBoxText) {
                        ((MovieDialogBoxText)actor).setFont(QiniuUtil.fixQiniuPublicUrl(styleDetail.getContentFontInfo().downloadUrl));
                    }
                }
            }
        }
        if (characterEntity != null) {
            characterEntity.setSelected(isSelectCharacter);
        }
        batch.setColor(oldColor);
    }

    protected boolean isSub;
    protected boolean isChat;
    private boolean verticalLayout;
    private float cacheSubTextHeight;

    /**
     * Rebuilds the scene from actions. Non-subtitle scenes start from empty layers, while subtitle
     * scenes keep what is drawn. The subtitle list and chat block are emptied only when cleanSub
     * is set. The previous build's actor and action maps become the cache and are cleared for the
     * new build. Each action then passes through onCreateActor in list order.
     */
    protected void commitData() {
        if (!isSub) {
            mBgLayer.clear();
            mTextLayer.clear();
            mCharacterLayer.clear();
            mHappenLayer.clear();
            mEffectLayer.clear();
        }
        if (cleanSub) {
            mVerticalGroup.clear();
            mChatBlock.clean();
        }
        mChatBlock.setVisible(isChat);
        // For a ChatScene the chat block is configured from the scene; single mode is chosen when
        // there is exactly one left character.
        if (isChat && mData != null && mData instanceof ChatScene) {
            mChatBlock.setSingle(((ChatScene) mData).leftCharacters.size() == 1);
            mChatBlock.setStyle(((ChatScene) mData).style);
            mChatBlock.setTitleText(((ChatScene) mData).title);
            mChatBlock.setBg(((ChatScene) mData).backgroundImage);
        }
        // True only when the last action is pic_effect, so a shake or blink earlier in the list is
        // not replayed when the list is rebuilt.
        if (actions != null && actions.size() > 0 && actions.get(actions.size() - 1).type.equals("pic_effect")) {
            playEffect = true;
        } else {
            playEffect = false;
        }
        mCacheListActor.clear();
        // clone makes a shallow copy, so clearing the attach map below leaves the cache entries in
        // place.
        mCacheListActor = (HashMap<String, Actor>) mAttachListActor.clone();

        mCacheListAction.clear();
        mCacheListAction = (HashMap<String, BaseAction>) mAttachListAction.clone();

        mAttachListAction.clear();

        mAttachListActor.clear();
        for (BaseAction action : actions) {
            onCreateActor(action);
            mAttachListAction.put(action.actionId,action);
        }
    }


    /**
     * Computed in commitData and read by onSetPicEffect.
     */
    protected boolean playEffect;
    /**
     * Where the block stood when the running shake started.
     */
    private float shakeX, shakeY;

    /**
     * Rebuilds one action, reusing the actor cached under its action id when the cached action has
     * the same type. A reused actor is registered again, refreshed with the new data and re-added
     * to its layer. A missing cache entry, a type change or a type with no reuse rule falls back
     * to addNewAction. The text layer is hidden first and shown again only for dialogue actions.
     */
    private void onCreateActor(BaseAction action) {
        mTextLayer.setVisible(false);

        Actor cacheActor = mCacheListActor.get(action.actionId);
        if (cacheActor == null) {
            // A new character action drops the old entity reference so addNewAction builds a new
            // entity instead of morphing the old one.
            if (action.type.equals("character")) {
                characterEntity = null;
            }
            addNewAction(action);
        } else {
            BaseAction cacheAction = mCacheListAction.get(action.actionId);
            if(cacheAction!=null){
                if (cacheAction.type.equals(action.type)) {
                    // The cached actor is recorded under this id first so the next commit can
                    // reuse it again.
                    mAttachListActor.put(action.actionId, cacheActor);
                    switch (action.type) {
                        case "bg_color":
                            BgColorAction colorAction = (BgColorAction) action;
                            cacheActor.setColor(Color.valueOf(colorAction.color));
                            mBgLayer.addActor(cacheActor);
                            break;
                        case "bg_img": {
                            BgImageAction imageAction = (BgImageAction) action;
                            MovieBgGroup group = (MovieBgGroup) cacheActor;
                            group.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), imageAction.img), QiniuUtil.fixQiniuPublicUrl(imageAction.img));
                            //清除动态实体
                            group.replaceAllDynamicEntity(null);
                            mBgLayer.addActor(group);
                            break;
                        }
                        case "bg_block":
                            BgBlockAction blockAction = (BgBlockAction) action;
                            MovieBgGroup group2 = (MovieBgGroup) cacheActor;
                            group2.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), blockAction.img), QiniuUtil.fixQiniuServerUrl(blockAction.img));
                            //清除动态实体
                            group2.replaceAllDynamicEntity(null);
                            mBgLayer.addActor(group2);
                            break;
                        case "bg_dynamic": {
                            BgDynamicAction dynamicAction = (BgDynamicAction) action;
                            MovieBgGroup group3 = (MovieBgGroup) cacheActor;
                            group3.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), dynamicAction.img), QiniuUtil.fixQiniuPublicUrl(dynamicAction.img));
                            BgDynamicAction temp = (BgDynamicAction) cacheAction;
                            // Entities are replaced when the new and cached lists are both
                            // non-null and differ by equals, or when the cached action had none. A
                            // null new list with a non-null cached list keeps the old entities.
                            if (dynamicAction.entities != null && temp.entities != null && !dynamicAction.entities.equals(temp.entities)) {
                                group3.replaceAllDynamicEntity(dynamicAction.entities);
                            }
                            if (temp.entities == null) {
                                group3.replaceAllDynamicEntity(dynamicAction.entities);
                            }
                            mBgLayer.addActor(group3);
                            break;
                        }
                        case "dialogue_c":
                            mTextLayer.setVisible(true);
                            DialogueCharacterAction characterDialogue = (DialogueCharacterAction) action;
                            MovieDialogBoxActor dialogBoxActor = (MovieDialogBoxActor) cacheActor;
                            dialogBoxActor.setData(characterDialogue);
                            // The box keeps the position it was given when first built.
                            mTextLayer.addActor(dialogBoxActor);

                            break;
                        case "dialogue_n":
                            mTextLayer.setVisible(true);
                            DialogueNarratorAction narratorAction = (DialogueNarratorAction) action;
                            MovieVoiceOverActor voiceOverActor = (MovieVoiceOverActor) cacheActor;
                            voiceOverActor.setData(narratorAction);
                            mTextLayer.addActor(voiceOverActor);
                            break;
                        case "happening_custom":
                            HappeningCustomAction customAction = (HappeningCustomAction) action;
                            FileActor customActor = (FileActor) cacheActor;
                            customActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), customAction.img), QiniuUtil.fixQiniuServerUrl(customAction.img));
                            mHappenLayer.addActor(customActor);
                            break;
                        case "happening_img":
                            HappeningImageAction imageAction = (HappeningImageAction) action;
                            FileActor imageActor = (FileActor) cacheActor;
                            imageActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), imageAction.img), QiniuUtil.fixQiniuPublicUrl(imageAction.img));
                            mHappenLayer.addActor(imageActor);
                            break;
                        case "happening_res":
                            HappeningResAction resAction = (HappeningResAction) action;
                            HappeningResAction temp = (HappeningResAction) cacheAction;
                            boolean isAdd = false;
                            // The nested loop compares every new entity with every cached one and
                            // rebuilds through addNewAction at the first pair whose res_id differ.
                            // For example, new [A] with cached [A, B] rebuilds, because A is
                            // compared with B, while [A] with [A] keeps the cache.
                            if (resAction.entities != null && temp.entities != null) {
                                label:
                                for (MovieFlashEntity entity : resAction.entities) {
                                    for (MovieFlashEntity tempEntity : temp.entities) {
                                        if (!entity.res_id.equals(tempEntity.res_id)) {
                                            addNewAction(action);
                                            isAdd = true;
                                            break label;
                                        }
                                    }
                                }
                            }
                            // Without a rebuild, each entity's flash actor is taken from
                            // mCacheFlashListActor and re-added to the happening layer. The first
                            // missing one triggers a full addNewAction, and the loop stops.
                            if (!isAdd) {
                                if (cacheActor instanceof Layer) {
                                    if (resAction.entities != null) {
                                        for (MovieFlashEntity entity : resAction.entities) {
                                            Actor tempActor = mCacheFlashListActor.get(entity.res_id);
                                            if (tempActor != null) {
                                                mHappenLayer.addActor(tempActor);
                                            } else {
                                                addNewAction(action);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    addNewAction(action);
                                }
                            }
                            break;
                        case "pic_res":
                            PicResAction picAction = (PicResAction) action;
                            PicResAction tempAction = (PicResAction) cacheAction;
                            boolean addNew = false;
                            if (picAction.entities != null && tempAction.entities != null) {
                                label:
                                for (MovieFlashEntity entity : picAction.entities) {
                                    for (MovieFlashEntity tempEntity : tempAction.entities) {
                                        if (!entity.res_id.equals(tempEntity.res_id)) {
                                            addNewAction(action);
                                            addNew = true;
                                            break label;
                                        }
                                    }
                                }
                            }
                            // Same rule as happening_res, except the cached value must be a
                            // FlashLayer and the actors go back onto the effect layer.
                            if (!addNew) {
                                if (cacheActor instanceof FlashLayer) {
                                    if (picAction.entities != null) {
                                        for (MovieFlashEntity entity : picAction.entities) {
                                            Actor tempActor = mCacheFlashListActor.get(entity.res_id);
                                            if (tempActor != null) {
                                                mEffectLayer.addActor(tempActor);
                                            } else {
                                                addNewAction(action);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    addNewAction(action);
                                }
                            }
                            break;
                        default:
                            addNewAction(action);
                            break;
                    }
                } else {
                    addNewAction(action);
                }
            }
        }
    }

    /**
     * Scene last given to setData(BaseScene); the list overload keeps it and uses it to restore
     * isSub and isChat.
     */
    private BaseScene mData;
    /**
     * True only after setData(List), which makes the next commitData empty the subtitle list and
     * the chat block.
     */
    private boolean cleanSub;

    /**
     * Loads a whole scene. The subtitle and chat flags come from its class, the subtitle list is
     * kept, and the actions are filtered by ActionOp.findPreviewActions. The rebuild waits for the
     * next drawContent.
     */
    public void setData(BaseScene data) {
        isSub = data instanceof SubtitleScene;
        isChat = data instanceof ChatScene;
        cleanSub = false;
        mData = data;
        actions = ActionOp.findPreviewActions(data.actions);
        dataInvalid = true;
    }

    /**
     * Replaces the action list for the current scene and makes the next commit empty subtitles and
     * chat first; with no scene set, isSub and isChat keep their values.
     */
    public void setData(List<BaseAction> data) {
        if (mData != null) {
            isSub = mData instanceof SubtitleScene;
            isChat = mData instanceof ChatScene;
        }
        cleanSub = true;
        actions = ActionOp.findPreviewActions(data);
        dataInvalid = true;
    }

    /**
     * Swaps the edited action in for the first one with the same actionId, changing the list in
     * place. A rebuild is scheduled even when no id matched.
     */
    public void setData(BaseAction baseAction) {
        cleanSub = false;
        for (BaseAction action : actions) {
            if (action.actionId.equals(baseAction.actionId)) {
                actions.set(actions.indexOf(action), baseAction);
                break;
            }
        }
        dataInvalid = true;
    }

    /**
     * Only stored here; drawContent applies it to the boxes and subtitle fonts on each frame.
     */
    public void setStyle(MovieStyleDetail styleDetail) {
        this.styleDetail = styleDetail;
    }

    public BaseScene getData() {
        return mData;
    }

    /**
     * @return 获取上一个自定义栏必数据
     */
    @Nullable
    public BaseAction getLastCustomHappen() {
        // Scans from the end so the newest match wins; returns null when no custom happening has a
        // non-empty blockJsonUrl.
        BaseAction temp = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            BaseAction action = actions.get(i);
            if (action instanceof HappeningCustomAction && !TextUtils.isEmpty(((HappeningCustomAction) action).blockJsonUrl)) {
                temp = action;
                break;
            }
        }
        return temp;
    }

    /**
     * @return 获取上一个栏必数据
     */
    @Nullable
    public BaseAction getLastHappen() {
        // Newest happening of any of the three kinds, or null.
        BaseAction temp = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            BaseAction action = actions.get(i);
            if (action instanceof HappeningCustomAction || action instanceof HappeningResAction ||
                    action instanceof HappeningImageAction) {
                temp = action;
                break;
            }
        }
        return temp;
    }

    /**
     * @return 获取上一个自定义背景
     */
    @Nullable
    public BaseAction getLastCustomBg() {
        // Only block backgrounds with a non-empty blockJsonUrl count; null when there is none.
        BaseAction temp = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            BaseAction action = actions.get(i);
            if (action instanceof BgBlockAction && !TextUtils.isEmpty(((BgBlockAction) action).blockJsonUrl)) {
                temp = action;
                break;
            }
        }
        return temp;
    }

    /**
     * @return 获取上一个效果
     */
    @Nullable
    public BaseAction getLastEffect() {
        // Only PicResAction entries count; PicEffectAction entries are skipped.
        BaseAction temp = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            BaseAction action = actions.get(i);
            if (action instanceof PicResAction) {
                temp = action;
                break;
            }
        }
        return temp;
    }

    /**
     * @return 获取上一个角色
     */
    @Nullable
    public CharacterAction getLastCharacter() {
        // Newest CharacterAction, or null.
        CharacterAction temp = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            BaseAction action = actions.get(i);
            if (action instanceof CharacterAction) {
                temp = (CharacterAction) action;
                break;
            }
        }
        return temp;
    }

    /**
     * May be null when no character is showing.
     */
    public CharacterEntity getCharacterEntity() {
        return characterEntity;
    }

    public void setSelectCharacter(boolean selectCharacter) {
        isSelectCharacter = selectCharacter;
    }

    public void setCallback(MovieBlockCallback callback) {
        this.mCallback = callback;
    }

    /**
     * False from any setData call until drawContent has run commitData.
     */
    @Override
    public boolean isReady() {
        return !dataInvalid;
    }

    /**
     * Takes effect at the next commitData; setData(BaseScene) overwrites it.
     */
    public void setSub(boolean sub) {
        isSub = sub;
    }

    public void setChat(boolean chat) {
        isChat = chat;
    }


    /**
     * Fades the background in from transparent over 1.5 seconds.
     */
    public void showNormalBgEffect() {
        if (mBgLayer != null) {
            mBgLayer.setColor(1, 1, 1, 0);
            mBgLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 1.5f))));
        }
    }

    /**
     * Slides the curtain left by three block widths in 1.5 seconds, then hides the holder. At
     * width 750 the curtain moves from x 750 to -1500, so the 1500-wide curtain ends just off the
     * left edge.
     */
    public void showCurtainBgEffect() {
        if (mCurtainLayer != null) {
            RunnableAction hide = Actions.run(new Runnable() {
                @Override
                public void run() {
                    mBgEffectLayer.setVisible(false);
                }
            });
            mBgEffectLayer.setVisible(true);
            mCurtainLayer.setX(getWidth());
            mCurtainLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.moveBy(-getWidth() * 3, 0, 1.5f), hide)));
        }
    }

    /**
     * Stays true until setActionPlayDone(false) is called.
     */
    public boolean isActionPlayDone() {
        return actionPlayDone;
    }

    public void setActionPlayDone(boolean actionPlayDone) {
        this.actionPlayDone = actionPlayDone;
    }
}
