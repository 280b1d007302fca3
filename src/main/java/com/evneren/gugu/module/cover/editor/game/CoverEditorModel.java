/*
 * Builds the starting cover document for the editor: either a blank one, or one read from a
 * template file. resolveTemplate is the entry point and runs on an io thread. It uses
 * createDefaultJson when there is no template or its jsonData is empty. Otherwise it treats
 * jsonData as a URL, reuses a cached copy of that file or downloads it, and hands the file to
 * parsePojoFromFile. Both paths fill the same header fields from the running app and the current
 * user, so a loaded template never keeps its own author, device or version header. Errors go to
 * the crash reporter and still reach the subscriber.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.editor.data.CoverJson;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.exception.UnsupportedVersionException;
import com.evneren.lib.core.json.JsonUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.util.List;

public class CoverEditorModel {
    /**
     * Written into every document this class builds; in parsePojoFromFile, a template whose
     * last_support_editor_version is above this value is rejected.
     */
    private static final int COVER_EDITOR_VERSION = 1;
    private static final int LAST_SUPPORT_COVER_EDITOR_VERSION = 1;
    private final int coverType;
    private final CoverTemplate template;
    private final String backgroundUrl;
    private final String coverTitle;
    private final String authorName;

    /**
     * Package-private; CoverGame builds it from intent extras, and every argument except the int
     * type may be null.
     */
    CoverEditorModel(int coverType,
                     @Nullable CoverTemplate coverTemplate,
                     @Nullable String backgroundUrl,
                     @Nullable String coverTitle,
                     @Nullable String authorName) {
        this.coverType = coverType;
        this.template = coverTemplate;
        this.backgroundUrl = backgroundUrl;
        this.coverTitle = coverTitle;
        this.authorName = authorName;
    }

    public int getCoverType() {
        return coverType;
    }

    @Nullable
    public CoverTemplate getCoverTemplate() {
        return template;
    }

    public Observable<CoverJson> resolveTemplate() {
        // Wraps this model in a one-item stream so that choosing the source, and any file or
        // network work, happens on Schedulers.io() rather than on the caller's thread.
        return Observable.just(this)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CoverEditorModel, ObservableSource<CoverJson>>() {
                    @Override
                    public ObservableSource<CoverJson> apply(CoverEditorModel coverEditorModel) throws Exception {
                        CoverTemplate coverTemplate = coverEditorModel.template;
                        // A null template and a template with empty jsonData are treated alike:
                        // both get a blank document.
                        if (coverTemplate == null
                                || TextUtils.isEmpty(coverTemplate.jsonData)) {
                            return Observable.just(createDefaultJson(coverEditorModel.backgroundUrl));
                        } else {
                            return parseFromTemplate(coverTemplate.jsonData);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This only reports the failure; the error still flows on to the
                        // subscriber, which in CoverGame shows it and resumes empty.
                        CrashReport.postCatchedException(throwable);
                    }
                });
    }

    private CoverJson createDefaultJson(@Nullable String backgroundUrl) {
        CoverJson entries = new CoverJson();
        entries.setCoverEditorVersion(COVER_EDITOR_VERSION);
        entries.setLastSupportCoverEditorVersion(LAST_SUPPORT_COVER_EDITOR_VERSION);
        entries.setAppVersion(AppInfo.getVersionName());
        entries.setDevice("android");
        entries.setAuthorId(SettingsManagement.getUserId());

        BlockData block;
        // Block size depends only on coverType: type 2 gets a 716 by 1036 block, and every other
        // value, including the default 1 from CoverGame, gets 640 by 400.
        if (coverType == 2) {
            block = CreationUtil.newBlockData(
                    "block",
                    716, 1036, 0
            );
        } else {
            block = CreationUtil.newBlockData(
                    "block",
                    640, 400, 0
            );
        }
        // Only null skips the background; an empty string still adds one. The background takes the
        // block's size, for example 640 by 400 for type 1, so it covers the whole block.
        if (backgroundUrl != null) {
            BgEntityData bgData = new BgEntityData(
                    backgroundUrl,
                    (int) block.getWidth(),
                    (int) block.getHeight(),
                    backgroundUrl
            );
            block.addMetaDataAndSetToDefault(bgData);
        }

        entries.setBlock(block);
        return entries;
    }

    private Observable<CoverJson> parseFromTemplate(String str) {
        // The string is a template URL mapped to a path under the server directory, so the same
        // URL always lands on the same local file and a second open skips the download.
        return Observable.just(str)
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String s) throws Exception {
                        File file = FileUtil.getFile(FileUtil.getServerDir(),
                                QiniuUtil.getQiniuPathFromUrl(s));
                        // An existing regular file at that path is reused as is; otherwise the
                        // download writes to that same path, which is what fills the cache.
                        if (file.isFile() && file.exists()) {
                            return Observable.just(file);
                        } else {
                            return RepositoryProvider.providerDownload().download(
                                    QiniuUtil.fixQiniuServerUrl(s), file
                            );
                        }
                    }
                })
                .map(new Function<File, CoverJson>() {
                    @Override
                    public CoverJson apply(File file) throws Exception {
                        return parsePojoFromFile(file);
                    }
                });
    }

    /**
     * Reads the file as one JSON tree, checks its version and rebuilds the block, then adapts the
     * characters for the current user and for the source device.
     */
    private CoverJson parsePojoFromFile(File file) throws Exception {
        JsonElement element;
        // The reader closes the file before any of the checks below run, including when parsing
        // throws.
        try (JsonReader reader = new JsonReader(new FileReader(file))) {
            // Lenient mode lets Gson accept input that strict parsing would reject, such as
            // unquoted names.
            reader.setLenient(true);
            element = new JsonParser().parse(reader);
        }
        if (element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            int lastVersion = JsonUtils.optInt(jsonObject, "last_support_editor_version");
            // For example, a template with 2 here is refused and one with 1 passes, since the
            // limit is COVER_EDITOR_VERSION, which is 1.
            if (lastVersion > COVER_EDITOR_VERSION) {
                throw new UnsupportedVersionException(ResourcesUtils.getString(com.evneren.gugu.R.string.cover_template_unsupported_version));
            } else {
                // Header fields come from the running app, not from the template, matching what
                // createDefaultJson writes.
                CoverJson entries = new CoverJson();
                entries.setCoverEditorVersion(COVER_EDITOR_VERSION);
                entries.setLastSupportCoverEditorVersion(LAST_SUPPORT_COVER_EDITOR_VERSION);
                entries.setAppVersion(AppInfo.getVersionName());
                entries.setDevice("android");
                entries.setAuthorId(SettingsManagement.getUserId());

                JsonElement blockElement = jsonObject.get("block");
                // The factory picks the type from the JSON; the cast requires the block entry to
                // deserialize to BlockData.
                BlockData blockData = (BlockData) CreationDataFactory.get().deserializeMetaData(blockElement);
                // 如果模板作者是别人，移除其中的角色
                if ((!TextUtils.isEmpty(SettingsManagement.getUserId())
                        && !SettingsManagement.getUserId().equals(JsonUtils.optString(jsonObject, "author_id")))) {
                    List<MetaData> children = blockData.getAllEntities();
                    if (children != null && children.size() > 0) {
                        for (MetaData entity : children) {
                            if (entity instanceof CharacterEntityData) {
                                blockData.removeMetaData(entity);
                            }
                        }
                    }
                }
                // 若模板来自iOS设备
                if ("ios".equals(JsonUtils.optString(jsonObject, "device"))) {
                    List<MetaData> children = blockData.getAllEntities();
                    if (children != null && children.size() > 0) {
                        for (MetaData entity : children) {
                            if (entity instanceof CharacterEntityData) {
                                CharacterEntityData character = (CharacterEntityData) entity;
                                //版本为0或设备字段不存在，则是以人像态为标识，需要进行镜像翻转
                                if (character.getVersion() < 1 || TextUtils.isEmpty(character.getDevice())) {
                                    character.turnToMirrorDirection();
                                }

                            }
                        }
                    }
                }
                entries.setBlock(blockData);

                return entries;
            }
        } else {
            // Any top-level value that is not an object, such as an array, ends up here.
            throw new ToastException(com.evneren.gugu.R.string.gugu_data_init_error);
        }
    }
}
