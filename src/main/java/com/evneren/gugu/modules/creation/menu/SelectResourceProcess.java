/*
 * Turns a resource picked in the creation menu into changes on the presenter's current block or on
 * the currently selected character. selectResource switches on the ResourceType and checks the
 * runtime type of the data object, so a mismatch falls through silently. Simple resources go
 * through the private parse helpers into entity data, which is added to the current block at once.
 * Characters, clothing parts, suits, direction turns and scene images go through RxJava chains
 * that download or fetch data, move to the main thread and bind to the presenter's lifecycle (some
 * also show loading) before they change an entity. The two background methods upload a local image
 * first, then add a background entity built from the returned URL and image size.
 */
package com.evneren.gugu.modules.creation.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.StoryboardResourceInfo;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.command.ClearBgCommand;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.model.CharacterDirection;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static entry points and helpers. Every caller passes the CreationMenuView, whose
 * presenter owns the current block and the selected entity that these methods change.
 */
class SelectResourceProcess {

    /**
     * Private, so the class is never instantiated.
     */
    private SelectResourceProcess() {}

    /**
     * Dispatches on type, then checks data with instanceof before casting, so a type and data pair
     * that does not match does nothing and raises no error. Branches that work on a character read
     * the presenter's selection at call time. The async branches capture that entity, so a later
     * change of selection does not redirect the result.
     */
    static void selectResource(@NonNull final CreationMenuView view, @NonNull ResourceType type, @NonNull Object data) {
        switch (type) {
            case SCENE:
                if (data instanceof ResourceInfoAtom) {
                    ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) data;
                    //新增vr场景
                    if (resourceInfoAtom.blockSize == 4) {
                        // Built the same way as a material, then its layer is forced to 0.
                        // setLayer must follow the parse call, because the helper always sets
                        // layer 100. The entity goes to createAndEditNewVrBlock instead of into
                        // the current block.
                        CloudEntityData entityData = parseResourceToCloudEntityData(
                                (ResourceInfoAtom) data, "entity");
                        entityData.setLayer(0);
                        view.getPresenter().createAndEditNewVrBlock(entityData);
                    } else {
                        // Other scenes are not added here. The image is downloaded and handed to
                        // the cropper, so any scene entity comes later through the crop flow, not
                        // from this chain.
                        Observable.just((ResourceInfoAtom) data)
                                .flatMap(new Function<ResourceInfoAtom, ObservableSource<File>>() {
                                    @Override
                                    public ObservableSource<File> apply(ResourceInfoAtom info) throws Exception {
                                        // The remote URL and the local file share fileName: the
                                        // public URL prefix plus fileName is downloaded into a
                                        // file of the same relative name under the server public
                                        // dir.
                                        String url = Config.getQiniuPublicUrl() + info.fileName;
                                        File dest = FileUtil.getFile(FileUtil.getServerPublicDir(), info.fileName);
                                        return RepositoryProvider.providerDownload().download(url, dest);
                                    }
                                }).observeOn(AndroidSchedulers.mainThread())
                                .compose(view.getPresenter().<File>bindLoadingAndLife())
                                .subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        // The crop size is taken from the current block when the
                                        // download finishes. With no block properties, or when the
                                        // view's context is not an Activity, the file is
                                        // downloaded but no crop opens.
                                        Properties bp = view.getPresenter().getCurrentBlockProperties();
                                        if (bp != null && view.getContext() instanceof Activity) {
                                            // The width and height are cast to int, so a
                                            // fractional block size is truncated, e.g. 375.8
                                            // becomes 375.
                                            ImageOperateHelper.openCrop(new ContextProxy(view.getContext()), file, (int)bp.getWidth(), (int)bp.getHeight());
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Failures here are only logged. Unlike the character
                                        // branches, no toast is shown.
                                        ExceptionUtils.getDescription(throwable);
                                        LogUtils.e(throwable);
                                    }
                                });
                    }
                }
                break;
            case SCENE_ERASER:
                // The background is not cleared directly; a ClearBgCommand is passed to the
                // presenter's confirmation path.
                view.getPresenter().gotoConfirmCommend(new ClearBgCommand());
                break;
            case COLOR:
                if (data instanceof Integer) {
                    // The packed ARGB int is split into four channels scaled to floats from 0 to
                    // 1. For 0xFF808080, red, green and blue are each 128/255 ≈ 0.502 and alpha is
                    // 255/255 = 1.0.
                    int color = (Integer) data;
                    view.getPresenter().addEntityToCurrentBlock(new ColorEntityData(
                            (float) Color.red(color) / 255,
                            (float) Color.green(color) / 255,
                            (float) Color.blue(color) / 255,
                            (float) Color.alpha(color) / 255
                    ));
                }
                break;
            case MATERIAL:
                if (data instanceof ResourceInfoAtom) {
                    // Materials keep the helper's type "entity" and its default layer 100.
                    CloudEntityData entityData = parseResourceToCloudEntityData(
                            (ResourceInfoAtom) data, "entity");
                    view.getPresenter().addEntityToCurrentBlock(entityData);
                }
                break;
            case CHARACTER:
                // url stays null unless data is a ResourcePackageInfo or a CharacterInfo. Each
                // supplies its JSON data URL from a differently named field.
                String url = null;
                if (data instanceof ResourcePackageInfo) {
                    ResourcePackageInfo resourcePackageInfo = (ResourcePackageInfo) data;
                    url = resourcePackageInfo.json_data;
                }
                if (data instanceof CharacterInfo) {
                    CharacterInfo characterInfo = (CharacterInfo) data;
                    url = characterInfo.jsonData;
                }
                // An empty or missing URL skips the download entirely, so nothing is added.
                if (!TextUtils.isEmpty(url)) {
                    parseResourceToCharacterData(view, url);
                }
                break;
            case LABEL:
                if (data instanceof ResourceInfoAtom) {
                    ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) data;
                    // A label with non-empty data that does not start with "animation" becomes an
                    // editable dialogue entity. Empty data, or data starting with "animation",
                    // gives a plain cloud entity instead.
                    if (!TPUtil.isStrEmpty(resourceInfoAtom.data) && !resourceInfoAtom.data.startsWith("animation")) {
                        DialogueEntityData entityData = parseResourceToDialogueData(
                                (ResourceInfoAtom) data);
                        view.getPresenter().addEntityToCurrentBlock(entityData);
                    } else {
                        CloudEntityData cloudEntityData = parseResourceToCloudEntityData(
                                resourceInfoAtom, "entity");
                        view.getPresenter().addEntityToCurrentBlock(cloudEntityData);
                    }
                }
                break;
            case BLOCK:
                if (data instanceof ResourceInfo) {
                    ResourceInfo info = (ResourceInfo) data;
                    // Only a ResourceInfo whose obj is a StoryboardResourceInfo produces an
                    // entity; any other obj is ignored.
                    if (info.obj != null && info.obj instanceof StoryboardResourceInfo) {
                        StoryboardEntityData entityData = parseResourceToStoryboard(info, (StoryboardResourceInfo)info.obj);
                        view.getPresenter().addEntityToCurrentBlock(entityData);
                    }
                }
                break;
            case CHARACTER_ACTION:
                // Needs a ResourceInfoAtom and a selected SpCharacterData. The atom's id picks the
                // action whose parts are fetched.
                if (data instanceof ResourceInfoAtom && view.getPresenter().getCurrentSelectedMetaData() != null &&
                        view.getPresenter().getCurrentSelectedMetaData() instanceof SpCharacterData) {
                    final SpCharacterData spCharacterData = (SpCharacterData) view.getPresenter().getCurrentSelectedMetaData();
                    if (spCharacterData != null) {
                        RepositoryProvider.providerCreationRepository().getClothActionInfo(((ResourceInfoAtom) data).id)
                                .compose(view.getPresenter().<List<CharacterPartBean>>bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                                    @Override
                                    public List<CharacterPartEntityData> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                                        // This mapping runs on the main thread because observeOn
                                        // comes before map. Each bean becomes part data for the
                                        // character's current direction, so the new parts face the
                                        // same way as the character.
                                        List<CharacterPartEntityData> partEntityDataList = new ArrayList<>();
                                        for (int i = 0; i < characterPartBeans.size(); i++) {
                                            partEntityDataList.add(CreationUtil.newPartData(characterPartBeans.get(i), spCharacterData.getDirection()));
                                        }
                                        return partEntityDataList;
                                    }
                                }).subscribe(new Consumer<List<CharacterPartEntityData>>() {
                            @Override
                            public void accept(List<CharacterPartEntityData> partEntityDataList) throws Exception {
                                // replaceParts swaps in the fetched parts. The suit branch calls
                                // replaceAllParts instead.
                                spCharacterData.replaceParts(partEntityDataList);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Fetch failures show the exception description as a toast and are
                                // also logged.
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                LogUtils.e(throwable);
                            }
                        });
                    }
                }
                break;
            case CHARACTER_PART:
                // Every form of data in this branch needs a selected SpCharacterData; without one
                // the call does nothing.
                if (view.getPresenter().getCurrentSelectedMetaData() != null && view.getPresenter().getCurrentSelectedMetaData() instanceof SpCharacterData) {
                    final SpCharacterData spCharacterData = (SpCharacterData) view.getPresenter().getCurrentSelectedMetaData();
                    if (spCharacterData != null) {
                        // A List is taken as CharacterPartBean items that are already loaded, and
                        // they are converted synchronously. An element of another type fails with
                        // ClassCastException at get. The return leaves the whole method and skips
                        // the id lookup below.
                        if (data instanceof List) {
                            @SuppressWarnings("unchecked")
                            List<CharacterPartBean> characterPartBeans = (List<CharacterPartBean>) data;
                            List<CharacterPartEntityData> partEntityDataList = new ArrayList<>();
                            for (int i = 0; i < characterPartBeans.size(); i++) {
                                partEntityDataList.add(CreationUtil.newPartData(characterPartBeans.get(i), spCharacterData.getDirection()));
                            }
                            spCharacterData.replaceParts(partEntityDataList);
                            return;
                        }
                        // Otherwise the package id comes from a ResourcePackageInfo or a plain
                        // String. An empty or missing id does nothing.
                        String packageId = null;
                        if (data instanceof ResourcePackageInfo) {
                            packageId = ((ResourcePackageInfo) data).id;
                        }
                        if (data instanceof String) {
                            packageId = (String) data;
                        }
                        if (!TextUtils.isEmpty(packageId)) {
                            // Same conversion as the list case, but after a repository fetch. This
                            // chain is bound to the lifecycle without the loading indicator.
                            RepositoryProvider.providerCreationRepository().getPackagePartInfo(packageId)
                                    .compose(view.getPresenter().<List<CharacterPartBean>>bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                                        @Override
                                        public List<CharacterPartEntityData> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                                            List<CharacterPartEntityData> partEntityDataList = new ArrayList<>();
                                            for (int i = 0; i < characterPartBeans.size(); i++) {
                                                partEntityDataList.add(CreationUtil.newPartData(characterPartBeans.get(i), spCharacterData.getDirection()));
                                            }
                                            return partEntityDataList;
                                        }
                                    }).subscribe(new Consumer<List<CharacterPartEntityData>>() {
                                        @Override
                                        public void accept(List<CharacterPartEntityData> partEntityDataList) throws Exception {
                                            spCharacterData.replaceParts(partEntityDataList);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                            LogUtils.e(throwable);
                                        }
                                    });
                        }
                    }
                }
                break;
            case CHARACTER_CLOTHING_SUIT:
                if (data instanceof SuitInfo && view.getPresenter().getCurrentSelectedMetaData() != null &&
                        view.getPresenter().getCurrentSelectedMetaData() instanceof SpCharacterData) {
                    // Captured as final, so the callbacks edit the character that was selected
                    // when the suit was picked.
                    final SpCharacterData characterData = (SpCharacterData) view.getPresenter().getCurrentSelectedMetaData();
                    final SuitInfo suitInfo = (SuitInfo) data;
                    // The character's gender as an int is passed along with the suit id, so the
                    // parts fetched depend on both.
                    RepositoryProvider.providerCreationRepository().suitSpCharacter(suitInfo.id, characterData.getIntGender())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(view.getPresenter().<List<CharacterPartBean>>bindLoadingAndLife())
                            .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                                @Override
                                public List<CharacterPartEntityData> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                                    List<CharacterPartEntityData> entityDataList = new ArrayList<>();
                                    // The old parts are read when the mapping runs, not when the
                                    // suit was picked.
                                    List<CharacterPartEntityData> oldParts = characterData.getCharacterParts();
                                    int direction = characterData.getDirection();
                                    for (CharacterPartEntityData part: oldParts) {
                                        // Only old parts with category ID "2" survive the suit
                                        // change, and they come first in the new list. E.g. old
                                        // parts in categories "1", "2" and "3" plus three suit
                                        // parts give four parts, with the "2" part first.
                                        if ("2".equals(part.getCategoryID())) {
                                            entityDataList.add(part);
                                        }
                                    }
                                    for (int i = 0; i < characterPartBeans.size(); i++) {
                                        entityDataList.add(CreationUtil.newPartData(characterPartBeans.get(i), direction));
                                    }
                                    return entityDataList;
                                }
                            }).subscribe(new Consumer<List<CharacterPartEntityData>>() {
                        @Override
                        public void accept(List<CharacterPartEntityData> partEntityDataList) throws Exception {
                            // replaceAllParts gets the merged list, which already holds the kept
                            // parts.
                            characterData.replaceAllParts(partEntityDataList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
                }
                break;
            case DIRECTION:
                if (data instanceof CharacterDirection && view.getPresenter().getCurrentSelectedMetaData() != null &&
                        view.getPresenter().getCurrentSelectedMetaData() instanceof CharacterEntityData) {
                    // The direction code goes to turnToDirection. That Observable is subscribed on
                    // the io scheduler and reports back on the main thread while loading is shown.
                    int code = ((CharacterDirection) data).code;
                    ((CharacterEntityData) view.getPresenter().getCurrentSelectedMetaData()).turnToDirection(code)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(view.getPresenter().<Boolean>bindLoadingAndLife())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.d("character turn success.");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    LogUtils.e(throwable);
                                }
                            });
                }
                break;
            case FG:
                // Foreground items use type "fg_item" and the default layer 100.
                if (data instanceof ResourceInfoAtom) {
                    CloudEntityData entityData = parseResourceToCloudEntityData(
                            (ResourceInfoAtom) data, "fg_item");
                    view.getPresenter().addEntityToCurrentBlock(entityData);
                }
                break;
            case FILTER:
                if (data instanceof ResourceInfoAtom) {
                    ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) data;
                    // An empty fileName means the filter is removed: everything on layer 200 of
                    // the current block is cleared instead of adding an entity.
                    if (TextUtils.isEmpty(resourceInfoAtom.fileName)) {
                        view.getPresenter().clearLayerOfCurrentBlock(200);
                    } else {
                        CloudEntityData entityData = parseResourceToCloudEntityData(
                                resourceInfoAtom, "fg_filter");
                        // Replaces the helper's layer 100, so a new filter sits on the same layer
                        // that the empty fileName case clears.
                        entityData.setLayer(200);
                        view.getPresenter().addEntityToCurrentBlock(entityData);
                    }
                }
                break;
            case Q_CHARACTER_PART:
                // instanceof is false for null, so the selection needs no separate null check
                // here.
                if (data instanceof QResourceInfo && view.getPresenter().getCurrentSelectedMetaData() instanceof QCharacterData) {
                    QResourceInfo qResourceInfo = (QResourceInfo) data;
                    ((QCharacterData) view.getPresenter().getCurrentSelectedMetaData()).replaceQPart(qResourceInfo)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(view.getPresenter().<Boolean>bindLoadingAndLife())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.d("replace Q character part success");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    LogUtils.e(throwable);
                                }
                            });
                }
                break;
        }
    }

    static void selectResourceByBackground(@NonNull CreationMenuView menuView, @NonNull File file) {
        // The upload key is derived from the local file's name by QiniuUtil.
        final String qiniuPath = QiniuUtil.newQiniuComicBgPath(file.getName());
        // The upload emits the resulting URL paired with the image size; both are needed to build
        // the background.
        ImageUploadManager.upload(qiniuPath, file).compose(menuView.getPresenter().<Pair<String, ImageSize>>bindLoadingAndLife(null, false))
                .subscribe(new Consumer<Pair<String, ImageSize>>() {
                    @Override
                    public void accept(Pair<String, ImageSize> stringImageSizePair) throws Exception {
                        ImageSize imageSize = stringImageSizePair.second;
                        // The returned URL is passed in two argument positions of BgEntityData.
                        BgEntityData bgEntityData = new BgEntityData(
                                stringImageSizePair.first, imageSize.getWidth(), imageSize.getHeight(),
                                stringImageSizePair.first
                        );
                        // The file-changed time is refreshed before the entity is logged and
                        // added.
                        bgEntityData.invalidateFileChangedTime();
                        // These debug lines report the local path, whether that file exists, the
                        // size and the URL; they do not change the result.
                        LogUtils.d("file="+bgEntityData.getLocalFile().getAbsolutePath()+", "+FileUtils.exists(bgEntityData.getLocalFile())+"  size="+imageSize);
                        LogUtils.d("url="+bgEntityData.getFileUrl());
                        // No observeOn is set in this chain, so this runs on whatever thread the
                        // upload emits on.
                        menuView.getPresenter().addEntityToCurrentBlock(bgEntityData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    static void selectResourceByAlbumBackground(@NonNull CreationMenuView menuView, @NonNull File file) {
        final String qiniuPath = QiniuUtil.newQiniuComicBgPath(file.getName());
        // Same as selectResourceByBackground, except that the upload is given
        // UploadConfig.fromGlobalSettings(); the rest of the chain matches.
        ImageUploadManager.upload(qiniuPath, file, UploadConfig.fromGlobalSettings())
                .compose(menuView.getPresenter().<Pair<String, ImageSize>>bindLoadingAndLife(null, false))
                .subscribe(new Consumer<Pair<String, ImageSize>>() {
                    @Override
                    public void accept(Pair<String, ImageSize> stringImageSizePair) throws Exception {
                        ImageSize imageSize = stringImageSizePair.second;
                        BgEntityData bgEntityData = new BgEntityData(
                                stringImageSizePair.first, imageSize.getWidth(), imageSize.getHeight(),
                                stringImageSizePair.first
                        );
                        bgEntityData.invalidateFileChangedTime();
                        LogUtils.d("file="+bgEntityData.getLocalFile().getAbsolutePath()+", "+FileUtils.exists(bgEntityData.getLocalFile())+"  size="+imageSize);
                        LogUtils.d("url="+bgEntityData.getFileUrl());
                        menuView.getPresenter().addEntityToCurrentBlock(bgEntityData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }


    /**
     * Builds a storyboard entity with a fixed 300 by 375 size, whatever the resource. The first
     * image goes in the main image slot, and the second and third images are passed last, along
     * with info's name and id and obj's id.
     */
    private static StoryboardEntityData parseResourceToStoryboard(ResourceInfo info, StoryboardResourceInfo obj) {
        StoryboardEntityData data = new StoryboardEntityData(null, 300, 375, obj.data_img1,
                info.name, "", obj.id, "", info.id, obj.data_img2, obj.data_img3);
        return data;
    }

    private static DialogueEntityData parseResourceToDialogueData(ResourceInfoAtom data) {
        // Font size 12 is given twice, once as the string "12" and once as an int. The text starts
        // as a prompt asking the user to enter text and the color is black. Font family and font
        // URL come from CreationUtil's current font, and data.limit is passed through unchanged.
        DialogueEntityData entityData = new DialogueEntityData(
                data.data, data.width, data.height,
                data.fileName, data.name, String.valueOf(12),
                "", data.id,
                "请输入文字",
                "#000000",
                CreationUtil.getCurrentFontFamily(),
                12,
                CreationUtil.getCurrentFontUrl(), data.limit
        );
        // Dialogues use layer 100, the same default the cloud helper sets.
        entityData.setLayer(100);
        return entityData;
    }

    /**
     * Public, unlike the other helpers. Copies the position, fps, frames and animated flag from
     * the atom onto a new entity of the given type, then sets layer 100. A caller that needs
     * another layer must set it after this returns.
     */
    public static CloudEntityData parseResourceToCloudEntityData(ResourceInfoAtom data, String type) {
        CloudEntityData entityData = new CloudEntityData(type, data.data,
                data.width, data.height, data.fileName, data.name, null, null, data.id);
        entityData.setX(data.x);
        entityData.setY(data.y);
        entityData.setFps(data.fps);
        entityData.setFrames(data.frames);
        entityData.setIsAnimated(data.isAnimated);
        // When isAnimated is 1, the width is divided by the frame column count and the height by
        // the row count. E.g. 800x400 with 4 columns and 2 rows gives 200x200. The counts are read
        // after setFrames, so that call has to come first.
        if (data.isAnimated == 1) {
            entityData.setWidth(entityData.getWidth() / entityData.getFrameCol());
            entityData.setHeight(entityData.getHeight() / entityData.getFrameRow());
        }
        entityData.setLayer(100);
        return entityData;
    }

    /**
     * Downloads the character JSON, deserializes it off the main thread and adds the result to the
     * current block.
     */
    private static void parseResourceToCharacterData(final CreationMenuView view, @NonNull String url) {
        // The fixed URL is used only for the download. The local path is built from the Qiniu path
        // of the url as passed in, so fixing the URL does not change where the file is stored.
        String fixedUrl = QiniuUtil.fixQiniuServerUrl(url);
        File dest = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(url));
        RepositoryProvider.providerDownload().download(fixedUrl, dest)
                .observeOn(Schedulers.io())
                .map(new Function<File, CharacterEntityData>() {
                    @Override
                    public CharacterEntityData apply(File file) throws Exception {
                        return CreationDataFactory.get().deserializeCharacter(file);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getPresenter().<CharacterEntityData>bindLoadingAndLife())
                .subscribe(new Consumer<CharacterEntityData>() {
                    @Override
                    public void accept(CharacterEntityData characterEntityData) throws Exception {
                        view.getPresenter().addEntityToCurrentBlock(characterEntityData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // As in the scene download, failures are only logged and no toast is
                        // shown.
                        ExceptionUtils.getDescription(throwable);
                        LogUtils.e(throwable);
                    }
                });
    }
}
