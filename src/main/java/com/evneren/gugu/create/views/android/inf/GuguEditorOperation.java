/*
 * Interface for opening an editor section by parent and child position, with an optional extra
 * object, and for saving the project.
 */
package com.evneren.gugu.create.views.android.inf;

public interface GuguEditorOperation {

    void show(int parent, int childPosition, Object extra);
    void saveProject();
}
