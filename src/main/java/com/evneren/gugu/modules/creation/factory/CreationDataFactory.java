/*
 * Reads and writes creation models and metadata as JSON by handing each call to one of two lazily
 * created delegate factories. A model whose editor_version and last_support_editor_version are
 * both 0 goes to the old Android version factory. Every other input, and every serialize call,
 * goes to the V1 factory. The File and String overloads only parse a file or render a JsonElement
 * around the same dispatch. copyMetaData duplicates metadata by a JSON round trip through V1.
 */
package com.evneren.gugu.modules.creation.factory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.json.JsonUtils;

import java.io.File;
import java.io.FileReader;

public class CreationDataFactory implements ICreationDataFactory {

    private static CreationDataFactory instance;
    private CreationDataFactoryV1 creationDataFactoryV1;
    private OldAndroidVersionCreationDataFactory oldAndroidVersionCreationDataFactory;

    /**
     * Lazy singleton. The null check is repeated inside the lock so that two threads racing past
     * the first check create only one instance.
     */
    public static CreationDataFactory get() {
        if (instance == null) {
            synchronized (CreationDataFactory.class) {
                if (instance == null) {
                    instance = new CreationDataFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The old factory is chosen only when both numbers are 0; one zero and one nonzero number
     * still selects V1. Each delegate is created on first use under the class lock.
     */
    private ICreationDataFactory getCreationDataFactory(int editorVersion, int lastSupportEditorVersion) {
        if (editorVersion == 0 && lastSupportEditorVersion == 0) {
            if (oldAndroidVersionCreationDataFactory == null) {
                synchronized (CreationDataFactory.class) {
                    if (oldAndroidVersionCreationDataFactory == null) {
                        oldAndroidVersionCreationDataFactory = new OldAndroidVersionCreationDataFactory();
                    }
                }
            }
            return oldAndroidVersionCreationDataFactory;
        } else {
            if (creationDataFactoryV1 == null) {
                synchronized (CreationDataFactory.class) {
                    if (creationDataFactoryV1 == null) {
                        creationDataFactoryV1 = new CreationDataFactoryV1();
                    }
                }
            }
            return creationDataFactoryV1;
        }
    }

    @Override
    public void deserializeCreationModel(CreationPresenter.Model model, JsonElement json) throws Exception {
        // Null or non-object input is rejected with a data-error toast before any version is read.
        if (json == null || !json.isJsonObject()) {
            throw new ToastException(AppUtils.getApplication().getString(R.string.creation_comic_data_error));
        }

        final JsonObject jsonObject = json.getAsJsonObject();

        final int editorVersion = JsonUtils.optInt(jsonObject, "editor_version");
        final int lastSupportEditorVersion = JsonUtils.optInt(jsonObject, "last_support_editor_version");

        // A model that needs editor version 2 or higher is refused with an update prompt instead
        // of being parsed.
        if (lastSupportEditorVersion > 1) {
            throw new ToastException(AppUtils.getApplication().getString(R.string.dialog_update_editor));
        }
        getCreationDataFactory(editorVersion, lastSupportEditorVersion).deserializeCreationModel(model, json);
    }

    @Override
    public JsonElement serializeCreationModelAsJson(CreationPresenter.Model model) {
        return getCreationDataFactory(1, 1).serializeCreationModelAsJson(model);
    }

    @Override
    public JsonElement serializeMetaDataAsJson(MetaData md) {
        return getCreationDataFactory(1, 1).serializeMetaDataAsJson(md);
    }

    public void deserializeCreationModel(CreationPresenter.Model model, File dataFile) throws Exception {
        // try-with-resources closes the reader even if parsing or deserialization throws.
        try (FileReader reader = new FileReader(dataFile)) {
            JsonElement creationModelDataJson = new JsonParser().parse(reader);
            deserializeCreationModel(model, creationModelDataJson);
        }
    }

    public CharacterEntityData deserializeCharacter(File characterFile) throws Exception {
        try (FileReader reader = new FileReader(characterFile)) {
            JsonElement characterJson = new JsonParser().parse(reader);
            return deserializeCharacter(characterJson);
        }
    }

    public CharacterEntityData deserializeCharacter(JsonElement characterElement) {
        // A non-object element returns null instead of throwing.
        if (!characterElement.isJsonObject())return null;
        final JsonObject characterJsonObject = characterElement.getAsJsonObject();
        final int editorVersion = JsonUtils.optInt(characterJsonObject, "editor_version", 0);
        final int lastSupportEditorVersion = JsonUtils.optInt(characterJsonObject, "last_support_editor_version", 0);
        // If either version is 0, the JSON is treated as a legacy character and type character is
        // written into the passed object, so the caller's JsonObject is changed. Example: versions
        // 1 and 0 add the type but still dispatch to V1.
        if (editorVersion == 0 || lastSupportEditorVersion == 0) {
            characterJsonObject.addProperty("type", "character");
        }
        // The cast throws ClassCastException if the JSON describes a different metadata type.
        return (CharacterEntityData) getCreationDataFactory(editorVersion, lastSupportEditorVersion).deserializeMetaData(characterElement);
    }

    public <T extends MetaData> T deserializeMetaData(File mdFile) throws Exception {
        // Lenient mode lets Gson accept slightly malformed JSON. Closing the JsonReader also
        // closes the wrapped FileReader.
        try (JsonReader jsonReader = new JsonReader(new FileReader(mdFile))) {
            jsonReader.setLenient(true);
            JsonElement json = new JsonParser().parse(jsonReader);
            return deserializeMetaData(json);
        }
    }

    @Override
    public <T extends MetaData> T deserializeMetaData(JsonElement json) {
        // Metadata always goes through V1, whatever version fields it holds.
        return getCreationDataFactory(1, 1).deserializeMetaData(json);
    }

    public File serializeCreationModelAsFile(CreationPresenter.Model model) throws Exception {
        String modelDataStr = serializeCreationModelAsString(model);
        // The target path comes from the model, and that same file is returned.
        FileUtil.writeStrToFile(modelDataStr, model.getLocalComicJsonFile());
        return model.getLocalComicJsonFile();
    }

    public String serializeCreationModelAsString(CreationPresenter.Model model) {
        JsonElement modelDataJson = serializeCreationModelAsJson(model);
        return JsonUtils.toJson(modelDataJson);
    }

    public String serializeMetaDataAsString(MetaData md) {
        JsonElement mdJson = serializeMetaDataAsJson(md);
        // Uses JsonElement.toString, while models are rendered through JsonUtils.toJson.
        return mdJson.toString();
    }

    public File serializeMetaDataAsFile(MetaData md, File mdFile) throws Exception {
        String modelDataStr = serializeMetaDataAsString(md);
        FileUtil.writeStrToFile(modelDataStr, mdFile);
        return mdFile;
    }

    public <T extends MetaData> T copyMetaData(T md) {
        // The round trip through JSON yields a separately built object, not a reference to md.
        JsonElement mdJson = serializeMetaDataAsJson(md);
        return deserializeMetaData(mdJson);
    }
}
