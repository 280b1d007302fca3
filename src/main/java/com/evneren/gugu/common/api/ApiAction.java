/*
 * Collects the server request paths the app uses as string constants, plus three page addresses.
 * Each request constant is a query string of the form ?m=Api&c=<group>&a=<action>, so callers
 * append it to a base address, and entries differ only in their c and a values. The last three
 * constants join Config.getOfficialPage() with an HTML file name, so they are the only members
 * whose values are not fixed at compile time. There are no methods: the interface serves as a
 * namespace that other classes read fields from.
 */
package com.evneren.gugu.common.api;

import com.evneren.gugu.data.model.config.Config;

/**
 * Every field is implicitly public, static and final. The literal-valued fields are compile-time
 * constants, so the compiler copies their text into each class that reads them, and after a value
 * is edited every such class must be recompiled or it keeps the old string. ABOUT, PROTOCOL and
 * SECRET are evaluated once, when the interface is initialized on first access to one of them, so
 * a later change in what Config.getOfficialPage() returns does not reach them. If that call
 * throws, the first access fails with ExceptionInInitializerError and later accesses with
 * NoClassDefFoundError.
 */
public interface ApiAction {

//    小程序
    String SP_SUIT_MENU_LIST = "?m=Api&c=Giftpack&a=get_charater_suit_list";
    /**
     * Like every request constant here, the value starts with '?'. Appending it to an address that
     * already carries a query string would therefore add a second '?' rather than joining the
     * parameters with '&'.
     */
    String SP_SUIT_RES_LIST = "?m=Api&c=Giftpack&a=spdiy_suit_init_charater";
    //商城
    /**
     * 获取商城Qdiy的图层
     */
    String CLOTHING_Q_CATEGORY_LIST = "?m=Api&c=Qdiy&a=get_res_list_shop";
    /**
     * 购买图层
     */
    String ACTION_SHOP_Q_BUY = "?m=Api&c=Qdiy&a=buy_res";
    /**
     * 获取搭配
     */
    String CLOTHING_SET_INFO = "?m=Api&c=Spdiy&a=get_set_info_shop";
    /**
     * 礼包购买
     */
    String CLOTHING_GIFTPACK_BUY = "?m=Api&c=Giftpack&a=buy_giftpack";
    /**
     * 是否引导用户
     */
    String GUIDE_USER = "?m=Api&c=User&a=is_guide_user";
    /**
     * 查询服装券领取状态
     */
    String CLOTHING_TICKET_STATUS = "?m=Api&c=Newbie&a=check_shop_get_cloth_ticket_status";
    /**
     * 领取服装券
     */
    String GET_CLOTHING_TICKET = "?m=Api&c=Newbie&a=get_spdiy_shop_cloth_ticket";
    //新手任务
    /**
     * 用户拥有的金币
     */
    String ACTION_MY_COINS = "?m=Api&c=UserRes&a=get_my_coins";
    /**
     * 金币消费记录
     */
    String ACTION_COINS_LOG = "?m=Api&c=UserRes&a=get_coins_log";
    /**
     * 鉴权打包信息
     * m=Api&c=Spdiy&a=package_info
     */
    String PACKAGE_INFO = "?m=Api&c=Spdiy&a=package_info";
    /**
     * 获取新手任务列表
     */
    String ACTION_GET_NEWBIE_TASK_LIST = "?m=Api&c=Newbie&a=get_newbie_task_list";
    /**
     * 新手任务领取奖励
     */
    String ACTION_GET_NEWBIE_TASK_REWAR = "?m=Api&c=Newbie&a=get_newbie_task_reward";

    /**
     * This entry sits among the Newbie task entries and shares their c=Newbie group, but it has no
     * description of its own. The request it names is a=gain_suit, and its constant name does not
     * follow the ACTION_GET_NEWBIE_ pattern of its neighbours.
     */
    String ACTION_GAIN_SUIT = "?m=Api&c=Newbie&a=gain_suit";
    /**
     * 绑定银行卡
     */
    String ACTION_BIND_BANK = "?m=Api&c=UserRes&a=bind_bank";
    /**
     * 解除绑定银行卡
     */
    String ACTION_UNBIND_BANK = "?m=Api&c=UserRes&a=unbind_bank";

    /**
     * 银行卡验证
     */

