/*
 * Reports, on the main thread, whether editor content changed and whether it is ready to save.
 */
package com.evneren.gugu.module.cover.editor.contract;

import android.support.annotation.MainThread;

public interface EditorDataChangeCallback {
    @MainThread
    void onDataChange(boolean hasDataChange, boolean readyForSave);

    /**
     * No-op implementation for callers that need a non-null callback but ignore the answer.
     */
    class NONE implements EditorDataChangeCallback {
        @Override
        public void onDataChange(boolean hasDataChange, boolean readyForSave) {

        }
    }
}
