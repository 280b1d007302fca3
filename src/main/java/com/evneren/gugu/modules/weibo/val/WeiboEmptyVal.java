package com.evneren.gugu.modules.weibo.val;

/**
 * POST空实体 SQUAREINFO第一项为空
 * filename:WeiboEmptyVal
 */

public class WeiboEmptyVal {
    /**
     * Only type is held; there is no content.
     */
    public int type;
}
