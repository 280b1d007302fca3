/*
 * Hosts the cover editor screen: a libGDX game (CoverGame) renders the canvas while Android views
 * supply menus and knobs. Other screens start it through the static create methods and decode its
 * result with onHandleCreateCover. The activity owns the game and passes itself as
 * ICoverEditorOutput. When the game reports onGamePrepared, the activity finds its views and
 * forwards their touches to the game's ICoverEditorInput, and the game in turn asks it to show
 * panels, knobs or dialogs, or to finish. Saving uploads the rendered image and returns its local
 * path to the caller.
 */
package com.evneren.gugu.module.cover.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.CharacterTurnAroundView;
import com.evneren.gugu.common.widget.MetaEntitySelectedControllerView;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorInput;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorOutput;
import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.module.cover.editor.game.CoverGame;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.data.CoverTemplateInfo;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.UnsupportedVersionException;
import com.evneren.lib.gdx.backends.android.GuguAndroidFragmentApplication;

import java.io.File;

public class CoverEditorActivity extends BaseActivity implements GuguAndroidFragmentApplication.IAndroidFragmentApplicationSupport, ICoverEditorOutput {
    /**
     * Request code shared by createCover and onHandleCreateCover, so a caller recognises a result
     * only if it came from this editor.
     */
    private static final int REQUEST_CODE = 0x122b;

    /**
     * Built in the constructor, before onCreate, so getGame can hand it to the game backend as
     * soon as it is asked; the game receives this activity as its output.
     */
    private final CoverGame coverGame;
    private CoverMenuRootView menuRootView;
    private CharacterTurnAroundView vCharacterTurnAround;
    private MetaEntitySelectedControllerView vMetaEntitySelectedController;

    public CoverEditorActivity() {
        coverGame = new CoverGame(this);
    }

