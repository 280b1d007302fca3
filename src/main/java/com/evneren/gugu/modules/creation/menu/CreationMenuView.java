/*
 * Root menu view of the creation screen. It picks which classify menu (main, storyboard, VR, or a
 * character menu for the selected data) or which single operation panel (color, font, VR, resource
 * choice, face toggle) is shown, and it forwards most queries and actions to a CreationPresenter
 * that must be injected through setPresenter first. Activity results from image choosing,
 * cropping, character sorting and other screens are routed through onActivityResult_2, and they
 * end either in selecting a background resource or in update(). While attached to a window it also
 * listens on the default EventBus and refreshes after a purchase event.
 */
package com.evneren.gugu.modules.creation.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.guide.fresh.EditorDialogGuide;
import com.evneren.gugu.modules.creation.guide.fresh.EditorFreshCanvasGuide;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.classify.MainMenuView;
import com.evneren.gugu.modules.creation.menu.classify.QCharacterMenuView;
import com.evneren.gugu.modules.creation.menu.classify.StoryboardMenuView;
import com.evneren.gugu.modules.creation.menu.classify.VrMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.menu.operation.ChooseResourceOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ChooseVrSceneOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ColorOperationView;
import com.evneren.gugu.modules.creation.menu.operation.FontOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ToggleFaceOperationView;
import com.evneren.gugu.modules.creation.menu.operation.VrOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuySuccessEvent;
import com.evneren.gugu.modules.spdiy.sort.CharacterSortActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 创作菜单
 */
public class CreationMenuView extends BaseMenuRootView implements CreationPresenter.View, ICreationMenuRootView {
    /**
     * Request codes matched in onActivityResult_2; an OK result for either of them only triggers
     * update().
     */
    public static final int REQUEST_CODE_CHARACTER = 3001;
    public static final int REQUEST_CODE_GOLD_CONVERT = 3002;
    /**
     * Injected through setPresenter; every forwarding method below dereferences it through
     * getPresenter, so it has to be set before those methods run.
     */
    private CreationPresenter creationPresenter;

    public CreationMenuView(@NonNull Context context) {
        super(context);
    }

