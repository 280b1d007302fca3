/*
 * Names the request parameter keys the app sends to the server as string constants, ordered
 * roughly alphabetically by constant name. Each value is the literal key text, in most cases the
 * lower-case form of the constant name. Callers pair one of these keys with a value when they
 * build a request.
 */
package com.evneren.gugu.common.api;

/**
 * As in the other constant interfaces, every field is a compile-time constant copied into the
 * classes that use it, so changing a key text requires recompiling those callers.
 */
public interface ApiKeys {
    String ACTION = "action";
    String ACTION_RES_ID = "action_res_id";
    String AC_NAME = "ac_name";
    String AC_NUM = "ac_num";
    String ANSWER_ID = "answer_id";
    String APPLY_ID = "apply_id";
    String BANK_ID = "bank_id";
    String BASE_RES_ID = "base_res_id";

    //版本升级
    String BLOCK_SIZE = "block_size";
    String CATEGORY = "category";
    String CATEGORY_ID = "category_id";
    String CHANNEL_ID = "channel_id";
    String CHARACTER_ID = "character_id";
    String CHECK_CODE = "check_code";
    String CLUB_ID = "club_id";
    String COLUMN_ID = "column_id";
    String COLUMN_IDS = "column_ids";
    String CONTENT = "content";
    String CONTENT_IDS = "content_ids";
    String DATA_JSON = "data_json";
    String DESC = "desc";
    String DEST_COLUMN_ID = "dest_column_id";
    String FEATURED = "featured";
    String FRIEND_ID = "friend_id";
    String GEMS = "gems";
    //动画分享团体ID
    String GROUP_ID = "group_id";
    //荣耀
    String HONOR_ID = "honor_id";
    String ID = "id";
    String IDS = "ids";
    String IMG_LIST = "img_list";
    String INVITE_ID = "invite_id";
    String IS_OLD = "is_old";
    String IS_PUBLIC = "is_public";
    String IS_REGISTER = "is_register";
    String IS_RESET = "is_reset";
    String ITEM_ID = "item_id";
    String JOIN_USER_ID = "join_user_id";
    String JSON_DATA = "json_data";
    String KEY = "key";
    String KEYWORD = "keyword";
    String LAST_ID = "last_id";
    String MAGAZINE_ID = "magazine_id";
    String MEDAL_ID = "medal_id";
    String MESSAGE = "message";
    String NAME = "name";
    String OBJ_ID = "obj_id";
    String OBJ_TYPE = "obj_type";
    String PACKAGE_ID = "package_id";
    String PAGE = "page";
    /**
     * PAGESIZE and PAGE_SIZE below send different key texts, pagesize and page_size. They are not
     * interchangeable, so use the spelling that the target request reads.
     */
    String PAGESIZE = "pagesize";
    String PAGE_ID = "page_id";
    String PAGE_SIZE = "page_size";
    String PARENT_ID = "parent_id";
    String PART_RES_ID = "part_res_id";
    String PHONE_NUM = "phone_num";
    String PID = "pid";
    //帖子id
    String POST_ID = "post_id";
    String PROC_TYPE = "proc_type";
    String PWD = "pwd";
    String QUIT_DESC = "quit_desc";
    String RECRUIT_ID = "recruit_id";
    String REGION_ID = "region_id";
    String RES_IDS = "res_ids";
    String RES_ID_LIST = "res_id_list";
    String REWARD_QUESTION_ID = "reward_question_id";
    String ROLE_AVATAR = "role_avatar";
    String ROLE_ID = "role_id";
    String ROLE_NAME = "role_name";
    String ROLE_SETTING = "role_setting";
    String ROLE_SEX = "role_sex";
    String ROLE_TITLE_THUMB = "role_title_thumb";
    String SESSION_TOKEN = "session_token";
    String SEX = "sex";
    String SORT_TYPE = "sort_type";
    //产品类型
    String SP_TYPE = "sp_type";
    String SRC_COLUMN_ID = "src_column_id";
    String START = "start";
    String SUIT_ID = "suit_id";
    String SYSTEM = "system";
    /**
     * This holds the value android rather than a key name, and it sits beside SYSTEM, whose key
     * text is system.
     */
    String SYSTEM_ANDROID = "android";
    String TAG = "tag";
    String TITLE_THUMB = "title_thumb";
    /**
     * The constant name ends in _ID, but the key text sent is transaction_index. When matching
     * this parameter elsewhere, search for that string rather than the constant name.
     */
    String TRANSACTION_ID = "transaction_index";
    String TYPE = "type";
    String UID = "uid";
    String USERNAME = "username";
    String USER_ID = "user_id";
    String USER_TOKEN = "user_token";
    String VERSION = "version";
    String WORK_ID = "work_id";
}
