package com.evneren.gugu.modules.create.views.android.inf;

/**
 * The create module's list operations; they are those of the shared
 * com.evneren.gugu.create.views.android.inf.GuguOperationListView.
 */
public interface GuguOperationListView<T> extends com.evneren.gugu.create.views.android.inf.GuguOperationListView<T> {
}
