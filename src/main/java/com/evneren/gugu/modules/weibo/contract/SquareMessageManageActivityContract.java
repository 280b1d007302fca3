package com.evneren.gugu.modules.weibo.contract;

public interface SquareMessageManageActivityContract {
}