    String ACTION_BIND_BANK_VERIFY = "?m=Api&c=UserRes&a=bind_bank_verify";
    /**
     * 我的工会未读信息数量
     */
    String ACTION_CLUB_UNREAD_MSG_COUNT = "?m=Api&c=Club&a=getClubNoticeUnreadNum";
    /**
     * 周边工会信息接口
     */
    String ACTION_GET_REGION_MESSAGE_LIST = "?m=Api&c=Club&a=get_region_message_list";
    /**
     * 检查工会申请或发出邀请的权限
     * m=Api&c=club&a=check_right_to_join
     */
    String ACTION_CHECK_INVITE_OR_APPLY_CLUB_PERMISSION = "?m=Api&c=club&a=check_right_to_join";
    /**
     * 申请或同意邀请加入工会
     */
    String ACTION_APPLY_OR_INVITE_TO_JOIN_CLUB = "?m=Api&c=club&a=add_join";
    /**
     * 招募信息详情
     */
    String ACTION_RECRUITMENT_DETAIL = "?m=Api&c=club&a=get_recruit_info";
    /**
     * 切换无工会状态下是否允许收到邀请
     */
    String ACTION_NO_CLUB_SWITCH_ALLOW_INVITE = "?m=Api&c=User&a=switch_allow_invite";
    /**
     * 无工会状态下是否允许收到邀请
     */
    String ACTION_NO_CLUB_IS_ALLOW_INVITE = "?m=Api&c=User&a=is_allow_invite";

    /**
     * 作业列表
     */
    String ACTION_PLAN_LIST = "?m=Api&c=Work&a=get_work_list";
    /**
     * 获取作品视频信息
     */
    String ACTION_PLAN_VIDEO_INFO = "?m=Api&c=Work&a=get_work_video_info";
    /**
     * 作业消息列表
     */
    String ACTION_PLAN_MSG = "?m=Api&c=Work&a=get_work_message_list";
    /**
     * 提交作业
     */
    String ACTION_PLAN_POST = "?m=Api&c=Work&a=submit_work";
    /**
     * 点赞评论
     */
    String ACTION_PLAN_LIKE_COMMENT= "?m=Api&c=Work&a=like_work_comment";
    /**
     * 最新评论列表
     */
    String ACTION_PLAN_COMMENT_NEWEST= "?m=Api&c=Work&a=get_new_comment_list";
    /**
     * 热门评论列表
     */
    String ACTION_PLAN_COMMENT_HOT= "?m=Api&c=Work&a=get_hot_comment_list";
    /**
     * 发布评论
     */
    String ACTION_PLAN_COMMENT= "?m=Api&c=Work&a=add_work_comment";
    /**
     * APP新版分享人员管理团队列表 获取超级VIP的人员管理作品列表
     */
    String ACTION_VIP_PRODUCTION_GET_PLAN_LIST = "?m=Api&c=ShareObj&a=get_share_work_list";
    /**
     * VIP成员管理团队列表 获取成员管理团队
     */
    String ACTION_VIP_PRODUCTION_GET_GROUP_LIST = "?m=Api&c=ShareObj&a=get_share_group_list";
    /**
     * 获取卡片信息
     */
    String ACTION_GET_CARD_INFO = "?m=Api&c=UserRes&a=get_card_info";
    /**
     * 获取个人gems数量变动记录
     */
    String ACTION_GEMS_LOG = "?m=Api&c=UserRes&a=get_gems_log";
    /**
     * 获取个人的咕币、咕点、流量券的数量变动记录接口
     */
    String ACTION_GET_GOLD_GEMS_LOG = "?m=Api&c=UserRes&a=get_gold_gems_log";
    /**
     * 提现处理
     */
    String ACTION_WITHDRAW_PROC= "?m=Api&c=UserRes&a=gold_gem_withdraw_proc";
    /**
     * 新建作品权限
     */
    String ACTION_PLAN_CREATE_PERMISSION= "?m=Api&c=Work&a=check_add_work_permiss";
    /**
     * 文章计算人物价格
     */
    String ACTION_PLAN_COUNT_CHARACTER_PRICE= "?m=Api&c=Work&a=cal_role_price";
    /**
     * 文章人物列表
     */
    String ACTION_PLAN_CHARACTER_LIST= "?m=Api&c=Work&a=get_role_list";
    /**
     * 文章人物列表总数量
     */
    String ACTION_PLAN_CHARACTER_COUNT= "?m=Api&c=Work&a=get_work_role_num";
    /**
     * 文章动画人物详细信息
     */
    String ACTION_GET_PLAN_CHARACTER_DETAIL= "?m=Api&c=Work&a=get_role_info";
    /**
     * 修改文章人物
     */
    String ACTION_EDIT_PLAN_CHARACTER= "?m=Api&c=Work&a=role_edit";
    /**
     * 获取可添加的所有文章人物商店列表
     */
    String ACTION_PLAN_ADD_CHARACTER_SHOP_LIST= "?m=Api&c=Work&a=get_role_shop_list";
    /**
     * 增购文章最大人物数量
     */
    String ACTION_PLAM_BUY_MAX_CHARACTER_COUNT= "?m=Api&c=Work&a=buy_role_max_count";
    /**
     * 从商店添加人物到我的人物库
     */
    String ACTION_PLAN_CHARACTER_TO_MY_LIB= "?m=Api&c=Work&a=add_work_character";
    /**
     * 删除文章人物
     */
    String ACTION_DELETE_PLAN_CHARACTER = "?m=Api&c=Work&a=get_role_del";
    /**
     * 编辑作品
     */
    String ACTION_EDIT_PLAN = "?m=Api&c=Work&a=edit_work";
    /**
     * 编辑悬赏问题
     */
    String ACTION_EDIT_REWARD_QUESTION= "?m=Api&c=Comic&a=edit_reward_question";

