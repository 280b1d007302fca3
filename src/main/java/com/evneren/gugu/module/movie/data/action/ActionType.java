/*
 * Groups the JSON type strings of movie actions into coarse categories, each with a display label.
 * parseType maps a raw type string, or the type of a BaseAction, to its category.
 * getActionOrDismissType looks through a dismiss action to the category it removes. The pass
 * effect helpers read and write the passEffect field, which is declared separately on each of the
 * four background action classes because BaseAction has no such field.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.module.movie.data.enums.PassEffectType;

public enum ActionType {
    Background("背景"),
    Dialogue("对话"),
    Happening("事件"),
    Character("角色"),
    Music("音乐"),
    Sound("音效"),
    Pic("前景"),
    Dismiss("消失"),
    ChatUser("手机通讯"),
    ChatSys("系统通讯"),
    Video("视频");
    /**
     * Human-readable label for the category; it is not the JSON type string.
     */
    public final String label;

    ActionType(String label) {
        this.label = label;
    }

    @Nullable
    public static ActionType parseType(@NonNull String type) {
        // TextUtils.isEmpty also covers null, so a null type returns null instead of throwing.
        if (TextUtils.isEmpty(type)) {
            return null;
        } else if ("bg_block".equals(type) || "bg_color".equals(type) || "bg_dynamic".equals(type) || "bg_img".equals(type)) {
            return Background;
        } else if ("dialogue_c".equals(type) || "dialogue_n".equals(type) || "dialogue_p".equals(type)) {
            return Dialogue;
        } else if ("happening_custom".equals(type) || "happening_img".equals(type) || "happening_res".equals(type)) {
            return Happening;
        } else if ("character".equals(type)) {
            return Character;
        } else if ("music".equals(type)) {
            return Music;
        } else if ("sound".equals(type)) {
            return Sound;
        } else if ("pic_res".equals(type) || "pic_effect".equals(type)) {
            return Pic;
        } else if ("dismiss".equals(type)) {
            return Dismiss;
        } else if ("chat_sys".equals(type)) {
            return ChatSys;
        } else if ("chat_user".equals(type)) {
            return ChatUser;
        } else if ("video".equals(type)) {
            return Video;
        } else {
            // Unrecognized types return null, so callers must handle null.
            return null;
        }
    }

    @Nullable
    public static ActionType parseType(BaseAction action) {
        return action == null ? null : parseType(action.type);
    }

    /**
     * Returns the category an action stands for, and treats a dismiss action as the category named
     * in its dismissType. For example, a DismissAction whose dismissType is "music" yields Music.
     * The result is null for a null or unknown action, and for a Dismiss-typed action that is not
     * a DismissAction.
     */
    public static ActionType getActionOrDismissType(BaseAction action) {
        final ActionType actionType = parseType(action);
        if (actionType == null) {
            return null;
        }
        if (actionType == Dismiss) {
            if (action instanceof DismissAction) {
                return parseType(((DismissAction) action).dismissType);
            }
            return null;
        } else {
            return actionType;
        }
    }

    /**
     * Reads passEffect from whichever background subclass the action is, and any other action
     * yields null. A background action whose passEffect is null also yields null, so the two cases
     * cannot be told apart.
     */
    @Nullable
    public static PassEffectType getPassEffectType(@NonNull BaseAction action) {
        return action instanceof BgColorAction ? ((BgColorAction) action).passEffect :
                action instanceof BgBlockAction ? ((BgBlockAction) action).passEffect :
                        action instanceof BgImageAction ? ((BgImageAction) action).passEffect :
                                action instanceof BgDynamicAction ? ((BgDynamicAction) action).passEffect : null;
    }

    /**
     * Counterpart of getPassEffectType: for a non-background action the call changes nothing and
     * reports nothing.
     */
    public static void setPassEffectType(@NonNull BaseAction action, @Nullable PassEffectType passEffectType) {
        if (action instanceof BgColorAction) {
            ((BgColorAction) action).passEffect = passEffectType;
        } else if (action instanceof BgBlockAction) {
            ((BgBlockAction) action).passEffect = passEffectType;
        } else if (action instanceof BgImageAction) {
            ((BgImageAction) action).passEffect = passEffectType;
        } else if (action instanceof BgDynamicAction) {
            ((BgDynamicAction) action).passEffect = passEffectType;
        }
    }
}
