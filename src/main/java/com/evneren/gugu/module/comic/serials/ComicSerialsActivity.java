package com.evneren.gugu.module.comic.serials;

import android.content.Intent;

import com.evneren.lib.app.ContextProxy;

/**
 * The comic serial screen under this package's name. It is the same screen as
 * {@link com.evneren.gugu.modules.serials.activity.ComicSerialsActivity}: read, edit and the
 * channel entry points are inherited, and the overloads below take a ContextProxy.
 */
public class ComicSerialsActivity extends com.evneren.gugu.modules.serials.activity.ComicSerialsActivity {

    public static void read(ContextProxy contextProxy, String groupId) {
        read(contextProxy, groupId, false);
    }

    /**
     * With isSingleTop an instance already in the task is reused and everything above it closed.
     */
    public static void read(ContextProxy contextProxy, String groupId, boolean isSingleTop) {
        Intent intent = new Intent(contextProxy.getContext(), com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class);
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);
        intent.putExtra(USER_COMIC_SERIALS_MODE, 0);
        if (isSingleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        contextProxy.startActivity(intent);
    }

    public static void edit(ContextProxy contextProxy, String groupId) {
        Intent intent = new Intent(contextProxy.getContext(), com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class);
        intent.putExtra(USER_COMIC_SERIALS_ID, groupId);
        intent.putExtra(USER_COMIC_SERIALS_MODE, 1);
        contextProxy.startActivity(intent);
    }
}
