/*
 * Holds the two final strings from a match, talkTo and roomToken, set once by the constructor.
 */
package com.evneren.gugu.module.live.matching.models;

/**
 * 匹配结果
 */
public class MatchResult {
    public final String talkTo;
    public final String roomToken;

    public MatchResult(String talkTo, String roomToken) {
        this.talkTo = talkTo;
        this.roomToken = roomToken;
    }
}
