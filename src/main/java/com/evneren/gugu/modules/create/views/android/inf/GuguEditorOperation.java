/*
 * Declares a single show operation that takes a first-level and a second-level menu index.
 */
package com.evneren.gugu.modules.create.views.android.inf;

public interface GuguEditorOperation {
    void show(int menu1, int menu2);
}
