/*
 * Shows a movie script's actions as rows in a RecyclerView list and turns taps on those rows into
 * calls on a host Listener. getLayoutResId chooses a row layout from each action's ActionType, and
 * convert fills that layout from the action, including the dismiss counterparts of backgrounds,
 * happenings, music and sound. All clicks come back to onClick, which either forwards the tagged
 * action to the Listener or changes the shared selectPosition and rebinds every row. Three
 * animations share the adapter's state: a background pulse on an updated row, a flip of a
 * background row's pass-effect label, and a frame animation on a voice chip.
 */
package com.evneren.gugu.module.movie.listaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.DismissAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.data.action.HappeningImageAction;
import com.evneren.gugu.module.movie.data.action.HappeningResAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicEffectAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;
import com.evneren.gugu.module.movie.menu.processor.CharacterAvatarPostprocessor;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.menu.adapters.converts.EffectAdapterConvert;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Fills action rows and receives every click wired in convert through its own onClick. Selection,
 * the pending highlight position and the running animators live in fields, so a full rebind
 * redraws them consistently on recycled views.
 */
class ListActionAdapter extends QuickRecyclerAdapter<BaseAction> {

    /**
     * Sentinel compared by reference, never by equals. Both getLayoutResId and convert treat it
     * the same as a null item: it gets the new-action layout and only a remove button.
     */
    static final BaseAction UNKNOW_ACTION = new DismissAction();

    /**
     * Host callbacks. Each button and selection change is reported here, and the adapter does not
     * change the list data itself.
     */
    @NonNull private final Listener listener;

    /**
     * Index of the selected row, or -1 when no row is selected. It drives the indicator, the row
     * background and the operation bar in convert, and onItemClick uses it to toggle selection.
     */
    private int selectPosition = -1;
    /**
     * Row whose next bind should start the highlight pulse, or -1 for none. It is set by
     * startUpdateAnimator and cleared by cancelUpdateAnimator.
     */
    private int animatorUpdatePosition = -1;
    /**
     * Non-null while the pulse runs. convert checks this so that rebinding the same row does not
     * start a second pulse.
     */
    private ObjectAnimator animatorUpdate = null;
    /**
     * True while a flip started by changePassEffectType is running. In that state, item clicks in
     * onClick do not cancel the animations, so the flip that confirms a tapped toggle can finish.
     */
    private boolean isAnimatorFlipByChange = false;
    /**
     * Holds either the change flip or the one-time hint flip. Each start method cancels the
     * previous flip first, so at most one runs.
     */
    private ValueAnimator animatorFlip = null;
    /**
     * When true, the first row also gets a delete button. Otherwise row 0 cannot be deleted from
     * the list.
     */
    private boolean chatTypeScene = false;

    /**
     * Enables the first-use prompt. It only takes effect when the list holds a single white color
     * background at position 0.
     */
    private boolean isFirst = false;

    ListActionAdapter(Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The voice chip animation that is running now and the TextView it was put on.
     * cancelVoiceAnimator uses the view to put the default icon back.
     */
    private AnimationDrawable animationDrawable;
    private TextView mVoiceText;
    public void setFirst(boolean first) {
        isFirst = first;
    }
    public boolean isFirst() {
        return isFirst;
    }

    @Override
    protected int getLayoutResId(int position) {
        // Null or sentinel items get the new-action layout before any type lookup.
        BaseAction action = getItem(position);
        if (action == null || action == UNKNOW_ACTION) {
            return R.layout.movie_item_action_new;
        }
        int defValue = R.layout.movie_item_action_unknow;
        // Types that are not recognised, and Dialogue actions of neither subclass, fall back to
        // the unknown layout.
        ActionType actionType = ActionType.getActionOrDismissType(action);
        if (actionType == null) {
            return defValue;
        }
        switch (actionType) {
            case Background:
                return R.layout.movie_item_action_bg_image;
            case Character:

                return R.layout.movie_item_action_character;
            case Happening:
                return R.layout.movie_item_action_happening_image;
            case Dialogue: {
                if (action instanceof DialogueCharacterAction) {
                    return R.layout.movie_item_action_dialogue_character;
                } else if (action instanceof DialogueNarratorAction) {
                    if (TextUtils.isEmpty(action.name)) {
                        return R.layout.movie_item_action_dialogue_narrator;
                    }else {
                        return R.layout.movie_item_action_dialogue_character;
                    }
                }
                return defValue;
            }
            case Pic:
                return R.layout.movie_item_action_tableau;
            case Sound:
            case Music:
                return R.layout.movie_item_action_music;
            case ChatUser:
                return R.layout.movie_item_action_chat;
            // System chat lines reuse the unnamed-narrator layout and fill only tv_message in
            // convert.
            case ChatSys:
                return R.layout.movie_item_action_dialogue_narrator;
            case Video:
                return R.layout.movie_item_action_video;
        }
        return defValue;
    }

    @Override
    protected void convert(int contentViewResId, ViewHolderHelper helper, BaseAction action, int position) {
        // The new-action row has no content. It only needs its remove button wired to onClick.
        if (action == null || action == UNKNOW_ACTION) {
            helper.setOnClickListener(R.id.iv_remove, this);
            return;
        }

        // Cleared only for an empty music action, which stands for stopping the music. It then
        // hides the copy button in the operation bar.
        boolean isShowCopyButton = true;

        final SimpleDraweeView sdvAvatar = helper.getView(R.id.sdv_avatar);
        final SimpleDraweeView sdvCover = helper.getView(R.id.sdv_avatar_cover);
        // Rows are recycled, and loadAvatarImage and the color branches change the overlay, scale
        // type and focus point. Resetting them here stops a previous row's look from leaking into
        // this one.
        if (sdvAvatar != null) {
            sdvAvatar.getHierarchy().setOverlayImage(null);
            sdvAvatar.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            sdvAvatar.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.5f));
        }
        if (sdvCover != null) {
            // Dismiss actions get a half-transparent cover over their avatar. Every other action
            // hides the cover, because a recycled view may still show it.
            if (action instanceof DismissAction) {
                sdvCover.setVisibility(View.VISIBLE);
                sdvCover.getHierarchy().setOverlayImage(new ColorDrawable(ResourcesUtils.getColor(R.color.color_transparent_50)));
            }else {
                sdvCover.setVisibility(View.GONE);
            }
        }

