/*
 * Holds state shared by the contribution dialog and its child lists: the room id, an anchor flag,
 * and three LiveData channels for row clicks, empty-view clicks and fans-club clicks. Each getter
 * creates its LiveData on the first call and returns that same instance afterwards, so senders and
 * observers use the same object.
 */
package com.evneren.gugu.module.live.host.view.contribution.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class LiveContributionViewModel extends ViewModel {
    public String liveId;
    public boolean isAnchor;
    private MutableLiveData<String> itemClickObserver;
    private MutableLiveData<Boolean> emptyClickObserver;
    private MutableLiveData<Boolean> fansClickObserver;

    public MutableLiveData<String> getItemClickObserver() {
        if (null == itemClickObserver) {
            itemClickObserver = new MutableLiveData<>();
        }
        return itemClickObserver;
    }

    public MutableLiveData<Boolean> getEmptyClickObserver() {
        if (null == emptyClickObserver) {
            emptyClickObserver = new MutableLiveData<>();
        }
        return emptyClickObserver;
    }

    public MutableLiveData<Boolean> getFansClickObserver() {
        if (null == fansClickObserver) {
            fansClickObserver = new MutableLiveData<>();
        }
        return fansClickObserver;
    }
}
