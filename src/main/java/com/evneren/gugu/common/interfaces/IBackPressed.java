package com.evneren.gugu.common.interfaces;

/**
 * Lets a component consume a back press before the default behaviour runs.
 */
public interface IBackPressed {


    /**
     * 处理后退事件
     * @return {@code true} 返回true, 不执行其他后退逻辑
     */
    boolean onBackPressed();

}
