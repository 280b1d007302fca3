/*
 * Plays a list of movie script actions as a scene2d actor built on MovieBlock. It adds a scaled
 * effect layer, a curtain that sweeps across the screen, and dialogue, subtitle and chat boxes on
 * top of what MovieBlock draws. setData takes a list as history and decides, from its final action
 * only, whether a sound or voice should play. commitData then replays every action through
 * addNewAction with audio on only for the last one, and clears the history flag afterwards.
 * drawContent checks the current text, effect, chat and flash actors on every frame and updates
 * playDone and actionPlayDone from them, so a caller can tell when to move on.
 */
package com.evneren.gugu.module.movie.read.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.module.movie.actor.MovieBgGroup;
import com.evneren.gugu.module.movie.actor.MovieBlock;
import com.evneren.gugu.module.movie.actor.MovieDialogBoxActor;
import com.evneren.gugu.module.movie.actor.MovieDialogBoxText;
import com.evneren.gugu.module.movie.actor.MovieFlashActor;
import com.evneren.gugu.module.movie.actor.MovieFlashTableActor;
import com.evneren.gugu.module.movie.actor.MovieVoiceOverActor;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.Layer;

import java.util.List;

public class MoviePlayBlock extends MovieBlock {

    /**
     * True from setData until commitData finishes. While it is set, addNewAction leaves the
     * per-action audio flags alone and new subtitle boxes get setPlayType(false).
     */
    private boolean isHistory;
    /**
     * Gates onSetSound. commitData sets it for each action during a replay.
     */
    private boolean playSound;
    /**
     * Gates voice playback for subtitles, character and narrator dialogue, and user chat. The
     * volume is reset to 1 whether or not the voice plays.
     */
    private boolean playVoice;
    /**
     * Rewritten by drawContent on every frame from whichever text box was checked last.
     */
    private boolean playDone;
    /**
     * Set only while the current action's type is "pic_res". It makes drawContent check the effect
     * layer.
     */
    private boolean picEffect = false;

    /**
     * Counts the subtitle boxes added since the last clean. It is used as the insert position, and
     * the child at subIndex-1 is treated as the current subtitle.
     */
    private int subIndex;
    /**
     * While true, a background appears at once with no fade or curtain. onSetBg clears it after
     * the first background.
     */
    private boolean isFirst;
    /**
     * When true, playBgEffect does nothing, so backgrounds change without the curtain sweep.
     */
    private boolean isReview;

    private MovieDialogBoxActor mCharacterText;
    private MovieVoiceOverActor mVoiceOver;
    private Layer mShadeLayer;


