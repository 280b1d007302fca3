package com.evneren.gugu.module.live.host;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Creates the host view model with the context it needs.
 */
public class LiveHostModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public LiveHostModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LiveHostViewModel.class)) {
            return (T) new LiveHostViewModel(context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
