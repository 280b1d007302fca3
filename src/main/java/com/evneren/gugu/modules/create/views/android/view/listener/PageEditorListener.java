/*
 * Callback contract through which a page editor reports added, deleted, copied, reordered or
 * jumped-to pages and obtains the comic id.
 */
package com.evneren.gugu.modules.create.views.android.view.listener;

public interface PageEditorListener {
    int getComicId();

    void onAddPage();

    void onDeletePage(final int position);

    void onJumpToPage(int position);

    void onExChange(int oldposition, int newposition);

    void onCopyPage(int positon);
}