    /**
     * 获取公告面板的公告信息
     */
    String ACTION_PLAN_BILLBOARD_MSG = "?m=Api&c=Work&a=get_work_topic_info";
    /**
     * 编辑作品视频
     */
    String ACTION_EDIT_VIDEO= "?m=Api&c=Work&a=edit_work_video";
    /**
     * 编辑作品专题
     */
    String ACTION_PLAN_BILLBOARD_EDIT = "?m=Api&c=Work&a=edit_work_topic";


    /**
     * 搜索
     */
    String ACTION_BLOG_SEARCH = "?m=Api&c=Weibo&a=get_keyword_topic_list";
    /**
     * 热门话题
     */
    String ACTION_BLOG_HOT_TOPIC = "?m=Api&c=Weibo&a=get_hot_topic_list";
    /**
     * 头条类别列表
     */
    String ACTION_BLOG_HEADLINES_LIST = "?m=Api&c=Weibo&a=get_headline_type_list";
    /**
     * 设置发布成头条
     */
    String ACTION_BLOG_PUSH_HEADLINES = "?m=Api&c=Weibo&a=set_weibo_headline";

    /**
     * 检查评论权限
     * Api.php?m=Api&c=UserExtend&a=get_vip_comment_permiss
     */

    String ACTION_CHECK_VIP_COMMENT_PERMISS = "?m=Api&c=UserExtend&a=get_vip_comment_permiss";
    /**
     * 普通用户举报关键词接口
     */

    String ACTION_REPORT_KEYWORD = "?m=Api&c=Report&a=get_report_keyword";


    /**
     * 用户个人成就接口
     */
    String ACTION_GET_ACHIEVEMENT_INFO = "?m=Api&c=UserExtend&a=get_achievement_info";

    /**
     * 获得自己的等级信息（经验、等级、头衔、所在联盟、所在工会）
     */
    String ACTION_MY_GRADE = "?m=Api&c=UserExtend&a=my_grade";

    /**
     * 赠送礼物
     */
    String ACTION_GIFT_REWARD = "?m=Api&c=UserExtend&a=give_gift";
    /**
     * 群赠送礼物
     */
    String ACTION_GIFT_REWARD_GROUP = "?m=Api&c=UserExtend&a=give_group_gift";
    /**
     * 梦剧赠送礼物
     */
    String ACTION_GIFT_REWARD_DRAMA = "?m=Api&c=ChumanDrama&a=give_drama_gift";

    /**
     * 梦剧赠送群赠送礼物
     */
    String ACTION_GIVE_DRAMA_GROUP_GIFT = "?m=Api&c=ChumanDramaGroup&a=give_drama_group_gift";

    /**
     * 赠送记录列表
     */
    String ACTION_GIVEN_GIFT_LIST = "?m=Api&c=UserExtend&a=given_gift_list";
    /**
     * 赠送记录详情
     */
    String ACTION_GIVEN_GIFT_INFO = "?m=Api&c=UserExtend&a=given_gift_info";
    /**
     * 获收记录列表
     */
    String ACTION_RECEIVER_GIFT_LIST = "?m=Api&c=UserExtend&a=received_gift_list";
    /**
     * 获收记录详情
     */
    String ACTION_RECEIVER_GIFT_INFO = "?m=Api&c=UserExtend&a=received_gift_info";
    /**
     * 获取VIP中心页面的基础数据
     */
    String ACTION_VIP_CENTER = "?m=Api&c=UserExtend&a=get_member_center";

    /**
     * 获取随机生成的昵称
     */
    String ACTION_RANDOM_NICKNAME = "?m=Api&c=User&a=random_nickname";


    /**
     * 发布画报时候 获取可以选择的系列画报类型和当前更新到第几话
     */
    String ACTION_PUBLISH_INFO = "?m=Api&c=Weibo&a=get_publish_info";

    /**
     * 获取工会打赏礼物详情
     */
    String ACTION_CLUB_REWARD_GIFT = "?m=Api&c=ClubShop&a=getClubRewardDetail";

    /**
     * 删除打包券New字段
     */
    String ACTION_DEL_PACKAGE_NEW_TAB = "?m=Api&c=CloudPackage&a=click_package_del_new_tag";

    //-------------常用地址--------------
    //关于页面
    String ABOUT = Config.getOfficialPage() + "webView_about.html";
    //用户协议地址
    String PROTOCOL = Config.getOfficialPage() + "mterms.html";
    //隐私协议
    String SECRET = Config.getOfficialPage() + "mprivacy.html";
}
