package com.evneren.gugu.common.model.channel;

/**
 * 频道收支: which side of the channel's account a detail screen lists.
 */
public enum BusinessType {
    Receipts,//收入
    Expenses//支出
}
