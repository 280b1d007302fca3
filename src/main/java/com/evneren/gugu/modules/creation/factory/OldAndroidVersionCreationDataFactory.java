/*
 * Reads a saved comic creation from a Gson tree into a CreationPresenter.Model and the MetaData
 * objects of its blocks. deserializeCreationModel copies the top-level fields and then passes each
 * entry of "blocks" to deserializeMetaData. That method picks a data class from the "type" string
 * and fills it through a chain of parse helpers, where cloud parsing builds on file parsing, which
 * builds on meta parsing. Block, group, effect, background, character and storyboard parsing call
 * deserializeMetaData again for their nested objects, so a single call can walk a whole subtree.
 * The class keeps no fields, and every call builds new objects.
 */
package com.evneren.gugu.modules.creation.factory;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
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
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.core.security.EncryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so one instance can parse any number of models, and results from one call never
 * affect the next.
 */
public class OldAndroidVersionCreationDataFactory implements ICreationDataFactory {

    @Override
    public void deserializeCreationModel(CreationPresenter.Model model, JsonElement jsonElement) {
        // A non-object root returns at once and leaves the model exactly as it was.
        if (!jsonElement.isJsonObject()) return;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String comicID = JsonUtils.optString(jsonObject, "id");
        // Uses "db_id" as the ID only when "id" is empty or missing.
        if (TextUtils.isEmpty(comicID)) {
            comicID = JsonUtils.optString(jsonObject, "db_id");
        }
        String comicTitle = JsonUtils.optString(jsonObject, "title");
        String comicTitleImage = JsonUtils.optString(jsonObject, "title_image");
        String comicAuthor = JsonUtils.optString(jsonObject, "author");
        String comicAuthorID = JsonUtils.optString(jsonObject, "author_id");

        // Unset IDs and empty strings skip their setters, so the model keeps whatever ID, title,
        // image or author it already held.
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

        // Unlike the fields above, these five are set without a check, so a missing key overwrites
        // the model with whatever JsonUtils returns for an absent key.
        model.setCreateTime(JsonUtils.optString(jsonObject, "created"));
        model.setLastUpdateTime(JsonUtils.optString(jsonObject, "last_updated"));
        model.setDevice(JsonUtils.optString(jsonObject, "device"));
        model.setAppVersion(JsonUtils.optString(jsonObject, "version_name"));
        model.setLastEditBlockOrder(JsonUtils.optInt(jsonObject, "last_edit_block"));

        // Entries that give null are dropped, because deserializeMetaData returns null for
        // non-objects and for a missing or unknown "type". The rest are added in array order
        // through one addBlockDataList call after the loop.
        JsonArray blocks = JsonUtils.optJsonArray(jsonObject, "blocks");
        if (blocks != null) {
            List<BlockData> blockDataList = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                BlockData blockData = deserializeMetaData(blocks.get(i));
                if (blockData != null) {
                    blockData.invalidateChangedTime();
                    blockDataList.add(blockData);
                }
            }
            model.addBlockDataList(blockDataList);
        }
    }

    @Override
    public <T extends MetaData> T deserializeMetaData(JsonElement jsonElement) {
        MetaData metaData = null;
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            String type = JsonUtils.optString(jsonObject, "type");
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "block":
                        BlockData blockData = new BlockData();
                        metaData = blockData;
                        parseBlockJson(jsonObject, blockData);
                        break;
                    case "block_storyboard":
                        StoryboardBlockData storyboardBlockData = new StoryboardBlockData();
                        metaData = storyboardBlockData;
                        parseBlockJson(jsonObject, storyboardBlockData);
                        break;
                    case "character":
                        // "spdiy" defaults to false, so a character without the flag becomes a
                        // QCharacterData.
                        if (JsonUtils.optBoolean(jsonObject, "spdiy", false)) {
                            SpCharacterData spCharacterData = new SpCharacterData();
                            metaData = spCharacterData;
                            parseCharacterEntityJson(jsonObject, spCharacterData);
                        } else {
                            QCharacterData qCharacterData = new QCharacterData();
                            metaData = qCharacterData;
                            parseCharacterEntityJson(jsonObject, qCharacterData);
                        }
                        break;
                    case "character_part":
                        CharacterPartEntityData characterPartEntityData = new CharacterPartEntityData();
                        metaData = characterPartEntityData;
                        parseCharacterPartEntityJson(jsonObject, characterPartEntityData);
                        break;
                    case "storyboard":
                        StoryboardEntityData storyboardEntityData = new StoryboardEntityData();
                        metaData = storyboardEntityData;
                        parseStoryboardEntityJson(jsonObject, storyboardEntityData);
                        break;
                    case "fg":
                    case "fg_item":
                    case "fg_filter":
                    case "entity":
                        CloudEntityData cloudEntityData =
                                new CloudEntityData(!("fg".equals(type)) ? type : "fg_item");
                        parseCloudEntityJson(jsonObject, cloudEntityData);
                        if ("fg_filter".equals(type)) {
                            cloudEntityData.setLayer(200);
                        } else {
                            cloudEntityData.setLayer(100);
                        }
                        metaData = cloudEntityData;
                        break;
                    case "bg":
                        // A "bg" has three forms. With "fullpath" and "is_camera" it is a
                        // BgEntityData, filled by file parsing only, so it gets no cloud IDs. With
                        // "fullpath" but no "is_camera" it is a cloud "entity" on layer 0. Without
                        // "fullpath" it is a plain colour whose channel multipliers default to 1.
                        if (jsonObject.has("fullpath")) {
                            if (JsonUtils.optBoolean(jsonObject, "is_camera")) {
                                BgEntityData bgEntityData = new BgEntityData();
                                metaData = bgEntityData;
                                parseFileEntityJson(jsonObject, bgEntityData);
                            } else {
                                CloudEntityData bgCloudEntity = new CloudEntityData("entity");
                                metaData = bgCloudEntity;
                                parseCloudEntityJson(jsonObject, bgCloudEntity);
                                bgCloudEntity.setLayer(0);
                            }
                        } else {
                            ColorEntityData colorEntityData = new ColorEntityData();
                            metaData = colorEntityData;
                            colorEntityData.setR(JsonUtils.optFloat(jsonObject, "colormatrix_r", 1f));
                            colorEntityData.setG(JsonUtils.optFloat(jsonObject, "colormatrix_g", 1f));
                            colorEntityData.setB(JsonUtils.optFloat(jsonObject, "colormatrix_b", 1f));
                        }
                        break;
                    case "dialog":
                        DialogueEntityData dialogueEntityData = new DialogueEntityData();
                        metaData = dialogueEntityData;
                        parseDialogueEntityJson(jsonObject, dialogueEntityData);
                        break;
                }
            }
        }
        // Runs for every non-null result, including each nested result built by the helpers.
        if (metaData != null) {
            metaData.invalidateChangedTime();
        }
        return (T) metaData;
    }

    /**
     * Fills a block in four steps: its own fields, then its entities with any groups flattened,
     * then the optional "effect", then the optional "bg". The width is fixed at 640, and only the
     * height comes from the JSON.
     */
    private void parseBlockJson(JsonObject jsonObject, BlockData blockData) {
        blockData.setOrder(JsonUtils.optInt(jsonObject, "order"));
        blockData.setFileUrl(JsonUtils.optString(jsonObject, "block_filename"));
        blockData.setWidth(640);
        blockData.setHeight(JsonUtils.optFloat(jsonObject, "block_height"));

        // Hashing the filename gives the same block ID for the same file each time it is loaded. A
        // block without a filename gets a random ID instead, so its ID changes from one load to
        // the next.
        if (!TextUtils.isEmpty(blockData.getFileUrl())) {
            String md5 = EncryptUtils.md5(blockData.getFileUrl());
            blockData.setBlockID(md5);
        } else {
            blockData.setBlockID(SecureUtil.getRandomInt());
        }

        JsonArray entities = JsonUtils.optJsonArray(jsonObject, "entities");
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                JsonElement entity = entities.get(i);
                // Non-object entries and entries whose type is anything but "group"
                // (case-insensitive) go straight to deserializeMetaData; a non-object entry comes
                // back null and is skipped.
                if (!entity.isJsonObject() || !"group".equalsIgnoreCase(JsonUtils.optString(entity.getAsJsonObject(), "type"))) {
                    MetaData metaData = deserializeMetaData(entity);
                    if (metaData != null) {
                        blockData.addMetaData(metaData);
                    }
                } else {
                    // Groups are flattened: each child is added to the block with the group's transform applied
                    float originX = 0;
                    float originY = 0;
                    int originZ = 0;
                    // Without "origin" the group offset is (0, 0, 0). Without "properties" the
                    // group has width and height 0, scale 1, rotation 0 and flipped 0.
                    JsonObject origin = JsonUtils.optJsonObject(entity.getAsJsonObject(), "origin");
                    if (origin != null) {
                        originX = JsonUtils.optFloat(origin, "x");
                        originY = JsonUtils.optFloat(origin, "y");
                        originZ = JsonUtils.optInt(origin, "z");
                    }
                    float width = 0;
                    float height = 0;
                    float scale = 1;
                    float rotation = 0;
                    float flipped = 0;
                    JsonObject properties = JsonUtils.optJsonObject(entity.getAsJsonObject(), "properties");
                    if (properties != null) {
                        width = JsonUtils.optFloat(properties, "width");
                        height = JsonUtils.optFloat(properties, "height");
                        scale = JsonUtils.optFloat(properties, "scale");
                        rotation = JsonUtils.optFloat(properties, "rotation");
                        flipped = JsonUtils.optFloat(properties, "flipped");
                    }

                    JsonArray children = JsonUtils.optJsonArray(entity.getAsJsonObject(), "children");
                    if (children != null) {
                        for (JsonElement child : children) {
                            MetaData metaData = deserializeMetaData(child);
                            if (metaData != null) {
                                // A child's coordinates count from the centre of the group.
                                // Example: origin (10, 20), width 100, height 50 and a child at
                                // (5, -3) give x = 10 + 50 + 5 = 65 and y = 25 + 20 - 3 = 42.
                                metaData.setX(originX + width / 2 + metaData.getX());
                                metaData.setY(height / 2 + originY + metaData.getY());
                                // The group's z and rotation are added to the child's own values,
                                // so a child keeps its order relative to its siblings.
                                metaData.setZ(metaData.getZ() + originZ);
                                // Compares the child's flipped value with the group's, giving 1
                                // when they are equal and -1 otherwise. Example: both -1 gives 1;
                                // group 1 and child -1 gives -1.
                                metaData.setFlipped(metaData.getFlipped() == flipped ? 1 : -1);
                                metaData.setRotation(metaData.getRotation() + rotation);
                                // The child's x-scale is multiplied by the group scale. If the
                                // group has no "properties", its scale stays 1, so every child
                                // keeps its own scale.
                                metaData.setScale(metaData.getScaleX() * scale);
                                blockData.addMetaData(metaData);
                            }
                        }
                    }
                }
            }
        }

        // This must run after the entity loop. The effect's z is the number of layer-100 entities
        // the block holds at this point, so moving it earlier would count fewer entities. The
        // effect is then stretched to fill the block.
        JsonObject block_effect = JsonUtils.optJsonObject(jsonObject, "effect");
        if (block_effect != null) {
            MetaData metaData = deserializeMetaData(block_effect);
            if (metaData != null) {
                metaData.setZ(blockData.getLayerEntitySize(100));
                CreationUtil.toFillParent(blockData, metaData);
                blockData.addMetaData(metaData);
            }
        }
        // A colour background becomes the block's background colour through toBgColor; any other
        // background is stretched to fill the block. Both are then added as metadata.
        JsonObject bgObj = JsonUtils.optJsonObject(jsonObject, "bg");
        if (bgObj != null) {
            MetaData metaData = deserializeMetaData(bgObj);
            if (metaData != null) {
                if (metaData instanceof ColorEntityData) {
                    ((ColorEntityData) metaData).toBgColor(blockData);
                } else {
                    CreationUtil.toFillParent(blockData, metaData);
                }
                blockData.addMetaData(metaData);
            }
        }
    }

    /**
     * The base of the parse chain. Each of "properties", "origin" and "animation" is optional, and
     * when one is missing the matching fields keep the values they had on the new object. "data"
     * is set in every case.
     */
    private void parseMetaJson(JsonObject jsonObject, MetaData metaData) {
        JsonObject properties = JsonUtils.optJsonObject(jsonObject, "properties");
        if (properties != null) {
            metaData.setWidth(JsonUtils.optFloat(properties, "width"));
            metaData.setHeight(JsonUtils.optFloat(properties, "height"));
            metaData.setFlipped(JsonUtils.optInt(properties, "flipped"));
            metaData.setScale(JsonUtils.optFloat(properties, "scale"));
            metaData.setRotation(JsonUtils.optFloat(properties, "rotation"));
        }

        JsonObject origin = JsonUtils.optJsonObject(jsonObject, "origin");
        if (origin != null) {
            metaData.setX(JsonUtils.optFloat(origin, "x"));
            metaData.setY(JsonUtils.optFloat(origin, "y"));
            metaData.setZ(JsonUtils.optInt(origin, "z"));
        }
        metaData.setData(JsonUtils.optString(jsonObject, "data"));

        JsonObject animation = JsonUtils.optJsonObject(jsonObject, "animation");
        if (animation != null) {
            metaData.setIsAnimated(JsonUtils.optInt(animation, "is_animated"));
            metaData.setFrames(JsonUtils.optInt(animation, "frames"));
            metaData.setFps(JsonUtils.optInt(animation, "fps"));
        }
    }

    /**
     * Runs cloud parsing first, so position, size, file and IDs are in place before the dialogue
     * fields. The bounds step below reads the x and y that step set.
     */
    private void parseDialogueEntityJson(JsonObject jsonObject, DialogueEntityData dialogueEntityData) {
        parseCloudEntityJson(jsonObject, dialogueEntityData);
        dialogueEntityData.setName(JsonUtils.optString(jsonObject, "name"));
        // Missing text falls back to a fixed default placeholder string.
        dialogueEntityData.setText(JsonUtils.optString(jsonObject, "text", "请输入文字"));
        JsonObject properties = JsonUtils.optJsonObject(jsonObject, "properties");
        // Font, colour, limit and size are set only when "properties" exists. Otherwise these
        // fields keep the values they had on the new object.
        if (properties != null) {
            dialogueEntityData.setFontFamily(JsonUtils.optString(properties, "fontfamily", "default"));
            dialogueEntityData.setFontColor(JsonUtils.optString(properties, "color", "#000000"));
            dialogueEntityData.setFontUrl(JsonUtils.optString(properties, "font_url"));
            dialogueEntityData.setLimit(JsonUtils.optInt(properties, "limit"));

            // Without a font URL the family is forced to "default", which replaces any
            // "fontfamily" read just above.
            if (TextUtils.isEmpty(dialogueEntityData.getFontUrl())) {
                dialogueEntityData.setFontFamily("default");
            }
            String fs = JsonUtils.optString(properties, "fontsize", "");
            int fontSize = 10;
            // Maps the size names to numbers: "medium" is 12, "small" is 10 and "large" is 20. Any
            // other value, including the empty default, stays at 10.
            switch (fs) {
                case "medium":
                    fontSize = 12;
                    break;
                case "small":
                    fontSize = 10;
                    break;
                case "large":
                    fontSize = 20;
                    break;
            }
            dialogueEntityData.setFontSize(fontSize);

            // For an adjustable dialogue, the size comes from "bounds", and x and y move back by
            // half of it, turning a centre point into a top-left corner. Example: x 200 with width
            // 120 becomes 140.
            if (dialogueEntityData.isAdjustableDialogue()) {
                JsonObject bounds = JsonUtils.optJsonObject(properties, "bounds");
                if (bounds != null) {
                    dialogueEntityData.setWidth(JsonUtils.optFloat(bounds, "width"));
                    dialogueEntityData.setHeight(JsonUtils.optFloat(bounds, "height"));

                    dialogueEntityData.setX(dialogueEntityData.getX() - dialogueEntityData.getWidth() / 2f);
                    dialogueEntityData.setY(dialogueEntityData.getY() - dialogueEntityData.getHeight() / 2f);
                }
            }
        }
    }

    /**
     * Meta parsing plus the file path taken from "fullpath".
     */
    private void parseFileEntityJson(JsonObject jsonObject, FileEntityData fileEntityData) {
        parseMetaJson(jsonObject, fileEntityData);
        fileEntityData.setFileUrl(JsonUtils.optString(jsonObject, "fullpath"));
    }

    /**
     * Applies file parsing first. The category ID is "cloud_category_id", replaced by
     * "category_id" when that one is unset and the other is non-empty. The resource ID tries
     * "cloud_res_id", then "res_id", then "db_id", each only while the one before is unset.
     */
    private void parseCloudEntityJson(JsonObject jsonObject, CloudEntityData cloudEntityData) {
        parseFileEntityJson(jsonObject, cloudEntityData);
        cloudEntityData.setCategoryID(JsonUtils.optString(jsonObject, "cloud_category_id"));
        String categoryID = JsonUtils.optString(jsonObject, "category_id");
        if (StringUtils.isUnsetID(cloudEntityData.getCategoryID()) && !TextUtils.isEmpty(categoryID)) {
            cloudEntityData.setCategoryID(categoryID);
        }
        cloudEntityData.setResID(JsonUtils.optString(jsonObject, "cloud_res_id"));
        if (StringUtils.isUnsetID(cloudEntityData.getResID())) {
            cloudEntityData.setResID(JsonUtils.optString(jsonObject, "res_id"));
        }
        if (StringUtils.isUnsetID(cloudEntityData.getResID())) {
            cloudEntityData.setResID(JsonUtils.optString(jsonObject, "db_id"));
        }
        cloudEntityData.setResAtomID(JsonUtils.optString(jsonObject, "cloud_resatom_id"));
        cloudEntityData.setName(JsonUtils.optString(jsonObject, "name"));
    }

    private void parseCharacterEntityJson(JsonObject jsonObject, CharacterEntityData characterEntityData) {
        parseMetaJson(jsonObject, characterEntityData);
        characterEntityData.setCharacterID(JsonUtils.optString(jsonObject, "character_id"));
        characterEntityData.setName(JsonUtils.optString(jsonObject, "name"));
        characterEntityData.setGender(JsonUtils.optString(jsonObject, "gender"));
        // A direction of 0 is looked up from "code" through ConversionModelManager. If it is still
        // 0, it becomes 1, so the stored direction is never 0.
        int direction = JsonUtils.optInt(jsonObject, "direction");
        if (direction == 0) {
            direction = ConversionModelManager.getDirection(JsonUtils.optString(jsonObject, "code"));
        }
        direction = direction == 0 ? 1 : direction;
        characterEntityData.setDirection(direction);

        boolean isQ = characterEntityData instanceof QCharacterData;
        // "iscloud" defaults to true. It decides which keys supply the IDs of the parts of a Q
        // character.
        boolean cloud = JsonUtils.optBoolean(jsonObject, "iscloud", true);

        ArrayList<CharacterPartEntityData> parts = new ArrayList<>();
        // Collects parts from every object-valued member whose "type" is "character_part",
        // whatever the member's key. For a Q character the part's IDs are then read again from
        // either the cloud_* keys or the plain keys, which replaces the fallback chain from cloud
        // parsing. Parts of SP characters keep the chain's result.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                JsonObject jsonObject2 = entry.getValue().getAsJsonObject();
                JsonElement typeObject = jsonObject2.get("type");
                if (typeObject != null && typeObject.getAsString().equals("character_part")) {
                    CharacterPartEntityData metaData = deserializeMetaData(jsonObject2);
                    if (metaData != null) {
                        if (isQ) {
                            if (cloud) {
                                metaData.setCategoryID(JsonUtils.optString(jsonObject2, "cloud_category_id"));
                                metaData.setResID(JsonUtils.optString(jsonObject2, "cloud_res_id"));
                                metaData.setResAtomID(JsonUtils.optString(jsonObject2, "cloud_resatom_id"));
                            } else {
                                metaData.setCategoryID(JsonUtils.optString(jsonObject2, "category_id"));
                                metaData.setResID(JsonUtils.optString(jsonObject2, "res_id"));
                            }
                        }
                        parts.add(metaData);
                    }
                }
            }
        }

        // Reads the parts stored under "original" with the same rules. These are candidates for
        // the merge below.
        ArrayList<CharacterPartEntityData> original_parts = new ArrayList<>();
        if (jsonObject.get("original") != null) {
            for (Map.Entry<String, JsonElement> entry : jsonObject.get("original").getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    JsonObject jsonObject2 = entry.getValue().getAsJsonObject();
                    JsonElement typeObject = jsonObject2.get("type");
                    if (typeObject != null && typeObject.getAsString().equals("character_part")) {
                        CharacterPartEntityData metaData = deserializeMetaData(jsonObject2);
                        if (metaData != null) {
                            if (isQ) {
                                if (cloud) {
                                    metaData.setCategoryID(JsonUtils.optString(jsonObject2, "cloud_category_id"));
                                    metaData.setResID(JsonUtils.optString(jsonObject2, "cloud_res_id"));
                                    metaData.setResAtomID(JsonUtils.optString(jsonObject2, "cloud_resatom_id"));
                                } else {
                                    metaData.setCategoryID(JsonUtils.optString(jsonObject2, "category_id"));
                                    metaData.setResID(JsonUtils.optString(jsonObject2, "res_id"));
                                }
                            }
                            original_parts.add(metaData);
                        }
                    }
                }
            }
        }

        // Adds each original part whose resource ID matches no current part, with its file URL
        // cleared. Example: current parts A and B and original parts A and C give A, B and C,
        // where C has an empty URL. TextUtils.equals accepts null, so two null IDs count as a
        // match.
        for (CharacterPartEntityData part : original_parts) {
            boolean exist = false;
            for (CharacterPartEntityData data : parts) {
                if (TextUtils.equals(part.getResID(), data.getResID())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                part.setFileUrl("");
                parts.add(part);
            }
        }

        // Parts are replaced before the cloud flag is set, and setCloud runs before checkCloud, so
        // the check sees both the final parts and the flag.
        characterEntityData.replaceAllParts(parts);
        if (isQ) {
            ((QCharacterData) characterEntityData).setCloud(cloud);
            ((QCharacterData) characterEntityData).checkCloud();
        }
    }

    private void parseCharacterPartEntityJson(JsonObject jsonObject, CharacterPartEntityData characterPartEntityData) {
        parseCloudEntityJson(jsonObject, characterPartEntityData);

        // -1 marks a missing "part_z", and the z from "origin" is then kept. Any other value
        // replaces it.
        int partZ = JsonUtils.optInt(jsonObject, "part_z", -1);
        if (partZ != -1) {
            characterPartEntityData.setZ(partZ);
        }
        // Forced to 0 after parsing, so a part never keeps the rotation given in its "properties".
        characterPartEntityData.setRotation(0);
    }

    /**
     * Cloud parsing plus mask and direction fields. The nested "block" goes back through
     * deserializeMetaData, so its "type" has to produce a BlockData, and a null result is passed
     * to setBlock unchanged.
     */
    private void parseStoryboardEntityJson(JsonObject jsonObject, StoryboardEntityData storyboardEntityData) {
        parseCloudEntityJson(jsonObject, storyboardEntityData);
        storyboardEntityData.setDirectionID(JsonUtils.optString(jsonObject, "direction_id"));
        storyboardEntityData.setMaskImage(JsonUtils.optString(jsonObject, "mask_image"));
        storyboardEntityData.setMaskClip(JsonUtils.optString(jsonObject, "mask_clip"));

        JsonObject blockJsonObj = JsonUtils.optJsonObject(jsonObject, "block");
        if (blockJsonObj != null) {
            BlockData blockData = deserializeMetaData(blockJsonObj);
            storyboardEntityData.setBlock(blockData);
        }
    }

    @Override
    public JsonElement serializeCreationModelAsJson(CreationPresenter.Model model) {
        return null;
    }

    @Override
    public JsonElement serializeMetaDataAsJson(MetaData metaData) {
        return null;
    }
}
