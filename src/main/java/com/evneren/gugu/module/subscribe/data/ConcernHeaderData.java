/*
 * Plain holder that pairs a list of ConcernUserMessage items with one ConcernUserInfo; both public
 * fields stay null until assigned.
 */
package com.evneren.gugu.module.subscribe.data;

import com.evneren.gugu.data.model.subscribed.ConcernUserInfo;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;

import java.util.List;

public class ConcernHeaderData {
    /**
     * 你可能错过
     */
    public List<ConcernUserMessage> mayMissedMessage;
    /**
     * 用户信息
     */
    public ConcernUserInfo userInfo;
}
