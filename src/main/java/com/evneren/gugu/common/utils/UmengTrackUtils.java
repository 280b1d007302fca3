/*
 * Each public static method reports one user action to the shared UMAnalyticsManager singleton.
 * Some send only an event id, through track; others send the id plus one key/value attribute
 * through the three-argument trackEvent. The post-related methods pass a list type, a club id and
 * a detail flag to getWeiboType, which picks an index into the LOCATION label table. They send
 * that label as the location attribute and also pass the label and the action name to location for
 * debug tracing. The only shared data are the static LOCATION table and the user's own club id
 * read from SettingsManagement. The calls do not depend on one another and need no particular
 * order.
 */
package com.evneren.gugu.common.utils;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.val.TribeMainGotoVal;
import com.evneren.lib.core.common.LogUtils;

/**
 * All members are static and the class keeps no per-call state, so callers use it without creating
 * an instance.
 */
public class UmengTrackUtils {

    /**
     * Callers' type values index this array directly: 0 square conference all, 1 club all, 2 club
     * mine, 3 square conference follow, 4 another user's club, 5 post detail, 6 square conference
     * hottest. Inserting or reordering entries changes the label every existing type maps to, and
     * any index outside 0..6 throws.
     */
    private static String[] LOCATION = new String[]{"广场-发布会-全部","漫画社-全部","漫画社-我的","广场-发布会-关注","漫画社（其他用户）","发布详情","广场-发布会-最热"};

    /**
     * Sends a bare event id with no attributes. Methods that attach an attribute bypass this and
     * call the three-argument trackEvent directly.
     */
    public static void track(String eventId) {
        UMAnalyticsManager.getInstance().trackEvent(eventId);
    }

    //--------------------1.分享部分-------------------------
    public static void publishShare() {
        // The share events use literal id strings rather than UMActionId constants; the text here
        // is exactly the id that is recorded, so editing it changes which event is counted.
        track("PUB_SHARE");
    }

    public static void comicShare() {
        track("OPUS_SHARE");
    }

    public static void readSerialShare() {
        track("OTHERSERI_SHARE");
    }

    public static void editSerialShare() {
        track("SERI_SHARE");
    }
    //--------------------1.分享部分-------------------------

    //--------------------2.微博部分-------------------------
    public static void openConference() {
        track(UMActionId.UM_SQUARE_CONFERENCE_OPEN);
    }

    public static void clickSquareMatch() {
        track(UMActionId.UM_CONFERENCE_COMPETIBANNER_CLICK);
    }

    public static void clickWeiboDetail(final int type,final String clubId){
        // isDetail is always 0 here, so the label depends on type and clubId alone. For example,
        // type 6 gives "广场-发布会-最热", and type 1 with another user's club id gives index 4. The
        // label is looked up twice: once for the analytics attribute and once for the debug trace.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_DETAILS_CLICK,"位置",LOCATION[getWeiboType(type, clubId, 0)]);
        location(LOCATION[getWeiboType(type, clubId, 0)],"进入动态详情");
    }

    public static void clickOfficialMsg(final String content) {
        // The message content is sent unchanged as the attribute value; an empty string is still
        // sent.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171227_19,"消息内容",content);
    }