    public MoviePlayBlock(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        if (mEffectLayer != null) {
            removeActor(mEffectLayer);
        }
        // Replaces any effect layer left by the superclass with a new one, then adds it back as a
        // child.
        mEffectLayer = new Layer(assetManager, batch, shapeRenderer, 3);
        mEffectLayer.setSize(getWidth(), getHeight());
        addActor(mEffectLayer);

        // Curtain made of two mirrored halves, swept across the screen on background changes
        mShadeLayer = new Layer(assetManager, batch, shapeRenderer, 5);
        // The design size holds two 750x1334 halves side by side, so the curtain is twice the
        // screen width.
        mShadeLayer.setSize(1500f, 1334f);
        mShadeLayer.setVisible(false);
        addActor(mShadeLayer);
        AssetActor assetActor = new AssetActor(assetManager, shapeRenderer, "Images/Movie/zhezhao.png", 750, 1334);
        mShadeLayer.addActor(assetActor);

        AssetActor assetActor2 = new AssetActor(assetManager, shapeRenderer, "Images/Movie/zhezhao.png", 750, 1334);
        // The second half is turned 180 degrees about its own centre (375, 667) and placed at
        // x=750. This makes the two halves mirror each other.
        assetActor2.setOrigin(375f, 667f);
        assetActor2.setRotation(180);
        assetActor2.setX(750f);
        mShadeLayer.addActor(assetActor2);
        // Parks the curtain just off the right edge until a sweep starts.
        mShadeLayer.setX(getWidth());

        mChatBlock.setTouchable(Touchable.enabled);
        mVideoBlock.onSetPlayType();
        // Makes the first background that arrives appear instantly.
        isFirst = true;
    }


    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Sets the curtain's x to W-750 (half of 2W-1500) and scales it by the larger of 2W/1500
        // and H/1334 so it covers the block. For W=1080 and H=1920 this gives x=330, y=293 and
        // scale 1.44.
        if (mShadeLayer != null) {
            float w = getWidth() * 2 - 1500f;
            w = w * 0.5f;
            float h = getHeight() - 1334f;
            h = h * 0.5f;
            float widthScale = (getWidth() * 2) / 1500f;
            float heightScale = getHeight() / 1334f;
            float scale = widthScale > heightScale ? widthScale : heightScale;
            mShadeLayer.setBounds(w, h, 1500f, 1334f);
            mShadeLayer.setScale(scale);
            // Each resize hides the curtain again. A sweep already running keeps moving but stays
            // invisible.
            mShadeLayer.setVisible(false);
        }
        // Lays out a 750x1334 design area the same way, so it covers the block. For W=1080 and
        // H=1920 this gives x=165, y=293 and scale max(1.44, 1.439) = 1.44.
        if (mEffectLayer != null) {
            float w = getWidth() - 750;
            w = w * 0.5f;
            float h = getHeight() - 1334;
            h = h * 0.5f;
            float widthScale = getWidth()/750f;
            float heightScale = getHeight()/1334f;
            float scale = widthScale > heightScale ? widthScale : heightScale;
            mEffectLayer.setBounds(w, h, 750, 1334);
            mEffectLayer.setScale(scale);
        }

    }

    @Override
    public void addNewAction(BaseAction action) {
        // Each action starts unfinished. Completion is later set by a background fade, drawContent
        // or the superclass.
        actionPlayDone = false;
        playEffect = true;
        // Outside a history replay every action may play sound and voice. During a replay,
        // commitData has already chosen the flags for this action.
        if (!isHistory) {
            playSound = true;
            playVoice = true;
        }
        mChatBlock.setVisible(isChat);

        ActionType type = ActionType.parseType(action.type);
        // Any known type other than dialogue removes the character and narrator boxes. A type that
        // parseType cannot read leaves them on screen.
        if (type != null && type != ActionType.Dialogue) {
            if (mVoiceOver != null) {
                mVoiceOver.hide();
                mVoiceOver = null;
            }
            if (mCharacterText != null) {
                mCharacterText.hide();
                mCharacterText = null;
            }
        }
        picEffect = false;
        if (action.type.equals("pic_res")) {
            picEffect = true;
        }
        super.addNewAction(action);
    }

    @Override
    protected void onSetMusic(MusicAction action) {
        if (mCallback != null) {
            mCallback.playMusic(action.res);
        }
    }

    @Override
    protected void onSetSound(SoundAction action) {
        if (mCallback != null && playSound) {
            mCallback.playSound(action.res);
        }
    }

    @Override
    protected void onSetSubtitles(BaseAction action) {
        // Expects the action to be a SubtitlesDialogueNAction; any other type fails at this cast.
        final SubtitlesDialogueNAction subAction = (SubtitlesDialogueNAction) action;

        if (mCallback != null && playVoice) {
            if (subAction.voice != null && !TextUtils.isEmpty(subAction.voice.musicUrl)) {
                assetManager.setMusicVolume(1f);
                mCallback.playVoice(subAction.voice);
            } else {
                assetManager.setMusicVolume(1f);
            }
        }

        // Each subtitle gets its own box, as wide as the block minus 160. setPlayType gets false
        // during a replay, the same state textPlay later forces.
        final MovieDialogBoxText boxText = new MovieDialogBoxText(assetManager, shapeRenderer, "default", 16);
        boxText.setPlayType(!isHistory);
        boxText.setColor(Color.valueOf(subAction.color));
        boxText.setAlign(Align.topLeft);
        boxText.setWidth(getWidth() - 160);
        boxText.setText(subAction.text);
        boxText.setData(subAction);
        // Inserts the box at subIndex and then reverses the whole group. So after each insert, the
        // order of the children is flipped.
        mVerticalGroup.addActorAt(subIndex, boxText);
        subIndex++;
        mVerticalGroup.reverse();
    }


    @Override
    protected void onSetBg(BaseAction action) {
        // The first background is built while isFirst is still true, so it shows at once with no
        // curtain. isFirst is cleared only after it is built.
        if (isFirst) {
            mShadeLayer.setVisible(false);
            onCreateBg(action);
            isFirst = false;
        } else {
            onCreateBg(action);
        }
    }

    private void onCreateBg(BaseAction action) {
        // Runs when a fade-in ends. It marks the action done and, if the layer holds more than one
        // child, removes the child at index 0 so the old background goes once the new one is
        // opaque.
        RunnableAction runnableAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                actionPlayDone = true;
                if (mBgLayer.getChildren().size > 1) {
                    mBgLayer.removeActor(mBgLayer.getChildren().get(0));
                }
            }
        });

        // A type not listed here adds nothing. actionPlayDone is then left false by this method.
        switch (action.type) {
            case "bg_color": {
                BgColorAction colorAction = (BgColorAction) action;
                ColorActor colorActor = new ColorActor(assetManager, shapeRenderer);
                // Sizes from the stage viewport, so the block must already be on a stage.
                colorActor.setSize(getStage().getViewport().getWorldWidth(), getStage().getViewport().getWorldHeight());
                Color color = Color.valueOf(colorAction.color);
                // Starts transparent and fades over 1.5 s up to the colour's own alpha, not to 1.
                // For example, a colour with alpha 0.5 ends half see-through.
                colorActor.setColor(color.r, color.g, color.b, 0);
                if (!isFirst) {
                    if (colorAction.passEffect == PassEffectType.DARK_CURTAIN) {
                        playBgEffect();
                    }
                    colorActor.setColor(color.r, color.g, color.b, 0);
                    colorActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(color.a, 1.5f), runnableAction)));
                } else {
                    // The first background shows at full colour and finishes at once. The runnable
                    // is never run, so nothing is removed.
                    colorActor.setColor(color);
                    actionPlayDone = true;
                }
                mBgLayer.addActor(colorActor);
                break;
            }
            case "bg_img": {
                BgImageAction imageAction = (BgImageAction) action;
                MovieBgGroup imageActor = new MovieBgGroup(assetManager, batch, shapeRenderer);
                imageActor.setSize(getStage().getViewport().getWorldWidth(), getStage().getViewport().getWorldHeight());
                // Image backgrounds are loaded with a local server-public path plus the URL from
                // fixQiniuPublicUrl.
                imageActor.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), imageAction.img), QiniuUtil.fixQiniuPublicUrl(imageAction.img));
                if (!isFirst) {
                    if (imageAction.passEffect == PassEffectType.DARK_CURTAIN) {
                        playBgEffect();
                    }
                    imageActor.setColor(1, 1, 1, 0);
                    imageActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 1.5f), runnableAction)));
                } else {
                    actionPlayDone = true;
                }
                mBgLayer.addActor(imageActor);
                break;
            }
            case "bg_block": {
                BgBlockAction blockAction = (BgBlockAction) action;
                MovieBgGroup imageActor = new MovieBgGroup(assetManager, batch, shapeRenderer);
                imageActor.setSize(getStage().getViewport().getWorldWidth(), getStage().getViewport().getWorldHeight());
                // Unlike bg_img and bg_dynamic, block backgrounds build their URL with
                // fixQiniuServerUrl.
                imageActor.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), blockAction.img), QiniuUtil.fixQiniuServerUrl(blockAction.img));
                if (!isFirst) {
                    if (blockAction.passEffect == PassEffectType.DARK_CURTAIN) {
                        playBgEffect();
                    }
                    imageActor.setColor(1, 1, 1, 0);
                    imageActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 1.5f), runnableAction)));
                } else {
                    actionPlayDone = true;
                }
                mBgLayer.addActor(imageActor);
                break;
            }
            case "bg_dynamic": {
                BgDynamicAction blockAction = (BgDynamicAction) action;
                MovieBgGroup imageActor = new MovieBgGroup(assetManager, batch, shapeRenderer);
                imageActor.setSize(getStage().getViewport().getWorldWidth(), getStage().getViewport().getWorldHeight());
                imageActor.setBgImage(FileUtil.getFilePath(FileUtil.getServerPublicDir(), blockAction.img), QiniuUtil.fixQiniuPublicUrl(blockAction.img));
                // Dynamic backgrounds also swap in the action's animated entities before fading
                // in.
                imageActor.replaceAllDynamicEntity(blockAction.entities);
                if (!isFirst) {
                    if (blockAction.passEffect == PassEffectType.DARK_CURTAIN) {
                        playBgEffect();
                    }
                    imageActor.setColor(1, 1, 1, 0);
                    imageActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 1.5f), runnableAction)));
                } else {
                    actionPlayDone = true;
                }
                mBgLayer.addActor(imageActor);
                break;
            }
        }

        // Shows or hides the subtitle backdrop from isSub after every background change.
        subColorActor.setVisible(isSub);
    }

    @Override
    protected void onSetCharacter(BaseAction action) {
        super.onSetCharacter(action);
        // Clears character selection after the superclass has placed the character.
        setSelectCharacter(false);
    }

    @Override
    protected void onSetDialogText(BaseAction action) {
        switch (action.type) {
            case "dialogue_c": {
                // A character line replaces any narrator box.
                if (mVoiceOver != null) {
                    mVoiceOver.hide();
                    mVoiceOver = null;
                }

                final DialogueCharacterAction characterAction = (DialogueCharacterAction) action;

                // The character box is reused across lines. It is shown again only when the
                // speaker id changes, and setData then swaps in the new line.
                if (mCharacterText == null) {
                    mCharacterText = new MovieDialogBoxActor(assetManager, batch, shapeRenderer, characterAction);
                    mCharacterText.show(mTextLayer);
                } else {
                    if (!characterAction.characterId.equals(mCharacterText.getData().characterId)) {
                        mCharacterText.show(mTextLayer);
                    }
                    mCharacterText.setData(characterAction);
                }
                mCharacterText.setPlayType(true);
                mCharacterText.setStyle(styleDetail);

                if (mCallback != null) {
                    // The voice needs a non-empty musicUrl and playVoice. The volume goes back to
                    // 1 in both branches.
                    if (characterAction.voice != null && !TextUtils.isEmpty(characterAction.voice.musicUrl) && playVoice) {
                        assetManager.setMusicVolume(1f);
                        mCallback.playVoice(characterAction.voice);
                    } else {
                        assetManager.setMusicVolume(1f);
                    }
                }
                break;
            }
            case "dialogue_n": {
                // A narrator line replaces any character box.
                if (mCharacterText != null) {
                    mCharacterText.hide();
                    mCharacterText = null;
                }

                DialogueNarratorAction narratorAction = (DialogueNarratorAction) action;

                // The narrator box is reused. Unlike the character box, it is never shown again
                // for later lines; only its data is replaced.
                if (mVoiceOver == null) {
                    mVoiceOver = new MovieVoiceOverActor(assetManager, batch, shapeRenderer, narratorAction);
                    mVoiceOver.show(mTextLayer);
                } else {
                    mVoiceOver.setData(narratorAction);
                }
                mVoiceOver.setPlayType(true);
                mVoiceOver.setStyle(styleDetail);

                if (mCallback != null) {
                    if (narratorAction.voice != null && !TextUtils.isEmpty(narratorAction.voice.musicUrl) && playVoice) {
                        assetManager.setMusicVolume(1f);
                        mCallback.playVoice(narratorAction.voice);
                    } else {
                        assetManager.setMusicVolume(1f);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onSetChat(BaseAction action) {
        super.onSetChat(action);
        // Only user chat actions carry a voice here. Other chat actions only get the superclass
        // handling.
        if (mCallback != null && action instanceof ChatUserAction) {
            ChatUserAction chatAction = (ChatUserAction) action;
            if (chatAction.voice != null && !TextUtils.isEmpty(chatAction.voice.musicUrl) && playVoice) {
                assetManager.setMusicVolume(1f);
                mCallback.playVoice(chatAction.voice);
            } else {
                assetManager.setMusicVolume(1f);
            }
        }
    }

    /**
     * Calls setPlayType(false) on the current character box, narrator box and subtitle box, the
     * same state that subtitles replayed from history start in.
     */
    public void textPlay() {
        if (mCharacterText != null) {
            mCharacterText.setPlayType(false);
        }
        if (mVoiceOver != null) {
            mVoiceOver.setPlayType(false);
        }

        // The size and subIndex guards stop subIndex-1 from going below zero on an empty or
        // cleared group.
        if (mVerticalGroup != null && mVerticalGroup.getChildren().size > 0 && subIndex > 0) {
            if (mVerticalGroup.getChildren().get(subIndex-1) instanceof MovieDialogBoxText) {
                ((MovieDialogBoxText) mVerticalGroup.getChildren().get(subIndex-1)).setPlayType(false);
            }
        }
    }

    public void playBgEffect(){
        if (!isReview) {
            mShadeLayer.setVisible(true);
            mShadeLayer.setX(getWidth());
            // Starts at x=W and moves by -3W over 1.5 s, then hides the curtain. For W=750 it
            // travels from 750 to -1500, so the whole 1500-wide curtain crosses the screen.
            mShadeLayer.addAction(Actions.repeat(1, Actions.sequence(Actions.moveBy(-getWidth() * 3, 0, 1.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    mShadeLayer.setVisible(false);
                }
            }))));
        }
    }

    /**
     * Resets subtitles, text, characters, effects and chat for a new scene. The background layer,
     * isFirst and the history flags are kept.
     */
    public void clean(){
        subIndex = 0;
        isHappenInit = false;
        characterEntity = null;
        if (mCharacterLayer != null) {
            mCharacterLayer.clear();
        }
        if (mEffectLayer != null) {
            mEffectLayer.clear();
        }
        if (mTextLayer != null) {
            mTextLayer.clear();
        }
        if (mHappenLayer != null) {
            mHappenLayer.clear();
        }
        if (mVerticalGroup != null) {
            mVerticalGroup.clear();
        }
        if (mChatBlock != null) {
            mChatBlock.clean();
            // Chat alpha goes to 0, so the next setChatStyle fades the chat back in.
            mChatBlock.setColor(mChatBlock.getColor().r, mChatBlock.getColor().g, mChatBlock.getColor().b,0);
            mChatBlock.setVisible(false);
        }
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer renderer, float parentAlpha, boolean blockParam) {
        // Later checks override earlier ones. For playDone the current subtitle wins over the
        // narrator box, which wins over the character box; for actionPlayDone, flash events win
        // over chat, which wins over the pic effect.
        super.drawContent(batch, renderer, parentAlpha, blockParam);
        if (mCharacterText != null) {
            playDone = mCharacterText.isPlayDone();
        }
        if (mVoiceOver != null) {
            playDone = mVoiceOver.isPlayDone();
        }

        if (mVerticalGroup != null && mVerticalGroup.getChildren().size > 0 && subIndex > 0) {
            if (mVerticalGroup.getChildren().get(subIndex-1) instanceof MovieDialogBoxText) {
                playDone = (((MovieDialogBoxText) mVerticalGroup.getChildren().get(subIndex-1)).isPlayDone());
            }
        }

        // For pic_res actions, completion follows the last child of the effect layer, but only
        // when that child is a MovieFlashTableActor.
        if (picEffect && mEffectLayer != null && mEffectLayer.isVisible()) {
            if (mEffectLayer.getChildren().size > 0) {
                if (mEffectLayer.getChildren().get(mEffectLayer.getChildren().size-1) instanceof MovieFlashTableActor) {
                    actionPlayDone = ((MovieFlashTableActor) mEffectLayer.getChildren().get(mEffectLayer.getChildren().size-1)).isPlayDone();
                }
            }
        }

        if (isChat) {
            actionPlayDone = mChatBlock.isPlayDone();
        }

        // Done only when every MovieFlashActor child is done. If there are none, both counts are 0
        // and the result is true.
        if (isFlashHappen && mHappenLayer != null && mHappenLayer.isVisible() && mHappenLayer.getChildren().size > 0) {
            int index = 0;
            int cur = 0;
            for (Actor actor : mHappenLayer.getChildren()) {
                if (actor instanceof MovieFlashActor) {
                    ++index;
                    boolean act = ((MovieFlashActor) actor).isPlayDone();
                    if (act) {
                        ++cur;
                    }
                }
            }
            actionPlayDone = cur >= index;
        }
    }

    /**
     * Returns the value from the last drawContent, or whatever setPlayDone stored after it.
     */
    public boolean isPlayDone() {
        return playDone;
    }

    public void setPlayDone(boolean playDone) {
        this.playDone = playDone;
    }

    @Override
    protected void commitData() {
        // Captures the flags chosen by setData, then replays. Only the final action, compared by
        // reference, keeps them; all earlier actions are silent. For example, with [bg_img, sound]
        // and lastSound true, only the sound plays.
        assetManager.setMusicVolume(1f);
        boolean lastSound = playSound;
        boolean lastVoice = playVoice;
        // An empty list gives a null last action, so the loop runs zero times.
        BaseAction lastAction = actions.isEmpty() ? null : actions.get(actions.size() - 1);
        for (BaseAction action : actions) {
            playSound = action == lastAction && lastSound;
            playVoice = action == lastAction && lastVoice;
            addNewAction(action);
        }
        // Cleared only after the loop, so addNewAction keeps the per-action flags for the whole
        // replay. Called without setData first, addNewAction would turn audio back on for every
        // action.
        isHistory = false;
    }

    @Override
    public void setData(List<BaseAction> dataList) {
        super.setData(dataList);

        // Sound is allowed only if the list's last action has type "sound". An empty or null list
        // gives false.
        playSound = dataList != null && dataList.size() > 0 && dataList.get(dataList.size()-1).type.equals("sound");
        playVoice = false;

        // Voice is allowed only if the last action is a subtitle, narrator, character or user chat
        // line whose voice has a non-empty musicUrl.
        if (dataList != null && dataList.size() > 0) {
            BaseAction action = dataList.get(dataList.size()-1);
            if (action instanceof SubtitlesDialogueNAction) {
                SubtitlesDialogueNAction subAction = (SubtitlesDialogueNAction) action;
                if (subAction.voice != null && !TextUtils.isEmpty(subAction.voice.musicUrl)) {
                    playVoice = true;
                }
            }else if (action instanceof DialogueNarratorAction) {
                DialogueNarratorAction subAction = (DialogueNarratorAction)action;
                if (subAction.voice != null && !TextUtils.isEmpty(subAction.voice.musicUrl)) {
                    playVoice = true;
                }
            }else if (action instanceof DialogueCharacterAction) {
                DialogueCharacterAction subAction = (DialogueCharacterAction)action;
                if (subAction.voice != null && !TextUtils.isEmpty(subAction.voice.musicUrl)) {
                    playVoice = true;
                }
            }else if (action instanceof ChatUserAction) {
                ChatUserAction subAction = (ChatUserAction)action;
                if (subAction.voice != null && !TextUtils.isEmpty(subAction.voice.musicUrl)) {
                    playVoice = true;
                }
            }
        }
        // Marks the loaded list as history for the next commitData.
        isHistory = true;
    }

    public void setChatTitle(String title) {
        if (mChatBlock != null) {
            mChatBlock.setTitleText(title);
            mChatBlock.setVisible(true);
        }
        if (subColorActor != null) {
            // A chat title hides the subtitle backdrop while the chat is shown.
            subColorActor.setVisible(false);
        }
    }

    public void setChatBg(String img) {
        if (mChatBlock != null) {
            mChatBlock.setBg(img);
            mChatBlock.setVisible(true);
        }
    }

    public void setChatStyle(ChatStyle style) {
        if (mChatBlock != null) {
            mChatBlock.setStyle(style);
            mChatBlock.setVisible(true);
            // Fades in over 1.5 s only when the chat is fully transparent, for example after
            // clean. Otherwise the style changes without a fade.
            if (mChatBlock.getColor().a == 0) {
                mChatBlock.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1f, 1.5f))));
            }
        }
    }

    public void setChatSingle(boolean single) {
        if (mChatBlock != null) {
            mChatBlock.setSingle(single);
        }
    }

    /**
     * While set, background changes skip the curtain sweep.
     */
    public void setReview(boolean isReview) {
        this.isReview = isReview;
    }

}
