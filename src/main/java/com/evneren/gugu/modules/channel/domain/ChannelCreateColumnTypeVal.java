/*
 * Serializable value object of public fields: an id, a name, an int image field and two check
 * flags.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelCreateColumnTypeVal implements Serializable {

    public int id;
    public String name;
    public boolean is_check;
    public int img_drawable;
    public boolean can_check;
}