        // The lookup returns the same type for an action and for its DismissAction counterpart.
        // For that reason each branch below tests both the concrete class and the
        // DismissAction.dismissType string.
        ActionType actionType = ActionType.getActionOrDismissType(action);
        if (actionType != null) {
            switch (actionType) {
                case Background: {
                    helper.setText(R.id.tv_describe, "使用背景");
                    helper.setText(R.id.tv_name, action.name);
                    helper.setVisible(R.id.tv_toggle_effect, false);
                    helper.setVisible(R.id.tv_name, true);                // 复原View，防止复用发生错误
                    // The tag carries the action to onClick, which reads it back when the toggle
                    // is tapped.
                    helper.setTag(R.id.tv_toggle_effect, action);
                    helper.setOnClickListener(R.id.tv_toggle_effect, this);
                    boolean isColorBg = action instanceof BgColorAction;
                    // A color background and its dismiss both show the same built-in placeholder
                    // image. Only a real BgColorAction has a color to put over it.
                    if (isColorBg || (action instanceof DismissAction && ("bg_color".equals(((DismissAction) action).dismissType)))) {
                        if (sdvAvatar != null) {
                            sdvAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.img5));
                            if (isColorBg) {
                                // The overlay tints the placeholder with the action's color,
                                // converted from RGBA to ARGB order for Android.
                                sdvAvatar.getHierarchy().setOverlayImage(new ColorDrawable(CreationUtil.convertRGBAToARGBColor(((BgColorAction) action).color)));
                            }
                        }
                        helper.setText(R.id.tv_name, "纯色");

                        if(isColorBg) {
                            helper.setVisible(R.id.tv_toggle_effect, true);
                            BgColorAction bgColorAction = (BgColorAction) action;
                            // Writes NONE back into the action itself. After that, later reads
                            // such as ActionType.getPassEffectType see a value instead of null.
                            if (bgColorAction.passEffect == null) {
                                bgColorAction.passEffect = PassEffectType.NONE;
                            }
                            if (bgColorAction.passEffect != null) {
                                helper.setText(R.id.tv_toggle_effect, bgColorAction.passEffect.label);
                            }
                            // Shows the first-use prompt when the list holds only this row and its
                            // color converts to -1. That value has every bit set, which as an ARGB
                            // int is opaque white. The name and the toggle are hidden so that only
                            // the prompt is left.
                            if(isFirst && getData().size() == 1 && position == 0 && CreationUtil.convertRGBAToARGBColor(bgColorAction.color)==-1){
                                helper.setVisible(R.id.tv_name,false);
                                helper.setVisible(R.id.tv_toggle_effect, false);
                                helper.setText(R.id.tv_describe, "为故事添加一个背景吧～");
                            }else {
                                // Sets the describe text again, because a recycled view may still
                                // hold the prompt.
                                helper.setText(R.id.tv_describe, "使用背景");
                            }
                        }
                    } else {
                        // Dynamic backgrounds load their thumb through the public URL helper at
                        // 50×50. Only a real BgDynamicAction has a pass effect to show.
                        boolean isDynamicBg = action instanceof BgDynamicAction || (action instanceof DismissAction && ("bg_dynamic".equals(((DismissAction) action).dismissType)));
                        if (isDynamicBg) {
                            if (sdvAvatar != null) {
                                sdvAvatar.setImageURI(QiniuUtil.fixQiniuPublicUrl(action.thumb, 50, 50));
                            }
                            if (action instanceof BgDynamicAction) {
                                helper.setVisible(R.id.tv_toggle_effect, true);
                                BgDynamicAction bgDynamicAction = (BgDynamicAction) action;
                                if (bgDynamicAction.passEffect == null) {
                                    bgDynamicAction.passEffect = PassEffectType.NONE;
                                }
                                if (bgDynamicAction.passEffect != null) {
                                    helper.setText(R.id.tv_toggle_effect, bgDynamicAction.passEffect.label);
                                }
                            }
                        } else {
                            // Block backgrounds use the server URL helper. A real BgBlockAction
                            // loads its img field, and its dismiss loads the thumb.
                            boolean isBlockBg = action instanceof BgBlockAction || (action instanceof DismissAction && ("bg_block".equals(((DismissAction) action).dismissType)));
                            if (isBlockBg) {
                                if (sdvAvatar != null) {
                                    if (action instanceof BgBlockAction) {
                                        sdvAvatar.setImageURI(QiniuUtil.fixQiniuServerUrl(((BgBlockAction) action).img, 50, 50));
                                    } else {
                                        sdvAvatar.setImageURI(QiniuUtil.fixQiniuServerUrl(action.thumb, 50, 50));
                                    }
                                }
                                if (action instanceof BgBlockAction) {
                                    helper.setVisible(R.id.tv_toggle_effect, true);
                                    BgBlockAction bgBlockAction = (BgBlockAction) action;
                                    if (bgBlockAction.passEffect == null) {
                                        bgBlockAction.passEffect = PassEffectType.NONE;
                                    }
                                    if (bgBlockAction.passEffect != null) {
                                        helper.setText(R.id.tv_toggle_effect, bgBlockAction.passEffect.label);
                                    }
                                }
                            } else {
                                // Any other background, image backgrounds included, loads its
                                // thumb through the public URL helper. The toggle is only shown
                                // for BgImageAction.
                                if (sdvAvatar != null) {
                                    sdvAvatar.setImageURI(QiniuUtil.fixQiniuPublicUrl(action.thumb, 50, 50));
                                }
                                if (action instanceof BgImageAction) {
                                    helper.setVisible(R.id.tv_toggle_effect, true);
                                    BgImageAction bgImageAction = (BgImageAction) action;
                                    if (bgImageAction.passEffect == null) {
                                        bgImageAction.passEffect = PassEffectType.NONE;
                                    }
                                    if (bgImageAction.passEffect != null) {
                                        helper.setText(R.id.tv_toggle_effect, bgImageAction.passEffect.label);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case Character: {
                    // Character thumbs go through loadAvatarImage, which crops from the top. The
                    // describe text is the dismiss label for a DismissAction. Otherwise it is the
                    // appear label when actionParentId is empty and the state-change label when it
                    // is not.
                    loadAvatarImage(sdvAvatar, action.thumb);
                    helper.setText(R.id.tv_name, action.name);
                    helper.setText(R.id.tv_describe, action instanceof DismissAction ? "消失" : (TextUtils.isEmpty(action.actionParentId) ? "出现" : "状态变化"));
                    break;
                }
                case Happening: {
                    helper.setText(R.id.tv_name, action.name);
                    helper.setText(R.id.tv_describe, action instanceof DismissAction ? "消失" : "出现");
                    // Custom happenings use the server URL helper, while image and resource
                    // happenings use the public one. A Happening action that matches none of the
                    // three sets no image here.
                    if ((action instanceof HappeningCustomAction) || (action instanceof DismissAction && "happening_custom".equals(((DismissAction) action).dismissType))) {
                        helper.setImageURI(R.id.sdv_avatar, QiniuUtil.fixQiniuServerUrl(action.thumb, 50, 50));
                    } else if ((action instanceof HappeningImageAction) || (action instanceof DismissAction && "happening_img".equals(((DismissAction) action).dismissType))) {
                        helper.setImageURI(R.id.sdv_avatar, QiniuUtil.fixQiniuPublicUrl(action.thumb, 50, 50));
                    }else if ((action instanceof HappeningResAction) || (action instanceof DismissAction && "happening_res".equals(((DismissAction) action).dismissType))) {
                        helper.setImageURI(R.id.sdv_avatar, QiniuUtil.fixQiniuPublicUrl(action.thumb, 50, 50));
                    }
                    break;
                }
                case Pic: {
                    helper.setImageURI(R.id.sdv_avatar, QiniuUtil.fixQiniuPublicUrl(action.thumb, 50, 50));
                    helper.setText(R.id.tv_name, action.name);
                    helper.setText(R.id.tv_describe, action instanceof DismissAction ? "消失" : "出现");
                    // For effect actions, the thumb set just above is replaced. A blinking effect
                    // shows a placeholder tinted with the effect color, and any other effect shows
                    // the icon that EffectAdapterConvert.ICON_MAP maps to the action name.
                    if (action instanceof PicEffectAction) {
                        if (sdvAvatar != null) {
                            PicEffectAction picEffectAction = (PicEffectAction) action;
                            if (picEffectAction.res.type == PicEffectAction.EffectType.BLINKING) {
                                sdvAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_morentu));
                                sdvAvatar.getHierarchy().setOverlayImage(new ColorDrawable(CreationUtil.convertRGBAToARGBColor(picEffectAction.res.color)));
                            } else {
                                sdvAvatar.setImageURI(UriUtil.getUriForResourceId(EffectAdapterConvert.ICON_MAP.get(action.name)));
                            }
                        }
                    }
                    break;
                }
                case Music:
                case Sound: {
                    helper.setText(R.id.tv_name, action.name);
                    ((TextView)helper.getView(R.id.tv_name)).setTextColor(ResourcesUtils.getColor(R.color.color_222222));
                    if ((action instanceof MusicAction) || (action instanceof DismissAction && "music".equals(((DismissAction) action).dismissType))) {
                        helper.setImageResource(R.id.iv_icon, R.drawable.btn_music_36);
                        helper.setText(R.id.tv_describe, action instanceof DismissAction ? "消失" : "播放背景音乐");
                        if (action instanceof MusicAction) {
                            MusicAction musicAction = (MusicAction) action;
                            // A music action without a track stops the background music
                            if (musicAction.res == null || TextUtils.isEmpty(musicAction.res.musicUrl)) {
                                helper.setImageResource(R.id.iv_icon, R.drawable.icon_stop_36);
                                ((TextView)helper.getView(R.id.tv_name)).setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
                                helper.setText(R.id.tv_name,"背景音乐停止");
                                helper.setText(R.id.tv_describe,"");
                                isShowCopyButton = false;
                            }
                        }

                    } else {
                        if((action instanceof SoundAction) || (action instanceof DismissAction && "sound".equals(((DismissAction) action).dismissType))) {
                            helper.setImageResource(R.id.iv_icon, R.drawable.btn_on_nor);
                            if(action instanceof SoundAction) {
                                // The describe text is the sound's duration followed by "s". For
                                // example, a musicDuration of 3 shows "3s".
                                helper.setText(R.id.tv_describe, ((SoundAction) action).res.musicDuration+"s");
                            }else {
                                helper.setText(R.id.tv_describe,"");
                            }
                        }
                    }
                    break;
                }
                case ChatUser: {
                    // Chat rows show text, image and voice separately. Each part is hidden when
                    // its content is empty, so a recycled view keeps none of the previous row's
                    // parts.
                    helper.setImageURI(R.id.sdv_avatar, QiniuUtil.fixQiniuServerUrlAndCrop(action.thumb, 50, 50));
                    helper.setText(R.id.tv_nickname, action.name);
                    if (action instanceof ChatUserAction) {
                        ChatUserAction chatUserAction = (ChatUserAction) action;
                        if (!TextUtils.isEmpty(chatUserAction.text)) {
                            helper.getView(R.id.tv_message).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_message, chatUserAction.text);
                        } else {
                            helper.getView(R.id.tv_message).setVisibility(View.GONE);
                        }
                        // The right_tap view is shown only when side equals "right".
                        helper.setVisible(R.id.right_tap, "right".equals(chatUserAction.side));
                        if (chatUserAction.img != null && !TextUtils.isEmpty(chatUserAction.img.url)) {
                            helper.setVisible(R.id.img_layout, true);
                            helper.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrl(chatUserAction.img.url, 60, 60));
                        } else {
                            helper.setVisible(R.id.img_layout, false);
                        }
                        if(chatUserAction.voice != null && !TPUtil.isStrEmpty(chatUserAction.voice.musicUrl)) {
                            // The voice chip needs a voice URL and is shown only when
                            // Config.getIsMovieEditor() is true. Its text is the duration followed
                            // by "s".
                            helper.setVisible(R.id.voice, Config.getIsMovieEditor());
                            helper.setText(R.id.voice, chatUserAction.voice.musicDuration+"s");
                        }else {
                            helper.setVisible(R.id.voice, false);
                        }
                        // The tag carries the action to the voice branch of onClick.
                        helper.setTag(R.id.voice, action);
                        helper.setOnClickListener(R.id.voice, ListActionAdapter.this);
                    }
                    break;
                }
                case ChatSys: {
                    if(action instanceof ChatSysAction) {
                        helper.setText(R.id.tv_message, ((ChatSysAction)action).text);
                        // System chat lines never show a voice chip.
                        helper.setVisible(R.id.voice, false);
                    }
                    break;
                }
                case Video: {
                    if ((action instanceof VideoAction)) {
                        if (sdvAvatar != null) {
                            sdvAvatar.setImageURI(QiniuUtil.fixQiniuServerUrl(action.thumb, 50, 50));
                        }
                    }
                    break;
                }
                case Dialogue: {
                    // A character line loads the character avatar with the top-focused crop, then
                    // fills the nickname and text. Its voice chip follows the same rule as chat
                    // rows.
                    if (action instanceof DialogueCharacterAction) {
                        loadAvatarImage(sdvAvatar, action.thumb);
                        helper.setText(R.id.tv_nickname, action.name);
                        DialogueCharacterAction dialogueCharacterAction = (DialogueCharacterAction) action;
                        helper.setText(R.id.tv_message, dialogueCharacterAction.text);
                        if(dialogueCharacterAction.voice != null && !TPUtil.isStrEmpty(dialogueCharacterAction.voice.musicUrl)) {
                            helper.setVisible(R.id.voice, Config.getIsMovieEditor());
                            helper.setText(R.id.voice, dialogueCharacterAction.voice.musicDuration+"s");
                        }else {
                            helper.setVisible(R.id.voice, false);
                        }
                    } else if (action instanceof DialogueNarratorAction) {
                        // A named narrator gets a fixed profile picture and its name as the
                        // nickname. An unnamed narrator only fills the message text, since its
                        // layout has no avatar.
                        if (!TextUtils.isEmpty(action.name)) {
                            if (sdvAvatar != null) {
                                sdvAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_profile_photo));
                            }
                            helper.setText(R.id.tv_nickname, action.name);
                            helper.setText(R.id.tv_message, ((DialogueNarratorAction)action).text);
                        }else {
                            helper.setText(R.id.tv_message,((DialogueNarratorAction)action).text);
                        }
                        DialogueNarratorAction dialogueNarratorAction = ((DialogueNarratorAction)action);
                        if(dialogueNarratorAction.voice != null && !TPUtil.isStrEmpty(dialogueNarratorAction.voice.musicUrl)) {
                            helper.setVisible(R.id.voice, Config.getIsMovieEditor());
                            helper.setText(R.id.voice, dialogueNarratorAction.voice.musicDuration+"s");
                        }else {
                            helper.setVisible(R.id.voice, false);
                        }
                    }

                    // Both dialogue kinds wire the voice chip. If the chip is hidden, it cannot be
                    // tapped anyway.
                    helper.setTag(R.id.voice, action);
                    helper.setOnClickListener(R.id.voice, ListActionAdapter.this);
                    break;
                }
            }
        }

        // Selection is drawn on every bind from selectPosition. This is why selection changes end
        // with notifyDataSetChanged.
        helper.setSelected(R.id.iv_indicator, selectPosition == position);
        helper.getContentView().setBackgroundResource(selectPosition == position ? R.color.color_fafafa : R.color.white);
        // Only rows whose layout includes the operation bar get its buttons, and only the selected
        // row shows that bar. Delete is hidden on row 0 unless chatTypeScene is set. Voice is
        // shown only for Dialogue and ChatUser rows in editor mode. Copy is hidden for dismiss
        // rows and for the stop-music row.
        if (helper.getView(R.id.include_operation) != null) {
            helper.setVisible(R.id.include_operation, selectPosition == position);
            helper.setVisible(R.id.tv_delete, position != 0 || chatTypeScene);
            helper.setVisible(R.id.tv_voice, (actionType == ActionType.Dialogue || actionType == ActionType.ChatUser) && Config.getIsMovieEditor());
            helper.setVisible(R.id.tv_copy, isShowCopyButton && !(action instanceof DismissAction));
            helper.setTag(R.id.tv_voice, action);
            helper.setOnClickListener(R.id.tv_voice, this);
            helper.setTag(R.id.tv_delete, action);
            helper.setOnClickListener(R.id.tv_delete, this);
            helper.setTag(R.id.tv_insert, action);
            helper.setOnClickListener(R.id.tv_insert, this);
            helper.setTag(R.id.tv_modify, action);
            helper.setOnClickListener(R.id.tv_modify, this);
            helper.setTag(R.id.tv_copy, action);
            helper.setOnClickListener(R.id.tv_copy, this);
        }else if(helper.getView(R.id.tv_modify) != null) {
            helper.setTag(R.id.tv_modify, action);
            helper.setOnClickListener(R.id.tv_modify, this);
        }

        // The pulse is made on the first bind of the marked row and kept in animatorUpdate, so
        // later rebinds skip it. It targets this row's content view, so it follows whichever view
        // is bound at that moment.
        if (animatorUpdatePosition == position && animatorUpdate == null) {
            // The keyframes switch between the fully transparent and fully opaque forms of one
            // color, twice. Over 1600 ms the peaks come at 560 ms and 1040 ms, which gives two
            // blinks.
            animatorUpdate = ObjectAnimator.ofPropertyValuesHolder(
                    helper.getContentView(),
                    PropertyValuesHolder.ofKeyframe(
                            "backgroundColor",
                            Keyframe.ofInt(0.0f, Color.parseColor("#00FDEFF2")),
                            Keyframe.ofInt(0.35f, Color.parseColor("#FFFDEFF2")),
                            Keyframe.ofInt(0.5f, Color.parseColor("#00FDEFF2")),
                            Keyframe.ofInt(0.65f, Color.parseColor("#FFFDEFF2")),
                            Keyframe.ofInt(1.0f, Color.parseColor("#00FDEFF2"))
                    )
            );
            animatorUpdate.setInterpolator(new LinearInterpolator());
            // ArgbEvaluator is needed because the keyframe values are packed colors. Interpolating
            // them as plain ints would mix their channels.
            animatorUpdate.setEvaluator(new ArgbEvaluator());
            animatorUpdate.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the marked position when the pulse ends stops the next bind of that
                    // row from starting it again.
                    cancelUpdateAnimator();
                }
            });
            animatorUpdate.setDuration(1600);
            animatorUpdate.start();
        }
    }

    /**
     * Character images are requested cropped to 75×225 and shown with FOCUS_CROP, focused at the
     * top center, so the top of the tall image stays in view. CharacterAvatarPostprocessor
     * receives the same URI. Passing the old controller lets the drawee reuse it. Nothing happens
     * when the row has no avatar view.
     */
    private static void loadAvatarImage(@Nullable SimpleDraweeView sdvAvatar, @Nullable String url) {
        if (sdvAvatar == null) {
            return;
        }
        Uri uri = QiniuUtil.fixQiniuServerUrlAndCrop(url, 75, 225);
        sdvAvatar.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        sdvAvatar.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new CharacterAvatarPostprocessor(uri))
                .build();
        sdvAvatar.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(sdvAvatar.getController())
                .setImageRequest(imageRequest)
                .build());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The remove button on the new-action row ends any insert or modify mode and closes
            // the child menus.
            case R.id.iv_remove:
                listener.stopInsertAction();
                listener.stopModifyAction();
                listener.closeAllChildrenMenu();
                break;
            case R.id.tv_modify:
                AnalyticsUtil.trackEvent("xqb104");
                listener.modifyAction((BaseAction) v.getTag());
                break;
            case R.id.tv_insert:
                AnalyticsUtil.trackEvent("xqb103");
                listener.insertAction((BaseAction) v.getTag());
                break;
            case R.id.tv_delete:
                listener.deleteAction((BaseAction) v.getTag());
                break;
            case R.id.tv_voice:
                AnalyticsUtil.trackEvent("xqb100");
                listener.onChooseVoice((BaseAction) v.getTag());
                break;
            case R.id.voice: {
                AnalyticsUtil.trackEvent("xqb102");
                BaseAction action =  (BaseAction) v.getTag();
                // Closes the menus and selects the row that owns the chip. indexOf finds the first
                // equal action, or -1 if it is absent.
                listener.stopInsertAction();
                listener.stopModifyAction();
                listener.closeAllChildrenMenu();
                listener.showMainMenu();
                selectPosition = getData().indexOf(action);
                // The playback state is read before onPlayVoice is called, so it describes the
                // state before this tap. If voice is already playing, the chip animation stops;
                // otherwise it starts on this chip.
                if (MovieUtil.isPlayVoice(getContext())) {
                    cancelVoiceAnimator();
                } else {
                    startVoiceAnimator((TextView) v);
                }
                listener.onPlayVoice((BaseAction) v.getTag());
                notifyDataSetChanged();
                break;
            }
            case R.id.tv_copy:
                AnalyticsUtil.trackEvent("xqb212");
                listener.copyAction((BaseAction) v.getTag());
                break;
            case R.id.tv_toggle_effect: {
                BaseAction selectedAction = (BaseAction) v.getTag();
                // Clearing the selection first makes onItemClick select this row. Otherwise,
                // tapping the toggle on the selected row would deselect it. For example, with row
                // 2 selected, onItemClick would find selectPosition equal to 2 and cancel the
                // selection.
                selectPosition = -1;
                onItemClick(selectedAction, getData().indexOf(selectedAction));
                changePassEffectType((TextView) v, selectedAction);
                break;
            }
            default: {
                super.onClick(v);
                // The row position comes from the view's position tag and is checked against the
                // item count before use. selectPosition is read only after super.onClick, so it
                // reflects whatever that handling changed.
                int position = (Integer) v.getTag(R.id.id_tag_position);
                if (position >= 0 && position < getItemCount()) {
                    BaseAction action = getItem(position);
                    if (ActionType.parseType(action) == ActionType.Background) {
                        // On a background row, when no row is selected, the animations are
                        // cancelled unless a change flip is running.
                        if (selectPosition == -1) {
                            if (!isAnimatorFlipByChange) {
                                cancelAnimator();
                            }
                        }else {
                            // With a row selected, the row's pass effect is read from whichever of
                            // the four background classes it is. The one-time hint flip then plays
                            // on that row's toggle.
                            PassEffectType passEffectType = null;
                            if(action instanceof BgColorAction) {
                                passEffectType = ((BgColorAction) action).passEffect;
                            }else if(action instanceof BgBlockAction) {
                                passEffectType = ((BgBlockAction) action).passEffect;
                            }else if( action instanceof BgImageAction) {
                                passEffectType = ((BgImageAction) action).passEffect;
                            }else if(action instanceof BgDynamicAction) {
                                passEffectType = ((BgDynamicAction) action).passEffect;
                            }
                            if(passEffectType != null) {
                                startFlipAnimator((TextView) v.findViewById(R.id.tv_toggle_effect), passEffectType);
                            }
                        }
                    } else {
                        // Taps on any other row type cancel the animations, which includes the
                        // voice chip, unless a change flip is running.
                        if (!isAnimatorFlipByChange) {
                            cancelAnimator();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onItemClick(BaseAction action, int position) {
        AnalyticsUtil.trackEvent("xqb105");
        // Every item tap first ends insert and modify modes, closes the child menus and shows the
        // main menu.
        listener.stopInsertAction();
        listener.stopModifyAction();
        listener.closeAllChildrenMenu();
        listener.showMainMenu();
        // In the first-use state, a tap on the single white color row opens modify directly and
        // leaves nothing selected.
        if(isFirst && getData().size() == 1 && position == 0
                && (action instanceof BgColorAction && CreationUtil.convertRGBAToARGBColor(((BgColorAction)action).color)==-1)) {
            selectPosition = -1;
            listener.onCancelSelected();
            listener.modifyAction(action);
        }else {
            // A tap on the selected row deselects it, and a tap on any other row selects it. The
            // row is looked up with indexOf, which returns the first equal action in the data.
            if (selectPosition == position) {
                selectPosition = -1;
                listener.onCancelSelected();
            } else {
                selectPosition = getData().indexOf(action);
                listener.onSelected(action);
            }
        }
        // Rebinds all rows, so the indicator, background and operation bar follow the new
        // selection.
        notifyDataSetChanged();
    }

    /**
     * Only stores the value. The caller has to trigger a rebind for the change to show.
     */
    void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    void cancelAnimator() {
        cancelUpdateAnimator();
        cancelFlipAnimator();
        cancelVoiceAnimator();
    }

    /**
     * Only marks the row. The pulse starts in convert the next time that row is bound, so the
     * caller has to cause a rebind.
     */
    void startUpdateAnimator(int position) {
        cancelUpdateAnimator();
        animatorUpdatePosition = position;
    }

    private void cancelUpdateAnimator() {
        // Clears the mark before cancelling. The end listener calls this method again, and with
        // the mark already cleared the row will not pulse once more.
        animatorUpdatePosition = -1;
        if (animatorUpdate != null) {
            animatorUpdate.cancel();
        }
        animatorUpdate = null;
    }

    /**
     * Switches the action's pass effect to the toggled value, or to NONE when it was null, and
     * writes it back into the action. The listener is told 100 ms later on the main thread, even
     * when there is no label to animate.
     */
    private void changePassEffectType(final TextView tv, @NonNull final BaseAction action) {
        cancelFlipAnimator();
        final PassEffectType passEffectType = ActionType.getPassEffectType(action);
        final PassEffectType targetEffectType;
        if (passEffectType != null) {
            targetEffectType = passEffectType.toggle();
        } else {
            targetEffectType = PassEffectType.NONE;
        }
        ActionType.setPassEffectType(action, targetEffectType);
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> listener.onChangedPassEffectType(action));
        if (tv == null) {
            return;
        }
        // Set before starting, so item clicks that come during the flip do not cancel it.
        isAnimatorFlipByChange = true;
        // The value runs from 0 to 2 over 800 ms. Below 1, the previous label turns toward 90°
        // around X. From 1 on, the new label turns back toward 0°. For example, at 200 ms the
        // value is 0.5 and the old label is at 45°.
        animatorFlip = ObjectAnimator.ofFloat(0.0f, 2.0f);
        animatorFlip.setInterpolator(new LinearInterpolator());
        animatorFlip.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (value < 1.0f) {
                // The label shown in the first half comes from the target: NONE when the target is
                // anything else, and DARK_CURTAIN when the target is NONE.
                tv.setText((targetEffectType != PassEffectType.NONE ? PassEffectType.NONE : PassEffectType.DARK_CURTAIN).label);
                tv.setRotationX(90.0f * value);
            } else if (value < 2.0f) {
                tv.setText(targetEffectType.label);
                tv.setRotationX(90.0f * (2.0f - value));
            }
        });
        animatorFlip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the label while it turns blocks a second tap from starting another
                // change in the middle of the flip.
                tv.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cancelFlipAnimator();
                isAnimatorFlipByChange = false;
                tv.setEnabled(true);
                tv.setText(targetEffectType.label);
                tv.setRotationX(0.0f);
            }
        });
        animatorFlip.setDuration(800);
        animatorFlip.start();
    }

    /**
     * Shows the user once that a background's effect can be toggled, by turning the label to the
     * other effect and back.
     */
    private void startFlipAnimator(final TextView tv, @NonNull final PassEffectType currentEffectType) {
        cancelFlipAnimator();
        if (tv == null) {
            return;
        }
        // The hint animation is only played once per user
        if (SettingsManagement.user().getBoolean("KEY_MOVIE_PLAY_FLIP_ANIMATOR")) {
            return;
        }
        // The flag is stored before the animation plays, so a cancelled hint is not shown again.
        SettingsManagement.user().put("KEY_MOVIE_PLAY_FLIP_ANIMATOR", true);
        // The value runs from 0 to 4 over 900 ms, and each unit takes 225 ms. The current label
        // folds away, the other label unfolds and folds away, and then the current label returns.
        // For example, at 337.5 ms the value is 1.5 and the other label is at 45°.
        animatorFlip = ObjectAnimator.ofFloat(0.0f, 4.0f);
        animatorFlip.setInterpolator(new LinearInterpolator());
        animatorFlip.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (value < 1.0f) {
                tv.setText(currentEffectType.label);
                tv.setRotationX(90.0f * value);
            } else if (value < 2.0f) {
                tv.setText((currentEffectType != PassEffectType.NONE ? PassEffectType.NONE : PassEffectType.DARK_CURTAIN).label);
                tv.setRotationX(90.0f * (2.0f - value));
            } else if (value < 3.0f) {
                tv.setText((currentEffectType != PassEffectType.NONE ? PassEffectType.NONE : PassEffectType.DARK_CURTAIN).label);
                tv.setRotationX(90.0f * (value - 2.0f));
            } else if (value < 4.0f) {
                tv.setText(currentEffectType.label);
                tv.setRotationX(90.0f * (4.0f - value));
            }
        });
        animatorFlip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tv.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cancelFlipAnimator();
                tv.setEnabled(true);
                tv.setText(currentEffectType.label);
                tv.setRotationX(0.0f);
            }
        });
        animatorFlip.setDuration(900);
        animatorFlip.start();
    }

    void cancelFlipAnimator() {
        // Cancelling a running flip fires its end listener, which restores that flip's label and
        // enabled state.
        if (animatorFlip != null) {
            animatorFlip.cancel();
        }
        animatorFlip = null;
    }

    public void setChatTypeScene(boolean chatTypeScene) {
        this.chatTypeScene = chatTypeScene;
    }

    private void startVoiceAnimator(TextView view) {
        // Four frames of 150 ms each loop every 600 ms until cancelVoiceAnimator stops them.
        animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.icon_yy4), 150);// 设置帧和帧频
        animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.icon_yy1), 150);
        animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.icon_yy2), 150);
        animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.icon_yy3), 150);
        animationDrawable.setOneShot(false);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
        // the intrinsic size before the drawable is attached.
        animationDrawable.setBounds(0, 0, animationDrawable.getIntrinsicWidth(), animationDrawable.getIntrinsicHeight());
        view.setCompoundDrawables(animationDrawable, null, null, null);
        animationDrawable.start();
        mVoiceText = view;
    }

    /**
     * Stops the frame animation and puts the default voice icon, with bounds set, back on the last
     * animated chip. mVoiceText is kept after this, so later calls set the default icon on that
     * same view again.
     */
    public void cancelVoiceAnimator() {
        if(animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        if(mVoiceText != null) {
            Drawable def = ContextCompat.getDrawable(getContext(), R.drawable.icon_yy);
            if(def != null) {
                def.setBounds(0, 0, def.getIntrinsicWidth(), def.getIntrinsicHeight());
                mVoiceText.setCompoundDrawables(def, null, null, null);
            }
        }
    }

    /**
     * Callbacks the adapter uses to hand user intent to its host. Each call carries the action
     * taken from the tapped view's tag or from the clicked row.
     */
    interface Listener {

        /**
         * Called from onItemClick with the action that has just been selected.
         */
        void onSelected(@NonNull BaseAction action);

        /**
         * Called after the voice chip's animation has been started or stopped.
         */
        void onPlayVoice(@NonNull BaseAction action);

        void onChooseVoice(@NonNull BaseAction action);

        void onChooseVideo();

        /**
         * Called 100 ms after changePassEffectType has stored the new effect in the action.
         */
        void onChangedPassEffectType(@NonNull BaseAction action);

        /**
         * Called when a tap clears the selection, including the first-use path before
         * modifyAction.
         */
        void onCancelSelected();

        void modifyAction(@NonNull BaseAction action);

        void insertAction(@NonNull BaseAction action);

        void deleteAction(@NonNull BaseAction action);

        void copyAction(@NonNull BaseAction action);

        /**
         * Called together with stopModifyAction and closeAllChildrenMenu before a tap changes the
         * selection or plays a voice.
         */
        void stopInsertAction();

        void stopModifyAction();

        void showMainMenu();

        void closeAllChildrenMenu();
    }
}
