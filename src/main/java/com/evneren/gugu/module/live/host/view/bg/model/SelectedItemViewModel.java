/*
 * ViewModel holding a live id and a lazily created LiveData for the chosen background item.
 */
package com.evneren.gugu.module.live.host.view.bg.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.evneren.gugu.data.model.live.LiveBgInfo;

public class SelectedItemViewModel extends ViewModel {
    public String liveId;
    private MutableLiveData<LiveBgInfo> selectedItem;
    
    public MutableLiveData<LiveBgInfo> getSelectedItem() {
        // Created on first access, so every later caller gets the same LiveData instance to
        // observe or post to.
        if (selectedItem == null) {
            selectedItem = new MutableLiveData<>();
        }
        return selectedItem;
    }
}
