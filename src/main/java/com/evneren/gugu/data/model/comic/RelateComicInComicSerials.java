package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class RelateComicInComicSerials {
    @SerializedName("cur")
    public ComicOrderInfo cur;
    @SerializedName("last")
    public Object last;
    @SerializedName("next")
    public Object next;

    public ComicOrderInfo getCur() {
        return cur;
    }

    public Object getLast() {
        return last;
    }

    public Object getNext() {
        return next;
    }
}
