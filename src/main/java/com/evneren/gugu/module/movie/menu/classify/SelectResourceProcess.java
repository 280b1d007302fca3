/*
 * Turns a resource picked in the creation menu into an edit of the current block, or into a screen
 * that later produces one. selectResource switches on the ResourceType: some cases build cloud,
 * dialogue, color or storyboard entity data at once, others download a scene or character file
 * first, and others open an image chooser, the cloud shop dialog or the character gallery. Flows
 * that leave the screen come back through onActivityResult, which the host must forward. There, a
 * chosen image opens a crop screen, and the cropped file is renamed into the server directory,
 * uploaded, and added as a BgEntityData. Nothing is stored between calls: every step works through
 * the bridge and menu view passed in.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.StoryboardResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.creation.command.ClearBgCommand;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.sort.CharacterSortActivity;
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
import java.util.List;

class SelectResourceProcess {
    /**
     * onActivityResult matches results by these values alone, so they must not clash with other
     * request codes the host forwards; the second chooser and crop pair uses the literals 46411
     * and 46412 inline instead.
     */
    private final static int REQUEST_CODE_CHOOSE_IMAGE = 46031;
    private final static int REQUEST_CODE_CROP_IMAGE = 46032;
    private final static int REQUEST_CODE_CHARACTER = 46033;

    private SelectResourceProcess() {
    }

    /**
     * Returns silently if any argument is null. Each case checks the runtime type of data and
     * ignores values that don't match, except COLOR and GOTO_CLOUD_SHOP, which cast at once and so
     * require an Integer and a Pair.
     */
    public static void selectResource(ResourceType type, Object data, final IBlockEditorBridge bridge, final BaseClassifyMenuView classifyMenuView) {
        if (type == null || data == null || bridge == null || classifyMenuView == null) {
            return;
        }

        // The current children menu and node view are collapsed before the switch runs, so this
        // happens for every type, including those that only open another screen.
        IChildrenMenuView delegate = classifyMenuView.getCurrentChildrenMenuView();
        if (delegate != null) {
            delegate.setExpanded(false);
        }

        INodeView nodeView = classifyMenuView.getCurrentNodeView();
        if (nodeView != null) {
            nodeView.setExpanded(false);
        }

        switch (type) {
            case SCENE:
                if (data instanceof ResourceInfoAtom) {
                    // Scene flow: download the atom's file, open the crop screen at the block
                    // size, then finish in onActivityResult under REQUEST_CODE_CROP_IMAGE, which
                    // uploads the crop as the background.
                    Observable.just((ResourceInfoAtom)data)
                            .flatMap(new Function<ResourceInfoAtom, ObservableSource<File>>() {
                                @Override
                                public ObservableSource<File> apply(ResourceInfoAtom resourceInfoAtom) throws Exception {
                                    String url = Config.getQiniuPublicUrl() + resourceInfoAtom.fileName;
                                    // The local copy is kept in the server public directory under
                                    // the same fileName that is appended to the public URL prefix.
                                    File dst = FileUtil.getFile(FileUtil.getServerPublicDir(), resourceInfoAtom.fileName);
                                    return RepositoryProvider.providerDownload().download(url, dst);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bridge.bindLoadingAndLife())
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) {
                                    // Without block properties there is no crop target size, so
                                    // the downloaded file is left unused.
                                    Properties properties = bridge.getCurrentBlockProperties();
                                    if (properties == null) {
                                        return;
                                    }
                                    if (classifyMenuView.getContext() instanceof Activity) {
                                        // Crop size is the block size cast to int, so a 300.7 x
                                        // 375.2 block asks for a 300 x 375 crop.
                                        ImageOperateHelper.openCrop(new ContextProxy((Activity) classifyMenuView.getContext()),
                                                file, (int)properties.getWidth(), (int)properties.getHeight(), REQUEST_CODE_CROP_IMAGE);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // Download errors are only logged here, with no toast, unlike
                                    // the background upload paths.
                                    ExceptionUtils.getDescription(throwable);
                                    LogUtils.e(throwable);
                                }
                            });
                }
                break;
            // An Integer data equal to 46411 starts the second chain, 46411 then 46412, which
            // uploads through selectResourceByAlbumBackground; any other data uses
            // REQUEST_CODE_CHOOSE_IMAGE. The chooser is asked for one image.
            case SCENE_PHOTO:
                if (classifyMenuView.getContext() instanceof Activity) {
                    if (data instanceof Integer && ((Integer)data) == 46411) {
                        ImageOperateHelper.openChoose(new ContextProxy(classifyMenuView.getContext()), 1, 46411);
                    } else {
                        ImageOperateHelper.openChoose(new ContextProxy(classifyMenuView.getContext()), 1, REQUEST_CODE_CHOOSE_IMAGE);
                    }
                }
                break;
            case CHARACTER:
                // The JSON URL comes from ResourcePackageInfo.json_data or CharacterInfo.jsonData;
                // for other data types, or an empty URL, nothing is loaded.
                String jsonUrl = null;
                if (data instanceof ResourcePackageInfo) {
                    jsonUrl = ((ResourcePackageInfo) data).json_data;
                }
                if (data instanceof CharacterInfo) {
                    jsonUrl = ((CharacterInfo) data).jsonData;
                }
                if (!TextUtils.isEmpty(jsonUrl)) {
                    parseResourceToCharacterData(jsonUrl, bridge);
                }
                break;
            case MATERIAL:
                if (data instanceof ResourceInfoAtom) {
                    // Materials become cloud entities of type "entity" on layer 100, the default
                    // set by parseResourceToCloudEntityData.
                    bridge.addEntityToCurrentBlock(parseResourceToCloudEntityData((ResourceInfoAtom) data, "entity"));
                }
                break;
            case LABEL:
                if (data instanceof ResourceInfoAtom) {
                    ResourceInfoAtom atom = (ResourceInfoAtom) data;

                    // 如果为动画标签，则以云存贮实体方式添加进去，否则以对话框实体的方式添加进去
                    // 动画标签会以 "animation" 前缀开头
                    if (TPUtil.isStrEmpty(atom.data) || atom.data.startsWith("animation")) {
                        // Data that TPUtil.isStrEmpty reports empty also takes this cloud-entity
                        // path, not only data starting with "animation".
                        bridge.addEntityToCurrentBlock(parseResourceToCloudEntityData(atom, "entity"));
                    } else {
                        bridge.addEntityToCurrentBlock(parseResourceToDialogueData(atom));
                    }
                }
                break;
            case FG:
                if (data instanceof ResourceInfoAtom) {
                    // Foreground items use entity type "fg_item" and keep the default layer 100.
                    bridge.addEntityToCurrentBlock(parseResourceToCloudEntityData((ResourceInfoAtom) data, "fg_item"));
                }
                break;
            case FILTER:
                if (data instanceof  ResourceInfoAtom) {
                    ResourceInfoAtom atom = (ResourceInfoAtom) data;
                    // An atom with an empty fileName stands for "no filter" and clears layer 200
                    // of the block. Any other atom is added on that same layer 200, overriding the
                    // helper's 100, so the clear call removes it.
                    if (TextUtils.isEmpty(atom.fileName)) {
                        bridge.clearLayerOfCurrentBlock(200);
                    } else{
                        CloudEntityData cloudEntityData = parseResourceToCloudEntityData(atom, "fg_filter");
                        cloudEntityData.setLayer(200);
                        bridge.addEntityToCurrentBlock(cloudEntityData);
                    }
                }
                break;
            case COLOR:
                // data must be a packed ARGB Integer. Each channel is scaled to 0..1, so
                // 0xFF336699 gives red 0.2, green 0.4, blue 0.6 and alpha 1.0.
                int color = (Integer) data;
                bridge.addEntityToCurrentBlock(new ColorEntityData(
                        Color.red(color) / 255f,
                        Color.green(color) / 255f,
                        Color.blue(color) / 255f,
                        Color.alpha(color) / 255f
                ));
                break;
            case SCENE_ERASER:
                // data is not read here; the bridge receives a new ClearBgCommand through
                // gotoConfirmCommend.
                bridge.gotoConfirmCommend(new ClearBgCommand());
                break;
            case GOTO_CLOUD_SHOP:
                // data must be a Pair of two Integers, resource type first and id second, which
                // are unboxed into ints.
                Pair<Integer, Integer> castPair = (Pair<Integer, Integer>) data;
                int resType = castPair.first;
                int resId = castPair.second;
                if (classifyMenuView.getContext() instanceof FragmentActivity) {
                    CloudDialogFragment.newInstance("1", resType, resId)
                            .setCallback(new OnResultCallback<Pair<ResourceType, ResourceInfoAtom>>() {
                                @Override
                                public void onResult(Pair<ResourceType, ResourceInfoAtom> pair) {
                                    // An item chosen in the shop goes back through this same
                                    // switch with its own type and atom; a null type or atom stops
                                    // at the null check.
                                    selectResource(pair.first, pair.second, bridge, classifyMenuView);
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (classifyMenuView.getMenuRootView() != null) {
                                        // Closing the shop dialog refreshes the menu root, whether
                                        // or not anything was chosen.
                                        classifyMenuView.getMenuRootView().update();
                                    }
                                }
                            })
                            .show(((FragmentActivity) classifyMenuView.getContext()).getSupportFragmentManager(), "");
                }
                break;
            case GOTO_CHARACTER_GALLERY:
                if (classifyMenuView.getContext() instanceof Activity) {
                    // The gallery answers with REQUEST_CODE_CHARACTER, and only RESULT_OK
                    // refreshes the menu in onActivityResult.
                    SpCharacterGalleryActivity.openFromCreateMenu((Activity) classifyMenuView.getContext(), REQUEST_CODE_CHARACTER);
                }
                break;
            case BLOCK:
                // Only a ResourceInfo whose obj is a StoryboardResourceInfo is used; the two are
                // combined into one storyboard entity.
                if (data instanceof ResourceInfo && ((ResourceInfo)data).obj != null && ((ResourceInfo)data).obj instanceof StoryboardResourceInfo) {
                    ResourceInfo resourceInfo = (ResourceInfo) data;
                    StoryboardResourceInfo info = (StoryboardResourceInfo) (resourceInfo).obj;
                    bridge.addEntityToCurrentBlock(parseResourceToStoryboard(resourceInfo, info));
                }
                break;
        }
    }

    /**
     * Uploads the file to the path newQiniuComicBgPath builds from its name. On success, the
     * returned string is passed as both the first and last BgEntityData argument, together with
     * the returned image width and height. Errors show a toast and are logged.
     */
    private static void selectResourceByBackground(@NonNull File file, final IBlockEditorBridge bridge) {
        if (bridge == null) {
            return;
        }
        ImageUploadManager.upload(QiniuUtil.newQiniuComicBgPath(file.getName()), file)
                .compose(bridge.bindLoadingAndLife(null, false))
                .subscribe(new Consumer<android.util.Pair<String, ImageSize>>() {
                    @Override
                    public void accept(android.util.Pair<String, ImageSize> stringImageSizePair) {
                        ImageSize imageSize = stringImageSizePair.second;
                        BgEntityData entityData = new BgEntityData(stringImageSizePair.first, imageSize.getWidth(), imageSize.getHeight(), stringImageSizePair.first);
                        // invalidateFileChangedTime is called on each new entity before the bridge
                        // adds it.
                        entityData.invalidateFileChangedTime();
                        bridge.addEntityToCurrentBlock(entityData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Same as selectResourceByBackground, except the upload is given an UploadConfig from
     * UploadConfig.fromGlobalSettings().
     */
    private static void selectResourceByAlbumBackground(@NonNull File file, final IBlockEditorBridge bridge) {
        if (bridge == null) {
            return;
        }
        UploadConfig config = UploadConfig.fromGlobalSettings();
        ImageUploadManager.upload(QiniuUtil.newQiniuComicBgPath(file.getName()), file, config)
                .compose(bridge.bindLoadingAndLife(null, false))
                .subscribe(new Consumer<android.util.Pair<String, ImageSize>>() {
                    @Override
                    public void accept(android.util.Pair<String, ImageSize> stringImageSizePair) {
                        ImageSize imageSize = stringImageSizePair.second;
                        BgEntityData entityData = new BgEntityData(stringImageSizePair.first, imageSize.getWidth(), imageSize.getHeight(), stringImageSizePair.first);
                        entityData.invalidateFileChangedTime();
                        bridge.addEntityToCurrentBlock(entityData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Returns true when a result was handled here, checking the chooser, crop, gallery, sort, 3002
     * and 1005 codes in that order. Both crop codes return true even without output, the chooser
     * codes only if handleChooseOnResult accepts the result, and the 1005 branch refreshes but
     * still returns false.
     */
    public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data,
                                           final IBlockEditorBridge bridge, final BaseClassifyMenuView classifyMenuView) {
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            if (ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> files) {
                    if (files == null || files.isEmpty()) {
                        return;
                    }
                    // Only the first chosen file is used.
                    final File chooseFile = files.get(0);
                    if (classifyMenuView.getContext() instanceof Activity) {
                        // The crop opens 70 ms later through the menu view's postDelayed. The
                        // block properties and context are read when it runs, not when the image
                        // was chosen.
                        classifyMenuView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Properties properties = bridge.getCurrentBlockProperties();
                                if (properties == null) {
                                    return;
                                }
                                if (classifyMenuView.getContext() instanceof Activity) {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) classifyMenuView.getContext()),
                                            chooseFile, (int)properties.getWidth(), (int)properties.getHeight(), REQUEST_CODE_CROP_IMAGE);
                                }
                            }
                        }, 70);
                    }
                }
            })) {
                return true;
            }
        }

        if (requestCode == 46411) {
            // Mirrors the chain above, but the crop goes out under 46412, so its result reaches
            // selectResourceByAlbumBackground.
            if (ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> files) {
                    if (files == null || files.isEmpty()) {
                        return;
                    }
                    final File chooseFile = files.get(0);
                    if (classifyMenuView.getContext() instanceof Activity) {
                        classifyMenuView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Properties properties = bridge.getCurrentBlockProperties();
                                if (properties == null) {
                                    return;
                                }
                                if (classifyMenuView.getContext() instanceof Activity) {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) classifyMenuView.getContext()),
                                            chooseFile, (int)properties.getWidth(), (int)properties.getHeight(), 46412);
                                }
                            }
                        }, 70);
                    }
                }
            })) {
                return true;
            }
        }

        if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            File file = ImageOperateHelper.getCropOutput(data);
            // A missing crop output, for example when cropping is cancelled, skips the upload but
            // still returns true below.
            if (FileUtils.exists(file)) {
                // Each crop is moved to a new name in the server directory, built from
                // SecureUtil.getRandomInt(), before it is uploaded.
                File dst = FileUtil.getFile(
                                FileUtil.getServerDir(),
                                QiniuUtil.newQiniuMovieCustomTitlePath(
                                        QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt())
                                )
                        );
                FileUtils.rename(file, dst);
                selectResourceByBackground(dst, bridge);
                if (classifyMenuView.getMenuRootView() != null) {
                    // The operation view closes in this branch and is not tied to the upload's
                    // callbacks.
                    classifyMenuView.getMenuRootView().closeOperationView();
                }
            }
            return true;
        }

        if (requestCode == 46412) {
            File file = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(file)) {
                File dst = FileUtil.getFile(
                        FileUtil.getServerDir(),
                        QiniuUtil.newQiniuMovieCustomTitlePath(
                                QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt())
                        )
                );
                FileUtils.rename(file, dst);
                selectResourceByAlbumBackground(dst, bridge);
                if (classifyMenuView.getMenuRootView() != null) {
                    classifyMenuView.getMenuRootView().closeOperationView();
                }
            }
            return true;
        }

        // Only RESULT_OK is handled; other results from the gallery fall through to the later
        // checks.
        if (requestCode == REQUEST_CODE_CHARACTER && resultCode == Activity.RESULT_OK) {
            if (classifyMenuView.getMenuRootView() != null) {
                classifyMenuView.getMenuRootView().update();
            }
            return true;
        }

        // CharacterSortActivity.handleOnResult decides whether the request code is its own; the
        // menu refreshes only when the callback reports a delete.
        if (CharacterSortActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean isDelete) {
                if (isDelete && classifyMenuView.getMenuRootView() != null) {
                    classifyMenuView.getMenuRootView().update();
                }
            }
        })) {
            return true;
        }

        // Results with request code 3002 and RESULT_OK only refresh the menu root.
        if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
            if (classifyMenuView.getMenuRootView() != null) {
                classifyMenuView.getMenuRootView().update();
            }
            return true;
        }

        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            if (classifyMenuView.getMenuRootView() != null) {
                classifyMenuView.getMenuRootView().update();
            }
        }

        // false tells the caller the result was not handled here.
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void parseResourceToCharacterData(@NonNull String jsonUrl, final IBlockEditorBridge bridge) {
        if (bridge == null) {
            return;
        }
        String fixUrl = QiniuUtil.fixQiniuServerUrl(jsonUrl);
        String qiniuPath = QiniuUtil.getQiniuPathFromUrl(jsonUrl);
        File dst = FileUtil.getFile(FileUtil.getServerDir(), qiniuPath);
        RepositoryProvider.providerDownload()
                .download(fixUrl, dst)
                .observeOn(Schedulers.io())
                .map(new Function<File, CharacterEntityData>() {
                    @Override
                    public CharacterEntityData apply(File srcFile) throws Exception {
                        return CreationDataFactory.get().deserializeCharacter(srcFile);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bridge.<CharacterEntityData>bindLoadingAndLife())
                .subscribe(new Consumer<CharacterEntityData>() {
                    @Override
                    public void accept(CharacterEntityData characterEntityData) {
                        bridge.addEntityToCurrentBlock(characterEntityData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ExceptionUtils.getDescription(throwable);
                        LogUtils.e(throwable);
                    }
                });
    }


    private static CloudEntityData parseResourceToCloudEntityData(ResourceInfoAtom data, String entityType) {
        // Copies the atom's data, size, fileName, name and id into a cloud entity of the given
        // type, passing null for the two arguments after the name.
        CloudEntityData cloudEntityData = new CloudEntityData(entityType, data.data, data.width, data.height, data.fileName, data.name, null, null, data.id);
        cloudEntityData.setX(data.x);
        cloudEntityData.setY(data.y);
        cloudEntityData.setFps(data.fps);
        cloudEntityData.setFrames(data.frames);
        cloudEntityData.setIsAnimated(data.isAnimated);
        // For an animated atom (isAnimated == 1), the size set so far is divided by getFrameCol
        // and getFrameRow, read after setFrames has run. For example, 400 x 200 with 4 columns and
        // 2 rows gives 100 x 100.
        if(data.isAnimated == 1){
            cloudEntityData.setWidth(cloudEntityData.getWidth() / cloudEntityData.getFrameCol());
            cloudEntityData.setHeight(cloudEntityData.getHeight() / cloudEntityData.getFrameRow());
        }
        // Layer 100 is the default for every cloud entity; the FILTER case overrides it
        // afterwards.
        cloudEntityData.setLayer(100);
        return cloudEntityData;
    }

    private static DialogueEntityData parseResourceToDialogueData(ResourceInfoAtom data) {
        // Starts the dialogue with a fixed prompt text in #000000, at size 12 (given both as "12"
        // and 12), with the current font family and font URL from CreationUtil and the atom's
        // limit.
        DialogueEntityData dialogueEntityData = new DialogueEntityData(data.data,
                data.width,
                data.height,
                data.fileName,
                data.name,
                String.valueOf(12),
                "",
                data.id,
                "请输入文字", "#000000",
                CreationUtil.getCurrentFontFamily(), 12, CreationUtil.getCurrentFontUrl(), data.limit);
        dialogueEntityData.setLayer(100);
        return dialogueEntityData;
    }

    private static StoryboardEntityData parseResourceToStoryboard(ResourceInfo resourceInfo, StoryboardResourceInfo info) {
        // Storyboards always start at a fixed 300 x 375. The three images come from data_img1 to
        // data_img3, and ids and the name come from both info and resourceInfo.
        return new StoryboardEntityData(null, 300, 375, info.data_img1, resourceInfo.name, "", info.id, "", resourceInfo.id, info.data_img2, info.data_img3);
    }
}
