package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelSearchTopItemVal implements Serializable {

    public String title;
    public int type;
    public String list;
    public String select;
}
