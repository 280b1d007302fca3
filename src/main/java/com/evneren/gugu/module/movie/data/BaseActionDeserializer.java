/*
 * A Gson deserializer that reads the polymorphic BaseAction tree. It looks at the JSON "type"
 * string and parses the whole element again as the matching concrete action class through
 * JSONHelper. Nineteen type strings are recognised. Any other value gives null, so code that reads
 * lists of actions must allow null entries.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.DismissAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.data.action.HappeningImageAction;
import com.evneren.gugu.module.movie.data.action.HappeningResAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicEffectAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;

import java.lang.reflect.Type;

public class BaseActionDeserializer implements JsonDeserializer<BaseAction> {

    @Override
    public BaseAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject root = json.getAsJsonObject();
        // "type" has to be present and be a primitive. If it is missing, get returns null and the
        // next call fails with an exception instead of reaching the default branch.
        String action = root.get("type").getAsString();
        // Strings are matched exactly and are case-sensitive, so "Music" would fall through to the
        // default and give null.
        switch (action) {
            case "bg_block":
                // The full original element, type field included, is parsed as the concrete class,
                // so any "type" field on that class is filled in as well.
                return JSONHelper.fromJson(json, BgBlockAction.class);
            case "bg_color":
                return JSONHelper.fromJson(json, BgColorAction.class);
            case "bg_dynamic":
                return JSONHelper.fromJson(json, BgDynamicAction.class);
            case "bg_img":
                return JSONHelper.fromJson(json, BgImageAction.class);
            case "character":
                return JSONHelper.fromJson(json, CharacterAction.class);
            case "dialogue_c":
                return JSONHelper.fromJson(json, DialogueCharacterAction.class);
            case "dialogue_n":
                return JSONHelper.fromJson(json, DialogueNarratorAction.class);
            case "dismiss":
                return JSONHelper.fromJson(json, DismissAction.class);
            case "happening_custom":
                return JSONHelper.fromJson(json, HappeningCustomAction.class);
            case "happening_img":
                return JSONHelper.fromJson(json, HappeningImageAction.class);
            case "happening_res":
                return JSONHelper.fromJson(json, HappeningResAction.class);
            case "music":
                return JSONHelper.fromJson(json, MusicAction.class);
            case "pic_effect":
                return JSONHelper.fromJson(json, PicEffectAction.class);
            case "pic_res":
                return JSONHelper.fromJson(json, PicResAction.class);
            case "sound":
                return JSONHelper.fromJson(json, SoundAction.class);
            // This tag does not follow the class-name pattern: "dialogue_p" maps to the subtitle
            // dialogue class, not to a "dialogue_n" variant.
            case "dialogue_p":
                return JSONHelper.fromJson(json, SubtitlesDialogueNAction.class);
            case "chat_user":
                return JSONHelper.fromJson(json, ChatUserAction.class);
            case "chat_sys":
                return JSONHelper.fromJson(json, ChatSysAction.class);
            case "video":
                return JSONHelper.fromJson(json, VideoAction.class);
            // Unknown types are dropped by returning null rather than throwing, so one
            // unrecognised action does not stop a whole scene from loading.
            default:
                return null;
        }
    }

}
