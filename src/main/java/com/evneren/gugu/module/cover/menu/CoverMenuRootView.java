/*
 * Builds the bottom menu of the cover editor, switching between character, make, filter, save and
 * character-part menus and pushing the matching edit mode to the editor through inputPipeline.
 * Resource packages go through a buy check before use: a single-image package is fetched and
 * applied directly, while larger ones open inside the make menu. Save and exit flows first ask the
 * editor whether anything changed, then show confirm or title dialogs and upload the template
 * through the cover repository. Activity results from image picking and cropping are routed back
 * here, so a cropped image becomes the new background. The font statics are shared by every
 * instance and feed each new default text label.
 */
package com.evneren.gugu.module.cover.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.editor.contract.CreateTemplateCallback;
import com.evneren.gugu.module.cover.editor.contract.EditorDataChangeCallback;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorInput;
import com.evneren.gugu.module.cover.editor.data.CoverTemplateForm;
import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.module.cover.editor.game.CoverGame;
import com.evneren.gugu.module.cover.home.event.CoverHomeEvent;
import com.evneren.gugu.module.cover.menu.classify.CharacterClassifyMenuView;
import com.evneren.gugu.module.cover.menu.classify.CharacterPartClassifyMenuView;
import com.evneren.gugu.module.cover.menu.classify.FilterClassifyMenuView;
import com.evneren.gugu.module.cover.menu.classify.MakeClassifyMenuView;
import com.evneren.gugu.module.cover.menu.classify.SaveClassifyMenuView;
import com.evneren.gugu.module.cover.menu.data.CoverTemplateInfo;
import com.evneren.gugu.module.cover.menu.dialog.ChooseCoverResourceDialog;
import com.evneren.gugu.module.cover.menu.dialog.CoverTemplateTitleInputDialog;
import com.evneren.gugu.module.cover.menu.dialog.ExitConfirmDialog;
import com.evneren.gugu.module.cover.menu.listeners.OnClickUseListener;
import com.evneren.gugu.module.cover.menu.listeners.OnUseCoverResourceListener;
import com.evneren.gugu.module.cover.menu.operation.LabelOperationView;
import com.evneren.gugu.module.movie.menu.operation.LabelEditTextDialog;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.menu.BaseMenuRootView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.menu.operation.ToggleFaceOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 封面菜单根菜单
 */
public class CoverMenuRootView extends BaseMenuRootView {
    /**
     * Matched in onActivityResult_2: a crop result with this code is applied as a background with
     * the album flag set to false.
     */
    public static final int REQUEST_CODE_CROP_BG_RESOURCE = 46510;
    /**
     * Crop code used after an album image is picked; its result is applied as a background with
     * the album flag set to true.
     */
    public static final int REQUEST_CODE_CROP_BG_ALBUM = 46511;
    /**
     * Picker request code; when ImageOperateHelper handles a result with this code, the picked
     * image is sent on to cropping.
     */
    public static final int REQUEST_CODE_CHOOSE_ALBUM_BG_IMAGE = 46512;
    /**
     * Matched in onActivityResult_2 together with 3001; a RESULT_OK calls update(), and any other
     * result falls through to the clothing store handler.
     */
    public static final int REQUEST_CODE_CHARACTER_GALLERY = 46513;
    public static final int REQUEST_CODE_RECHARGE = 3010;

    /**
     * Static, so one font choice is shared by every instance; set through setCurrentFont and read
     * by createNewDefaultLabel.
     */
    private static String currentFontId  = "";
    private static String currentFontFamily = "default";
    private static String currentFontUrl    = "";
    /**
     * Value 1 gives a taller peek height, and value 2 picks the tall crop size for album
     * backgrounds.
     */
    private int    coverType;
    @Nullable
    private Listener listener;
    @NonNull
    private CoverTemplateInfo coverTemplateInfo = new CoverTemplateInfo();
    @Px
    private int peekHeight             = -1;
    @Nullable
    public  ICoverEditorInput inputPipeline;
    @Nullable
    private MakeClassifyMenuView makeClassifyMenuView;
    @Nullable
    private CoverGame.EditMode   lastEditMode;
    @Nullable
    private String               currentTopTitle;