    /**
     * Packs type, template and the two strings into extras of the intent that onCreate later
     * passes to CoverGame.init, and starts the editor for a result under REQUEST_CODE.
     */
    private static void createCover(@NonNull ContextProxy contextProxy, int type, @Nullable CoverTemplate coverTemplate,
                                    @Nullable String name, @Nullable String title) {
        Intent intent = new Intent(contextProxy.getContext(),
                CoverEditorActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_url", coverTemplate);
        intent.putExtra("extra_title", name);
        intent.putExtra("extra_name", title);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 不使用模板创建
     *
     * @param contextProxy 视图
     * @param type         类型
     */
    public static void createCoverWithoutTemplate(@NonNull ContextProxy contextProxy, int type) {
        createCover(contextProxy, type, null, null, null);
    }

    /**
     * 通过模板创建
     *
     * @param contextProxy  视图
     * @param coverTemplate 模板数据
     * @param name          模板名称
     */
    public static void createCoverWithTemplate(@NonNull ContextProxy contextProxy, @NonNull CoverTemplate coverTemplate,
                                               @Nullable String name, @Nullable String title) {
        // The template's own coverType becomes the editor type, so callers cannot pass a
        // mismatched one.
        createCover(contextProxy, coverTemplate.coverType, coverTemplate, name, title);
    }

    /**
     * 处理创建封面事件事件处理
     *
     * @param requestCode        请求码
     * @param resultCode         结果码
     * @param data               Intent
     * @param onResultCallback 结果回调
     * @return 是否处理
     */
    public static boolean onHandleCreateCover(int requestCode, int resultCode, Intent data, OnResultCallback<String> onResultCallback) {
        // Returns true only when a callback exists, the result is this editor's, it succeeded, and
        // it carries a non-empty image path. For example, a cancelled editor gives
        // RESULT_CANCELED, which yields false without calling the callback.
        if (onResultCallback == null) return false;
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return false;
        }
        // "extra_img" is the key onEditorImageSaved fills with the saved file's absolute path.
        String data1 = data.getStringExtra("extra_img");
        if (TextUtils.isEmpty(data1)) return false;
        onResultCallback.onResult(data1);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the game starts, since onGamePrepared looks its views up
        // by id.
        setContentView(R.layout.activity_cover_editor);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        coverGame.init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-initialises the existing game instead of creating another activity, so
        // the new type and template reach the same game instance.
        coverGame.init(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The menu gets the first chance at every result; only results it does not handle reach
        // the base class.
        if (menuRootView != null && menuRootView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the menu first; the activity handles it only if the menu returns false.
        if (menuRootView != null && menuRootView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Game getGame() {
        return coverGame;
    }

    @Override
    public AndroidApplicationConfiguration getConfig() {
        // The editor does not use the accelerometer or compass, so both stay off; numSamples asks
        // the GL surface for 4x multisampling to smooth edges.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.numSamples = 4;
        return config;
    }

    @Override
    public void exit() {

    }

    @Override
    public void showProcessDialog(boolean isShow, @Nullable String message) {
        if (isShow) {
            showLoadingDialog(message, false, false);
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        ToastUtils.show(message);
    }

    @Override
    public void onDataError(Throwable e) {
        // Only an unsupported version closes the editor; any other error is ignored here.
        if (e instanceof UnsupportedVersionException) {
            finish();
        }
    }

    @Override
    public void onGamePrepared(int type, @Nullable CoverTemplate coverTemplate, boolean isShowAddCharacterMenu) {
        // Views are looked up here rather than in onCreate, and every listener forwards to this
        // same input, so the menu, knob and layer buttons all drive the running game.
        final ICoverEditorInput gameInput = coverGame.input();

        menuRootView = (CoverMenuRootView) findViewById(R.id.cover_menu_rootview);
        menuRootView.setCoverEditorInput(gameInput);
        menuRootView.setListener(new CoverMenuRootView.Listener() {
            @Override
            public void finish() {
                CoverEditorActivity.this.finish();
            }

            @Override
            public boolean isShownMetaEntitySelectedController() {
                // Tells the menu whether the layer controller is on screen; the answer is false
                // before that view is found.
                return vMetaEntitySelectedController != null && vMetaEntitySelectedController.isShown();
            }
        });
        menuRootView.setCoverType(type);
        // The scene is resized to leave room for the menu's peek height, given in pixels as the Px
        // annotation on sceneSizeChange requires.
        gameInput.sceneSizeChange(menuRootView.getPeekHeight());

        CoverTemplateInfo openedCoverTemplateInfo = new CoverTemplateInfo();
        // A null template yields a null templateId, which is the case for covers created without a
        // template.
        openedCoverTemplateInfo.templateId = coverTemplate != null ? coverTemplate.id : null;
        openedCoverTemplateInfo.showCharacterMenu = isShowAddCharacterMenu;

        menuRootView.setCoverTemplateInfo(openedCoverTemplateInfo);
        menuRootView.showContent();

        vCharacterTurnAround = (CharacterTurnAroundView) findViewById(R.id.v_character_turn_around);
        vCharacterTurnAround.setOnCharacterDirectionListener(new CharacterTurnAroundView.OnCharacterDirectionListener() {
            @Override
            public void onCharacterDirectionChanged(int currentDirection) {
                // Each knob turn goes straight to the game as the character's new direction.
                gameInput.turnCharacterWithDirection(currentDirection);
            }
        });

        vMetaEntitySelectedController = (MetaEntitySelectedControllerView) findViewById(R.id.v_meta_entity_selected_controller);
        // Push down and pull up send the selected entity backward or forward in layer order, copy
        // duplicates it, and close clears every selection.
        vMetaEntitySelectedController.setOnMetaEntitySelectedControllerListener(new MetaEntitySelectedControllerView.OnMetaEntitySelectedControllerListener() {

            @Override
            public void onClickPushDown() {
                gameInput.selectedEntityLayerBackward();
            }

            @Override
            public void onClickPullUp() {
                gameInput.selectedEntityLayerForward();
            }

            @Override
            public void onClickCopy() {
                gameInput.selectedEntityDuplicate();
            }

            @Override
            public void onClickClose() {
                gameInput.clearAllSelectionInEditor();
            }
        });
    }

    @Override
    public void onGameDestroy() {
        // Detaching the listener and input stops the menu from calling into a destroyed game or a
        // finishing activity.
        if (menuRootView != null) {
            menuRootView.setListener(null);
            menuRootView.setCoverEditorInput(null);
        }
    }

    @Override
    public void onCharacterEditorPanelRequest(boolean shouldShow, @Nullable CharacterEntityData customData) {
        if (menuRootView != null) {
            menuRootView.showCharacterEditorMenu(shouldShow, customData);
        }
    }

    @Override
    public void onCharacterTurningKnobRequest(boolean shouldShow) {
        if (vCharacterTurnAround != null) {
            // The turning knob and the layer controller take turns on screen: any knob request
            // hides the layer controller, and the menu's top title is hidden while the knob shows.
            vMetaEntitySelectedController.setVisibility(View.GONE);
            vCharacterTurnAround.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }

        if (menuRootView != null) {
            if (shouldShow) {
                menuRootView.hideTopTitle();
            } else {
                menuRootView.showTopTitle();
            }
        }
    }

    @Override
    public void onCharacterTurningKnobChanged(int value) {
        if (vCharacterTurnAround != null) {
            // Keeps the knob's displayed direction in step with a direction set from the game
            // side.
            vCharacterTurnAround.setCurrentDirection(value);
        }
    }

    @Override
    public void onEntityLayerKnobRequest(boolean isShow) {
        if (vMetaEntitySelectedController != null) {
            // Mirror of the turning-knob request: the turning knob is hidden, and the layer
            // controller and the top title switch in opposite ways.
            vCharacterTurnAround.setVisibility(View.GONE);
            vMetaEntitySelectedController.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        if (menuRootView != null) {
            if (isShow) {
                menuRootView.hideTopTitle();
            } else {
                menuRootView.showTopTitle();
            }
        }
    }

    @Override
    public void onFontEditorPanelRequest(boolean shouldShow, int type, @Nullable String text, @Nullable TextStyle textStyle) {
        if (menuRootView != null) {
            menuRootView.showFontEditorMenu(shouldShow, type, text, textStyle);
        }
    }

    @Override
    public void onEditorImageSaved(@NonNull File file, @NonNull String absolutePath) {
        // Uploads the rendered file, with the loading dialog and lifecycle binding supplied by
        // bindLoadingAndLife. On success the emitted pair is ignored and the caller receives the
        // local absolutePath under "extra_img". On failure the error is logged and shown as a
        // toast, and the editor stays open.
        ImageUploadManager.upload(absolutePath, file)
                .compose(this.bindLoadingAndLife(null, false))
                .subscribe(pair -> {
                            Intent data = new Intent();
                            data.putExtra("extra_img", absolutePath);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        }
                );
    }

    @Override
    public void notifyFinish() {
        finish();
    }

    @Override
    public void setMenuVisible(boolean isMenuVisible) {
        if (menuRootView != null) {
            // GONE hides the whole menu and also gives up its layout space.
            menuRootView.setVisibility(isMenuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "fmzzmj";
    }
}
