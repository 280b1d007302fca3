/*
 * Drives the comic-group list screen. refresh fetches the user's comic groups from the comic
 * repository and hands them to the view. A long press asks for confirmation, then deletes the
 * group on the server and removes its row from the adapter. Taps open the group editor or the
 * contribute, grade-task, create-group or add-comic flows. Results from the create and grade-task
 * screens come back through onActivityResult, which reloads the list and, after a create, records
 * the new group id.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComicGroupFragmentPresenter extends AbsGroupFragmentPresenter{
    public ComicGroupFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @DrawableRes
    @Override
    public int getCreateDrawableRes() {
        return R.drawable.btn_works_group_create_comic;
    }

    @DrawableRes
    @Override
    public int getContributeDrawableRes() {
        return R.drawable.btn_works_group_contribute;
    }

    @StringRes
    @Override
    public int getCreateStrRes() {
        return R.string.fragment_works_group_create_comic;
    }

    @StringRes
    @Override
    public int getAddBtnText() {
        return R.string.fragment_works_group_item_comic_group_add;
    }

    /**
     * Loading is shown when the request is subscribed and closed by doOnTerminate, which RxJava
     * runs on both completion and error, so the indicator goes away whether resetData or
     * showLoadingFail follows. observeOn moves only the emissions, so doOnSubscribe runs on the
     * thread that calls refresh.
     */
    @Override
    public void refresh() {
        RepositoryProvider.getComicRepository()
                .getComicGroupList()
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

    /**
     * Has no body because refresh loads the whole group list in one request.
     */
    @Override
    public void loadMore() {

    }

    @Override
    public boolean onLongClickDel(final UserComicWorksGroup data) {
        // Example: a group whose id is null or "" shows no dialog and returns false.
        if (data != null && !TextUtils.isEmpty(data.getGroup_id())) {
            getView().showDelGroupDialog(R.string.gugu_customdialog_message_deletegroup, new ICustomDialog() {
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
     * Deletes on the server, then removes the matching row locally instead of reloading the whole
     * list. The loading dialog opens on subscribe and closes on terminate. The error path also
     * closes it and toasts the throwable's message.
     */
    private void delGroup(final UserComicWorksGroup data) {
        RepositoryProvider.getComicRepository()
                .delComicGroup(data.getGroup_id())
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
                        // The adapter can hold rows other than groups, so those rows are skipped.
                        // The first group whose id equals the deleted one is removed, the list is
                        // redrawn, a success toast is shown and a SerialEvent is posted on the
                        // default EventBus, and then the loop ends. If no row matches, nothing
                        // visible happens.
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
        UmengTrackUtils.track(UMActionId.UM_20171116_79);
        // Registered users open the create-series screen for a result, but only when the view is a
        // Fragment. Everyone else is sent to the welcome screen with true.
        if (Settings.isRegistered()) {
            if (getView() instanceof Fragment) {
                AddSerialsActivity.openCreateForResult((Fragment) getView());
            }
        } else {
            WelcomeActivity.openWelcome(getView().getContext(), true);
        }
    }

    @Override
    public void onClickGroup(String groupId) {
        // The tapped id is kept in groupId before the editor opens.
        this.groupId = groupId;
        UmengTrackUtils.track(UMActionId.UM_20171116_73);
        ComicSerialsActivity.edit(getView().getContext(), groupId);
    }

    @Override
    public void onClickContribute(UserComicWorksGroup data) {
        UmengTrackUtils.track(UMActionId.UM_20171116_80);
        // Contributing is allowed only when can_apply is exactly 1. A null group or any other
        // value, such as 0 or 2, only shows a toast.
        if (data == null || data.getCan_apply() != 1) {
            ToastUtils.show(R.string.comic_serials_no_post);
            return;
        }
        // The last argument is 1 here and 2 in the plays presenter.
        ChannelSubmissionSearchActivity.open(
                getView().getContext(),
                data.getGroup_id(),
                1);
    }

    @Override
    public void onClickCreateComic(UserComicWorksGroup data) {
        // The id is stored before the registration check, so a tap from an unregistered user still
        // changes groupId.
        groupId = data.getGroup_id();

        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A327);

        if (!Settings.isRegistered()) {
            getView().openWelcome(true);
            return;
        }

        // This second event is tracked only for registered users, while UM_A327 above is tracked
        // for every tap.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A797);

        getView().showAddComicToSerialsDialog(data.getGroup_id(), data.getTitle());
    }

    @Override
    public void onClickLevel(String groupId) {
        UmengTrackUtils.track(UMActionId.UM_20171116_77);
        if (getView() instanceof Fragment) {
            SerialsGradeTaskActivity.openForResult((Fragment) getView(), WorksClassify.Comic, groupId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AddSerialsActivity.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                setGroupId(result);
                refresh();
            }
        });
        SerialsGradeTaskActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                refresh();
            }
        });
    }
}