    public CoverMenuRootView(@NonNull Context context) {
        super(context);
    }

    public CoverMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CoverMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces all three font values at once; labels created afterwards by createNewDefaultLabel
     * take these values.
     */
    public static void setCurrentFont(String currentFontId, String currentFontFamily, String currentFontUrl) {
        CoverMenuRootView.currentFontId = currentFontId;
        CoverMenuRootView.currentFontFamily  = currentFontFamily;
        CoverMenuRootView.currentFontUrl     = currentFontUrl;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverTemplateInfo(@NonNull CoverTemplateInfo coverTemplateInfo) {
        this.coverTemplateInfo = coverTemplateInfo;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setCoverEditorInput(@Nullable ICoverEditorInput inputPipeline) {
        this.inputPipeline = inputPipeline;
    }

    @Px
    public int getPeekHeight() {
        // Computed lazily and cached, so a setCoverType call after the first read does not change
        // the height; type 1 gets 210dp, and every other type gets 130dp.
        if (peekHeight <= 0) {
            if (coverType == 1) {
                peekHeight = DisplayUtils.dp2px(210.0F);
            } else {
                peekHeight = DisplayUtils.dp2px(130.0F);
            }
        }
        return peekHeight;
    }

    /**
     * Chooses the first menu from the template info: the character menu if showCharacterMenu is
     * set, otherwise the make menu.
     */
    public void showContent() {
        if (coverTemplateInfo.showCharacterMenu) {
            showCharacterMenu();
        } else {
            showMakeMenu();
        }
    }

    /**
     * Stores the text before showing it, so later calls to the no-argument overload can show it
     * again.
     */
    public void showTopTitle(@NonNull String topTitle) {
        this.currentTopTitle = topTitle;
        showTopTitle();
    }

    public void showTopTitle() {
        // The title is removed instead of shown when no text is stored or the listener reports the
        // entity-selected controller as visible.
        if (TextUtils.isEmpty(currentTopTitle) ||
                (listener != null && listener.isShownMetaEntitySelectedController())) {
            hideTopTitle();
        } else {
            View titleView = getTopTitleView();
            if (titleView == null) {
                // The view is inflated only once and inserted at index 0 with a tag, because
                // getTopTitleView finds it only by checking the first child for that tag.
                titleView = View.inflate(getContext(), R.layout.view_cover_menu_top_title, null);
                titleView.setTag("top-title");
                addView(titleView, 0);
            }
            TextView textTopTitle = (TextView) titleView.findViewById(R.id.tv_top_title);
            // An existing title view is reused, so only its text changes.
            textTopTitle.setText(currentTopTitle);
        }
    }

    public void hideTopTitle() {
        View titleView = getTopTitleView();
        if (titleView != null) {
            removeView(titleView);
        }
    }

    @Nullable
    private View getTopTitleView() {
        // Only child 0 is checked; a title view placed at any other index would not be found, and
        // hideTopTitle would leave it in place.
        final int count = getChildCount();
        if (count > 0) {
            View zero = getChildAt(0);
            if ("top-title".equals(zero.getTag())) {
                return zero;
            }
        }
        return null;
    }

    private void changeEditorMode(@NonNull CoverGame.EditMode editMode) {
        // The mode is recorded even when there is no editor, so a later save dialog can still
        // restore it.
        lastEditMode = editMode;
        if (inputPipeline != null) {
            inputPipeline.changeEditorMode(editMode);
        }
    }

    public void showCharacterMenu() {
        closeOperationView();
        // A new character menu is built only when one is not already showing, so calling this
        // twice keeps the current menu.
        if (!(getCurrentClassifyMenuView() instanceof CharacterClassifyMenuView)) {
            showClassifyMenuView(new CharacterClassifyMenuView(getContext(), getPeekHeight()));
        }
        showTopTitle("点击更换封面角色");
        changeEditorMode(CoverGame.EditMode.HIGHLIGHT);
    }

    public void showMakeMenu() {
        closeOperationView();
        if (!(getCurrentClassifyMenuView() instanceof MakeClassifyMenuView)) {
            // The cached menu keeps the coverTemplateInfo and coverType it was built with; later
            // setter calls do not reach it.
            if (makeClassifyMenuView == null) {
                makeClassifyMenuView = new MakeClassifyMenuView(getContext(), coverTemplateInfo, coverType, getPeekHeight());
            }
            showClassifyMenuView(makeClassifyMenuView);
        }
        // Unlike the other menus, no top title is set here.
        changeEditorMode(CoverGame.EditMode.EDIT);
    }

    public void showFilterMenu() {
        closeOperationView();
        if (!(getCurrentClassifyMenuView() instanceof FilterClassifyMenuView)) {
            showClassifyMenuView(new FilterClassifyMenuView(getContext(), getPeekHeight()));
        }
        showTopTitle("添加滤镜");
        changeEditorMode(CoverGame.EditMode.FILTER);
    }

    public void showSaveMenu() {
        // Waits for the editor's change query, so the save menu can show whether anything was
        // edited. A query failure is logged and shown as a toast, and no menu is opened.
        queryHasChangeData().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Boolean, Boolean>>() {
                    @Override
                    public void accept(Pair<Boolean, Boolean> booleanBooleanPair) {
                        boolean hasChange = booleanBooleanPair.first;
                        boolean hasTemplateChange = booleanBooleanPair.second;
                        // A fresh save menu is built on every call so it reflects the current
                        // change flags.
                        showClassifyMenuView(new SaveClassifyMenuView(getContext(), getPeekHeight(), hasChange, hasTemplateChange));
                        showTopTitle("制作完成");
                        changeEditorMode(CoverGame.EditMode.SAVE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    public void showCharacterPartMenu(@NonNull CharacterEntityData characterData) {
        // Uses a fixed 210dp height instead of getPeekHeight and leaves the edit mode and top
        // title unchanged.
        showClassifyMenuView(new CharacterPartClassifyMenuView(getContext(), characterData, DisplayUtils.dp2px(210.0F)));
    }

    public void showLabelOperation(@Nullable String text, int direction, @Nullable TextStyle textStyle) {
        // Null text and a null style are replaced with an empty string and the default style
        // before the label editor opens.
        if (text == null) {
            text = "";
        }
        if (textStyle == null) {
            textStyle = TextStyle.defaultTextStyle();
        }
        showOperation(new LabelOperationView(getContext(), text, direction, textStyle));
        hideTopTitle();
    }

    public void showToggleFaceOperation(@NonNull CharacterEntityData characterData, @Nullable String bodyPartId, @Nullable OnResultCallback<List<CharacterPartBean>> callback) {
        // The face toggle view is built for the character's gender and the given body part id;
        // results from that view go to callback.
        showOperation(new ToggleFaceOperationView(getContext(), characterData.getIntGender(), bodyPartId).setCharacterData(characterData)
                .listener(callback));
        hideTopTitle();
    }

    public void showChooseBgResourceOperation(@NonNull CoverResourcePackage crp, @NonNull OnUseCoverResourceListener listener) {
        showChooseResourceOperation(ResourceType.COVER_BG, crp, listener);
    }

    public void showChooseMaterialResourceOperation(@NonNull CoverResourcePackage crp, @NonNull OnUseCoverResourceListener listener) {
        showChooseResourceOperation(ResourceType.COVER_MATERIAL, crp, listener);
    }

    private void showChooseResourceOperation(@NonNull final ResourceType resourceType, @NonNull final CoverResourcePackage resourcePackage, @NonNull final OnUseCoverResourceListener listener) {
        // Three cases: auto-buy packages are bought first through the repository; packages that
        // must be bought open a purchase dialog; all others are used at once.
        if (resourcePackage.isShouldAutoBuy()) {
            //判断是否需要自动购买
            (resourceType == ResourceType.COVER_BG ?
                    RepositoryProvider.providerCoverMenu().buyBgPackage(resourcePackage) :
                    RepositoryProvider.providerCoverMenu().buyMaterialPackage(resourcePackage))
                    .compose(this.<Boolean>bindLoadingAndLife())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isSuccess) {
                            // The emitted Boolean is only logged; after this the package is marked
                            // as bought and used.
                            LogUtils.e("自动购买  isSuccess: " + isSuccess);
                            resourcePackage.hasBuy = 1;
                            useResourcePackage(resourceType, resourcePackage, listener);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            LogUtils.e(e);
                            // Both ApiException types are checked because either may arrive here;
                            // each exposes its code through a different getter.
                            String errorCode = null;
                            if (e instanceof ApiException) {
                                errorCode = ((ApiException) e).getErrorCode();
                            } else if (e instanceof com.evneren.lib.core.exception.ApiException) {
                                errorCode = ((com.evneren.lib.core.exception.ApiException) e).getCode();
                            }
                            // For error_385 the package is only marked as bought and a toast is
                            // shown, without using it. Every other error, including one with no
                            // code, is passed to DiamondLackUtils.
                            if (TextUtils.equals("error_385", errorCode)) {
                                resourcePackage.hasBuy = 1;
                                ToastUtils.show(R.string.toast_buy_free_resource_fail);
                            } else {
                                DiamondLackUtils.onShowDialog(getContext(), e);
                            }
                        }
                    });
        } else if (resourcePackage.isShouldBuy()) {
            //需要购买
            if (getContext() instanceof BaseActivity) {
                // The dialog needs a BaseActivity; with any other context nothing happens for a
                // package that must be bought.
                ChooseCoverResourceDialog.show((BaseActivity) getContext(), resourceType, listener, new OnClickUseListener() {
                    @Override
                    public void onClickUse() {
                        useResourcePackage(resourceType, resourcePackage, listener);
                    }
                }, resourcePackage);
            }
        } else {
            useResourcePackage(resourceType, resourcePackage, listener);
        }
    }

    private void useResourcePackage(@NonNull ResourceType resourceType, @NonNull CoverResourcePackage resourcePackage, @NonNull OnUseCoverResourceListener listener) {
        // A package with total 1 is fetched and applied right away. With any other total, the
        // package opens only if the make menu is current; otherwise nothing happens.
        if (resourcePackage.total == 1) {
            //就只有一张图直接使用
            usePackageSingleResource(resourceType, resourcePackage.id);
        } else if (getCurrentClassifyMenuView() instanceof MakeClassifyMenuView) {
            //有多张图展开菜单
            ((MakeClassifyMenuView) getCurrentClassifyMenuView()).showResourcePackage(resourceType, resourcePackage, listener);
        }
    }

    /**
     * Fetches the package's resources with the background or decoration query, keeps the first
     * item, and applies it in collapsed mode.
     */
    public void usePackageSingleResource(@NonNull final ResourceType resourceType, @NonNull final String resourcePackageId) {
        (resourceType == ResourceType.COVER_BG ?
                RepositoryProvider.providerCoverMenu().listResourceByBackground(resourcePackageId) :
                RepositoryProvider.providerCoverMenu().listResourceByDecoration(resourcePackageId))
                .map(new Function<List<CoverResourceInfo>, CoverResourceInfo>() {
                    @Override
                    public CoverResourceInfo apply(List<CoverResourceInfo> coverResourceInfoList) {
                        // An empty list makes get(0) throw inside map; RxJava passes that to the
                        // error consumer, which logs it and shows a toast.
                        return coverResourceInfoList.get(0);
                    }
                })
                .compose(this.<CoverResourceInfo>bindLoadingAndLife())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CoverResourceInfo>() {
                    @Override
                    public void accept(CoverResourceInfo coverResourceInfo) {
                        if (resourceType == ResourceType.COVER_BG) {
                            selectResourceCollapsed(ResourceType.COVER_BG, coverResourceInfo);
                        } else {
                            // Material resources are passed together with their package id as a
                            // Pair, while backgrounds are passed alone.
                            selectResourceCollapsed(ResourceType.COVER_MATERIAL, Pair.create(resourcePackageId, coverResourceInfo));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    public void showCharacterEditorMenu(boolean selectedCharacterEntity, @Nullable CharacterEntityData characterData) {
        // The part menu opens only when an entity is selected and its data is present; otherwise
        // the make menu opens.
        if (selectedCharacterEntity && characterData != null) {
            showCharacterPartMenu(characterData);
        } else {
            showMakeMenu();
        }
    }

    public void showFontEditorMenu(boolean selectedTextFieldEntity, int direction, @Nullable String text, @Nullable TextStyle textStyle) {
        // When no text field is selected, the view goes back to the make menu instead of opening
        // the label editor.
        if (selectedTextFieldEntity) {
            showLabelOperation(text, direction, textStyle);
        } else {
            showMakeMenu();
        }
    }


    public void createNewDefaultLabel() {
        // The label starts with the current static font family and url, and its font id is set
        // right after from the same shared values.
        DialogueEntityData defaultLabel = new DialogueEntityData(
                "adjustable|bounds[0,0,320,200]|transparent",
                320,
                200,
                "",
                "",
                "0",
                "0",
                "0",
                "请输入文字",
                "#000000",
                currentFontFamily,
                20,
                currentFontUrl,
                30);
        defaultLabel.setFontId(currentFontId);
        defaultLabel.setFontBorderSize(0);
        // Colors go through formatARGBColorToRGBAColor because the label stores colors in RGBA
        // order rather than Android's ARGB int.
        defaultLabel.setFontBorderColor(CreationUtil.formatARGBColorToRGBAColor(Color.WHITE));
        defaultLabel.setFontShadowX(0);
        defaultLabel.setFontShadowY(0);
        defaultLabel.setFontShadowColor(CreationUtil.formatARGBColorToRGBAColor(Color.BLACK));
        // Without an editor the new label is built but never added.
        if (inputPipeline != null) {
            inputPipeline.addTextField(defaultLabel);
        }
    }

    public void showExitConfirmDialog() {
        // The dialog needs an Activity context; with any other context the call does nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ExitConfirmDialog.show((Activity) getContext(), new ExitConfirmDialog.OnButtonClickListener() {
            @Override
            public void onClickExit() {
                if (listener != null) {
                    listener.finish();
                }
            }

            @Override
            public void onClickSave() {
                // Saving from this dialog passes true, so the save is counted under the
                // confirm-dialog event. The editor finishes only when the callback reports
                // success.
                showSaveDialog(true, new OnResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            onClickExit();
                        }
                    }
                });
            }
        });
    }

    /**
     * Switches the editor to SAVE while the title dialog is open. On confirm, the editor builds
     * the template files, which are then uploaded with the typed title; closing the dialog
     * restores the previous mode.
     */
    public void showSaveDialog(final boolean fromConfirmDialog, @Nullable final OnResultCallback<Boolean> callback) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // Copied before changeEditorMode runs, because that call overwrites the field with SAVE.
        // For example, FILTER is kept here, the field becomes SAVE, and dismissal restores FILTER.
        final CoverGame.EditMode lastEditMode = this.lastEditMode;
        changeEditorMode(CoverGame.EditMode.SAVE);
        CoverTemplateTitleInputDialog dialog = new CoverTemplateTitleInputDialog((Activity) getContext())
                .setOnInputConfirmListener(new LabelEditTextDialog.OnInputConfirmListener() {
                    @Override
                    public void onInputConfirm(@NonNull final String input) {
                        // With no editor, confirming the title does nothing.
                        if (inputPipeline == null) {
                            return;
                        }
                        inputPipeline.generateTemplateData(new CreateTemplateCallback() {
                            @Override
                            public void onTemplateCreate(CoverTemplateForm form) {
                                LogUtils.d("generateTemplateData.onTemplateCreate: " + form);
                                RepositoryProvider.providerCoverMenu().saveTemplate(
                                        getCoverType(),
                                        null,
                                        input,
                                        form.coverImageFile,
                                        form.coverImageServerPath,
                                        form.coverJsonFile,
                                        form.coverJsonServerPath,
                                        form.fontId,
                                        form.decorationId,
                                        form.bodyPartsId,
                                        form.filterId
                                ).compose(CoverMenuRootView.this.<Object>bindLoadingAndLife())
                                        .subscribe(new Consumer<Object>() {
                                            @Override
                                            public void accept(Object o) {
                                                // The analytics event depends on whether the save
                                                // started from the exit confirm dialog.
                                                if (fromConfirmDialog) {
                                                    AnalyticsUtil.trackEvent("xqb150");
                                                } else {
                                                    AnalyticsUtil.trackEvent("xqb156");
                                                }
                                                ToastUtils.show("已保存");
                                                if (callback != null) {
                                                    // The callback runs only here, always with true; a
                                                    // failed upload or template error never calls it.
                                                    callback.onResult(true);
                                                }
                                                // Posts an event to the event bus after a successful
                                                // save.
                                                EventBus.getDefault().post(new CoverHomeEvent(104));
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable e) {
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                        });
                            }

                            @Override
                            public void onError(String message) {
                                LogUtils.e("generateTemplateData.onError: " + message);
                                // Template generation errors are shown to the user as the raw
                                // message.
                                ToastUtils.show(message);
                            }
                        });
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The mode captured before the dialog opened takes priority. Only when none
                // existed, and an editor is attached, is the mode worked out from the current menu
                // or from the template's starting menu.
                if (lastEditMode != null) {
                    changeEditorMode(lastEditMode);
                } else if (inputPipeline != null) {
                    //模拟业务还原之前操作
                    if (getCurrentClassifyMenuView() instanceof CharacterClassifyMenuView) {
                        //角色
                        changeEditorMode(CoverGame.EditMode.HIGHLIGHT);
                    } else if (getCurrentClassifyMenuView() instanceof MakeClassifyMenuView) {
                        //制作
                        changeEditorMode(CoverGame.EditMode.EDIT);
                    } else if (getCurrentClassifyMenuView() instanceof CharacterPartClassifyMenuView) {
                        //角色部位
                        changeEditorMode(CoverGame.EditMode.EDIT);
                    } else if (getCurrentClassifyMenuView() instanceof FilterClassifyMenuView) {
                        //滤镜
                        changeEditorMode(CoverGame.EditMode.FILTER);
                    } else if (getCurrentClassifyMenuView() instanceof SaveClassifyMenuView) {
                        //保存
                        changeEditorMode(CoverGame.EditMode.SAVE);
                        //其他
                    } else if (coverTemplateInfo.showCharacterMenu) {
                        //一开始是角色
                        changeEditorMode(CoverGame.EditMode.HIGHLIGHT);
                    } else {
                        //一开始是制作
                        changeEditorMode(CoverGame.EditMode.EDIT);
                    }
                }
            }
        });
        dialog.show();
    }

    public void popBackStack() {
        // Unsaved changes open the exit confirm dialog. With no changes, a session that began on
        // the character menu steps back from the make menu to it; otherwise the host is asked to
        // finish.
        queryHasChangeData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Boolean, Boolean>>() {
                    @Override
                    public void accept(Pair<Boolean, Boolean> booleanBooleanPair) {
                        boolean hasChange = booleanBooleanPair.first;
                        boolean hasTemplateChange = booleanBooleanPair.second;
                        if (hasChange) {
                            showExitConfirmDialog();
                        } else if (coverTemplateInfo.showCharacterMenu && getCurrentClassifyMenuView() instanceof MakeClassifyMenuView) {
                            showCharacterMenu();
                        } else if (listener != null) {
                            listener.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });

    }

    private Observable<Pair<Boolean, Boolean>> queryHasChangeData() {
        // Turns the editor's callback query into an Observable that emits one pair of flags,
        // change and template change, and then completes.
        return Observable.create(new ObservableOnSubscribe<Pair<Boolean, Boolean>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Pair<Boolean, Boolean>> emitter) throws Exception {
                try {
                    // If inputPipeline is null this call throws, and the catch block sends the
                    // exception to onError.
                    inputPipeline.queryEditorDataChange(new EditorDataChangeCallback() {
                        @Override
                        public void onDataChange(boolean hasChange, boolean hasTemplateChange) {
                            // Skipped when the subscriber has already disposed, so a late callback
                            // emits nothing.
                            if (emitter.isDisposed()) {
                                return;
                            }
                            emitter.onNext(Pair.create(hasChange, hasTemplateChange));
                            emitter.onComplete();
                        }
                    });
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(this.<Pair<Boolean, Boolean>>bindLoadingAndLife());
    }

    @Override
    public void cancelSelectEntity() {
        if (inputPipeline != null) {
            inputPipeline.textFieldEditDone();
            inputPipeline.characterEditDone();
        }
    }

    public void cancelSelectLabel() {
        if (inputPipeline != null) {
            inputPipeline.textFieldEditDone();
        }
    }

    public void cancelSelectCharacter() {
        if (inputPipeline != null) {
            inputPipeline.characterEditDone();
        }
    }

    @Override
    public void selectResourceNotCollapsed(@NonNull ResourceType resourceType, @NonNull Object resource) {
        // Hands the resource and the current editor, which may be null, to SelectResourceProcess.
        SelectResourceProcess.covert(this, inputPipeline, resourceType, resource);
    }

    @Override
    public boolean onActivityResult_2(final int requestCode, int resultCode, final Intent data) {
        // The helper gets the result first; if it handles it, true is returned at once and the
        // request-code switch below never runs.
        if (ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> result) {
                // A handled result with no files does nothing.
                if (result == null || result.isEmpty()) {
                    return;
                }

                final File image = result.get(0);
                if (getContext() instanceof Activity) {
                    // The crop screen opens after a 70ms delay, and only from an Activity context.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (requestCode) {
                                case REQUEST_CODE_CHOOSE_ALBUM_BG_IMAGE:
                                    ImageSize imageSize;
                                    // Cover type 2 crops to 716 by 1036; all other types crop to
                                    // 640 by 400.
                                    if (getCoverType() == 2) {
                                        imageSize = new ImageSize(716, 1036);
                                    } else {
                                        imageSize = new ImageSize(640, 400);
                                    }
                                    ImageOperateHelper.openCrop(new ContextProxy(getContext()), image, imageSize.getWidth(), imageSize.getHeight(), REQUEST_CODE_CROP_BG_ALBUM);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 70);
                }
            }
        })) {
            return true;
        }
        switch (requestCode) {
            case REQUEST_CODE_CROP_BG_RESOURCE:
            case REQUEST_CODE_CROP_BG_ALBUM:
                // The crop output is renamed to a new path in the server directory before use, so
                // the background points at that file.
                File file = ImageOperateHelper.getCropOutput(data);
                if (FileUtils.exists(file)) {
                    File serverFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newQiniuComicBgPath());
                    FileUtils.rename(file, serverFile);
                    switch (requestCode) {
                        case REQUEST_CODE_CROP_BG_RESOURCE:
                            SelectResourceProcess.selectResourceByBackground(this, inputPipeline, serverFile, false);
                            break;
                        case REQUEST_CODE_CROP_BG_ALBUM:
                            SelectResourceProcess.selectResourceByBackground(this, inputPipeline, serverFile, true);
                            break;
                        default:
                            break;
                    }
                    // After the background is applied, the operation view closes and the open
                    // child menu collapses.
                    closeOperationView();
                    if (getCurrentClassifyMenuView() != null && getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null) {
                        getCurrentClassifyMenuView().getCurrentChildrenMenuView().setExpanded(false);
                    }
                }
                // True is returned even when no crop file exists, so a cancelled crop is still
                // reported as handled.
                return true;
            case REQUEST_CODE_CHARACTER_GALLERY:
            case 3001:
                if (resultCode == Activity.RESULT_OK) {
                    update();
                    return true;
                }
                // not OK: falls through to the clothing store check
            default:
                // Any code not matched above goes to the clothing store handler, which calls
                // update() when it reports a true result.
                if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, result -> {
                    if (result) {
                        update();
                    }
                }))
                    return true;
        }
        return false;
    }

    /**
     * Implemented by the host: isShownMetaEntitySelectedController hides the top title while that
     * controller is visible, and finish is called from the exit and back flows.
     */
    public interface Listener {
        boolean isShownMetaEntitySelectedController();
        void    finish();
    }
}