    public static void clickWeiboClub(final int type, final String clubId,final int isDetail){
        // A nonzero isDetail forces index 5 whatever the type, so this action from the detail page
        // is always recorded as "发布详情".
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_CLUBFAVICON_CLICK,"位置",LOCATION[getWeiboType(type, clubId, isDetail)]);
        location(LOCATION[getWeiboType(type, clubId, isDetail)],"漫画社头像");
    }

    public static void shareWeibo(final int type, final String clubId,final int isDetail){
        // When isDetail is 0, type must lie in 0..6; any other value makes the LOCATION lookup
        // throw ArrayIndexOutOfBoundsException before the event is sent.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_SHARE_SUS,"位置",LOCATION[getWeiboType(type, clubId, isDetail)]);
        location(LOCATION[getWeiboType(type, clubId, isDetail)],"成功分享动态");
    }

    public static void likeWeibo(final int type, final String clubId,final int isDetail){
        // Same pattern as the other post actions: the event id differs, while the location
        // attribute and trace come from the same getWeiboType mapping.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_LIKE,"位置",LOCATION[getWeiboType(type, clubId, isDetail)]);
        location(LOCATION[getWeiboType(type, clubId, isDetail)],"点赞");
    }

    public static void commentWeibo(final int type, final String clubId,final int isDetail){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_COMMENT,"位置",LOCATION[getWeiboType(type, clubId, isDetail)]);
        location(LOCATION[getWeiboType(type, clubId, isDetail)],"评论动态");
    }

    public static void followWeibo(final int type, final String clubId,final int isDetail){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_FOLLOW_CLICK,"位置",LOCATION[getWeiboType(type, clubId, isDetail)]);
        location(LOCATION[getWeiboType(type, clubId, isDetail)],"关注动态");
    }

    public static void deleteWeibo(final int type, final String clubId,final int isDetail){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_DELETE,"位置",LOCATION[getWeiboType(type, clubId, isDetail)]);
        location(LOCATION[getWeiboType(type, clubId, isDetail)],"删除动态");
    }

    public static void reportWeibo(){
        // No location attribute is sent for reports; the empty string only goes to the debug
        // trace.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERDETAIL_INFORM_SUS);
        location("","举报");
    }

    // Index into LOCATION: 5 for the detail page, 4 for a club other than the user's own
    private static int getWeiboType(int type, String clubId,int isDetail){
        // Worked cases: isDetail 1 with type 3 gives 5. isDetail 0, type 1 and the user's own club
        // id keeps 1 ("漫画社-全部"). Any other type passes through unchanged even for another user's
        // club, so type 2 stays 2; only type 1 is compared with the club id.
        if(isDetail!=0){
            type = 5;
        }else if (type == 1 && !SettingsManagement.getComicClubId().equals(clubId) ){
            type = 4;
        }
        return type;
    }

    private static void location(String location,String action){
        // Only hands the label and action to CreateUtils.trace under a fixed tag. Nothing is sent
        // to analytics here, so changing this affects debug output alone.
        CreateUtils.trace("zhiwei","zhiwei location = "+location);
        CreateUtils.trace("zhiwei","zhiwei action = "+action);
        CreateUtils.trace("zhiwei","zhiwei ======================================================");
    }

    public static void addBlogInSquare() {
        track(UMActionId.UM_CONFERENCE_PUBLISH_CLICK);
    }

    public static void applyTrumpetSuccess() {
        track(UMActionId.UM_CONFERDYNAMIC_TRUMPET_USE_SUS);
    }

    public static void addBlogSuccess(final int type) {
        // strType starts empty and the switch has no default, so a type outside 1, 2, 3, 4 and 10
        // still sends the event with an empty "发布类型" value. For example, type 5 sends "".
        String strType = "";
        switch (type) {
            case 1:
                strType = "图片";
                break;
            case 2:
                strType = "周刊";
                break;
            case 3:
                strType = "连载";
                break;
            case 4:
                strType = "单篇";
                break;
            case 10:
                strType = "企划";
                break;
        }
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERDYNAMIC_PUB_SUS, "发布类型", strType);
    }

    public static void clickBlogRecommend() {
        track(UMActionId.UM_CONFERDETAIL_RECOMMEND_CLICK);
    }

    public static void blogCommentSuccess() {
        track(UMActionId.UM_CONFERDETAIL_COMMENT_SENTSUS);
    }

    public static void blogReplySuccess() {
        track(UMActionId.UM_CONFERDETAIL_COMMENT_RESUS);
    }

    public static void blogLikeComment() {
        track(UMActionId.UM_CONFERDETAIL_COMMENT_LIKE);
    }

    public static void clickWeiboRule() {
        track(UMActionId.UM_MYCLUB_RULE_CLICK);
    }
    //--------------------2.微博部分-------------------------

    public static void clickActiveRankDay() {
        track(UMActionId.UM_CLUBACTIVERANK_DAYRANK_CLICK);
    }

    public static void clickActiveRankWeek() {
        track(UMActionId.UM_CLUBACTIVERANK_WEEKRANK_CLICK);
    }

    public static void clickActiveRankClub() {
        track(UMActionId.UM_CLUBACTIVERANK_CLUBNAME_CLICK);
    }

    public static void clickBuyRecord() {
        track(UMActionId.UM_MYCLUB_SHOP_BUYDETAILS_CLICK);
    }

    public static void switchClubInClubMsg() {
        // This method and the two below all send UM_MYCLUB_MES_CLUB_CLICK, so club, post and
        // recruit switches are recorded as the same event.
        track(UMActionId.UM_MYCLUB_MES_CLUB_CLICK);
    }

    public static void switchWeiboInClubMsg() {
        track(UMActionId.UM_MYCLUB_MES_CLUB_CLICK);
    }

    public static void switchRecruitInClubMsg() {
        track(UMActionId.UM_MYCLUB_MES_CLUB_CLICK);
    }

    public static void clickClubBox() {
        track(UMActionId.UM_MYCLUB_MES_CLUB_OPENBOX);
    }

    public static void clickPastMatch() {
        track(UMActionId.UM_SERIALMATCH_PASTCOMPETI_CLICK);
    }

    public static void savePreviewPic() {
        track(UMActionId.UM_CONFERDYNAMIC_PUB_SAVEPIC);
    }

    public static void clickMagazineInClub() {
        track(UMActionId.UM_OTHERCLUB_MAG_CLICK);
    }

    public static void clickMemberInClub() {
        track(UMActionId.UM_OTHERCLUB_MEMBER_CLICK);
    }

    public static void clickRecruitInManagement() {
        track(UMActionId.UM_MYCLUB_MAG_RECRUIT);
    }

    public static void editClubIconSuccess() {
        track(UMActionId.UM_MYCLUB_MAG_CHANGEICON_SUS);
    }

    public static void editClubTitleSuccess() {
        track(UMActionId.UM_MYCLUB_MAG_CHANGENAME_SUS);
    }

    public static void editClubIntroSuccess() {
        track(UMActionId.UM_MYCLUB_MAG_CHANGEINTRO_SUS);
    }

    public static void inviteSuccess(final String name) {
        // The platform name is sent exactly as the caller gives it.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_TASK_INVITE_SEND_SUC, "平台", name);
    }

    public static void skipAd() {
        track(UMActionId.UM_START_SKIP_CLICK);
    }

    public static void clickAd() {
        track(UMActionId.UM_START_PICLINK_CLICK);
    }

    public static void clickLinkInWeb() {
        track(UMActionId.UM_NEWS_LINK_CLICK);
    }

    public static void createPlanSuccess() {
        track(UMActionId.UM_20171026_26);
    }

    public static void clickCreatePlan() {
        track(UMActionId.UM_20171026_25);
    }

    public static void clickPlanInClub(final boolean inside) {
        // true records the own-club event (MYCLUB); false records the other-club event
        // (OTHERCLUB).
        if (inside) {
            track(UMActionId.UM_MYCLUB_PROJECT_CLICK);
        } else {
            track(UMActionId.UM_OTHERCLUB_PROJECT_CLICK);
        }
    }

    public static void sharePlanSuccess(final String name) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_PROJECT_SHARE_SUC, "分享平台", name);
    }

    public static void postRecruitmentWithPlan() {
        track(UMActionId.UM_RECRUITMENT_WITHPROJECT_SUC);
    }

    public static void buyPlanCharacterCountSuccess(final int size) {
        // msg defaults to "异常", so sizes other than 0, 1 and 2 are recorded under that label
        // rather than as an empty value. For example, size 3 sends "异常".
        String msg = "异常";
        switch (size) {
            case 0:
                msg = "小";
                break;
            case 1:
                msg = "中";
                break;
            case 2:
                msg = "大";
                break;
        }
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_PROJECT_CHARACTERS_BUY_SUC, "购买人设数量", msg);
    }

    public static void addPlanVideoSuccess() {
        track(UMActionId.UM_PROJECT_VIDEO_ADD_SUC);
    }

    public static void postHeadLinesSuccess(final String time) {
        // The time arrives as a preformatted string and is not parsed or checked.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_SUPPORT_SUC, "我要上头条-时间", time);
    }

    public static void supportHeadlines(final String time) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_CONFERENCE_SUPPORTED_SUC, "帮ta上头条-时间", time);
    }

    public static void clickRecruitWithPlan() {
        track(UMActionId.UM_RECRUIT_WITHPROJECT_CLICK);
    }

    public static void clickChoiceComicType(final String typeName) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_HOMEPAGE_CHOICE_TAB_COMIC_CLICK, "分类名称", typeName);
    }

    public static void clickWebShop() {
        track(UMActionId.UM_HOMEPAGE_CHOICE_COVERSHOP_CLICK);
    }

    public static void clickBannerInAcademy(final String titleBarName) {
        // The attribute key is the fixed literal "***的banner"; only the value varies with the
        // title bar name.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_10, "***的banner", titleBarName);
    }

    public static void clickScheduleInAcademy(final String titleBarName, final String activePlateName, final String itemName) {
        // The attribute key is built per call. For example, titleBarName "A" and activePlateName
        // "B" give key "A_B" with itemName as the value, so each title/plate pair is its own key.
        // A null part is concatenated as the text "null".
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_11, titleBarName + "_" + activePlateName, itemName);
    }

    public static void clickClassifyInAcademy(final String titleBarName, final String bigImgPlateName, final String itemName) {
        // Same key scheme as clickScheduleInAcademy, built from the title bar name and the
        // big-image plate name.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_12, titleBarName + "_" + bigImgPlateName, itemName);
    }

    public static void clickClassifyInAcademySingle(final String itemName) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_13, "各个分类下-打开单个教程", itemName);
    }

    public static void H5ShopBuyImg() {
        track(UMActionId.UM_COVERSHOP_PIC_BUY_SUC);
    }

    public static void clothingGiftBuySuccess() {
        track(UMActionId.UM_CLOTHSHOP_SPREE_BUY_SUC);
    }

    public static void clickClothingTab() {
        track(UMActionId.UM_CLOTHSHOP_SPREE_OPEN);
    }

    public static void clickSpDIYTab(final int category) {
        // Categories 1 to 5 each map to their own event id; the switch has no default, so any
        // other category sends nothing.
        switch (category) {
            case 1:
                track(UMActionId.UM_MODEL_HAIR_CLICK);
                break;
            case 2:
                track(UMActionId.UM_MODEL_FACE_CLICK);
                break;
            case 3:
                track(UMActionId.UM_MODEL_PHIZ_CLICK);
                break;
            case 4:
                track(UMActionId.UM_MODEL_CLOTH_CLICK);
                break;
            case 5:
                track(UMActionId.UM_MODEL_SUIT_CLICK);
                break;
        }
    }

    public static void clickSpDIYClothingShop() {
        track(UMActionId.UM_MODEL_CLOTHSHOP_OPEN);
    }

    public static void clickTopicSearch() {
        track(UMActionId.UM_TOPICSEARCH_CLICK);
    }

    public static void blogAddTopicSuccess() {
        track(UMActionId.UM_CONFERDYNAMIC_TOPIC_ADD_SUC);
    }

    public static void clickSectionName(final String name) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_SUBJECT_ONE_CLICK, "专题名称", name);
    }

    public static void clickSection() {
        track(UMActionId.UM_HOMEPAGE_SUBJECT_CLICK);
    }

    public static void clickAnswerInH5() {
        track(UMActionId.UM_20170511_025);
    }

    public static void clickNewbieTaskAward(final String taskName) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170511_026, "任务名", taskName);
    }

    public static void showTip(final String eventId) {
        // TextUtils.isEmpty is true for both null and "", so neither is logged nor sent. Any other
        // id is logged through LogUtils and then tracked under UM_GUIDE_SHOW.
        if (!TextUtils.isEmpty(eventId)) {
            LogUtils.i("UMeng show guide eventId = " + eventId);
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_GUIDE_SHOW, "触发引导", eventId);
        }
    }

    public static void hideTip(final String eventId) {
        // Uses the same empty/null gate as showTip but records UM_GUIDE_HIDE. Nothing here pairs a
        // hide with an earlier show.
        if (!TextUtils.isEmpty(eventId)) {
            LogUtils.i("UMeng hide guide eventId = " + eventId);
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_GUIDE_HIDE, "关闭引导", eventId);
        }
    }

    public static void firstWorks() {
        // Goes through showTip with a fixed guide id, so it passes the same gate and is logged and
        // tracked like any other guide display.
        showTip("HL_45");
    }

    public static void firstWorksByGoto() {
        track(UMActionId.UM_FIRST_WORKS_GOTO);
    }

    public static void clickTipBtn(final String name) {
        // An empty or null name is dropped; otherwise the name is traced through CreateUtils and
        // then sent.
        if (!TextUtils.isEmpty(name)) {
            CreateUtils.trace("zhiwei", "zhiwei UMeng clickTipBtn = " + name);
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170511_028, "荣誉弹窗点击", name);
        }
    }

    public static void clickBuyVip(final String location) {
        // The location here is a free-form caller string, not a LOCATION table entry, even though
        // the attribute key "位置" is the same.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170526_001, "位置", location);
    }

    public static void buyVipSuccess(final String dayNum) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170526_002, "VIP购买天数", dayNum);
    }

    public static void openRenewVipDialog() {
        track(UMActionId.UM_20170526_003);
    }

    public static void blogCommentWithProductionSuccess(final int type) {
        String strType = "";
        // Only types 3 and 10 are mapped. Unlike addBlogSuccess, the empty check below drops every
        // other type, so type 1 sends nothing.
        switch (type) {
            case 3:
                strType = "连载";
                break;
            case 10:
                strType = "企划";
                break;
        }
        if (!TextUtils.isEmpty(strType)) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170526_005, "作品类型", strType);
        }
    }

    public static void clickNewTabInBlog() {
        track(UMActionId.UM_20170526_006);
    }

    public static void blogFollow(final boolean isFollow) {
        // true records UM_20170526_008 and false records UM_20170526_009.
        if (isFollow) {
            track(UMActionId.UM_20170526_008);
        } else {
            track(UMActionId.UM_20170526_009);
        }
    }

    public static void postCommentWithProduction() {
        track(UMActionId.UM_20170526_010);
    }

    public static void getGemsByGoldGems() {
        track(UMActionId.UM_20171026_60);
    }

    public static void notEnoughGems(final String text) {
        // The text is sent verbatim under the key "行为"; notEnoughWealth below uses the same key
        // with a different event id.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170526_012, "行为", text);
    }

    public static void notEnoughWealth(final String text) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170526_013, "行为", text);
    }

    public static void shareMedal(final Platform platform) {
        // getName is called on platform without a null check, so callers must pass a non-null
        // platform. An empty name skips the event.
        if (!TextUtils.isEmpty(platform.getName())) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170526_014, "平台名称", platform.getName());
        }
    }

    public static void clickGoldGems() {
        track(UMActionId.UM_20170526_016);
    }

    public static void clickChangeBg() {
        track(UMActionId.UM_20170526_017);
    }

    public static void clickBuyAllInClothingShop() {
        track(UMActionId.UM_20170526_018);
    }

    public static void buyAllSuccessInClothingShop() {
        track(UMActionId.UM_20170526_019);
    }

    public static void clickBuyAllInCloudShop() {
        track(UMActionId.UM_20170526_020);
    }

    public static void buyAllSuccessInCloudShop() {
        track(UMActionId.UM_20170526_021);
    }

    public static void shareDramaSuccess(final Platform platform) {
        // A null platform or an empty name sends nothing, so this can be called with whatever the
        // share callback provides.
        if (platform != null && !TextUtils.isEmpty(platform.getName())) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_141, "平台", platform.getName());
        }
    }

    public static void sendRecruitSuccess(final int isNoAudit) {
        String str = "";
        // 0 gives "审核加入" and 1 gives "快速加入"; any other value sends the event with an empty "加入方式".
        switch (isNoAudit) {
            case 0:
                str = "审核加入";
                break;
            case 1:
                str = "快速加入";
                break;
        }
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170612_002, "加入方式", str);
    }

    public static void postWorksFromReadChannel(final int worksType) {
        String type = "";
        // Works types 1 to 3 are labelled; any other type still sends, with an empty "投稿类型".
        switch (worksType) {
            case 1:
                type = "漫画";
                break;
            case 2:
                type = "对话剧";
                break;
            case 3:
                type = "漫剧";
                break;
        }
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_159, "投稿类型", type);
    }

    public static void handleChannelInviteWorks(final boolean isAccept) {
        // The label defaults to the reject text and changes only when isAccept is true. The review
        // variant below uses "收录" as its accept label.
        String result = "拒绝";
        if (isAccept) {
            result = "同意";
        }
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_94, "处理类型", result);
    }

    public static void doChannelTask(final String task) {
        // The literal event id here goes through the same trackEvent as the UMActionId constants;
        // only the source of the string differs.
        UMAnalyticsManager.getInstance().trackEvent("UM_20170622_17","任务",task);
    }

    public static void handleChannelReviewWorks(final boolean isAccept) {
        String result = "拒绝";
        if (isAccept) {
            result = "收录";
        }
        UMAnalyticsManager.getInstance().trackEvent("UM_20170627_01","处理类型",result);
    }

    public static void clickHomeCategory(final String category) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_16,"类别",category);
    }

    public static void clickFeature(final String type) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_36,"类型",type);
    }

    public static void clickClassification(final String type) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_54,"分类",type);
    }

    public static void clickRewardPublish(final String type) {
        UMAnalyticsManager.getInstance().trackEvent("UM_20170712_34","类型",type);
    }

    public static void clickSendPhoneMsg(final String type){
        UMAnalyticsManager.getInstance().trackEvent("UM_20170713_01","类型",type);
    }

    public static void clickSqureBanner(final String type ){
        // clickSquareBanner below sends the same UM_201710_42 id but with the key "新闻分类", so this
        // event's attribute name depends on which method the caller used.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_42,"类型",type);
    }

    public static void clickPhoneBinding(final String name ){
        UMAnalyticsManager.getInstance().trackEvent("UM_20170712_19","类型",name);
    }

    public static void clickDreamShare(final Platform platform){
        if(platform!=null && !TextUtils.isEmpty(platform.getName())){
            UMAnalyticsManager.getInstance().trackEvent("UM_20170726_11","平台",platform.getName());
        }
    }

    public static void clickNewbieTaskSuccess(final String name){
        // The key "行为 " has a trailing space, so it is a different key from "行为" used by
        // notEnoughGems and the channel methods.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_30,"行为 ",name);
    }

    // 剧列表
    public static void clickDramaList(final String name){
        // The key "分类 " also has a trailing space and differs from "分类" used by
        // clickClassification.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_7,"分类 ",name);
    }

    // 消息列表
    public static void clickSquareMessage(final String name){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170922_14,"分类 ",name);
    }

    // 点击帖子分享icon
    public static void clickPostShare(final Platform platform){
        // Null-safe like shareDramaSuccess: a null platform or an empty name sends nothing.
        if(platform!=null && !TextUtils.isEmpty(platform.getName())){
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20170922_17,"平台",platform.getName());
        }
    }

    public static void getSuccessClubTask(final String name){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_31,"任务名",name);
    }

    public static void clickGotoLogin(final String name){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_33,"上级页面名",name);
    }

    public static void clickSquareBanner(final String banner_type) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_42,"新闻分类",banner_type);
    }

    public static void clickSquarePublish(final String name) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_51,"类型",name);
    }

    public static void clickRewardComicPublishMoney(final String num) {
        // The amount is sent as the caller's string with no numeric parsing; the image and group
        // variants below differ only in event id.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_54, "金额", num);
    }

    public static void clickRewardImagePublishMoney(final String num) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_55, "金额", num);
    }

    public static void clickRewardGroupPublishMoney(final String num) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_56, "金额", num);
    }

    public static void getSuccessUserTask(final String name){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_2017120502,"任务名",name);
    }

    public static void getChannelApply(final String type) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_2017120628, "行为", type);
    }

    public static void getChannelTask(final String name) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_2017120665, "频道待完成的任务", name);
    }

    public static void getChannelReward(final String type) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_2017120659, "行为", type);
    }

    public static void setSuccessIdentity(final String type) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_99, "类型", type);
    }

    public static void setSuccessTag(final String tag_lst) {
        // The tag list arrives as one string; any joining of several tags is left to the caller.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_201710_100, "标签名", tag_lst);
    }

    public static void clickRemoveSquareRecommend(final String name) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171024_01, "类型", name);
    }

    public static void getSuccessDiamond(final String price) {
        // The price is sent as a string; the gold and VIP variants below use the same "价格" key
        // with their own ids.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_56, "价格", price);
    }

    public static void getSuccessGold(final String price) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_58, "价格", price);
    }

    public static void getSuccessVip(final String price) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_62, "价格", price);
    }

    //--------------------漫画社-------------------------
    public static void clickClubShop() {
        // The club section sends literal id strings with no attributes, except clubMissionAward.
        track("MYCLUB_SHOP_CLICK");
    }

    public static void addDiamondInClubShop() {
        track("MYCLUB_SHOP_DIAMOND_ADD");
    }

    public static void addGoldInClubShop() {
        track("MYCLUB_SHOP_COIN_ADD");
    }

    public static void clickClubActiveRank() {
        track("MYCLUB_ACTIVERANK_CLICK");
    }

    public static void clickActiveRankRecord() {
        track("CLUBACTIVERANK_RECORD_CLICK");
    }

    public static void clickMission() {
        track("MYCLUB_MISSION_CLICK");
    }

    public static void showClubMission() {
        track("CLUBMISSION_OPEN");
    }

    public static void clickMissionActiveRank() {
        track("CLUBMISSION_ACTIVERANK_CLICK");
    }

    public static void clubMissionAward(final int box) {
        // The box number is sent as its decimal text; for example, box 2 sends "2".
        UMAnalyticsManager.getInstance().trackEvent("CLUBMISSION_BOX_CLICK", "宝箱", String.valueOf(box));
    }

    public static void clickWeibo() {
        track("MYCLUB_CONFERENCE_CLICK");
    }

    public static void clickWeiboInClub() {
        track("OTHERCLUB_CONFERENCE_CLICK");
    }

    public static void clickJoinInClub() {
        track("OTHERCLUB_JOIN_CLICK");
    }

    public static void switchClubStyle() {
        track("MYCLUB_STYLE_OPEN");
    }

    public static void followInClub(final boolean isFollow) {
        // true logs follow and false logs unfollow, as in blogFollow.
        if (isFollow) {
            track("OTHERCLUB_FOLLOW");
        } else {
            track("OTHERCLUB_UNFOLLOW");
        }
    }

    //--------------------创作-------------------------
    public static void clickBg(final int position) {
        // position is converted to text, so 0 sends "0". The key "位置" here holds a number, not a
        // LOCATION label.
        UMAnalyticsManager.getInstance().trackEvent("CREAT_BACKDROP_CLICK", "位置", String.valueOf(position));
    }

    public static void clickDialog() {
        track("CREAT_DIALOG_CLICK");
    }

    public static void clickStoryBoard() {
        track("CREAT_STORYBOARD_CLICK");
    }

    public static void clickProp() {
        track("CREAT_PROP_CLICK");
    }

    public static void clickForeGround() {
        track("CREAT_FOREGROUND_CLICK");
    }

    public static void clickClean() {
        track("CREAT_CLEAN_CLICK");
    }

    public static void clickAddTemplategid() {
        track("CREAT_ADD_TEMPLATEGRID");
    }

    public static void clickPlanRole() {
        track("CREAT_PROJECT_ROLE_CLICK");
    }

    public static void clickSuit() {
        track("CREAT_SUIT_CLICK");
    }

    public static void clickSpDIYName() {
        track("MODEL_NAME_CLICK");
    }

    //--------------------首页-------------------------
    public static void clickHomeUpdateTab() {
        track("HOMEPAGE_UPDATE_OPEN");
    }

    public static void clickComicInHomeUpdate() {
        track("HOMEPAGE_UPDATE_COMIC_CLICK");
    }

    public static void clickContentInFollow(final int jumpType) {
        // The four follow-feed events share the key "类型" and send jumpType as decimal text, so a
        // jumpType of 3 arrives as "3".
        UMAnalyticsManager.getInstance().trackEvent("HOMEPAGE_FOLLOW_CONTENT_CLICK", "类型", String.valueOf(jumpType));
    }

    public static void commentInFollow(final int jumpType) {
        UMAnalyticsManager.getInstance().trackEvent("HOMEPAGE_FOLLOW_COMMENT", "类型", String.valueOf(jumpType));
    }

    public static void likeInFollow(final int jumpType) {
        UMAnalyticsManager.getInstance().trackEvent("HOMEPAGE_FOLLOW_LIKE", "类型", String.valueOf(jumpType));
    }

    public static void shareInFollow(final int jumpType) {
        UMAnalyticsManager.getInstance().trackEvent("HOMEPAGE_FOLLOW_SHARE_SUS", "类型", String.valueOf(jumpType));
    }

    public static void clickRewardPage() {
        track("TASK_POSTREWARD_CLICK");
    }

    public static void clickLongCommentAward() {
        track("TASK_LONGCOMMENT_AWARD_SUS");
    }

    public static void openSqureReward() {
        track("SQUARE_POSTREWARD_OPEN");
    }

    public static void clickSelectReader() {
        track("GUIDE_ROLE_READER_CLICK");
    }

    public static void clickSelectCreator() {
        track("GUIDE_ROLE_CREATOR_CLICK");
    }

    public static void clickUserComic(final int location) {
        // The location is sent as a number string, not as a LOCATION table label.
        UMAnalyticsManager.getInstance().trackEvent("OPUS_CLICK", "位置", String.valueOf(location));
    }

    public static void openComicRead() {
        track("OTHEROPUS_OPEN");
    }

    public static void openSerialRead() {
        track("OTHERSERI_OPEN");
    }

    //--------------------部落-------------------------
    public static void openTribeMainBy(final TribeMainGotoVal val) {
        // A missing payload sends nothing.
        if (val != null) {
            String identity = "其他";
            // Order sets priority: expert beats tutor, which beats newbie. For example, flags
            // expert 0, tutor 1, newbie 1 give "导师", and all three at 0 give "其他". Each flag must
            // equal exactly 1 to count.
            if (val.is_expert == 1) {
                identity = "大神";
            } else if (val.is_tutor == 1) {
                identity = "导师";
            } else if (val.is_newbie == 1) {
                identity = "新人";
            }
            UMAnalyticsManager.getInstance().trackEvent("TRIBE_OPEN", "身份", identity);
        }
    }

    public static void guidanceInTribeMain(final int type) {
        // The guidance type is sent as decimal text under "类型".
        UMAnalyticsManager.getInstance().trackEvent("TRIBE_GUIDANCE_CLICK", "类型", String.valueOf(type));
    }

    public static void guidanceSuccessInTribeMain() {
        track("TRIBE_GUIDANCE_SUS");
    }

    public static void getTraineeInTribeMain() {
        // The remaining tribe events record bare ids through track, with no attribute.
        track("TRIBE_TRAINEE_PUB_SUS");
    }

    public static void getTutorInTribeMain() {
        track("TRIBE_TUTOR_APPLY_SUS");
    }

    public static void getTutorInTribeMainRec() {
        track("TRIBE_RECOMMEND_TUTOR_SUS");
    }

    public static void homeworkSuccess() {
        track("TRIBE_HOMEWORK_SUS");
    }

    public static void readHomework() {
        track("TRIBE_HOMEWORK_READ");
    }

    public static void relieveByTrainee() {
        track("TRIBE_RELIEVE_BY_TRAINEE");
    }

    public static void relieveSuccess() {
        track("TRIBE_RELIEVE_SUS");
    }

    public static void openFreshTab() {
        track("TRIBE_FRESH_OPEN");
    }

    public static void openHotInProComment() {
        track("TRIBE_PROCOMMENT_HOT_OPEN");
    }

    public static void openMineInProComment() {
        track("TRIBE_PROCOMMENT_MINE_OPEN");
    }

    public static void sendProCommentSuccess() {
        track("TRIBE_PROCOMMENT_SEND_SUS");
    }

    public static void traineeInCommentList() {
        // Each call reaches trackEvent once, so a UI callback that fires twice is reported twice.
        track("TRIBE_PROCOMMENT_INVITE_SUS");
    }
}
