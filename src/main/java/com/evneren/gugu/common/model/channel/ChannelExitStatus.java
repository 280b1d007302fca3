package com.evneren.gugu.common.model.channel;

/**
 * State of a work's exit from a channel, as the exit message carries it.
 */
public enum ChannelExitStatus {
    WaitExit//等待退出
}
