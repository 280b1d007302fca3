package com.evneren.gugu.data.model.history;

/**
 * One row of the local history tables. The id joins type and target, so saving the same target of
 * the same type again replaces the row.
 */
public class HistoryEntity {
    private String id;
    private String target;
    private long time;
    private String type;

    public HistoryEntity(String type, String target, long time) {
        this.id = type + "_" + target;
        this.type = type;
        this.target = target;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
