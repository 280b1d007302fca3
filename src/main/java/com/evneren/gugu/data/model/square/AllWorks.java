package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class AllWorks {
    @SerializedName("serials_works")
    public Collection<? extends E> serialsWorks;

    public Collection<? extends E> getSerialsWorks() {
        return serialsWorks;
    }
}
