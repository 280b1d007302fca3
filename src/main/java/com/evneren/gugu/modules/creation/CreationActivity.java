/*
 * Hosts the comic creation screen as the view side of an MVP pair. The presenter drives it through
 * the CreationView methods: it asks for an editor fragment fixed in the layout, for a publish
 * fragment and an overview fragment that are created lazily and stacked over the content area, and
 * for a confirmation dialog. Each getter re-attaches the current presenter before handing a view
 * back, so views created once and then reused talk to the live presenter. Fragments are shown
 * through showFragmentView, which holds each committed fragment in a pending list until a polling
 * check sees it registered, so repeated show calls in that gap do not add a second copy. Back
 * presses and activity results go to the presenter first.
 */
package com.evneren.gugu.modules.creation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.create.activity.ComicShareActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CreationActivity extends MvpActivity<CreationPresenter> implements CreationPresenter.CreationView {

    /**
     * Taken from the layout in onCreate rather than created here, so it stays null until then.
     */
    private CreationPresenter.EditorView editorView;
    private CreationPresenter.PublishView publishView;
    private CreationPresenter.OverviewView overviewView;
    private CreationPresenter.ConfirmView confirmView;
    /**
     * Holds fragments whose add transaction has been committed but that the FragmentManager cannot
     * yet find by tag; an entry leaves only when checkFragmentAdded finds it.
     */
    private List<Fragment> mPrepareFragList = new ArrayList<>();

    @NonNull
    @Override
    protected CreationPresenter createPresenter() {
        return new CreationPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        // Looked up before init, so a presenter that calls getEditorView during init gets the
        // layout fragment.
        editorView = (CreationPresenter.EditorView) getSupportFragmentManager().findFragmentById(R.id.f_creation_editor);
        LogUtils.d("onCreate:" + getPresenter());
        StatusBarUtil.setLightThemeStatusBar(this,true);
        // From API 23 the status bar can show dark icons, so the white background is used only
        // there; older versions get the coloured resource instead.
        UITools.setStatusBarColor(this, 255, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        getPresenter().init(getIntent(), savedInstanceState);
        SettingsManagement.user().setHaveCreationAction(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result first. When it returns true, the result is also offered to
        // the clothing store handler, whose callback refreshes the editor menu after a dress
        // change, and the base class never sees it; otherwise the default handling gets it.
        if (getPresenter().onActivityResult(requestCode, resultCode, data)){
            if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, new ClothingStoreActivity.OnChangeClothingSuccessCallback() {
                @Override
                public void onChangeClothing(boolean isDressChange) {
                    if (isDressChange && getEditorView() != null && getEditorView().getCreationEditorMenu() != null){
                        getEditorView().getCreationEditorMenu().update();
                    }
                }
            }));
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.d("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so a back press neither pops the fragment back
        // stack nor finishes the activity from here.
        getPresenter().onBack();
    }

    @Override
    public boolean isShow() {
        // Reports the screen as shown until the activity is destroyed.
        return !isDestroyed();
    }

    @Override
    public void setPresenter(CreationPresenter presenter) {

    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    public CreationPresenter.EditorView getEditorView() {
        // The presenter is set on every call, so the fragment always holds the current one.
        editorView.setPresenter(getPresenter());
        return editorView;
    }

    @Override
    public CreationPresenter.EditorView showEditorView() {
        return getEditorView();
    }

    @Override
    public void dismiss() {
        IntentUtil.closeActivity(this);
    }

    @Override
    public CreationPresenter.PublishView getPublishView() {
        // Created once and kept, so later show and dismiss calls act on the same fragment
        // instance.
        if (publishView == null) {
            publishView = new CreationPublishFragment();
        }
        publishView.setPresenter(getPresenter());
        return publishView;
    }

    @Override
    public CreationPresenter.PublishView showPublishView() {
        // Added over the window content with a back stack entry rather than replacing what is
        // there.
        showFragmentView(getPublishView(), false, true);
        return publishView;
    }

    @Override
    public void dismissPublishView() {
        dismissFragmentView(publishView);
    }

    @Override
    public CreationPresenter.OverviewView getOverviewView() {
        if (overviewView == null) {
            overviewView = new CreationOverviewFragment();
        }
        overviewView.setPresenter(getPresenter());
        return overviewView;
    }

    @Override
    public CreationPresenter.OverviewView showOverviewView() {
        showFragmentView(getOverviewView(), false, true);
        return overviewView;
    }

    @Override
    public void dismissOverviewView() {
        dismissFragmentView(overviewView);
    }

    @Override
    public CreationPresenter.ConfirmView showConfirmView(ConfirmCommand confirmCommand) {
        if (confirmView == null) {
            confirmView = new CreationConfirmDialog(this);
        }
        confirmView.setPresenter(getPresenter());
        // The same dialog instance is reused, so its command is replaced on each call before it is
        // shown.
        confirmView.setCommend(confirmCommand);
        showDialogView(confirmView);
        return confirmView;
    }

    @Override
    public void dismissConfirmView() {
        dismissDialogView(confirmView);
    }

    /**
     * addToRoot chooses replace over add in the window content container. Either way the fragment
     * is tagged with its class name, which the duplicate checks here and in checkFragmentAdded
     * look up. Both callers pass false and true, so the publish and overview fragments are layered
     * over the editor and each gets a back stack entry.
     */
    private void showFragmentView(CreationPresenter.View view, boolean addToRoot, boolean addToBackStack) {
        if (view != null && !view.isShow() && view instanceof Fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment find = fragmentManager.findFragmentByTag(view.getClass().getName());
            // The fragment is already attached under its tag, so there is nothing to do.
            if (find != null && view == find && find.isAdded()) {
                return;
            }

            //fix Fragment已被创建,但在FragmentManager里找不到的问题
            if (mPrepareFragList.contains(view)){
                return;
            }


            Fragment frag = (Fragment) view;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (addToRoot) {
                fragmentTransaction.replace(android.R.id.content, frag, view.getClass().getName());
            } else {
                fragmentTransaction.add(android.R.id.content, frag, view.getClass().getName());
            }
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(view.getClass().getName());
            }
            // commit() runs asynchronously, so findFragmentByTag can still miss the fragment right
            // after this line; the pending list covers that gap.
            fragmentTransaction.commit();
            mPrepareFragList.add(frag);
            checkFragmentAdded(frag);
        }
    }

    //检查是否成功，解决Fragment Not Currently in FragmentManager的bug
    private void checkFragmentAdded(final Fragment frag) {
        // Polls every 100 ms. The timer fires on an io thread, the check runs on the main thread
        // where the FragmentManager is used, and a miss schedules another check. Because the
        // lookup is by class-name tag, any fragment of the same class counts as found. For
        // example, a fragment committed at 0 ms and registered at 150 ms is missed at 100 ms,
        // found at 200 ms and then dropped from the pending list.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        if (fragmentManager!=null && fragmentManager.findFragmentByTag(frag.getClass().getName()) != null){//在FragmentManager中可找到
                            if (mPrepareFragList.contains(frag)){//移除准备中的fragment缓存
                                mPrepareFragList.remove(frag);
                            }
                        } else {
                            checkFragmentAdded(frag);
                        }
                    }
                });
    }

    private void dismissFragmentView(CreationPresenter.View view) {
        // Only a fragment that reports itself shown is removed, in a transaction of its own.
        if (view != null && view.isShow() && view instanceof Fragment) {
            getSupportFragmentManager().beginTransaction().remove((Fragment) view).commit();
        }
    }

    private void showDialogView(CreationPresenter.View view) {
        // Dialogs are shown directly, outside the FragmentManager, so none of the pending-list
        // handling applies to them.
        if (view != null && !view.isShow() && view instanceof Dialog) {
            ((Dialog) view).show();
        }
    }

    private void dismissDialogView(CreationPresenter.View view) {
        if (view != null && view.isShow() && view instanceof Dialog) {
            ((Dialog) view).dismiss();
        }
    }

    @Override
    public void publishSuccess(Comics comics) {
        // The creation screen finishes before the share screen opens, and the presenter decides
        // whether serialisation opens automatically there.
        finish();
        ComicShareActivity.open(this, comics, getPresenter().isAutoOpenSerialize());
    }

    @Override
    public void previewH5Comic(CreationPresenter.Model creationModel) {
        ReadComicUtil.openPreview(this, creationModel.getComicJsonUrl(),
                creationModel.getComicTitle(), creationModel.getAuthorSay());
    }

    @Override
    public void showComicSerialize(String serialId) {
        // An ID that StringUtils treats as unset opens nothing.
        if (!StringUtils.isUnsetID(serialId)) {
            ComicSerialsActivity.edit(new ContextProxy(this), serialId);
        }
    }

    @Override
    public void showCloudShop(int fromType, int typeId) {
        // Closing the cloud dialog refreshes the editor menu, just as a dress change does in
        // onActivityResult.
        CloudDialogFragment.newInstance("1",
                fromType, typeId).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getEditorView() != null && getEditorView().getCreationEditorMenu() != null){
                    getEditorView().getCreationEditorMenu().update();
                }
            }
        }).show(getSupportFragmentManager(), "");
    }
}
