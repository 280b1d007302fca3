/*
 * Declares the shared contract for presenters that drive a works-group list screen. Subclasses
 * supply the button drawables and strings, load the group list and react to taps, long presses and
 * activity results. The nested View interface lists what the screen must offer back: loading
 * states, list reset and paging, dialogs, adapter access and a Context. The only shared state is
 * groupId, which subclasses may set when a group is opened, created or chosen, and which callers
 * read through the getter.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;

import java.util.List;

public abstract class AbsGroupFragmentPresenter extends MvpPresenter<AbsGroupFragmentPresenter.View> {
    protected String groupId;

    public AbsGroupFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @DrawableRes
    public abstract int getCreateDrawableRes();

    @DrawableRes
    public abstract int getContributeDrawableRes();

    @StringRes
    public abstract int getCreateStrRes();

    @StringRes
    public abstract int getAddBtnText();

    public abstract void refresh();

    public abstract void loadMore();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Both subclasses return true only when data is non-null and has a non-empty group id, after
     * showing a confirm dialog whose positive button starts the delete. In every other case they
     * return false and show no dialog.
     */
    public abstract boolean onLongClickDel(UserComicWorksGroup data);

    public abstract void onClickCreateGroup();

    public abstract void onClickGroup(String groupId);

    public abstract void onClickContribute(UserComicWorksGroup data);

    public abstract void onClickCreateComic(UserComicWorksGroup data);

    public abstract void onClickLevel(String groupId);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Subclasses start activities for a result only when this view is also a Fragment, so those
     * taps do nothing for any other view type.
     */
    public interface View extends MvpView{
        void showLoading();
        void resetData(List<UserComicWorksGroup> dataList);
        void setBottomBtn();
        void addPageData(List<UserComicWorksGroup> dataList);
        /**
         * May return null, and the delete handlers check for that before touching the rows.
         */
        BaseRecyclerAdapter getAdapter();
        void closeLoading();
        void showLoadingFail();

        void showLoadingDialog();
        void dismissLoadingDialog();

        void showDelGroupDialog(@StringRes int strRes, ICustomDialog dialog);
        void changeBgImg(String bgUrl);
        Context getContext();

        void showAddDramaDialog(AddDramaDialog.OnActionListener listener);
        void showAddComicToSerialsDialog(String groupId, String title);

        void openWelcome(boolean createThings);
    }
}
