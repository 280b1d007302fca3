/*
 * Loads the user's drama groups through the comic repository and deletes a group after a
 * confirmation dialog, removing its row from the adapter. It also opens drama screens for creating
 * a group, managing one, contributing, grade tasks and adding dramas. Adding goes through a
 * two-choice dialog: create a new single drama, or pick existing dramas on a screen started with
 * REQUEST_ADD_EXIST. onActivityResult routes each result either to that code or to the create,
 * single-drama and grade-task handlers, and all of these end in refresh. The group list arrives in
 * one request, so loadMore does nothing.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaToSerialActivity;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaysGroupFragmentPresenter extends AbsGroupFragmentPresenter{
    /**
     * Request code for the add-existing-dramas screen. onActivityResult checks it before the other
     * handlers and returns early, so it must differ from the codes those screens use or their
     * results would be swallowed.
     */
    private static final int REQUEST_ADD_EXIST = 123;
    public PlaysGroupFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public int getCreateDrawableRes() {
        return R.drawable.btn_works_group_create_plays;
    }

    @Override
    public int getContributeDrawableRes() {
        return R.drawable.btn_works_group_contribute;
    }

    @Override
    public int getCreateStrRes() {
        return R.string.fragment_works_group_create_plays;
    }

    @Override
    public int getAddBtnText() {
        return R.string.drama_add_group_desc;
    }

    /**
     * Same flow as the comic refresh, but it calls the drama list endpoint. The spinner opens on
     * subscribe and doOnTerminate closes it after either outcome. Then the fresh list replaces the
     * adapter data, or the failure view is shown.
     */
    @Override
    public void refresh() {
        RepositoryProvider.getComicRepository()
                .getDramaGroupList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().closeLoading();
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                    @Override
                    public void accept(List<UserComicWorksGroup> userComicWorksGroups) throws Exception {
                        getView().resetData(userComicWorksGroups);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void loadMore() {

    }

    @Override
    public boolean onLongClickDel(final UserComicWorksGroup data) {
        // Returns true only after showing the drama-specific delete prompt. A null group or an
        // empty id returns false with no dialog.
        if (data != null && !TextUtils.isEmpty(data.getGroup_id())) {
            getView().showDelGroupDialog(R.string.gugu_customdialog_message_delete_dramagroup, new ICustomDialog() {
                @Override
                public void onPositiveButton() {
                    delGroup(data);
                }

                @Override
                public void onNegativeButton() {
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Calls the drama delete endpoint, then updates the adapter locally, as the comic version
     * does. The loading dialog is tied to the request's lifetime, and a failure toasts the
     * throwable's message.
     */
    private void delGroup(final UserComicWorksGroup data) {
        RepositoryProvider.getComicRepository()
                .delDramaGroup(data.getGroup_id())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        if (getView().getAdapter() == null) {
                            return;
                        }
                        // Non-group rows are skipped. The first group with the deleted id is
                        // removed and the list redrawn, a toast is shown, and the same
                        // SerialEvent.comicEvent(2) the comic presenter uses is posted. If nothing
                        // matches, nothing else happens.
                        List<Object> dataList = getView().getAdapter().getData();
                        for (int i = 0; i < dataList.size(); i++) {
                            if (!(dataList.get(i) instanceof UserComicWorksGroup)) {
                                continue;
                            }
                            UserComicWorksGroup d = (UserComicWorksGroup) dataList.get(i);
                            if (d.getGroup_id().equals(data.getGroup_id())) {
                                getView().getAdapter().removeData(d);
                                getView().getAdapter().notifyDataSetChanged();
                                ToastUtils.show(R.string.plan_delete_success);
                                EventBus.getDefault().post(SerialEvent.comicEvent(2));
                                return;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClickCreateGroup() {
        // Unlike the comic presenter there is no registration check, so any user opens the create
        // screen, provided the view is a Fragment.
        UmengTrackUtils.track(UMActionId.UM_20171116_78);
        if (getView() instanceof Fragment) {
            AddDramaSerialsActivity.openCreateForResult((Fragment) getView());
        }
    }

    @Override
    public void onClickGroup(String groupId) {
        // Unlike the comic presenter, this does not store the tapped id in groupId.
        UmengTrackUtils.track(UMActionId.UM_20171116_74);
        DramaSerialsActivity.openToManage(getView().getContext(), groupId);
    }

    @Override
    public void onClickContribute(UserComicWorksGroup data) {
        UmengTrackUtils.track(UMActionId.UM_20171116_80);

        // The last argument is 2 here and 1 in the comic presenter, and no can_apply check is made
        // before opening.
        ChannelSubmissionSearchActivity.open(
                getView().getContext(),
                data.getGroup_id(),
                2);
    }

    @Override
    public void onClickCreateComic(final UserComicWorksGroup data) {
        // The listener captures data, so the group tapped now is used whichever option is picked
        // later in the dialog.
        getView().showAddDramaDialog(new AddDramaDialog.OnActionListener() {
            @Override
            public void onClickNew() {
                // The new-drama option opens the creator with the group id and its title image.
                // Its result comes back through AddDramaSingleActivity.handleOnResult.
                if (getView() instanceof Fragment) {
                    AddDramaSingleActivity.openCreate(
                            (Fragment) getView(),
                            data.getGroup_id(),
                            data.getTitle_image()
                    );
                }
            }

            @Override
            public void onClickAdd() {
                if (getView() instanceof Fragment) {
                    // The existing-dramas option starts the picker from the Fragment so that its
                    // result reaches onActivityResult under REQUEST_ADD_EXIST.
                    Intent intent = AddDramaToSerialActivity
                            .intent(getView().getContext(), data.getGroup_id());
                    ((Fragment) getView()).startActivityForResult(intent, REQUEST_ADD_EXIST);
                }
            }
        });
    }

    @Override
    public void onClickLevel(String groupId) {
        UmengTrackUtils.track(UMActionId.UM_20171116_77);
        if (getView() instanceof Fragment) {
            SerialsGradeTaskActivity.openForResult((Fragment) getView(), WorksClassify.Plays, groupId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An id returned by the create screen is stored before the reload. The other handlers
        // only reload.
        if (requestCode == REQUEST_ADD_EXIST) {
            refresh();
            return;
        }
        AddDramaSerialsActivity.handleCreateOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                setGroupId(result);
                refresh();
            }
        });
        AddDramaSingleActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                refresh();
            }
        });

        SerialsGradeTaskActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String s) {
                refresh();
            }
        });
    }
}
