/*
 * Builds the scene-setting ("tableau") classify menu: a left column of tabs that swap child menus,
 * plus handlers that turn picked resources into entities on the current block through the
 * IBlockEditorBridge. Most resource types are converted straight into entity data at layer 100, or
 * layer 200 for filters. A scene resource takes a longer path: selectResource downloads it, opens
 * a crop screen sized to the current block, onActivityResult_2 moves the cropped file into the
 * server directory, and selectResourceByBackground uploads it and adds a background entity once
 * the upload reports completion. Without a bridge, every resource action returns early.
 */
package com.evneren.gugu.modules.creation.menu.classify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.intent.ContextProxy;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.app.DisplayUtils;
import com.evneren.gugu.libraries.common.BitmapUtils;
import com.evneren.gugu.libraries.common.FileUtils;
import com.evneren.gugu.libraries.common.ImageSize;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.menu.children.node.ResourcePackageNodeView;
import com.evneren.gugu.modules.creation.menu.children.tableau.EffectsChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.tableau.EnvironmentChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.tableau.FilterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.tableau.LineChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.tableau.TransitionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

//布景
public class TableauMenuView extends BaseClassifyMenuView implements View.OnClickListener{
    /**
     * Request code shared by the crop launch in selectResource and the match in
     * onActivityResult_2, so a crop result can be recognised when it comes back.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 0xb3d9;
    /**
     * This constructor leaves bridge null, so selectResource and selectResourceByBackground return
     * at once, and the OK tab hands a null bridge to showHappeningMenu.
     */
    public TableauMenuView(@NonNull Context context) {
        super(context);
        // The transition tab is the child menu shown first.
        showChildrenMenuView(R.id.tv_menu_transition);
    }

