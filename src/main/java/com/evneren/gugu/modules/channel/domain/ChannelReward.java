/*
 * Read-only reward entry: content, recommender, creation time and income. All four are kept as
 * strings with no parsing, so their format is whatever the source supplies.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelReward implements Serializable {

    private String content;
    private String recommender;
    private String create_time;
    private String income;

    public String getContent() {
        return content;
    }

    public String getRecommender() {
        return recommender;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIncome() {
        return income;
    }
}
