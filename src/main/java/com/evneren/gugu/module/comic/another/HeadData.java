package com.evneren.gugu.module.comic.another;

/**
 * Section header of an author's works: the number of works in the section and its type
 * (0 serials, 1 single works).
 */
public class HeadData {

    private int count;
    private int type;

    public HeadData(int count, int type) {
        this.count = count;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
