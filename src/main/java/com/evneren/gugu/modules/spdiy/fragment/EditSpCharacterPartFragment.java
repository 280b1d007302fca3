/*
 * Shows an editable copy of the controller's character, with its parts swapped for base parts
 * fetched from the server, and lets the menu view restyle it. Part changes arrive as
 * SpCharacterChangeEvent on the event bus and go to both the main drawable and a drag preview
 * copy. The next step optionally renders a 260x260 avatar on an IO thread, saves it as a PNG, then
 * hands the drawable to the controller and opens the card page. The shared state is
 * characterDrawable, previewDrawable and isChangeParts. onActivityCreated must find the controller
 * before setCharacter runs, and nextStep does nothing until the character has loaded. A first-run
 * guide chain runs after loading: the basic clothing guide, then the couture guide or a 10-second
 * idle timer that leads to the next-step guide.
 */
package com.evneren.gugu.modules.spdiy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.IBackPressed;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.beginner.CreateBasicClothingGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateCoutureGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateNextGuidePage;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.impl.ColorBackgroundPaint;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.ClothingBuyAllDialog;
import com.evneren.gugu.modules.spdiy.controllers.IEditSpCharacterController;
import com.evneren.gugu.modules.spdiy.domain.GetBaseCharacterData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyResatom;
import com.evneren.gugu.modules.spdiy.event.SpCharacterChangeEvent;
import com.evneren.gugu.modules.spdiy.views.SpDIYMenuOperationView;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditSpCharacterPartFragment extends BaseFragment implements IBackPressed{

    private OldBackTitleBar backTitleBar;
    private ImageView ivBackground;
    private ImageView ivCharacter;
    private View rootView;


    /**
     * Stays null until setCharacter delivers its result, and becomes null again in onDestroyView;
     * nextStep and onCharacterEvent both test it before use.
     */
    private CharacterDrawable characterDrawable;
    /**
     * Copy of characterDrawable shown in ivDragPreview while the drawer is dragged; it receives
     * the same part lists as the main drawable.
     */
    private CharacterDrawable previewDrawable;
    /**
     * The hosting activity, when it implements the controller interface; if it does not, this
     * stays null, the character is never loaded and onBackPressed returns false.
     */
    private IEditSpCharacterController controller;
    /**
     * Built on the first back press that needs confirmation and reused afterwards.
     */
    private CommandDialog commandDialog;
    /**
     * Pending idle countdown for the next-step guide; each start disposes the previous one first.
     */
    private Disposable disposableNoOperationTimer;
    private SpDIYMenuOperationView spDIYMenuOperationView;
    private ImageView ivDragPreview;
    /**
     * True when the model has no remote or local avatar, or after a part change succeeds; nextStep
     * captures a new avatar and pushes the drawable into the model only when it is set.
     */
    private boolean isChangeParts = false;

    @Nullable
    @Override
    public String getPageName() {
        return "3rwcj";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_sp_character_part, container, false);
        backTitleBar = rootView.findViewById(R.id.titleBar);
        ivBackground = (ImageView) rootView.findViewById(R.id.iv_background);
        ivCharacter = (ImageView) rootView.findViewById(R.id.iv_character);
        spDIYMenuOperationView = rootView.findViewById(R.id.spDIYMenuOperationView);
        ivDragPreview = rootView.findViewById(R.id.iv_drag_preview);
        backTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onBack(OldBackTitleBar titleBar, ImageView imageView) {
                onBackPressed();
            }

            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView actionTextView) {
                nextStep();
            }
        });
        // Below API level 18 the character view is drawn in a software layer rather than with
        // hardware acceleration.
        if (Build.VERSION.SDK_INT < 18) {
            ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // This fragment serves as the dialog manager for dialogs the menu view opens.
        spDIYMenuOperationView.setDialogManager(this);

        // The preview shows only while the drawer is being dragged and hides once the drawer is
        // idle; the settling state leaves visibility as it is.
        spDIYMenuOperationView.setOnDrawerStateListener(newState -> {
            if (newState == ViewDragHelper.STATE_IDLE) {
                ivDragPreview.setVisibility(View.GONE);
            } else if (newState == ViewDragHelper.STATE_DRAGGING){
                ivDragPreview.setVisibility(View.VISIBLE);
            }
        });
        spDIYMenuOperationView.setOnAdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("cx014");
                buyAdGoods();
            }
        });
        return rootView;
    }

    /**
     * Gates in order: fast repeat clicks, a host that is not a BaseActivity, and the shop setting
     * all return silently, while a logged-out user is sent to the welcome screen instead.
     * Otherwise the package info is fetched with a loading state bound to the activity, and the
     * buy-all dialog is shown with it; failures are logged and passed to DiamondLackUtils.
     */
    private void buyAdGoods() {
        if (TPUtil.isFastClick()) {
            return;
        }
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        final BaseActivity activity = (BaseActivity) getActivity();
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(activity,false);
            return;
        }
        final boolean canBuy = Settings.canBuyAllCloudShop();
        if (!canBuy) {
            return;
        }
        RepositoryProvider.getClothingStore()
                .getBuyAllPackageInfo()
                .compose(activity.<ClothingAllPackageInfo>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClothingAllPackageInfo>() {
                    @Override
                    public void accept(ClothingAllPackageInfo clothingAllPackageInfo) throws Exception {
                        ClothingBuyAllDialog clothingBuyAllDialog = ClothingBuyAllDialog.newInstance();
                        // The dialog manager is passed on only when one exists; the dialog is
                        // shown either way.
                        if (getDialogManager() != null) {
                            clothingBuyAllDialog.setDialogManager(getDialogManager());
                        }
                        clothingBuyAllDialog.setBuyAllInfo(clothingAllPackageInfo);
                        clothingBuyAllDialog.show(getChildFragmentManager(), "buyAll");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        DiamondLackUtils.onShowDialog(getContext(), throwable);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof IEditSpCharacterController) {
            controller = (IEditSpCharacterController) getActivity();

            // Mode 2 takes the DIY title; every other mode takes the edit title.
            if (controller.getEditSpCharacterModel().getMode() == 2) {
                backTitleBar.setTitle(R.string.spdiy_activity_title);
            } else {
                backTitleBar.setTitle(R.string.sp_character_edit);
            }

            setSex(controller.getEditSpCharacterModel().getSex());
            setCharacter();
        } else {
            LogUtils.d("fail get controller");
        }
    }

    /**
     * A sex of 1 selects the man background, and any other value selects the women background; the
     * menu view gets the raw value too.
     */
    private void setSex(int sex) {
        spDIYMenuOperationView.setSex(sex);
        if (sex == 1) {
            ivBackground.setImageResource(R.drawable.edit_character_part_man);
        } else {
            ivBackground.setImageResource(R.drawable.edit_character_part_women);
        }
    }


    @SuppressLint("CheckResult")
    private void setCharacter() {
        // A model with neither a remote avatar nor a local avatar file counts as changed from the
        // start, so the first nextStep captures an avatar even without edits.
        isChangeParts = TextUtils.isEmpty(controller.getEditSpCharacterModel().getAvatar()) && controller.getEditSpCharacterModel().getLocalAvatar()==null;
        // Works on the result of makeCopy, not on the instance the controller returned, then
        // reloads the parts from the server's base set.
        controller.getCharacterDrawable()
                .map(new Function<CharacterDrawable, CharacterDrawable>() {
                    @Override
                    public CharacterDrawable apply(CharacterDrawable characterDrawable) throws Exception {
                        return characterDrawable.makeCopy();
                    }
                }).flatMap(new Function<CharacterDrawable, ObservableSource<CharacterDrawable>>() {
            @Override
            public ObservableSource<CharacterDrawable> apply(final CharacterDrawable drawable) throws Exception {
                    // Joins the resource ids of the unique parts with commas, e.g. parts with ids
                    // 11 and 12 give "11,12".
                    StringBuilder ids = new StringBuilder();
                    for (PartData p : drawable.getCharacterData().getAllUniqueData()) {
                        if (ids.length() > 0) {
                            ids.append(",");
                        }
                        ids.append(p.getResId());
                    }
                    // zipWith emits once, after the API answers, pairing the drawable with the
                    // base character data.
                    return Observable.just(drawable).zipWith(SpCharacterApi.initSpCharacterToDefaultDirection(ids.toString()), new BiFunction<CharacterDrawable, GetBaseCharacterData, CharacterDrawable>() {
                        @Override
                        public CharacterDrawable apply(CharacterDrawable drawable, GetBaseCharacterData gbd) throws Exception {
                            List<SpDiyResatom> baseResList = gbd.getBaseResList();
                            List<PartData> baseList = new ArrayList<>();
                            // Each base resource atom becomes a dummy PartData, and the whole list
                            // replaces parts through changePart.
                            for (int i = 0; i < baseResList.size(); i++) {
                                baseList.add(ConversionModelManager.createPartDummyPartData(baseResList.get(i)));
                            }
                            // Direction, code and flip come from the first base item only; an
                            // empty list leaves all three unchanged, though changePart still runs
                            // with the empty list.
                            if(baseResList.size()>0) {
                                drawable.getCharacterData().setDirection(ConversionModelManager.getDirection(baseResList.get(0).getDirection()));
                                // The code is the direction value written as a string, and the
                                // flip is derived from that same direction.
                                drawable.getCharacterData().setCode(String.valueOf(drawable.getCharacterData().getDirection()));
                                drawable.getCharacterData().setFlip(CreationUtil.getCharacterDirectionFlip(drawable.getCharacterData().getDirection()));
                            }
                            drawable.changePart(baseList);
                            return drawable;
                        }
                    });
                }
        })
                .compose(this.<CharacterDrawable>bindLoadingAndLife(null, false))
                .subscribe(new Consumer<CharacterDrawable>() {
                    @Override
                    public void accept(CharacterDrawable drawable) throws Exception {
                        // The response can arrive after the fragment is detached, and then the
                        // result is dropped.
                        if (isAdded()) {
                            characterDrawable = drawable;
                            characterDrawable.setOnCharacterReadyListener(new CharacterDrawable.OnCharacterReadyListener() {
                                @Override
                                public void onCharacterReady(final CharacterDrawable drawable) {
                                    dismissLoadingDialog();
                                }
                            });
                            // The camera is reset before previewDrawable is copied, and the
                            // content offset is set after the copy, so only the main view gets the
                            // offset.
                            characterDrawable.getCamera().reset();
                            previewDrawable = characterDrawable.makeCopy();
                            // Shifts content horizontally by minus half of the closed drawer
                            // width, e.g. a width of 200 gives an offset of -100.
                            if (characterDrawable.getCamera() instanceof MaxScenesCamera) {
                                ((MaxScenesCamera) characterDrawable.getCamera()).setContentOffset(spDIYMenuOperationView.getDrawerClosedWidth() * -.5f, 0);
                            }
                            // The placeholder paint is cleared on the main drawable only after the
                            // preview copy is taken; nextStep later reads it back for the capture.
                            characterDrawable.setPlaceHolderPaint(null);
                            ivCharacter.setImageDrawable(characterDrawable);
                            ivDragPreview.setImageDrawable(previewDrawable);
                            // The guide chain starts only once a character has been set.
                            doShowGuide();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });

    }

    /**
     * When the basic clothing guide is dismissed, a logged-in user goes on to the couture guide
     * and a logged-out user starts the idle timer.
     */
    private void doShowGuide() {
        if (CreateBasicClothingGuidePage.isShouldShow()) {
            CreateBasicClothingGuidePage.show(rootView.findViewById(R.id.ll_menu_part), new GuidePage.OnPageDismissListener() {
                @Override
                public void onPageDismiss(GuidePage page) {
                    if (SettingsManagement.isLogin()) {
                        doShowGuideByCouture();
                    } else {
                        startNoOperationTimer();
                    }
                }
            });
        }
    }

    /**
     * Each call restarts the full 10-second countdown, so any operation event pushes the next-step
     * guide further back; no timer starts once that guide no longer needs showing.
     */
    private void startNoOperationTimer() {
        if (this.disposableNoOperationTimer != null && !this.disposableNoOperationTimer.isDisposed()) {
            this.disposableNoOperationTimer.dispose();
        }
        if (CreateNextGuidePage.isShouldShow()) {
            this.disposableNoOperationTimer = Observable.timer(10, TimeUnit.SECONDS)
                    .compose(this.<Long>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            doShowGuideByNext();
                        }
                    });
        }
    }

    /**
     * The anchor is the grandparent of the "new" badge inside the category list; if the lookup
     * throws, for example because no badge is present, the guide gets a null anchor.
     */
    private void doShowGuideByCouture() {
        if (CreateCoutureGuidePage.isShouldShow()) {
            View newTag = null;
            try {
                RecyclerView categoryList = this.rootView.findViewById(R.id.rv_menu_category);
                View child = categoryList.findViewById(R.id.imageViewNew);
                newTag = (View) child.getParent().getParent();
            } catch (Exception e) {
                // no target view: the guide is shown without an anchor
            }
            CreateCoutureGuidePage.show(newTag);
        }
    }

    private void doShowGuideByNext() {
        if (CreateNextGuidePage.isShouldShow()) {
            CreateNextGuidePage.show(backTitleBar.getActionTextView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so part and operation events are handled
        // only while the fragment is resumed.
        EventBus.getDefault().register(this);
        accountChangedUtil.checkUserChanged();

        if(spDIYMenuOperationView!=null){
            // Buy state is refreshed on every resume, for example after returning from a store
            // screen.
            spDIYMenuOperationView.refreshBuy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both drawables makes later events and nextStep calls no-ops once the view is
        // gone.
        characterDrawable = null;
        previewDrawable = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharacterEvent(SpCharacterChangeEvent event){
        if (characterDrawable != null) {
            ArrayList<PartData> parts = new ArrayList<>();
            if (event.data instanceof PartData) {
                parts.add((PartData) event.data);
            } else if(event.data instanceof ArrayList){
                parts = (ArrayList<PartData>) event.data;
            }
            // A false result from changePart dismisses the loading dialog right away; a true
            // result marks the character as changed for nextStep.
            if (!characterDrawable.changePart(parts)) {
                dismissLoadingDialog();
            } else {
                isChangeParts = true;
            }

            if (previewDrawable != null) {
                // The preview gets the same list whatever the main drawable returned.
                previewDrawable.changePart(parts);
            }
        } else {
            // Without a loaded character nothing can change, so only the loading dialog is closed.
            dismissLoadingDialog();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperationEvent(CreateNextGuidePage.OperationEvent event) {
        startNoOperationTimer();
    }

    @Override
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Returns true when the store result was handled here; after a successful purchase the
        // menu presenter is reset so owned items reload.
        if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, new ClothingStoreActivity.OnBuySuccessListener() {
            @Override
            public void onBuySuccess(boolean success) {
                if (success) {
                    if(spDIYMenuOperationView != null && spDIYMenuOperationView.getSpDIYMenuPresenter() != null){
                        spDIYMenuOperationView.getSpDIYMenuPresenter().reset();
                    }
                }

            }
        })) {
            return true;
        }
        return super.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public void onUserChanged(boolean isAnotherAccount) {
        // The menu presenter is reset on any user change, whether or not it is another account.
        if(spDIYMenuOperationView != null && spDIYMenuOperationView.getSpDIYMenuPresenter() != null){
            spDIYMenuOperationView.getSpDIYMenuPresenter().reset();
        }
    }

    /**
     * A pending next-step guide takes the back press and is shown instead. A missing controller
     * returns false so the host can handle it. Unsaved changes open a confirm dialog where reject
     * goes back and accept runs nextStep; otherwise the fragment goes straight back. Once a
     * controller exists, the result is always true.
     */
    @Override
    public boolean onBackPressed() {
        if (CreateNextGuidePage.isShouldShow()) {
            doShowGuideByNext();
            return true;
        }

        if (controller == null) {
            return false;
        }

        if(controller.getEditSpCharacterModel().isShouldSave()){
            // The dialog is created only with an attached activity and then reused, so its
            // listener keeps calling through the controller field.
            if (commandDialog == null && getActivity()!=null) {
                commandDialog = new CommandDialog(getActivity());
                ConfirmCommand confirmCommand = new ConfirmCommand();
                confirmCommand.msg = ResourcesUtils.getString(R.string.sp_character_msg_whether_no_save_character_to_quit);
                confirmCommand.reject = ResourcesUtils.getString(R.string.create_editor_nosave);
                confirmCommand.accept = ResourcesUtils.getString(R.string.save);
                commandDialog.setCommand(confirmCommand);
                commandDialog.setOnCommandListener(new OnCommandListener() {
                    @Override
                    public void onRejectConfirmCommand(ConfirmCommand command) {
                        if (controller != null) {
                            controller.goBack();
                        }
                    }

                    @Override
                    public void onAcceptConfirmCommand(ConfirmCommand command) {
                        nextStep();
                    }
                });
            }
            if (commandDialog != null) {
                commandDialog.show();
            }
            return true;
        }else{
            controller.goBack();
        }
        return true;
    }

    /**
     * Does nothing before the character has loaded. The drawable is moved to an IO thread, where
     * the avatar is captured only if the controller has a capture drawable and isChangeParts is
     * set. In every other case the drawable passes through unchanged.
     */
    private void nextStep() {
        if (characterDrawable == null) {
            return;
        }
        Observable.just(characterDrawable)
                .observeOn(Schedulers.io())
                .flatMap(new Function<CharacterDrawable, ObservableSource<CharacterDrawable>>() {
                    @Override
                    public ObservableSource<CharacterDrawable> apply(final CharacterDrawable drawable) throws Exception {
                        if (controller == null || controller.getCaptureCharacterDrawable() == null || !isChangeParts) {
                            return Observable.just(drawable);
                        }
                        final CharacterDrawable captureCharacterDrawable = controller.getCaptureCharacterDrawable();
                        // The capture drawable takes the edited character data, so the avatar
                        // reflects the current parts.
                        captureCharacterDrawable.setCharacter(drawable.getCharacterData());
                        MaxScenesCamera camera = new MaxScenesCamera();
                        // Only the mirror setting comes from the capture drawable's own camera;
                        // type, focus and scale offset are fixed values.
                        camera.setMirror(captureCharacterDrawable.getCamera().isMirror());
                        camera.setCameraType(1);
                        camera.setContentFocus(257, 104);
                        camera.setAutoScaleOffset(1.0f, 0.17f);
                        ColorBackgroundPaint colorBackgroundPaint = new ColorBackgroundPaint();
                        colorBackgroundPaint.setColor(R.color.white);
                        // Renders a 260x260 bitmap with a white background and the placeholder
                        // paint of the edited drawable.
                        return captureCharacterDrawable.capture(260, 260, camera, colorBackgroundPaint, drawable.getPlaceHolderPaint())
                                .map(new Function<Bitmap, CharacterDrawable>() {
                                    @Override
                                    public CharacterDrawable apply(Bitmap avatar) throws Exception {
                                        //create avatar
                                        String imageName = QiniuUtil.newCharacterAvatarFileName(true, SecureUtil.getRandomInt(), ".png");
                                        File localImageFile = FileUtil.newFile(FileUtil.getCharacterAvatarDir(), imageName);
                                        FileUtil.saveBitmapToFile(avatar, ".png", localImageFile);
                                        if(controller!=null) {
                                            // The saved file becomes the model's local avatar; a
                                            // null controller by this time skips that.
                                            controller.getEditSpCharacterModel().setLocalAvatar(localImageFile);
                                        }
                                        return drawable;
                                    }
                                });

                    }
                })
                .compose(bindLoadingAndLife(null,false))
                .subscribe(new Consumer<CharacterDrawable>() {
                    @Override
                    public void accept(CharacterDrawable drawable) throws Exception {
                        if (controller != null) {
                            // The model gets the drawable and the update flag only after a change;
                            // the card page opens in both cases.
                            if(isChangeParts){
                                controller.getEditSpCharacterModel().setCharacterDrawable(drawable);
                                controller.getEditSpCharacterModel().setNeedUpdateCharacter(true);
                            }
                            controller.gotoPage(EditSpCharacterCardFragment.class, true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        // A failed capture or save is shown as a toast, and the page does not
                        // change.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

}
