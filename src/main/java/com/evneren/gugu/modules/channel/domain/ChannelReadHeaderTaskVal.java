/*
 * Serializable public-field holder of an int id, a name and a red_dot string.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelReadHeaderTaskVal implements Serializable {

    public int id;
    public String red_dot;
    public String name;
}
