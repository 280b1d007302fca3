/*
 * Public-field holder of cur_chnl, max_chnl and one Channel under official_channel.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class OfficialChannel implements Serializable {

    public int cur_chnl;
    public int max_chnl;
    public Channel official_channel;
}
