/*
 * Defines the JSON key names and the format version numbers shared by code that converts a work's
 * data model and its MetaData elements to and from Gson JsonElement trees. Serialization is split
 * into two levels: the whole model, and single MetaData elements. Reading back produces a MetaData
 * subtype chosen by the caller's generic type, or fills a model the caller passes in. That last
 * call may throw a checked exception. The keys fall into three groups: work-level fields,
 * block-level fields, and element-level fields.
 */
package com.evneren.gugu.modules.creation.factory;

import com.google.gson.JsonElement;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.MetaData;

/**
 * 作品数据与JSON对象之间的序列化与反序列化
 */
public interface ICreationDataFactory {


    // 编辑器版本号
    int EDITOR_VERSION = 1;
    // 最后一个兼容的版本号
    int LAST_SUPPORT_EDITOR_VERSION = 1;

    // JSON键值
    String JSON_COMIC_ID = "comic_id";
    /**
     * Interface fields are implicitly public static final compile-time constants, so Java inlines
     * these strings into the classes that use them. Changing a value therefore needs those classes
     * recompiled, and it also changes the key written into stored JSON.
     */
    String JSON_COMIC_EDITOR_VERSION = "editor_version";
    String JSON_COMIC_TITLE = "comic_title";
    String JSON_COMIC_TITLE_IMAGE = "comic_title_image";
    String JSON_COMIC_APP_VERSION = "app_version";
    /**
     * The value "device" is also used by JSON_METADATA_DEVICE. Which field it means depends only
     * on whether it sits in the work object or in an element object.
     */
    String JSON_COMIC_DEVICE = "device";
    String JSON_COMIC_LAST_UPDATE_TIME = "last_update_time";
    String JSON_COMIC_CREATE_TIME = "create_time";
    String JSON_AUTHOR_ID = "author_id";
    String JSON_AUTHOR_NAME = "author_name";
    String JSON_BLOCKS = "blocks";
    String JSON_LAST_EDIT_BLOCK = "last_edit_block";


    /**
     * EDITOR_VERSION and LAST_SUPPORT_EDITOR_VERSION above are both 1, so the range between them
     * currently spans a single version.
     */
    String JSON_COMIC_LAST_SUPPORT_EDITOR_VERSION = "last_support_editor_version";

    //VR漫画独有字段
    String JSON_VR_BLOCK_CAMERA_X = "camera_x";
    /**
     * This key pairs with camera_x above.
     */
    String JSON_VR_BLOCK_CAMERA_Y = "camera_y";


    String JSON_BlOCK_ID = "block_id";
    String JSON_BLOCK_FILENAME = "block_filename";
    /**
     * Unlike its neighbours, this key carries no "block_" prefix. The stored key is exactly
     * "order".
     */
    String JSON_BLOCK_ORDER = "order";
    String JSON_BLOCK_HEIGHT = "block_height";
    String JSON_BLOCK_WIDTH = "block_width";
    String JSON_BLOCK_LINK = "block_link";


    /**
     * The key for a block's list of contained elements.
     */
    String JSON_BLOCK_ENTITIES = "entities";

    /**
     * These three keys (type, data, version) hold an element's kind, its payload and its own
     * version number.
     */
    String JSON_METADATA_TYPE = "type";
    String JSON_METADATA_DATA = "data";
    String JSON_METADATA_VERSION = "version";

    String JSON_METADATA_LIMIT = "limit";
    String JSON_METADATA_FLIPPED = "flipped";
    String JSON_METADATA_FULLPATH = "fullpath";
    String JSON_METADATA_MASK_IMAGE = "mask_image";
    String JSON_METADATA_MASK_CLIP = "mask_clip";
    String JSON_METADATA_CLOUD_CATEGORY_ID = "cloud_category_id";
    String JSON_METADATA_CLOUD_RESATOM_ID = "cloud_resatom_id";
    String JSON_METADATA_CLOUD_RES_ID = "cloud_res_id";


