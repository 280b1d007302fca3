/*
 * Keeps the latest movie action for each key and sends action lists to observers through a
 * PublishSubject. A shared instance is made in the static initializer and returned by getInstance,
 * though the public constructor can also make separate instances. setActions stores each action
 * under its type field and emits the list exactly as given. The change methods overwrite a fixed
 * key and emit every value in the map. The emitted order then follows HashMap iteration, which is
 * unspecified.
 */
package com.evneren.gugu.module.movie;

import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieViewModel {
    private static MovieViewModel sMovieAction;
    private final PublishSubject<List<BaseAction>> subject = PublishSubject.create();
    private HashMap<String, BaseAction> baseActionHashMap;

    public MovieViewModel() {
        baseActionHashMap = new HashMap<>();
    }

    static {
        sMovieAction = new MovieViewModel();
    }

    /**
     * A null list emits an empty list and leaves the map as it was. Otherwise, a later action with
     * the same type overwrites an earlier one, and the emitted list is the argument, not the map.
     * Example: the map holds "character" and setActions([x]) is called; [x] is emitted, and the
     * map now holds both.
     */
    public void setActions(List<BaseAction> actionList) {
        if (actionList == null) {
            subject.onNext(Collections.<BaseAction>emptyList());
        } else {
            for (BaseAction action : actionList) {
                baseActionHashMap.put(action.type, action);
            }
            subject.onNext(actionList);
        }
    }


    public static MovieViewModel getInstance() {
        return sMovieAction;
    }

    public Observable<List<BaseAction>> movieObservable() {
        return subject;
    }

    /**
     * The key is always "character", whatever action.type says. The emitted list is a fresh copy
     * of every stored value, including actions kept from earlier setActions calls.
     */
    public void changeCharacter(CharacterAction action) {
        baseActionHashMap.put("character", action);
        List<BaseAction> actions = new ArrayList<>();
        for (Map.Entry<String, BaseAction> entry : baseActionHashMap.entrySet()) {
            actions.add(entry.getValue());
        }
        subject.onNext(actions);
    }

    /**
     * Same as changeCharacter, but under the key "dialogue_c".
     */
    public void changeDialogueCharacter(DialogueCharacterAction action) {
        baseActionHashMap.put("dialogue_c", action);
        List<BaseAction> actions = new ArrayList<>();
        for (Map.Entry<String, BaseAction> entry : baseActionHashMap.entrySet()) {
            actions.add(entry.getValue());
        }
        subject.onNext(actions);
    }

    /**
     * Same pattern under the key "dialogue_n".
     */
    public void changeDialogueNarrator(DialogueNarratorAction action) {
        baseActionHashMap.put("dialogue_n", action);
        List<BaseAction> actions = new ArrayList<>();
        for (Map.Entry<String, BaseAction> entry : baseActionHashMap.entrySet()) {
            actions.add(entry.getValue());
        }
        subject.onNext(actions);
    }
}
