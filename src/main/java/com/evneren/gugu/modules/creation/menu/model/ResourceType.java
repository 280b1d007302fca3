package com.evneren.gugu.modules.creation.menu.model;

/**
 * What a menu selection is: the editors receive the type together with the picked resource
 * and apply it by type. valueOf turns a stored type name back into a constant.
 */
public enum ResourceType {
    // Comic creation: resources picked in the menu and applied to the current block.
    BLOCK,
    CHARACTER,
    CHARACTER_ACTION,
    CHARACTER_CLOTHING_SUIT,
    CHARACTER_PART,
    COLOR,
    DIRECTION,
    FG,
    FILTER,
    LABEL,
    MATERIAL,
    Q_CHARACTER_PART,
    SCENE,
    SCENE_ERASER,
    SCENE_PHOTO,

    // Flash creation: animations and audio.
    FLASH,
    MUSIC,
    MUSIC_PLAY,
    SOUND,
    SOUND_PLAY,
    USE_STOP_MUSIC,

    // Jumps out of the menu, to the character gallery or the cloud shop.
    GOTO_CHARACTER_GALLERY,
    GOTO_CLOUD_SHOP,

    // Cover editor.
    COVER_BG,
    COVER_BG_TAKE_PHOTO,
    COVER_CHARACTER_APPEND,
    COVER_CHARACTER_REPLACE,
    COVER_FILTER,
    COVER_LABEL_STYLE,
    COVER_LABEL_TEXT,
    COVER_MATERIAL,

    // Movie editor.
    MOVIE_ACTION,
    MOVIE_ACTION_CUSTOM,
    MOVIE_ACTION_DISMISS,
    MOVIE_ACTION_IMAGE,
    MOVIE_BACKGROUND,
    MOVIE_BACKGROUND_COLOR,
    MOVIE_BACKGROUND_CUSTOM,
    MOVIE_BACKGROUND_IMAGE,
    MOVIE_CHARACTER,
    MOVIE_CHARACTER_DISMISS,
    MOVIE_CHARACTER_INSERT,
    MOVIE_CHAT_SYS,
    MOVIE_CHAT_USER,
    MOVIE_DIALOGUE_CHARACTER,
    MOVIE_DIALOGUE_NARRATOR,
    MOVIE_MUSIC,
    MOVIE_MUSIC_DISMISS,
    MOVIE_PIC_DISMISS,
    MOVIE_PIC_EFFECT,
    MOVIE_PIC_RES,
    MOVIE_SOUND
}
