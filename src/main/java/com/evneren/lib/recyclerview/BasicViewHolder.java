/*
 * View holder that remembers the last item bound to it. The payload variant ignores payloads and
 * delegates to onBindData(T), and getData returns null until the first bind.
 */
package com.evneren.lib.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

public class BasicViewHolder<T> extends ViewHolderHelper {
    protected T data;

    public BasicViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void onBindData(@NonNull T data, @Nullable List<Object> payloads) {
        onBindData(data);
    }

    @SuppressWarnings("UnusedParameters")
    public void onBindData(@NonNull T data) {
        this.data = data;
    }

    public @Nullable
    T getData() {
        return data;
    }
}
