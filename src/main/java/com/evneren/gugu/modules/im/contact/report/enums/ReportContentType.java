/*
 * Fixed set of reportable content kinds, each tied to an integer code: standalone items use codes
 * 1 to 11, while comment, answer and reply kinds use 30 to 39 and 310 to 316.
 */
package com.evneren.gugu.modules.im.contact.report.enums;

public enum  ReportContentType {
    //1:漫画 2:剧本 4:会议 5:悬赏
    COMIC(1),
    DRAMA(2),
    MOVIE(10),
    COMIC_COMMENT(30),
    DRAMA_COMMENT(31),
    MOVIE_SINGLE_COMMENT(314),
    PRO_COMMENT(32),
    NEWS_COMMENT(33),
    CONFERENCE_COMMENT(34),
    REWARD_ANSWER(35),
    REWARD_ANSWER_REPLY(36),
    ISLAND_COMMENT(37),
    PRODUCT_COMMENT(38),
    FM_COMMENT(39),
    PLAN_COMMENT(310),
    CONFERENCE(4),
    REWARD(5),
    ISLAND(6),
    POST(8),
    POST_COMMENT(311),
    POST_COMMENT_REPLY(312),
    BLOG(9),
    BLOG_COMMENT(313),
    SCHOOL_COMMENT(315),
    COMMUNION_COMMENT(316),
    COMMUNION(11);


    /**
     * This is read directly as a public final field, and the enum defines no lookup from a code
     * back to its constant.
     */
    public final int code;

    ReportContentType(int code) {
        this.code = code;
    }
}
