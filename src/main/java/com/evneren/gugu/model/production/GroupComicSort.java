package com.evneren.gugu.model.production;

import java.io.Serializable;
import java.util.List;

public class GroupComicSort implements Serializable {
    //@@GroupComicSort
    private int status;

    public int getStatus() {
        return status;
    }
    //@@end GroupComicSort
}
