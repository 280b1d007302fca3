package com.evneren.gugu.modules.new_user.event;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.home.alert.HomepageAlert;

import java.util.List;

/**
 * Holds homepage alerts. getData returns them untyped and may return null.
 */
public class UnSignEvent {

    @Nullable
    private List<HomepageAlert> promotion;

    public UnSignEvent(List<HomepageAlert> promotion) {
        this.promotion = promotion;
    }

    public Object getData() {
        return promotion;
    }

}
