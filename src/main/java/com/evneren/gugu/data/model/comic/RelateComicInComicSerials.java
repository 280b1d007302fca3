/*
 * Gson reads three ComicOrderInfo objects keyed cur, last and next. A missing key leaves its field
 * null, so callers must check last and next before use.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class RelateComicInComicSerials {
    @SerializedName("cur")
    public ComicOrderInfo cur;
    @SerializedName("last")
    public ComicOrderInfo last;
    @SerializedName("next")
    public ComicOrderInfo next;

    public ComicOrderInfo getCur() {
        return cur;
    }

    public ComicOrderInfo getLast() {
        return last;
    }

    public ComicOrderInfo getNext() {
        return next;
    }
}
