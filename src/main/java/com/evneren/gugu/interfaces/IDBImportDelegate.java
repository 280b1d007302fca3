package com.evneren.gugu.interfaces;

import android.os.Message;

/**
 * Progress of importing the editor's resource tables into the local database.
 */
public interface IDBImportDelegate {
    void onImportProgress(int progress);

    void onImportComplete();

    void onImportError(Exception e);

    void onImportMessageHandle(Message msg);
}
