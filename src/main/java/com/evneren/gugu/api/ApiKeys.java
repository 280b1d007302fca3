/*
 * Declares the request-parameter key strings that API classes share, as interface constants that
 * are implicitly public, static and final.
 */
package com.evneren.gugu.api;

public interface ApiKeys {

	public static final String PRICE_TYPE = "price_type";

	public static final String CAN_BUY = "can_buy";

	public static final String GROUP_ID = "group_id";

	public static final String COMIC_ID = "comic_id";

	public static final String FONT_FACE = "font_face";

	public static final String ITEM_ID = "item_id";

	/**
	 * The string is "versions", with an s, so it differs from the literal "version" key that
	 * CommentAddApi sends.
	 */
	public static final String VERSION = "versions";

	public static final String ALLOW_EDIT = "allow_edit";

	/**
	 * Written without an underscore, matching the literal "pagesize" key in AchievementListApi.
	 */
	public static final String PAGE_SIZE = "pagesize";

	public static final String PAGE = "page";
	public static final String ID = "id";

	public static final String TYPE_ID = "type_id";

	public static final String PAGE_ID = "page_id";

	public static final String CHECK_CODE = "check_code";

	public static final String STATUS = "status";

	public static final String ORDER = "order";

	public static final String GROUP = "group";

	public static final String USER_ID = "user_id";

	public static final String PHONE_NUM = "phone_num";

	public static final String PWD = "pwd";

	public static final String MESSAGE = "message";

	/**
	 * JSON_DATA, DATA_JSON and DATA are three different strings; swapping one for another sends a
	 * different key.
	 */
	public static final String JSON_DATA = "json_data";

	public static final String TYPE = "type";

	public static final String CATEGORY = "category";

	public static final String SORT = "sort";

	public static final String TAGS = "tags";

	/**
	 * This is the only value in camel case; all other values are lower case.
	 */
	public static final String ERROR_EVENT = "ErrorEvent";

	public static final String TITLE_THUMB = "title_thumb";

	public static final String TITLE_IMAGE = "title_image";

	public static final String TITLE = "title";

	public static final String CATEGORY_ID = "category_id";

	public static final String NAME = "name";

	public static final String KEYWORD = "keyword";

	public static final String FROM = "from";

	public static final String TO = "to";

	public static final String DATA = "data";

	public static final String STATE = "state";

	public static final String IDS = "ids";

	public static final String AUTO = "auto";

	public static final String SEX = "sex";

	public static final String TOPIC_ID = "topic_id";
	public static final String RECEIPT_NUMBER = "receipt_number";

	public static final String DATA_JSON = "data_json";
	public static final String START = "start";

}