    public CreationMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CreationMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = 21)
    public CreationMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // The main menu is the first classify menu shown once base initialisation has finished.
        showMainMenu();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so the bus holds the
        // view only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBuySuitSuccessEvent(BuySuccessEvent event) {
        // Any BuySuccessEvent reloads the menu content through update(); the event's fields are
        // not read.
        update();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in a fixed order and the first one that consumes the code returns
        // true. The image-choose and crop helpers go first, then the fixed request codes. False
        // means nothing here claimed the result.
        if (ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data,
                new OnResultCallback<List<File>>() {
                    @Override
                    public void onResult(List<File> result) {
                        // A null or empty choice is ignored, and only the first chosen file is
                        // used.
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        final File image = result.get(0);
                        final Properties properties = getPresenter().getCurrentBlockProperties();
                        // Without properties for the current block there is no target size for the
                        // crop, so nothing happens.
                        if (properties == null) {
                            return;
                        }
                        // Both crop calls need an Activity context, and the 46411 path casts to
                        // one.
                        if (!(getContext() instanceof Activity)) {
                            return;
                        }
                        // The crop screen is opened 70 ms later through the view's handler instead
                        // of directly inside the result callback.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A choose result with code 46411 opens the crop with result code
                                // 46412, which the later requestCode == 46412 check handles as an
                                // album background. Any other choose code uses the helper's
                                // default crop code. The crop size is the block size truncated to
                                // int, so 320.7 x 180.2 becomes 320 x 180.
                                if (requestCode == 46411) {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) getContext()), image, (int) properties.getWidth(), (int) properties.getHeight(), 46412);
                                } else {
                                    ImageOperateHelper.openCrop(new ContextProxy(getContext()), image, (int) properties.getWidth(), (int) properties.getHeight());
                                }
                            }
                        }, 70);
                    }
                })) {
            return true;
        }
        if (ImageOperateHelper.handleCropOnResult(requestCode, resultCode, data, new OnResultCallback<File>() {
            @Override
            public void onResult(File cropFile) {
                LogUtils.d("crop onResult requestCode=" + requestCode + "  resultCode=" + resultCode + "  cropFile=" + cropFile);
                // The cropped file is renamed to a freshly generated background path under the
                // server directory and then selected as the background. After that the operation
                // panel closes and any expanded children menu is collapsed.
                final File outOrigin = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newQiniuComicBgPath());
                FileUtils.rename(cropFile, outOrigin);
                SelectResourceProcess.selectResourceByBackground(CreationMenuView.this, outOrigin);
                closeOperationView();
                if (getCurrentClassifyMenuView() != null
                        && getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null) {
                    getCurrentClassifyMenuView().getCurrentChildrenMenuView().setExpanded(false);
                }
            }
        })) {

            return true;
        }
        // This branch returns true whether or not the crop output exists, so the 46412 code is
        // always consumed here.
        if (requestCode == 46412) {
            final File cropFile = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(cropFile)) {
                // 将裁剪结果移到新的七牛背景路径下
                final File newCropFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newQiniuComicBgPath());
                FileUtils.rename(cropFile, newCropFile);
                SelectResourceProcess.selectResourceByAlbumBackground(this, newCropFile);

                closeOperationView();
                if (getCurrentClassifyMenuView() != null
                        && getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null) {
                    getCurrentClassifyMenuView().getCurrentChildrenMenuView().setExpanded(false);
                }
            }
            return true;
        }
        // A non-OK result for this code is not consumed and falls through to the remaining checks.
        if (requestCode == REQUEST_CODE_CHARACTER) {
            if (resultCode == Activity.RESULT_OK) {
                update();
                return true;
            }
        }

        if (CharacterSortActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean isRefresh) {
                if (isRefresh){
                    update();
                }
            }
        })) {
            return true;
        }


        if (requestCode == REQUEST_CODE_GOLD_CONVERT) {
            if (resultCode == Activity.RESULT_OK) {
                update();
                return true;
            }
        }

        // Like the other fixed codes, 1005 triggers update() only when the result is OK.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                update();
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the root view and closes any operation panel first. It returns early when the main
     * menu is already current, so that menu is not rebuilt. The canvas guide HL_112 runs only for
     * a fresh user whose guides HL_100, HL_102 and HL_107 are already done, while HL_112 is still
     * pending and the menu is collapsed. The guide is marked done only if showInner returns true,
     * so a guide that fails to show is tried again on a later call.
     */
    public void showMainMenu() {
        setVisibility(VISIBLE);
        closeOperationView();
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView() instanceof MainMenuView) {
                return;
            }
        }
        showClassifyMenuView(new MainMenuView(getContext()));
        if (BeginnerSettings.isFreshUser()
                && !BeginnerSettings.isShouldGuide("HL_100")
                && !BeginnerSettings.isShouldGuide("HL_102")
                && !BeginnerSettings.isShouldGuide("HL_107")
                && BeginnerSettings.isShouldGuide("HL_112")
                && !isExpanded()) {
            postDelayed(() -> {
                if (new EditorFreshCanvasGuide(CreationMenuView.this).showInner()) {
                    BeginnerSettings.notShouldGuide("HL_112");
                }
            }, 100);
        }
    }

    /**
     * Same pattern as showMainMenu: an existing StoryboardMenuView is kept, otherwise a new one
     * replaces the current classify menu.
     */
    public void showStoryboardMenu() {
        setVisibility(VISIBLE);
        closeOperationView();
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView() instanceof StoryboardMenuView) {
                return;
            }
        }
        showClassifyMenuView(new StoryboardMenuView(getContext()));
    }

    /**
     * Same pattern for the VR menu.
     */
    public void showVrMenu() {
        setVisibility(VISIBLE);
        closeOperationView();
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView() instanceof VrMenuView) {
                return;
            }
        }
        showClassifyMenuView(new VrMenuView(getContext()));
    }

    /**
     * Null selection falls back to the main menu, which closes the operation panel itself.
     * Otherwise the panel is closed first, and the runtime type picks the menu. Dialogue data
     * opens the font panel, and any other type lets the presenter choose its default menu.
     */
    public void showMenu(MetaData selectMetaData) {
        if (selectMetaData == null) {
            showMainMenu();
            return;
        }
        closeOperationView();
        if (selectMetaData instanceof SpCharacterData) {
            showCharacterMenu((SpCharacterData) selectMetaData);
        } else if (selectMetaData instanceof QCharacterData) {
            showCharacterMenu((QCharacterData) selectMetaData);
        } else if (selectMetaData instanceof DialogueEntityData) {
            showOperationByFont((DialogueEntityData) selectMetaData);
        } else {
            getPresenter().showDefaultMenu();
        }
    }

    public void showCharacterMenu(SpCharacterData selectMetaData) {
        // The current menu is kept only if it is a CharacterMenuView bound to this exact object
        // (reference equality); another object of the same type rebuilds the menu.
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView() instanceof CharacterMenuView &&
                    ((CharacterMenuView) getCurrentClassifyMenuView()).getData() == selectMetaData) {
                return;
            }
        }
        showClassifyMenuView(new CharacterMenuView(getContext(), selectMetaData));
    }

    public void showCharacterMenu(QCharacterData selectMetaData) {
        // Same identity check as the SpCharacterData overload, against QCharacterMenuView.
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView() instanceof QCharacterMenuView &&
                    ((QCharacterMenuView) getCurrentClassifyMenuView()).getData() == selectMetaData) {
                return;
            }
        }
        showClassifyMenuView(new QCharacterMenuView(getContext(), selectMetaData));
    }

    @Override
    public void showOperationByColor() {
        // With no edit block the panel starts at 0, which as an Android ARGB color int is fully
        // transparent black. Otherwise the block's RGBA background is converted to ARGB.
        int color = 0;
        if (getPresenter().getCurrentEditBlock() != null) {
            color = CreationUtil.convertRGBAToARGBColor(getPresenter().getCurrentEditBlock().getBackgroundColor());
        }
        showOperation(new ColorOperationView(getContext(), color));
    }

    public void showOperationByFont(DialogueEntityData selectMetaData) {
        final FontOperationView view = new FontOperationView(getContext(), selectMetaData);
        showOperation(view);
        // Guide HL_111 is anchored on views looked up inside the font panel just created. It runs
        // after 100 ms only for a fresh user with a collapsed menu, and it is marked done only
        // when it was actually shown.
        if (BeginnerSettings.isFreshUser()
                && !isExpanded()
                && BeginnerSettings.isShouldGuide("HL_111")) {
            postDelayed(() -> {
                if (new EditorDialogGuide(
                        view.findViewById(R.id.reviewTextArea),
                        view.findViewById(R.id.tabFontStyle),
                        view.findViewById(R.id.tabFontColor)).showInner()) {
                    BeginnerSettings.notShouldGuide("HL_111");
                }
            }, 100);
        }
    }

    @Override
    public void showOperationByVr() {
        showOperation(new VrOperationView(getContext()));
    }

    @Override
    public void showOperationByChooseVrScene(ResourceInfo data, boolean isCanDel) {
        showOperation(new ChooseVrSceneOperationView(getContext()).setData(data, isCanDel));
    }

    @Override
    public void showOperationByChooseResource(ResourcePackageInfo packageInfo, boolean isCanDel, OnResultCallback<ResourceInfoAtom> listener) {
        showOperation(new ChooseResourceOperationView(getContext()).bindData(packageInfo, isCanDel).setUseResourceListener(listener));
    }

    @Override
    public void showToggleFace(int blockPosition, String path) {
        showOperation(new ToggleFaceOperationView(getContext(), blockPosition, path));
    }

    /**
     * 临时隐藏当前菜单及操作视图
     */
    public void hideChildrenMenuTemp() {
        // Each layer is only made invisible, not closed, so restoreChildrenMenuTemp can bring back
        // the same children, node, classify and operation views.
        if (getCurrentClassifyMenuView() != null) {
            final IChildrenMenuView childrenMenuView = getCurrentClassifyMenuView().getCurrentChildrenMenuView();
            if (childrenMenuView != null) {
                childrenMenuView.setVisible(false);
            }
            final INodeView nodeView = getCurrentClassifyMenuView().getCurrentNodeView();
            if (nodeView != null) {
                nodeView.setVisible(false);
            }
            getCurrentClassifyMenuView().setVisible(false);
        }
        if (getCurrentOperationView() != null) {
            getCurrentOperationView().setVisible(false);
        }
    }

    public void restoreChildrenMenuTemp() {
        if (getCurrentClassifyMenuView() != null) {
            // Reverses hideChildrenMenuTemp, making the classify menu visible before its children
            // and node views.
            getCurrentClassifyMenuView().setVisible(true);
            final IChildrenMenuView childrenMenuView = getCurrentClassifyMenuView().getCurrentChildrenMenuView();
            if (childrenMenuView != null) {
                childrenMenuView.setVisible(true);
            }
            final INodeView nodeView = getCurrentClassifyMenuView().getCurrentNodeView();
            if (nodeView != null) {
                nodeView.setVisible(true);
            }
        }
        if (getCurrentOperationView() != null) {
            getCurrentOperationView().setVisible(true);
        }
    }

    @Override
    public void cancelSelectEntity() {
        getPresenter().cancelSelectEntity();
    }

    @Override
    public void selectResourceNotCollapsed(ResourceType type, Object resource) {
        // Null type or resource is ignored; otherwise the choice is logged and applied through
        // SelectResourceProcess.
        if (type == null || resource == null) {
            return;
        }
        LogUtils.d("选中资源-" + type + "   " + resource.getClass());
        SelectResourceProcess.selectResource(this, type, resource);
    }

    @Override
    public void showLoading() {
        // The loading dialog belongs to the presenter's view; without one this is a no-op, and the
        // same holds for dismissLoading.
        if (getPresenter().getView() != null) {
            getPresenter().getView().showLoadingDialog();
        }
    }

    @Override
    public void dismissLoading() {
        if (getPresenter().getView() != null) {
            getPresenter().getView().dismissLoadingDialog();
        }
    }

    @Override
    public void gotoCloudShop(int selectPackageId, int selectInfoId) {
        // This and the following overrides pass straight through to the presenter. The preview
        // subjects and the selected data may be null, as the presenter returns them.
        getPresenter().gotoCloudShop(selectPackageId, selectInfoId);
    }

    @Override
    public void previewCurrentEditBlockScaleByWidth(int previewWidth) {
        getPresenter().previewCurrentEditBlockScaleByWidth(previewWidth);
    }

    @Override
    public void previewCurrentSelectedEntityByWidth(int previewWidth) {
        getPresenter().previewCurrentSelectedEntityByWidth(previewWidth);
    }

    @Nullable
    @Override
    public PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject() {
        return getPresenter().getCurrentEditBlockPreviewSubject();
    }

    @Nullable
    @Override
    public PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject() {
        return getPresenter().getCurrentSelectedEntityPreviewSubject();
    }

    @Nullable
    @Override
    public MetaData getCurrentSelectedMetaData() {
        return getPresenter().getCurrentSelectedMetaData();
    }

    @Override
    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        return getPresenter().bindLoadingAndLife();
    }

    @Override
    public void setPresenter(CreationPresenter creationPresenter) {
        // Must be called before any method that goes through getPresenter, since getPresenter
        // returns this field as it is.
        this.creationPresenter = creationPresenter;
    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        return creationPresenter;
    }

    @Override
    public boolean onBackPressed() {
        // An open operation panel is handled first: back returns to the last menu view and
        // consumes the press.
        if (getCurrentOperationView() != null) {
            setLastMenuViewVisible();
            return true;
        }

        if (getCurrentClassifyMenuView() != null) {
            boolean isRoot = false;
            if (getCurrentClassifyMenuView() instanceof VrMenuView ||
                    getCurrentClassifyMenuView() instanceof StoryboardMenuView) {
                isRoot = true;
            }
            // Any classify menu other than main, VR or storyboard (the character menus, for
            // example) deselects the entity and consumes back. For example, a QCharacterMenuView
            // with no operation panel open calls cancelSelectEntity and returns true. The other
            // cases go to the base class.
            if (!isRoot && !(getCurrentClassifyMenuView() instanceof MainMenuView)) {
                cancelSelectEntity();
                return true;
            }
        }
        return super.onBackPressed();
    }
}