    String JSON_METADATA_LAYER = "layer";
    String JSON_METADATA_DEVICE = "device";
    String JSON_METADATA_ORIGIN = "origin";
    String JSON_METADATA_WIDTH = "width";
    String JSON_METADATA_HEIGHT = "height";
    String JSON_METADATA_NAME = "name";
    /**
     * The coordinate keys are plain one-letter strings, so they must not clash with other keys in
     * the same element object.
     */
    String JSON_METADATA_X = "x";
    String JSON_METADATA_Y = "y";
    String JSON_METADATA_Z = "z";
    String JSON_METADATA_ROTATION = "rotation";
    String JSON_METADATA_SCALE = "scale";
    String JSON_METADATA_PROPERTIES = "properties";
    String JSON_METADATA_DIRECTION_ID = "direction_id";

    /**
     * This constant aliases JSON_METADATA_NAME, so a character's name is stored under "name".
     * Changing that constant changes both.
     */
    String JSON_METADATA_CHARACTER_NAME = JSON_METADATA_NAME;
    String JSON_METADATA_CHARACTER_GENDER = "gender";
    String JSON_METADATA_CHARACTER_DIRECTION = "direction";
    String JSON_METADATA_CHARACTER_PARTS = "character_parts";
    String JSON_METADATA_CHARACTER_ID = "character_id";


    String JSON_METADATA_TEXT = "text";
    String JSON_METADATA_FONT_URL = "font_url";
    String JSON_METADATA_FONT_ID = "font_id";
    String JSON_METADATA_FONT_COLOR = "font_color";
    String JSON_METADATA_FONT_BORDER_COLOR = "font_border_color";
    String JSON_METADATA_FONT_BORDER_SIZE = "font_border_size";
    String JSON_METADATA_FONT_SHADOW_COLOR = "font_shadow_color";
    /**
     * The constant names say OFFSET, but the stored keys are "font_shadow_x" and "font_shadow_y".
     * Only these strings appear in the JSON.
     */
    String JSON_METADATA_FONT_SHADOW_OFFSET_X = "font_shadow_x";
    String JSON_METADATA_FONT_SHADOW_OFFSET_Y = "font_shadow_y";
    String JSON_METADATA_FONT_SIZE = "font_size";
    String JSON_METADATA_FONT_FAMILY = "font_family";


    /**
     * These keys relate to frames and animation, with fps giving the frame rate.
     */
    String JSON_METADATA_BLOCK = "block";
    String JSON_METADATA_FRAMES = "frames";
    String JSON_METADATA_ANIMATED = "animated";
    String JSON_METADATA_ANIMATION = "animation";
    String JSON_METADATA_FPS = "fps";

    /**
     * The key for an element's color value.
     */
    String JSON_METADATA_COLOR = "color";




    /**
     * 将{@link CreationPresenter.Model}实体序列化为JSON对象
     *
     * @param model 作品数据模型
     * @return 序列化对象
     */
    JsonElement serializeCreationModelAsJson(CreationPresenter.Model model);

    /**
     * 将{@link MetaData}对象序列化为JSON
     *
     * @param metaData 模块元数据
     * @return 返回序列化后的模块数据
     */
    JsonElement serializeMetaDataAsJson(MetaData metaData);

    /**
     * 将JSON对象反序列化为相对应的{@link com.evneren.gugu.modules.creation.data.MetaData}实体模块
     *
     * @param jsonElement json数据
     * @return 返回反序列化后的模块实体
     */
    <T extends MetaData> T deserializeMetaData(JsonElement jsonElement);


    /**
     * 将JSON数据反序列化为{@link CreationPresenter.Model}实体对象
     *
     * @param model       作品数据模型，反序列化结果写入其中
     * @param jsonElement json数据
     */
    void deserializeCreationModel(CreationPresenter.Model model, JsonElement jsonElement) throws Exception;

}
