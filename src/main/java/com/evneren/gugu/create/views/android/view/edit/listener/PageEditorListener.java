/*
 * Callback interface that supplies the comic id and receives page jump, add, delete, copy,
 * exchange, preview, save and publish events.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface PageEditorListener {
    int getComicId();

    void onJumpToPage(int page);

    void onDeletePage(int page);

    void onAddPage();

    void onExChange(int fromPage, int toPage);

    void onPreview();

    void onTriggerPublish();

    void onCompletePublish();

    void onCompleteSave();

    void onCopyPage(int pageIndex);
}
