package com.evneren.gugu.module.live.audience;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Creates the audience view model with the context it needs.
 */
public class LiveAudienceModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public LiveAudienceModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LiveAudienceViewModel.class)) {
            return (T) new LiveAudienceViewModel(context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
