package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class OfficialChannel implements Serializable {

    public String cur_chnl;
    public String max_chnl;
    public String official_channel;
}
