/*
 * Immutable result of loading a character drawable, built only through two factories: a
 * no-character placeholder or a success.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.character.CharacterDrawable;

/**
 * CharacterDrawable 实体包装类
 */
public class CharacterDrawableWrapper {
    public final boolean showAnimation;
    public final int sex;
    public final boolean success;
    @Nullable
    public final CharacterDrawable characterDrawable;

    private CharacterDrawableWrapper(
            boolean showAnimation,
            int sex,
            boolean success,
            @Nullable CharacterDrawable characterDrawable) {
        this.showAnimation = showAnimation;
        this.sex = sex;
        this.success = success;
        this.characterDrawable = characterDrawable;
    }

    /**
     * The placeholder has success false and a null drawable. Only this path records sex; animation
     * is off.
     */
    public static CharacterDrawableWrapper initNoCharacter(int sex) {
        return new CharacterDrawableWrapper(false, sex, false, null);
    }

    /**
     * Here sex is fixed at 0, success is true, and the drawable is set. The caller chooses whether
     * to animate.
     */
    public static CharacterDrawableWrapper success(boolean showAnimation, @NonNull CharacterDrawable characterDrawable) {
        return new CharacterDrawableWrapper(showAnimation, 0, true, characterDrawable);
    }
}
