package com.evneren.gugu.modules.weibo.api;

import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.weibo.domain.SquareMessageManageUnread;

public interface ISquareMessageManageUnreadApi {
    void getUnreadMessage(SingleTypeCallback<SquareMessageManageUnread> callback);
}
