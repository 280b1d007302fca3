package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

/**
 * One attachment of a blog being written: type tells photos, productions and add buttons apart
 * (AddBlogProduction 1, AddBlogBtn 3), sy_type the kind of production or button.
 */
public class BaseAttachmentData implements Serializable {
    protected int type;
    protected int sy_type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSy_type() {
        return sy_type;
    }

    public void setSy_type(int sy_type) {
        this.sy_type = sy_type;
    }
}
