/*
 * Converts a comic creation in both directions between the in-memory CreationPresenter.Model, with
 * its tree of MetaData nodes, and a JSON document. Reading starts at deserializeCreationModel,
 * which copies comic-level fields and passes each "blocks" entry to deserializeMetaData. That
 * method switches on the "type" string to a parse helper; the helpers layer shared fields (meta,
 * then file, then cloud) before their own, and call back into deserializeMetaData for a block's
 * entities and a storyboard's nested block. Writing mirrors this: serializeCreationModelAsJson
 * walks the blocks, and serializeMetaDataAsJson picks a to*Json builder by runtime class, each
 * builder extending its base builder's output. The class holds no state, so its methods can be
 * called in any order.
 */
package com.evneren.gugu.modules.creation.factory;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.FileEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.core.security.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创作数据工厂v1
 */

public class CreationDataFactoryV1 implements ICreationDataFactory {

    /**
     * Fills an existing model rather than building a new one, so whatever this JSON does not
     * supply stays as it was.
     */
    @Override
    public void deserializeCreationModel(final CreationPresenter.Model model, JsonElement json) {
        // Anything other than a JSON object leaves the model untouched.
        if (json == null || !json.isJsonObject()) {
            return;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        final String comicID = JsonUtils.optString(jsonObject, "comic_id");
        final String comicTitle = JsonUtils.optString(jsonObject, "comic_title");
        final String comicTitleImage = JsonUtils.optString(jsonObject, "comic_title_image");
        final String comicAuthor = JsonUtils.optString(jsonObject, "author_name");
        final String comicAuthorID = JsonUtils.optString(jsonObject, "author_id");
        // Identity and title fields are copied only when present: IDs must pass
        // StringUtils.isUnsetID and strings must be non-empty. Values already in the model survive
        // a document that lacks them.
        if (!StringUtils.isUnsetID(comicID)) {
            model.setComicID(comicID);
        }
        if (!TextUtils.isEmpty(comicTitle)) {
            model.setComicTitle(comicTitle);
        }
        if (!TextUtils.isEmpty(comicTitleImage)) {
            model.setComicTitleImage(comicTitleImage);
        }
        if (!TextUtils.isEmpty(comicAuthor)) {
            model.setComicAuthor(comicAuthor);
        }
        if (!StringUtils.isUnsetID(comicAuthorID)) {
            model.setComicAuthorID(comicAuthorID);
        }
        // Unlike the fields above, these are set unconditionally, with whatever optString and
        // optInt return for a missing key.
        model.setCreateTime(JsonUtils.optString(jsonObject, "create_time"));
        model.setLastUpdateTime(JsonUtils.optString(jsonObject, "last_update_time"));
        model.setDevice(JsonUtils.optString(jsonObject, "device"));
        model.setAppVersion(JsonUtils.optString(jsonObject, "app_version"));
        model.setLastEditBlockOrder(JsonUtils.optInt(jsonObject, "last_edit_block"));
        final JsonArray blocksJson = JsonUtils.optJsonArray(jsonObject, "blocks");
        // Without a "blocks" array the method stops here and the model's blocks are not touched.
        // An empty array still reaches addBlockDataList, with an empty list.
        if (blocksJson == null) {
            return;
        }
        List<BlockData> allData = new ArrayList<>();
        for (int i = 0; i < blocksJson.size(); i++) {
            final JsonElement element = blocksJson.get(i);
            // The generic result is cast to BlockData at this assignment, so each top-level entry
            // is expected to carry a block type. Entries that are not objects, lack a type or have
            // an unknown type come back null and are skipped.
            final BlockData data = deserializeMetaData(element);
            if(data != null) {
                data.invalidateChangedTime();
                allData.add(data);
            }
        }
        // Blocks are appended sorted by "order". "order" and "last_edit_block" are only stored,
        // not checked against one another.
        model.addBlockDataList(allData);
    }

    /**
     * Single entry point for one node. The "type" string picks a parser, and the parsers call back
     * here for nested nodes, so the whole tree is read through this method. The unchecked cast
     * means the caller's target type must match what the type string produces.
     */
    @Override
    public <T extends MetaData> T deserializeMetaData(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        final String type = JsonUtils.optString(jsonObject, "type");
        // A missing or empty type makes the node unreadable; every caller drops null results.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        MetaData data = null;
        switch (type) {
            case "block":
                data = parseBlockJson(jsonObject);
                break;
            case "block_storyboard":
                data = parseStoryboardBlockJson(jsonObject);
                break;
            case "vr_block":
                data = parseVrBlockJson(jsonObject);
                break;
            case "storyboard":
                data = parseStoryboardEntityJson(jsonObject);
                break;
            case "character_part":
                data = parseCharacterPartEntityJson(jsonObject);
                break;
            case "sp_character":
                data = parseSpCharacterEntityJson(jsonObject);
                break;
            case "q_character":
                data = parseQCharacterEntityJson(jsonObject);
                break;
            // These three types share one class. The type string is passed to the constructor so
            // the entity keeps it.
            case "fg_item":
            case "fg_filter":
            case "entity":
                data = parseCloudEntityJson(jsonObject, type);
                break;
            case "bg":
                data = parseBgEntityJson(jsonObject);
                break;
            case "color":
                data = parseColorEntityJson(jsonObject);
                break;
            case "dialog":
                data = parseDialogueEntityJson(jsonObject);
                break;
            default:
                data = null;
                break;
        }
        // Every node, nested ones included, passes through here and has its changed time reset.
        if (data != null) {
            data.invalidateChangedTime();
        }
        return (T) data;
    }

    /**
     * Base layer reused by every parser. Each of the "properties", "origin" and "animation" groups
     * is applied only if present, so a missing group leaves the new object's defaults. "data" is
     * read in every case.
     */
    private void parseMetaJson(JsonObject jsonObject, MetaData data) {
        // properties
        JsonObject properties = JsonUtils.optJsonObject(jsonObject, "properties");
        if (properties != null) {
            data.setWidth(JsonUtils.optFloat(properties, "width"));
            data.setHeight(JsonUtils.optFloat(properties, "height"));
            data.setFlipped(JsonUtils.optInt(properties, "flipped"));
            data.setScale(JsonUtils.optFloat(properties, "scale"));
            data.setRotation(JsonUtils.optFloat(properties, "rotation"));
        }
        // origin
        JsonObject origin = JsonUtils.optJsonObject(jsonObject, "origin");
        if (origin != null) {
            data.setX(JsonUtils.optFloat(origin, "x"));
            data.setY(JsonUtils.optFloat(origin, "y"));
            data.setZ(JsonUtils.optInt(origin, "z"));
            data.setLayer(JsonUtils.optInt(origin, "layer"));
        }
        data.setData(JsonUtils.optString(jsonObject, "data"));
        JsonObject animation = JsonUtils.optJsonObject(jsonObject, "animation");
        if (animation != null) {
            data.setIsAnimated(JsonUtils.optInt(animation, "animated"));
            data.setFrames(JsonUtils.optInt(animation, "frames"));
            data.setFps(JsonUtils.optInt(animation, "fps"));
        }
    }

    private BlockData parseBlockJson(JsonObject blockJson) {
        BlockData blockData = new BlockData();
        parseBlockJson(blockJson, blockData);
        return blockData;
    }

    /**
     * Storyboard blocks read exactly the same keys as plain blocks; only the class differs.
     */
    private StoryboardBlockData parseStoryboardBlockJson(JsonObject storyboardBlockJson) {
        StoryboardBlockData blockData = new StoryboardBlockData();
        parseBlockJson(storyboardBlockJson, blockData);
        return blockData;
    }

    /**
     * VR blocks read a link and a camera position on top of the plain block keys.
     */
    private VrBlockData parseVrBlockJson(JsonObject blockJson) {
        VrBlockData blockData = new VrBlockData();
        parseBlockJson(blockJson, blockData);
        blockData.setBlockLink(JsonUtils.optString(blockJson, "block_link"));
        blockData.setCameraX(JsonUtils.optFloat(blockJson, "camera_x"));
        blockData.setCameraY(JsonUtils.optFloat(blockJson, "camera_y"));
        return blockData;
    }

    /**
     * Keys read here override those set by parseFileEntityJson. "block_filename" replaces the
     * "fullpath" URL, and "block_width"/"block_height" replace the sizes from "properties".
     * Because later values win, this call order must stay.
     */
    private void parseBlockJson(JsonObject blockJson, BlockData data) {
        parseFileEntityJson(blockJson, data);
        data.setOrder(JsonUtils.optInt(blockJson, "order"));
        data.setFileUrl(JsonUtils.optString(blockJson, "block_filename"));
        data.setBlockID(JsonUtils.optString(blockJson, "block_id"));
        // A missing block ID is derived from the file URL through EncryptUtils.md5, so the same
        // file gives the same ID on every load. Only when there is no URL either does it fall back
        // to SecureUtil.getRandomInt.
        if (TextUtils.isEmpty(data.getBlockID())) {
            if (!TextUtils.isEmpty(data.getFileUrl())) {
                data.setBlockID(EncryptUtils.md5(data.getFileUrl()));
            } else {
                data.setBlockID(SecureUtil.getRandomInt());
            }
        }
        data.setWidth(JsonUtils.optFloat(blockJson, "block_width"));
        data.setHeight(JsonUtils.optFloat(blockJson, "block_height"));

        final JsonArray entitiesJson = JsonUtils.optJsonArray(blockJson, "entities");
        if (entitiesJson == null) {
            return;
        }
        // Entities go through deserializeMetaData, so any known type, including another block, can
        // nest here. Unreadable entries are dropped.
        for (JsonElement entityJson : entitiesJson) {
            final MetaData e = deserializeMetaData(entityJson);
            if (e != null) {
                data.addMetaData(e);
            }
        }
    }

    /**
     * Storyboard entities read the cloud-resource fields, direction and mask settings, and can
     * hold one nested block.
     */
    private StoryboardEntityData parseStoryboardEntityJson(JsonObject storyboardJson) {
        StoryboardEntityData storyboardEntity = new StoryboardEntityData();
        parseCloudEntityJson(storyboardJson, storyboardEntity);
        storyboardEntity.setDirectionID(JsonUtils.optString(storyboardJson, "direction_id"));
        storyboardEntity.setMaskImage(JsonUtils.optString(storyboardJson, "mask_image"));
        storyboardEntity.setMaskClip(JsonUtils.optString(storyboardJson, "mask_clip"));
        final JsonObject blockJson = JsonUtils.optJsonObject(storyboardJson, "block");
        if (blockJson != null) {
            // The nested object is read by the general dispatcher and cast to BlockData, so it is
            // expected to carry one of the block types. An unknown type yields null here.
            storyboardEntity.setBlock((BlockData) deserializeMetaData(blockJson));
        }
        return storyboardEntity;
    }

    private SpCharacterData parseSpCharacterEntityJson(JsonObject jsonObject) {
        SpCharacterData characterEntity = new SpCharacterData();
        parseCharacterEntityJson(jsonObject, characterEntity);
        return characterEntity;
    }

    private QCharacterData parseQCharacterEntityJson(JsonObject jsonObject) {
        QCharacterData characterEntity = new QCharacterData();
        parseCharacterEntityJson(jsonObject, characterEntity);
        return characterEntity;
    }

    /**
     * Shared by both character classes. Characters skip the file and cloud layers and read only
     * the meta fields plus their own keys.
     */
    private void parseCharacterEntityJson(JsonObject characterJson, CharacterEntityData characterEntity) {
        parseMetaJson(characterJson, characterEntity);
        characterEntity.setVersion(JsonUtils.optInt(characterJson, "version"));
        characterEntity.setDevice(JsonUtils.optString(characterJson, "device"));
        characterEntity.setCharacterID(JsonUtils.optString(characterJson, "character_id"));
        characterEntity.setName(JsonUtils.optString(characterJson, "name"));
        characterEntity.setGender(JsonUtils.optString(characterJson, "gender"));
        characterEntity.setDirection(JsonUtils.optInt(characterJson, "direction"));
        // The list is built fresh and always passed to replaceAllParts, so a missing or empty
        // "character_parts" array leaves the character with no parts.
        List<CharacterPartEntityData> characterParts = new ArrayList<>();
        final JsonArray characterPartsJson = JsonUtils.optJsonArray(characterJson, "character_parts");
        if (characterPartsJson != null && characterPartsJson.isJsonArray()) {
            for (JsonElement element : characterPartsJson) {
                if (element == null || !element.isJsonObject()) {
                    continue;
                }
                final JsonObject jo = element.getAsJsonObject();
                final String partTye = JsonUtils.optString(jo, "type");
                // Only entries typed "character_part" are accepted; any other type in this array
                // is skipped rather than dispatched.
                if (!"character_part".equals(partTye)) {
                    continue;
                }
                // Because the type was checked just above, dispatching this element always reaches
                // parseCharacterPartEntityJson.
                final CharacterPartEntityData characterPart = deserializeMetaData(element.getAsJsonObject());
                if(characterPart != null)
                    characterParts.add(characterPart);
            }
        }
        characterEntity.replaceAllParts(characterParts);
    }

    private CharacterPartEntityData parseCharacterPartEntityJson(JsonObject characterPartJson) {
        CharacterPartEntityData characterPartEntity = new CharacterPartEntityData();
        parseCloudEntityJson(characterPartJson, characterPartEntity);
        // Direction defaults to 1 when the key is absent, unlike the character's own direction,
        // which has no explicit default.
        characterPartEntity.setDirection(JsonUtils.optInt(characterPartJson, "direction", 1));
        return characterPartEntity;
    }

    private CloudEntityData parseCloudEntityJson(JsonObject cloudEntityJson, String type) {
        CloudEntityData cloudEntity = new CloudEntityData(type);
        parseCloudEntityJson(cloudEntityJson, cloudEntity);
        return cloudEntity;
    }

    /**
     * Cloud layer: file fields first, then the resource identifiers and name. It is shared by
     * storyboards, character parts, dialogues and the three generic entity types.
     */
    private void parseCloudEntityJson(JsonObject jsonObject, CloudEntityData cloudEntity) {
        parseFileEntityJson(jsonObject, cloudEntity);
        cloudEntity.setCategoryID(JsonUtils.optString(jsonObject, "cloud_category_id"));
        cloudEntity.setResID(JsonUtils.optString(jsonObject, "cloud_res_id"));
        cloudEntity.setResAtomID(JsonUtils.optString(jsonObject, "cloud_resatom_id"));
        cloudEntity.setName(JsonUtils.optString(jsonObject, "name"));
    }

    /**
     * File layer: meta fields plus the "fullpath" URL. parseBlockJson later overwrites that URL
     * for blocks.
     */
    private void parseFileEntityJson(JsonObject fileEntityJson, FileEntityData fileEntity) {
        parseMetaJson(fileEntityJson, fileEntity);
        fileEntity.setFileUrl(JsonUtils.optString(fileEntityJson, "fullpath"));
    }

    private BgEntityData parseBgEntityJson(JsonObject jsonObject) {
        BgEntityData bgEntity = new BgEntityData();
        parseFileEntityJson(jsonObject, bgEntity);
        return bgEntity;
    }

    /**
     * Colors read meta fields only. An empty or missing "color" leaves the entity's own color
     * unchanged.
     */
    private ColorEntityData parseColorEntityJson(JsonObject jsonObject) {
        ColorEntityData colorEntity = new ColorEntityData();
        parseMetaJson(jsonObject, colorEntity);
        final String color = JsonUtils.optString(jsonObject, "color");
        if (!TextUtils.isEmpty(color)) {
            colorEntity.setColor(color);
        }
        return colorEntity;
    }

    private DialogueEntityData parseDialogueEntityJson(JsonObject dialogueEntityJson) {
        DialogueEntityData dialogueEntity = new DialogueEntityData();
        parseCloudEntityJson(dialogueEntityJson, dialogueEntity);
        // Missing keys fall back to fixed defaults. For example, a dialogue with no text gets the
        // prompt string, black font color and size 12.
        final String text = JsonUtils.optString(dialogueEntityJson, "text", "请输入文字");
        dialogueEntity.setText(text);
        dialogueEntity.setFontId(JsonUtils.optString(dialogueEntityJson, "font_id", ""));
        dialogueEntity.setFontFamily(JsonUtils.optString(dialogueEntityJson, "font_family", "default"));
        dialogueEntity.setFontColor(JsonUtils.optString(dialogueEntityJson, "font_color", "#000000"));
        dialogueEntity.setFontUrl(JsonUtils.optString(dialogueEntityJson, "font_url"));
        dialogueEntity.setLimit(JsonUtils.optInt(dialogueEntityJson, "limit"));
        dialogueEntity.setFontSize(JsonUtils.optInt(dialogueEntityJson, "font_size", 12));
        // Without a font URL the family is reset to "default" whatever was stored. For example,
        // font_family "serif" with no font_url is read as "default". This check runs after both
        // values are set; placed earlier, font_family would win.
        if (TextUtils.isEmpty(dialogueEntity.getFontUrl())) {
            dialogueEntity.setFontFamily("default");
        }
        dialogueEntity.setFontBorderSize(JsonUtils.optInt(dialogueEntityJson, "font_border_size", 0));
        dialogueEntity.setFontBorderColor(JsonUtils.optString(dialogueEntityJson, "font_border_color", "#000000"));
        dialogueEntity.setFontShadowColor(JsonUtils.optString(dialogueEntityJson, "font_shadow_color", "#000000"));
        dialogueEntity.setFontShadowX(JsonUtils.optInt(dialogueEntityJson, "font_shadow_x", 0));
        dialogueEntity.setFontShadowY(JsonUtils.optInt(dialogueEntityJson, "font_shadow_y", 0));
        return dialogueEntity;
    }

    /**
     * Builds the document from scratch. The version markers and device are fixed constants, and
     * app_version comes from AppInfo, so the device and version read into the model are not
     * written back.
     */
    @Override
    public JsonElement serializeCreationModelAsJson(CreationPresenter.Model model) {
        JsonObject json = new JsonObject();
        json.addProperty("editor_version", 1);
        json.addProperty("last_support_editor_version", 1);
        json.addProperty("device", "android");
        json.addProperty("app_version", AppInfo.getVersionName());
        json.addProperty("comic_id", model.getComicID());
        json.addProperty("comic_title", model.getComicTitle());
        json.addProperty("comic_title_image", model.getComicTitleImage());
        json.addProperty("author_id", model.getComicAuthorID());
        json.addProperty("author_name", model.getComicAuthor());
        json.addProperty("create_time", model.getCreateTime());
        json.addProperty("last_update_time", model.getLastUpdateTime());
        json.addProperty("last_edit_block", model.getLastEditBlockOrder());
        JsonArray blocks = new JsonArray();
        // Blocks are written in the order getAllBlocks returns them. Each block carries its own
        // "order" value inside it.
        for (BlockData blockData : model.getAllBlocks()) {
            blocks.add(serializeMetaDataAsJson(blockData));
        }
        json.add("blocks", blocks);
        return json;
    }

    /**
     * Returns null for null input. Checks run from subclass to base class so each class reaches
     * its own builder. If BlockData were tested before VrBlockData, the link and camera fields
     * would be lost; the same holds for QCharacterData before CharacterEntityData, and for the
     * cloud subclasses before CloudEntityData. Anything unmatched gets only the base meta fields.
     */
    @Override
    public JsonElement serializeMetaDataAsJson(MetaData metaData) {
        JsonElement json = null;
        if (metaData != null) {
            if (metaData instanceof VrBlockData) {
                json = toVrBlockJson((VrBlockData) metaData);
            } else if (metaData instanceof BlockData) {
                json = toBlockJson((BlockData) metaData);
            } else if (metaData instanceof StoryboardEntityData) {
                json = toStoryboardJson((StoryboardEntityData) metaData);
            } else if (metaData instanceof CharacterPartEntityData) {
                json = toCharacterPartJson((CharacterPartEntityData) metaData);
            } else if (metaData instanceof QCharacterData) {
                json = toQCharacterJson((QCharacterData) metaData);
            } else if (metaData instanceof CharacterEntityData) {
                json = toCharacterJson((CharacterEntityData) metaData);
            } else if (metaData instanceof DialogueEntityData) {
                json = toDialogueJson((DialogueEntityData) metaData);
            } else if (metaData instanceof CloudEntityData) {
                json = toCloudJson((CloudEntityData) metaData);
            } else if (metaData instanceof FileEntityData) {
                json = toFileJson((FileEntityData) metaData);
            } else if (metaData instanceof ColorEntityData) {
                json = toColorJson((ColorEntityData) metaData);
            } else {
                json = toMetaJson(metaData);
            }
        }
        return json;
    }

    /**
     * StoryboardBlockData also ends up here; its "type" key comes from getType, not from this
     * builder.
     */
    private JsonObject toBlockJson(BlockData blockData) {
        JsonObject json = toMetaJson(blockData);
        json.addProperty("order", blockData.getOrder());
        json.addProperty("block_id", blockData.getBlockID());
        json.addProperty("block_filename", blockData.getFileUrl());
        // Width and height are written twice, here and under "properties" from toMetaJson. The
        // reader applies these block keys last.
        json.addProperty("block_width", blockData.getWidth());
        json.addProperty("block_height", blockData.getHeight());
        // A null entity list is written as an empty array, so readers always find "entities". A
        // null entity would be stored by Gson as JsonNull, which the reader drops.
        JsonArray entities = new JsonArray();
        if (blockData.getAllEntities() != null) {
            for (MetaData meta : blockData.getAllEntities()) {
                entities.add(serializeMetaDataAsJson(meta));
            }
        }
        json.add("entities", entities);
        return json;
    }

    /**
     * Extends the plain block JSON with the three VR keys that parseVrBlockJson reads.
     */
    private JsonObject toVrBlockJson(VrBlockData vrBlockData) {
        JsonObject json = toBlockJson(vrBlockData);
        json.addProperty("block_link", vrBlockData.getBlockLink());
        json.addProperty("camera_x", vrBlockData.getCameraX());
        json.addProperty("camera_y", vrBlockData.getCameraY());
        return json;
    }

    private JsonObject toStoryboardJson(StoryboardEntityData storyboardEntityData) {
        JsonObject json = toCloudJson(storyboardEntityData);
        json.addProperty("direction_id", storyboardEntityData.getDirectionID());
        json.addProperty("mask_image", storyboardEntityData.getMaskImage());
        json.addProperty("mask_clip", storyboardEntityData.getMaskClip());
        // The nested block is written only when one is set. The reader likewise leaves it unset
        // when the key is absent.
        if (storyboardEntityData.getBlock() != null) {
            json.add("block", serializeMetaDataAsJson(storyboardEntityData.getBlock()));
        }
        return json;
    }

    /**
     * Writes every key that parseDialogueEntityJson reads, so a saved dialogue reloads with its
     * font, border and shadow settings. On reading, font_family is still reset to "default" if
     * font_url is empty.
     */
    private JsonObject toDialogueJson(DialogueEntityData dialogueEntityData) {
        JsonObject json = toCloudJson(dialogueEntityData);
        json.addProperty("name", dialogueEntityData.getName());
        json.addProperty("text", dialogueEntityData.getText());
        json.addProperty("font_id", dialogueEntityData.getFontId());
        json.addProperty("font_family", dialogueEntityData.getFontFamily());
        json.addProperty("font_color", dialogueEntityData.getFontColor());
        json.addProperty("font_url", dialogueEntityData.getFontUrl());
        json.addProperty("limit", dialogueEntityData.getLimit());
        json.addProperty("font_size", dialogueEntityData.getFontSize());
        json.addProperty("font_border_size", dialogueEntityData.getFontBorderSize());
        json.addProperty("font_border_color", dialogueEntityData.getFontBorderColor());
        json.addProperty("font_shadow_color", dialogueEntityData.getFontShadowColor());
        json.addProperty("font_shadow_x", dialogueEntityData.getFontShadowX());
        json.addProperty("font_shadow_y", dialogueEntityData.getFontShadowY());
        return json;
    }

    private JsonObject toCloudJson(CloudEntityData cloudEntityData) {
        JsonObject json = toFileJson(cloudEntityData);
        json.addProperty("cloud_category_id", cloudEntityData.getCategoryID());
        json.addProperty("cloud_res_id", cloudEntityData.getResID());
        json.addProperty("cloud_resatom_id", cloudEntityData.getResAtomID());
        json.addProperty("name", cloudEntityData.getName());
        return json;
    }

    /**
     * Q characters add no keys of their own beyond the shared character fields.
     */
    private JsonObject toQCharacterJson(QCharacterData characterData) {
        return toCharacterJson(characterData);
    }

    /**
     * Version and device are written as fixed values, not the ones read in. "character_parts" is
     * omitted when the list is empty, which the reader treats as no parts; null parts are skipped.
     */
    private JsonObject toCharacterJson(CharacterEntityData characterData) {
        JsonObject json = toMetaJson(characterData);
        json.addProperty("version", 1);
        json.addProperty("device", "android");
        json.addProperty("character_id", characterData.getCharacterID());
        json.addProperty("name", characterData.getName());
        json.addProperty("gender", characterData.getGender());
        json.addProperty("direction", characterData.getDirection());
        if (!CollectionUtils.isEmpty(characterData.getCharacterParts())) {
            JsonArray characterParts = new JsonArray();
            for (CharacterPartEntityData part : characterData.getCharacterParts()) {
                if(part == null) continue;
                // The reader keeps a part only if its "type" key, taken from getType, is
                // "character_part".
                characterParts.add(toCharacterPartJson(part));
            }
            json.add("character_parts", characterParts);
        }
        return json;
    }

    private JsonObject toCharacterPartJson(CharacterPartEntityData characterPartData) {
        JsonObject json = toCloudJson(characterPartData);
        json.addProperty("direction", characterPartData.getDirection());
        return json;
    }

    private JsonObject toFileJson(FileEntityData fileEntityData) {
        JsonObject json = toMetaJson(fileEntityData);
        json.addProperty("fullpath", fileEntityData.getFileUrl());
        return json;
    }

    private JsonObject toColorJson(ColorEntityData colorEntityData) {
        JsonObject json = toMetaJson(colorEntityData);
        json.addProperty("color", colorEntityData.toString());
        return json;
    }

    /**
     * Base builder that every other builder extends. "origin" and "properties" are always written,
     * and "scale" takes getScaleX.
     */
    private JsonObject toMetaJson(MetaData meta) {
        JsonObject json = new JsonObject();
        json.addProperty("type", meta.getType());
        json.addProperty("data", meta.getData());
        JsonObject origin = new JsonObject();
        origin.addProperty("x", meta.getX());
        origin.addProperty("y", meta.getY());
        origin.addProperty("z", meta.getZ());
        origin.addProperty("layer", meta.getLayer());
        json.add("origin", origin);
        JsonObject properties = new JsonObject();
        properties.addProperty("width", meta.getWidth());
        properties.addProperty("height", meta.getHeight());
        properties.addProperty("flipped", meta.getFlipped());
        properties.addProperty("scale", meta.getScaleX());
        properties.addProperty("rotation", meta.getRotation());
        json.add("properties", properties);
        // The animation group is written only when getIsAnimated() is exactly 1. Otherwise it is
        // left out, and on reading the new object keeps its animation defaults.
        if (meta.getIsAnimated() == 1) {
            JsonObject animation = new JsonObject();
            animation.addProperty("animated", meta.getIsAnimated());
            animation.addProperty("frames", meta.getFrames());
            animation.addProperty("fps", meta.getFps());
            json.add("animation", animation);
        }
        return json;
    }
}
