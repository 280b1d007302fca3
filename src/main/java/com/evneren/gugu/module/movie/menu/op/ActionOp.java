/*
 * Edit operations on a scene's ordered action list share this base: execute makes sure the list
 * exists, then each subclass's run changes it and usually calls sort. sort walks the list once
 * with a table of the latest action per type. It renumbers every action and pairs each dismiss
 * with the live action it clears. It links a character action to the previous one for the same
 * character, drops dismisses with nothing to clear and records the last music. The static helpers
 * only read: which actions are visible as a preview up to an index, and which action of a type is
 * in effect at the end of a range.
 */
package com.evneren.gugu.module.movie.menu.op;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.DismissAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicEffectAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.lib.core.common.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ActionOp {
    /**
     * Operations go through this entry point rather than run: a null or empty list is first
     * replaced by a new ArrayList, so subclasses can add to item.actions without a null check. The
     * result is whatever run returns.
     */
    public final boolean execute(@NonNull BaseScene item) {
        if (CollectionUtils.isEmpty(item.actions)) {
            item.actions = new ArrayList<>();
        }
        return run(item);
    }

    /**
     * Subclasses change item.actions here and report whether the scene changed; through execute,
     * actions is never null.
     */
    abstract boolean run(@NonNull BaseScene item);

    /**
     * Call after any change to the list, because order and actionParentId are rebuilt here from
     * list positions alone. The table maps a type key to the latest (index, action) seen so far,
     * so each action is matched only against earlier ones.
     */
    void sort(@NonNull BaseScene baseScene) {
        if (CollectionUtils.isEmpty(baseScene.actions)) {
            return;
        }
        Map<String, Pair<Integer, BaseAction>> latelyActionsTable = new HashMap<>();
        for (int i = 0; i < baseScene.actions.size(); i++) {
            BaseAction action = baseScene.actions.get(i);
            // 重设action在新actions中的序号
            action.order = i;
            // 重设action作用范围基准action的id为null
            action.actionParentId = null;
            if (action instanceof DismissAction) { // 如果是清除效果
                DismissAction dismissAction = (DismissAction) action;
                // 在效果表中查找与清除目标类型相同的最近出现的效果，注：次效果即为当前清除效果的作用效果
                BaseAction latestlyAction = findLatelyAction(latelyActionsTable,
                        ActionType.parseType(dismissAction.dismissType));
                // A dismiss with no live target of its type is removed. i is decremented so the
                // element shifted into slot i is handled next and takes this order value. Example:
                // [Music, Dismiss(Character)] loses the dismiss and ends as one action with order
                // 0.
                if (latestlyAction == null || latestlyAction instanceof DismissAction) {
                    baseScene.actions.remove(i);
                    i--;
                    continue;
                } else {
                    // The dismiss copies its target's id, name and thumb, and dismissType becomes
                    // the target's own type string, so putLatelyAction keys it under exactly the
                    // type it clears.
                    action.actionParentId = latestlyAction.actionId;
                    action.name           = latestlyAction.name;
                    action.thumb          = latestlyAction.thumb;
                    dismissAction.dismissType  = latestlyAction.type;
                }
            } else { // 非清除效果或放入效果表
                BaseAction latestlyAction = findLatelyAction(latelyActionsTable, ActionType.parseType(action));
                // Only a character action that follows a live character action with the same
                // characterId gets a parent link; every other non-dismiss keeps actionParentId
                // null.
                if (latestlyAction == null || latestlyAction instanceof DismissAction) {
                    // null
                } else if (action instanceof CharacterAction &&
                        latestlyAction instanceof CharacterAction &&
                        TextUtils.equals(
                                ((CharacterAction) action).characterId,
                                ((CharacterAction) latestlyAction).characterId
                        )
                ) {
                    action.actionParentId = latestlyAction.actionId;
                }
            }

            // Picture effects never enter the table, so they can be neither a dismiss target nor a
            // parent.
            if (!(action instanceof PicEffectAction)) {
                putLatelyAction(latelyActionsTable, i, action);
            }
        }

        // lastMusicAction ends as the final music not cleared by a later music dismiss, and only
        // if its actionId is non-empty; otherwise it is reset to null.
        BaseAction musicAction = findLatelyAction(latelyActionsTable, ActionType.Music);
        if (musicAction != null && musicAction instanceof MusicAction && !TextUtils.isEmpty(musicAction.actionId)) {
            baseScene.lastMusicAction = (MusicAction) musicAction;
        } else {
            baseScene.lastMusicAction = null;
        }
    }

    /**
     * Previews the whole list by passing its size as the selected index; a null list passes 0 and
     * gets an empty result.
     */
    @NonNull
    public static List<BaseAction> findPreviewActions(@Nullable final List<BaseAction> actions) {
        return findPreviewActions(actions, actions == null ? 0 : actions.size());
    }

    /**
     * Builds what is on screen just before position selectedIndex (exclusive) by replaying actions
     * into temp. Each new action replaces the latest earlier entry it conflicts with, and a
     * dismiss removes without being added. Example: [Music A, Character B, Happening C] with index
     * 3 gives [A, B]; then C replaces B because Character and Happening share a slot, ending as
     * [A, C].
     */
    public static List<BaseAction> findPreviewActions(@Nullable final List<BaseAction> actions, final int selectedIndex) {
        final List<BaseAction> temp = new ArrayList<>();

        if (CollectionUtils.isEmpty(actions)) return temp;

        for (int i = 0; i < selectedIndex && i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            // Subtitle and chat actions skip the replacement scan and are simply appended.
            if (action instanceof SubtitlesDialogueNAction ||
                    action instanceof ChatUserAction ||
                    action instanceof ChatSysAction
                    ) {

            } else {
                // 非最后一个的这些效果不放入预览
                if ((action instanceof PicEffectAction ||
                        action instanceof SoundAction ||
                        action instanceof DialogueCharacterAction ||
                        action instanceof DialogueNarratorAction
                 ) &&
                        !(i == selectedIndex - 1 || i == actions.size() - 1)) {
                    continue;
                }
                // temp is scanned from newest to oldest, comparing each entry's type with this
                // one, which is also used for dismisses.
                ActionType actionOrDismissType = ActionType.getActionOrDismissType(action);
                for (int j = temp.size()-1; j>=0; j--) {
                    BaseAction temp_action     = temp.get(j);
                    ActionType temp_actionType = ActionType.parseType(temp_action);
                    // A Character or Happening dismiss removes every Character and Happening entry
                    // in temp, since this branch does not break.
                    if (action instanceof DismissAction // 如果是清除效果
                            && (actionOrDismissType == ActionType.Character || actionOrDismissType == ActionType.Happening) && (temp_actionType == ActionType.Character || temp_actionType == ActionType.Happening)) {
                        temp.remove(temp_action);
                    } else {
                        // For the same type, the newest entry is replaced, except that a picture
                        // entry is replaced only by an action with the same type string; in both
                        // cases the scan stops there.
                        if (temp_actionType == actionOrDismissType) {
                            if (temp_actionType != ActionType.Pic || TextUtils.equals(temp_action.type, action.type)) {
                                temp.remove(temp_action);
                            }
                            break;
                        } else if ((actionOrDismissType == ActionType.Character || actionOrDismissType == ActionType.Happening) && (temp_actionType == ActionType.Character || temp_actionType == ActionType.Happening)) {
                            temp.remove(temp_action);
                            break;
                        } else if ((actionOrDismissType == ActionType.ChatUser || actionOrDismissType == ActionType.Happening) && (temp_actionType == ActionType.ChatUser || temp_actionType == ActionType.Happening)) {
                            temp.remove(temp_action);
                            break;
                        } else if ((actionOrDismissType == ActionType.ChatSys || actionOrDismissType == ActionType.Happening) && (temp_actionType == ActionType.ChatSys || temp_actionType == ActionType.Happening)) {
                            temp.remove(temp_action);
                            break;
                        }
                    }
                }
            }

            // Dismisses only remove; everything else, including a kept last effect, is appended as
            // the newest entry.
            if (!(action instanceof DismissAction)) {
                temp.add(action);
            }
        }
        return temp;

    }

    /**
     * Returns the action of exactly actionType in effect at the end of the inclusive range,
     * clamped to the list, or null. Each match overwrites result, so the last match wins, and a
     * related-type match or a dismiss resets it to null. Example: querying Character over
     * [Character X, Happening Y] ends with Y matching the shared slot, giving null.
     */
    @Nullable
    public static BaseAction findLastActionByType(@Nullable List<BaseAction> actions, @NonNull ActionType actionType, int startPosition, int endPosition) {
        // An empty list, a start past the end, a negative end or a reversed range return null
        // before any clamping.
        if (CollectionUtils.isEmpty(actions) || startPosition >= actions.size() || endPosition < 0 || startPosition > endPosition) {
            return null;
        }

        int start = Math.max(0, startPosition);
        int end = Math.min(actions.size() - 1, endPosition);
        BaseAction result = null;

        for (int i = start; i <= end; i++) {
            BaseAction action = actions.get(i);

            ActionType actionTypeOfAction = ActionType.getActionOrDismissType(action);

            // Picture effects are skipped entirely, so they neither match nor clear the result.
            if (!(action instanceof PicEffectAction)) {
                boolean match = actionType == actionTypeOfAction;
                // Happening matches Character, ChatUser and ChatSys in either direction, the same
                // shared slots as in findPreviewActions.
                if ((actionType == ActionType.Character ||
                        actionType == ActionType.Happening) &&
                        (actionTypeOfAction == ActionType.Character ||
                        actionTypeOfAction == ActionType.Happening)) {
                    match = true;
                }

                if ((actionType == ActionType.ChatUser ||
                        actionType == ActionType.Happening) &&
                        (actionTypeOfAction == ActionType.ChatUser ||
                        actionTypeOfAction == ActionType.Happening)) {
                    match = true;
                }

                if ((actionType == ActionType.ChatSys ||
                        actionType == ActionType.Happening) &&
                        (actionTypeOfAction == ActionType.ChatSys ||
                        actionTypeOfAction == ActionType.Happening)) {
                    match = true;
                }

                if (match) {
                    result = actionType == actionTypeOfAction && !(action instanceof DismissAction) ? action : null;
                }

            }
        }

        return result;
    }

    /**
     * Returns the latest action stored under actionType, or null when it was cleared by a dismiss
     * of that type stored later. For Character and Happening it is also null when the other one
     * was stored later. Example: Character at 2 and Dismiss_Character at 5 give null; Character at
     * 4 and Happening at 6 also give null for a Character query.
     */
    @Nullable
    private static BaseAction findLatelyAction(@NonNull Map<String, Pair<Integer, BaseAction>> latelyActionsTable, @Nullable ActionType actionType) {
        if (latelyActionsTable.isEmpty() || actionType == null) return null;

        Pair<Integer, BaseAction> actionPair = latelyActionsTable.get(String.valueOf(actionType));
        if (actionPair != null) {
            Pair<Integer, BaseAction> dismissPair = latelyActionsTable.get(ActionType.Dismiss.name() + "_" + actionType);
            if (dismissPair != null) {
                if (actionPair.first < dismissPair.first) {
                    actionPair = null;
                }
            }
        }

        if (actionPair != null &&
                (actionType == ActionType.Character || actionType == ActionType.Happening)) {
            Pair<Integer, BaseAction> otherActionPair;
            if (actionType == ActionType.Character) {
                otherActionPair = latelyActionsTable.get(String.valueOf(ActionType.Happening));
            } else {
                otherActionPair = latelyActionsTable.get(String.valueOf(ActionType.Character));
            }

            if (otherActionPair != null) {
                if (actionPair.first < otherActionPair.first) {
                    actionPair = null;
                }
            }
        }

        return actionPair == null || actionPair.second instanceof DismissAction ? null : actionPair.second;
    }

    /**
     * Overwrites any entry with the same key, so the table keeps only the latest index per key.
     * Dismisses get the Dismiss name, an underscore and their target type, the same string
     * findLatelyAction builds, so a dismiss and the action it clears sit under different keys and
     * are compared by index.
     */
    private static void putLatelyAction(@NonNull Map<String, Pair<Integer, BaseAction>> latelyActionsTable, int index, @NonNull BaseAction action) {
        // 以下效果类型不放入效果表
        if (action instanceof PicEffectAction) return;
        // Sound is kept out as well, so a dismiss aimed at a sound finds nothing in sort and is
        // dropped.
        if (action instanceof SoundAction) return;
        // 将放入表中
        String key;
        if (action instanceof DismissAction) {
            // 清除效果的key==DismissType
            key = ActionType.Dismiss.name() + "_" + ActionType.parseType(((DismissAction) action).dismissType);

        } else {
            key = String.valueOf(ActionType.parseType(action));
        }

        latelyActionsTable.put(key, Pair.create(index, action));
    }

}
