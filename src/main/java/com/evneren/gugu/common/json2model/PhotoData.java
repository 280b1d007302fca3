package com.evneren.gugu.common.json2model;

import java.io.Serializable;

/**
 * The answer to uploading an avatar: the new avatar path.
 */
public class PhotoData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

}
