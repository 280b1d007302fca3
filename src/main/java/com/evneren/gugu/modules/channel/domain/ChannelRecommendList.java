/*
 * Read-only recommendation page: recommend_num, begin and end times, the ChannelWorks list, reward
 * type and value, an int status and a recommender name. The times stay unparsed strings; when a
 * value is absent the ints read 0 and the list and strings read null.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelRecommendList implements Serializable {

    private int recommend_num;
    private String begin_time;
    private String end_time;
    private List<ChannelWorks> list;
    private int reward_type;
    private int reward_value;
    private int status;
    private String recommender;

    public int getRecommend_num() {
        return recommend_num;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public List<ChannelWorks> getList() {
        return list;
    }

    public int getReward_type() {
        return reward_type;
    }

    public int getReward_value() {
        return reward_value;
    }

    public int getStatus() {
        return status;
    }

    public String getRecommender() {
        return recommender;
    }
}
