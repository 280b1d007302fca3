package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class resatom implements Serializable {
    //@@resatom
    private String db_id;
    private String code;
    private String name;
    private boolean valid;
    private String res_id;
    private String filename;
    private String category_id;
    private int bound_x;
    private int bound_y;
    private int default_x;
    private int default_y;
    private String data;
    private int fps;
    private int frames;
    private int is_animated;

    public String getDb_id() {
        return db_id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public String getRes_id() {
        return res_id;
    }

    public String getFilename() {
        return filename;
    }

    public String getCategory_id() {
        return category_id;
    }

    public int getBound_x() {
        return bound_x;
    }

    public int getBound_y() {
        return bound_y;
    }

    public int getDefault_x() {
        return default_x;
    }

    public int getDefault_y() {
        return default_y;
    }

    public String getData() {
        return data;
    }

    public int getFps() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    public int getIs_animated() {
        return is_animated;
    }
    //@@end resatom
}
