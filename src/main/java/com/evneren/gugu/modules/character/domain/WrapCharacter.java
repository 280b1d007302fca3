/*
 * Pairs a wrapped item with its lazily loaded CharacterData and a drawable. It publishes the load
 * result through an AsyncSubject, which gives every subscriber, including late ones, only the
 * final value or the error.
 */
package com.evneren.gugu.modules.character.domain;

import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.create.game.data.CharacterData;

import io.reactivex.subjects.AsyncSubject;

public class WrapCharacter<T> {

    public T character;
    /** Drawable built for this character by the list that shows it, kept for rebinding. */
    public CharacterDrawable drawable;
    /**
     * The subject is replaced after a failure, so callers should fetch it again through
     * subjectCharacterData rather than keep an old reference.
     */
    private AsyncSubject<CharacterData> asyncSubject = AsyncSubject.create();
    private CharacterData characterData;

    public WrapCharacter(T character) {
        this.character = character;
    }

    public void loadCharacterData(String personUrl) {
        // Nothing is done once data has arrived. After an error, a fresh subject lets the retry
        // emit, because an AsyncSubject that has failed cannot emit again.
        if (characterData == null && !asyncSubject.hasComplete()) {
            if (asyncSubject.hasThrowable()) {
                asyncSubject = AsyncSubject.create();
            }
            CharacterDrawable.loadCharacterData(personUrl)
                    .subscribe(cData -> {
                                characterData = cData;
                                asyncSubject.onNext(cData);
                                asyncSubject.onComplete();
                            }, throwable -> asyncSubject.onError(throwable)
                    );
        }
    }

    public AsyncSubject<CharacterData> subjectCharacterData() {
        return asyncSubject;
    }


}
