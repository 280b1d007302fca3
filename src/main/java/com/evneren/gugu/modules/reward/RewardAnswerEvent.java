package com.evneren.gugu.modules.reward;

/**
 * 回答发布或修改成功后触发事件
 */
public class RewardAnswerEvent {

}
