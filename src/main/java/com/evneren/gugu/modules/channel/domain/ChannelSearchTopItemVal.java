/*
 * Public-field holder of a title, an int type, a CommonMenu under list and an int select value.
 */
package com.evneren.gugu.modules.channel.domain;

import com.evneren.gugu.data.model.common.CommonMenu;
import java.io.Serializable;
import java.util.List;

public class ChannelSearchTopItemVal implements Serializable {

    public String title;
    public int type;
    public CommonMenu list;
    public int select;
}
