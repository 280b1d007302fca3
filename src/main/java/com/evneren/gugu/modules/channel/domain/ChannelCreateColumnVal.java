/*
 * Serializable value object of public fields for a new column: a name, an int type and an int
 * is_public.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelCreateColumnVal implements Serializable {

    public String name;
    public int type;
    public int is_public;
}
