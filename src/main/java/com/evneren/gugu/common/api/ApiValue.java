/*
 * Fixed codes for the block size parameter, sent as strings rather than numbers.
 */
package com.evneren.gugu.common.api;

public interface ApiValue {
    //全部请求json数据
    String BLOCK_SIZE_ALL = "1";
    //大版本升级小版本升级
    String BLOCK_SIZE_BIG = "3";
    //小版本升级
    String BLOCK_SIZE_SMALL = "2";
}
