package com.evneren.lib.recyclerview;

import com.evneren.gugu.data.model.user.trend.TrendInfo;
import java.util.ArrayList;

public class AdapterItemGroup<T> {
    public Object GlideApp;
    public Object MoodAdapterItem;
    public Object NormalAdapterItem;
    public Object PostAdapterItem;
    public Object PostLinkAdapterItem;
    public Object PostVideoAdapterItem;
    public Object SmileUtils;
    public Object data;
    public Object type;

    public Object getType() {
        return type;
    }

    public int getComicSerialsCount(ArrayList<Object> arrayList) {
        // MANUAL
    }

    public Object getClass() {
        // MANUAL
    }

    public AdapterItem<T> getSubItem(Object obj) {
        // MANUAL
    }

    protected int getSubType(TrendInfo trendInfo) {
        // MANUAL override
    }

    protected AdapterItem<TrendInfo> onCreateSubItem(int value) {
        // MANUAL override
    }
}