    /**
     * Editor link used to read the current block's properties, bind loading and lifecycle to
     * streams, and add or clear entities; it is null when the one-argument constructor is used.
     */
    private IBlockEditorBridge bridge;
    public TableauMenuView(@NonNull Context context, IBlockEditorBridge bridge) {
        super(context);
        this.bridge = bridge;
        showChildrenMenuView(R.id.tv_menu_transition);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_creation_menu_classify_tableau, null);
        View.OnClickListener onClickListener = this;
        // Every tab, the OK tab included, routes to onClick, which forwards the view id to
        // showChildrenMenuView.
        view.findViewById(R.id.tv_menu_transition).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_menu_environment).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_menu_effects).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_menu_line).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_menu_filter).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_menu_ok).setOnClickListener(onClickListener);
        //左侧菜单宽度为屏幕六分之一减去分隔线
        ViewGroup layoutLeftMenu = view.findViewById(R.id.layout_left_menu);
        for(int index = 0; index < layoutLeftMenu.getChildCount(); index++){
            View child = layoutLeftMenu.getChildAt(index);
            if(child instanceof TextView) {//只对TextView类型的菜单进行适配
                // For example, on a 1080-pixel-wide screen where 1dp is 3 pixels, each tab gets
                // 1080 / 6 - 3 = 177 pixels.
                child.getLayoutParams().width = DisplayUtils.getWidthPixels() / 6 - DisplayUtils.dp2px(1);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        showChildrenMenuView(v.getId());
    }

    /**
     * Maps a tab id to a new child menu. The OK tab and any id not listed return null; the OK tab
     * also switches the root view to the happening menu, or clears the selected entity when the
     * root is not a movie menu.
     */
    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int resId) {
        IChildrenMenuView childrenMenuView = null;
        switch (resId){
            case R.id.tv_menu_ok:
                if(getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView) getMenuRootView()).showHappeningMenu(bridge);
                }else {
                    getMenuRootView().cancelSelectEntity();
                }
                break;
            case R.id.tv_menu_transition:
                childrenMenuView = new TransitionChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_environment:
                childrenMenuView = new EnvironmentChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_effects:
                childrenMenuView = new EffectsChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_line:
                childrenMenuView = new LineChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_filter:
                childrenMenuView = new FilterChildrenMenuView(getContext());
                break;
        }
        return childrenMenuView;
    }

    /**
     * Any open node view is closed before the package view is shown, and the current child menu is
     * hidden so the package view takes its place.
     */
    public void showResourcePackage(ResourcePackageInfo packageInfo) {
        closeNodeView();
        showNodeView(new ResourcePackageNodeView(getContext(), packageInfo));
        if(currentChildrenMenuView != null){
            currentChildrenMenuView.setVisible(false);
        }
    }

    /**
     * Completes the scene flow begun in selectResource by taking the cropped image, renaming it
     * into the server directory under a new randomly numbered title path, and handing it to
     * selectResourceByBackground.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_CROP_IMAGE){
            File outputFile = ImageOperateHelper.getCropOutput(data);
            // Only a crop output that exists on disk is used; otherwise nothing is added, but the
            // request is still reported as handled.
            if(FileUtils.exists(outputFile)){
                String fileName = QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt());
                File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newQiniuMovieCustomTitlePath(fileName));
                FileUtils.rename(outputFile, file);
                selectResourceByBackground(file);
                if(getMenuRootView() != null){
                    getMenuRootView().closeOperationView();
                }
            }
            // Returning true for the crop code keeps the result from reaching the base class;
            // every other code is passed up.
            return true;
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Central dispatch for picked resources. Nothing happens when the bridge, type or resource is
     * null, or when a resource is not a ResourceInfoAtom, except in the cloud-shop case, which
     * expects a pair instead.
     */
    public void selectResource(ResourceType type, final Object resource) {
        if(bridge == null || type == null || resource == null) return;
        switch (type){
            case SCENE:
                if(resource instanceof ResourceInfoAtom) {
                    final ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) resource;
                    // Download runs inside flatMap, and the result is observed on the main thread
                    // because the crop screen is opened from the subscriber.
                    Observable.just(resourceInfoAtom)
                            .flatMap(new Function<ResourceInfoAtom, ObservableSource<File>>() {
                                @Override
                                public ObservableSource<File> apply(ResourceInfoAtom resourceInfoAtom) throws Exception {
                                    // The download URL is the public base URL from Config followed
                                    // by the file name, and the file is saved under the same name
                                    // in the server public directory.
                                    String url = Config.getQiniuPublicUrl() + resourceInfoAtom.fileName;
                                    File file = FileUtil.getFile(FileUtil.getServerPublicDir(), resourceInfoAtom.fileName);
                                    return RepositoryProvider.providerDownload().download(url, file);
                                }
                            }).observeOn(AndroidSchedulers.mainThread())
                            .compose(bridge.<File>bindLoadingAndLife())
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) throws Exception {
                                    Properties properties = bridge.getCurrentBlockProperties();
                                    // Crop opens only when the current block has properties and
                                    // the context is an Activity; the crop size is the block width
                                    // and height cut to ints.
                                    if(properties != null && getContext() instanceof Activity)
                                        ImageOperateHelper.openCrop(new ContextProxy((Activity) getContext()), file,
                                                (int) properties.getWidth(), (int) properties.getHeight(), REQUEST_CODE_CROP_IMAGE);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Download errors are only logged; the description is computed
                                    // but no toast is shown.
                                    ExceptionUtils.getDescription(throwable);
                                    LogUtils.e(throwable);
                                }
                            });
                }
                break;
            case MATERIAL:
                if(resource instanceof ResourceInfoAtom) {
                    CloudEntityData data = parseResourceToCloudEntityData(
                            (ResourceInfoAtom) resource, "entity");
                    bridge.addEntityToCurrentBlock(data);
                }
                break;
            case LABEL:
                if(resource instanceof ResourceInfoAtom) {
                    ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) resource;
                    // A label with empty data, or data beginning with "animation", is added as a
                    // plain cloud entity; any other label becomes an editable dialogue entity.
                    if(TPUtil.isStrEmpty(resourceInfoAtom.data) || resourceInfoAtom.data.startsWith("animation")){
                        CloudEntityData cloudEntityData = parseResourceToCloudEntityData(resourceInfoAtom,
                                "entity");
                        bridge.addEntityToCurrentBlock(cloudEntityData);
                    }else {
                        DialogueEntityData entityData = parseResourceToDialogueData(resourceInfoAtom);
                        bridge.addEntityToCurrentBlock(entityData);
                    }
                }
                break;
            case FG:
                if(resource instanceof ResourceInfoAtom) {
                    CloudEntityData data = parseResourceToCloudEntityData(
                            (ResourceInfoAtom) resource, "fg_item");
                    bridge.addEntityToCurrentBlock(data);
                }
                break;
            case FILTER:
                if(resource instanceof ResourceInfoAtom) {
                    ResourceInfoAtom resInfoAtom = (ResourceInfoAtom) resource;
                    //如果滤镜没有名字, 那么认为是删除滤镜
                    if(TextUtils.isEmpty(resInfoAtom.fileName)){
                        bridge.clearLayerOfCurrentBlock(200);
                        break;
                    }
                    CloudEntityData data = parseResourceToCloudEntityData(
                            resInfoAtom, "fg_filter");
                    // Layer 200 overrides the layer 100 set by parseResourceToCloudEntityData,
                    // which places filters in the layer that the empty-name case clears.
                    data.setLayer(200);
                    bridge.addEntityToCurrentBlock(data);
                }
                break;
            case GOTO_CLOUD_SHOP:
                // Here the resource must be a pair of category id and column id.
                Pair<Integer, Integer> pair = (Pair<Integer, Integer>) resource;
                int categoryId = pair.first;
                int columnId = pair.second;
                // The shop dialog is shown only when the context is a FragmentActivity, because it
                // needs the support fragment manager.
                if(getContext() instanceof FragmentActivity) {
                    CloudDialogFragment.newInstance("1", categoryId, columnId)
                            .setCallback(new OnResultCallback<Pair<ResourceType, ResourceInfoAtom>>() {
                                @Override
                                public void onResult(Pair<ResourceType, ResourceInfoAtom> result) {
                                    // A resource picked in the shop goes back through
                                    // selectResource, so it is applied just as if it had been
                                    // picked from this menu.
                                    selectResource(result.first, result.second);
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(getMenuRootView() != null){
                                //关闭云端商店后刷新菜单
                                getMenuRootView().update();
                            }
                        }
                    })
                            .show(((FragmentActivity) getContext()).getSupportFragmentManager(),"");
                }
                break;
        }
    }

    //自定义背景
    private void selectResourceByBackground(@NonNull final File file){
        // Uploads the cropped file to a comic background path named after the file; the
        // subscription is bound to the bridge's loading and lifecycle handling.
        if(bridge == null) return;
        FileUploadManager.upload(QiniuUtil.newQiniuComicBgPath(file.getName()), file)
                .compose(bridge.<UploadInfo>bindLoadingAndLife())
                .subscribe(new Consumer<UploadInfo>() {
                    @Override
                    public void accept(UploadInfo uploadInfo) throws Exception {
                        //上传完成后按图片实际尺寸添加背景
                        if(uploadInfo.percent == 1){
                            // Width and height are read from the local file on disk, so the
                            // background matches the real image size and not the crop request.
                            ImageSize imageSize = BitmapUtils.getImageSize(file.getAbsolutePath());
                            BgEntityData bgEntityData = new BgEntityData(uploadInfo.saveKey, imageSize.getWidth(), imageSize.getHeight(), uploadInfo.saveKey);
                            bgEntityData.invalidateFileChangedTime();
                            bridge.addEntityToCurrentBlock(bgEntityData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Upload failures are shown to the user as a toast and logged.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Copies position, frame rate, frame count and the animated flag from the resource into a
     * cloud entity stored under the given catalog name, then puts it on layer 100.
     */
    private static CloudEntityData parseResourceToCloudEntityData(ResourceInfoAtom resource, String catalogFileName){
        CloudEntityData data = new CloudEntityData(catalogFileName, resource.data, resource.width,
                        resource.height, resource.fileName, resource.name,
                        null, null,
                        resource.id);
        data.setX(resource.x);
        data.setY(resource.y);
        data.setFps(resource.fps);
        data.setFrames(resource.frames);
        data.setIsAnimated(resource.isAnimated);
        // For animated resources the entity size is turned from the size of the whole sheet into
        // the size of one frame; for example, a sheet 800 wide with a frame column count of 4
        // gives a width of 200, and the height is divided by the frame row count in the same way.
        if(resource.isAnimated == 1){
            //resource里的宽高是原图大小, 而cloudEntityData里是单张图片大小
            data.setWidth(data.getWidth() / data.getFrameCol());
            data.setHeight(data.getHeight() / data.getFrameRow());
        }
        data.setLayer(100);
        return data;
    }

    /**
     * Builds a text entity from a label resource with default font size 12, given both as a string
     * and as an int, black text, the placeholder prompt, the current font family and URL from
     * CreationUtil, and the resource's limit; it is put on layer 100.
     */
    private static DialogueEntityData parseResourceToDialogueData(ResourceInfoAtom resourceInfoAtom){
        DialogueEntityData dialogueEntityData = new DialogueEntityData(
                resourceInfoAtom.data,
                resourceInfoAtom.width, resourceInfoAtom.height,
                resourceInfoAtom.fileName, resourceInfoAtom.name,
                String.valueOf(12),
                "", resourceInfoAtom.id,
                "请输入文字",
                "#000000", CreationUtil.getCurrentFontFamily(),
                12, CreationUtil.getCurrentFontUrl(),
                resourceInfoAtom.limit);
        dialogueEntityData.setLayer(100);
        return dialogueEntityData;
    }

}
