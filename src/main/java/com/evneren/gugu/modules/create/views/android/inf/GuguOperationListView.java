package com.evneren.gugu.modules.create.views.android.inf;

public interface GuguOperationListView<T> {
}
