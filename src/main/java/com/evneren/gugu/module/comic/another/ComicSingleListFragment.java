/*
 * Shows the comics returned by the comic repository's create-comic list in a paged,
 * pull-to-refresh vertical list, 30 per page. Each row shows the cover, title, last update, like
 * count, a draft badge and a motion badge, plus buttons for sharing, adding motion, editing and a
 * bottom "more" menu. The menu can edit the cover, revert a published comic to draft, or delete
 * it. Revert and delete run repository calls bound to the fragment lifecycle, wrapped in a loading
 * dialog, and then patch the adapter's list in place instead of reloading. A cover edit comes back
 * through onActivityResult under REQUEST_EDIT_COVER and triggers a first-page reload.
 */
package com.evneren.gugu.module.comic.another;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.manager.edit.EditCoverActivity;
import com.evneren.gugu.module.history.PublishHistoryActivity;
import com.evneren.gugu.module.movie.serial.view.BottomMoreDialog;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.flash.CreationFlashActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ComicSingleListFragment extends RefreshListFragment {
    public static ComicSingleListFragment newInstance() {
        return new ComicSingleListFragment();
    }

    /**
     * Request code passed to EditCoverActivity and matched in onActivityResult; only a RESULT_OK
     * reply under this code reloads the list.
     */
    private final static int REQUEST_EDIT_COVER = 234;

    @Override
    public void setupRecyclerView(RecyclerView mRecyclerView) {
        // Rows are full-width items in a single vertical column.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // A single register covers every row, so all items in this list are expected to be
        // UserSingleComic.
        return toList(new ComicItemRegister());
    }

    @Override
    protected int getPageSize() {
        // Page size used by the base list for each createRequest call.
        return 30;
    }

    @Override
    protected boolean isDataItemTheSame(Object oldData, Object newData) {
        // Identity for list diffing: two entries are the same row only when both are
        // UserSingleComic with equal single_id. TextUtils.equals also treats two null ids as
        // equal.
        return oldData instanceof UserSingleComic && newData instanceof UserSingleComic
                && TextUtils.equals(((UserSingleComic) oldData).getSingle_id(), ((UserSingleComic) newData).getSingle_id());
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object p0, Object p1) {
        UserSingleComic oldData, newData;
        // Any non-UserSingleComic pair counts as changed.
        if (!(p0 instanceof UserSingleComic && p1 instanceof UserSingleComic)) {
            return false;
        }
        oldData = (UserSingleComic) p0;
        newData = (UserSingleComic) p1;
        // Only title, like count, last update and title image are compared. A change in published
        // state or motion_json alone does not count as a content change here.
        return TextUtils.equals(oldData.getTitle(), newData.getTitle())
                && oldData.getLike_num() == newData.getLike_num()
                && TextUtils.equals(oldData.getLast_update(), newData.getLast_update())
                && TextUtils.equals(oldData.getTitle_image(), newData.getTitle_image());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object latestData, int page) {
        // The page number is passed straight to the repository and latestData is not used. The map
        // copies the typed list into a new List<Object>, because the base class works with
        // List<Object>.
        return RepositoryProvider.getComicRepository()
                .getComicCreateComicList(page)
                .map(new Function<List<UserSingleComic>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<UserSingleComic> userSingleComic) {
                        List<Object> result = new ArrayList<>();
                        result.addAll(userSingleComic);
                        return result;
                    }
                });
    }

    /**
     * Binds UserSingleComic data to the recycler_item_comic_manage_new layout and builds a
     * NewViewHolder for each row.
     */
    public class ComicItemRegister extends AbsSingleRecyclerRegister<UserSingleComic> {
        ComicItemRegister() {
            super(R.layout.recycler_item_comic_manage_new);
        }

        @Override
        public Class<? extends UserSingleComic> getDataClass() {
            return UserSingleComic.class;
        }

        @Override
        public BaseRecyclerHolder<UserSingleComic> onCreateHolder(View itemView, int viewType) {
            return new NewViewHolder(itemView, viewType);
        }
    }

    /**
     * Looks up every child view once in the constructor. setData then only toggles visibility,
     * sets text and images, and rebinds listeners.
     */
    private class NewViewHolder extends BaseRecyclerHolder<UserSingleComic> {
        SimpleDraweeView coverImage;
        TextView titleView;
        TextView timeView;
        TextView viewNum;

        View moreBtn;
        View shareBtn;
        View publishBtn;
        View dynamicBtn;
        View editBtn;

        View draftView;
        View dynamicView;

        NewViewHolder(View itemView, int rid) {
            super(itemView, rid);
            titleView = itemView.findViewById(R.id.comic_title);
            timeView = itemView.findViewById(R.id.comic_date);
            viewNum = itemView.findViewById(R.id.like_num);

            coverImage = itemView.findViewById(R.id.coverImage);
            moreBtn = itemView.findViewById(R.id.more_btn);
            shareBtn = itemView.findViewById(R.id.share_btn);
            publishBtn = itemView.findViewById(R.id.publish_btn);
            dynamicBtn = itemView.findViewById(R.id.dynamic_btn);
            editBtn = itemView.findViewById(R.id.edit_btn);

            draftView = itemView.findViewById(R.id.draft_indicator);
            dynamicView = itemView.findViewById(R.id.dynamic_indicator);
        }

        @Override
        public void setData(final UserSingleComic data) {
            super.setData(data);
            // With null data the base class still receives it, but the views and listeners keep
            // whatever the previous bind left.
            if (data == null) return;

            // A published value of 1 hides the draft badge; any other value shows it. The motion
            // badge appears whenever motion_json is non-null, and the publish button stays hidden
            // on every bind.
            draftView.setVisibility(data.getPublished() == 1 ? View.GONE : View.VISIBLE);
            dynamicView.setVisibility(data.getMotion_json() != null  ? View.VISIBLE : View.GONE);
            publishBtn.setVisibility(View.GONE);

            // Listeners are replaced on every bind and capture the current data, so a recycled
            // holder always acts on the item it now shows.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(data);
                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSingleComic(data);
                }
            });
            dynamicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb20");
                    // comicType 1 only shows a message that panoramic comics cannot take motion.
                    // Every other type opens CreationFlashActivity for a result, with this
                    // fragment as the caller.
                    if (data.getComicType() == 1) {
                        CreateUtils.trace(this, "全景漫画不能添加动画哦！", "全景漫画不能添加动画哦！");
                    }else {
                        CreationFlashActivity.openForResult(ComicSingleListFragment.this, data.getSingle_id());
                    }
                }
            });
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb21");
                    // Opens the comic editor for this single_id through a ContextProxy built from
                    // the clicked view's context.
                    CreationPresenter.editComic(new ContextProxy(v.getContext()), data.getSingle_id());
                }
            });
            // The cover URI comes from TPUtil.parseImg applied to title_image with the arguments
            // 112 and 71.
            coverImage.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            titleView.setText(data.getTitle());
            timeView.setText(data.getLast_update());
            // The like count goes through StringUtils.formatUnit before it is displayed.
            viewNum.setText(StringUtils.formatUnit(data.getLike_num()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb22");
                    ReadComicUtil.open(new ContextProxy(v.getContext()), data.getSingle_id());
                }
            });
            // Returning true consumes the long press, so the row's normal click (opening the
            // reader) does not also fire.
            itemView.setOnLongClickListener(v -> {
                PublishHistoryActivity.openComicPublishHistory(getContextProxy(), data.getSingle_id());
                return true;
            });
        }
    }

    /**
     * The menu differs by publish state, and so do the button indices. With published == 1: 0
     * edits the cover, 1 reverts to draft, 2 removes. Otherwise: 0 edits the cover, 1 removes.
     * Adding or reordering a button means updating the which checks in that branch.
     */
    private void showMoreDialog(final UserSingleComic data) {
        if (data.getPublished() == 1) {
            new BottomMoreDialog.Builder(getContext())
                    .addButton(R.drawable.icon_xiugai_108, "修改封面")
                    .addButton(R.drawable.icon_caogao_108, "转为草稿")
                    .addButton(R.drawable.icon_shanchu_108, "移除")
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The menu is dismissed before the chosen action, so the confirmation
                            // or cover screen that follows is not stacked over it.
                            dialog.dismiss();
                            if (which == 0) {
                                editComicCover(data);
                            } else if (which == 1) {
                                showRevertDraftWarningDialog(data);
                            } else if (which == 2) {
                                showDeleteWarningDialog(data);
                            }
                        }
                    })
                    .setCancelBtn("取消", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            new BottomMoreDialog.Builder(getContext())
                    .addButton(R.drawable.icon_xiugai_108, "修改封面")
                    .addButton(R.drawable.icon_shanchu_108, "移除")
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                editComicCover(data);
                            } else if (which == 1) {
                                showDeleteWarningDialog(data);
                            }
                        }
                    })
                    .setCancelBtn("取消", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * The negative button here is labelled confirm and runs the revert; the positive button only
     * dismisses. The delete dialog uses the opposite layout.
     */
    private void showRevertDraftWarningDialog(final UserSingleComic data) {
        new CommandDialog.Builder(getContext())
                .setMessage("将作品转为草稿吗？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        revertPublishDraftComicInternal(data.getSingle_id());
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * On subscribe, unless already disposed, a loading dialog is shown; doOnTerminate hides it on
     * both success and error. Success marks the local item as unpublished through
     * updateUiByComicId without refetching. Failure logs the error and toasts its description.
     */
    private void revertPublishDraftComicInternal(@NonNull String comicId) {
        RepositoryProvider.getComicRepository().unPublishComic(comicId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            dismissLoadingDialog();
                        }
                    })
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        updateUiByComicId(comicId, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * update the status of publish
     *
     * @param comicId
     */
    private void updateUiByComicId(@NonNull String comicId, boolean isPublish) {
        // Does a linear search of the adapter data for the first UserSingleComic with a matching
        // single_id. Example: if the match is at index 3, published becomes 0 for a revert and row
        // 3 is notified. The rebind then shows the draft badge, and the next menu open offers the
        // two-button variant. With no match, nothing changes.
        if (mAdapter == null) return;
        List<Object> data = mAdapter.getData();

        int findIndex = -1;
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                Object d = data.get(i);
                if (d instanceof UserSingleComic) {
                    if (TextUtils.equals(((UserSingleComic)d).getSingle_id(), comicId)) {
                        findIndex = i;
                        break;
                    }
                }
            }
        }

        if (findIndex != -1) {
            ((UserSingleComic)data.get(findIndex)).setPublished(isPublish ? 1 : 0);
            // Only the matched row is rebound, rather than refreshing the whole list.
            mAdapter.notifyItemChanged(findIndex);
        }
    }

    /**
     * Here the positive button is the confirm action and starts the delete; the negative one only
     * dismisses.
     */
    private void showDeleteWarningDialog(final UserSingleComic data) {
        new CommandDialog.Builder(getContext())
                .setMessage("您确定要删除漫画？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        internalDeleteSelectedItems(data);
                    }
                }).show();
    }

    /**
     * Passes the current id, cover image and title to EditCoverActivity, with this fragment as the
     * result target under REQUEST_EDIT_COVER.
     */
    private void editComicCover(UserSingleComic data) {
        AnalyticsUtil.trackEvent("xqb16");
        EditCoverActivity.openForResult(new ContextProxy(this),
                data.getSingle_id(),
                data.getTitle_image(),
                data.getTitle(),
                REQUEST_EDIT_COVER);
    }

    /**
     * Only a completed share is reported back to the server; cancel and failure do nothing.
     */
    private void shareSingleComic(final UserSingleComic comic) {
        final ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platform) {
                reportShareResult(platform, comic);
            }

            @Override
            public void onShareCancel() {

            }

            @Override
            public void onShareFail(String message) {

            }
        });

        // The nickname for the share text comes from user settings, falling back to the
        // gugu_noname string when none is stored.
        String name = SettingsManagement.user()
                .getString(
                        "KeyUserfragmentNickname",
                        ResourcesUtils.getString(R.string.gugu_noname));
        // Comics with motion_json use the flash share model without the nickname. All others use
        // the comic share model, which includes the nickname.
        if (comic.getMotion_json() != null) {
            // 分享动画
            shareDialog.setShareModel(ShareUtil.ShareModel.createFlashComicShareModel(false, comic.getSingle_id(), comic.getTitle(), comic.getTitle_image()));
        } else {
            // 分享漫画
            ShareUtil.ShareModel model = ShareUtil.ShareModel.createComicShareModel(true, comic.getTitle(), name, comic.getSingle_id(), comic.getTitle_image());
            shareDialog.setShareModel(model);
        }
        shareDialog.show();
    }

    /**
     * ignoreElements discards the server response, so only completion matters: it records the
     * share analytics event and a debug log line.
     */
    private void reportShareResult(@Nullable String platform, @NonNull UserSingleComic mDetailBean) {
        RepositoryProvider
                .getComicRepository()
                .shareComic(mDetailBean.getSingle_id())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        AnalyticsUtil.trackEvent("xqb19");
                        LogUtils.d("shareSerials(分享成功)");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, such as the one from the motion editor, reach only the super
        // implementation and cause no reload here.
        if (requestCode == REQUEST_EDIT_COVER) {
            if (resultCode == Activity.RESULT_OK) {
                loadFirstPageData(false);
            }
        }
    }

    /**
     * Public hook that lets a host reload the list with the same call that follows a cover edit.
     */
    public void refreshData() {
        loadFirstPageData(false);
    }

    /**
     * Shows a loading dialog for the delete call; doOnTerminate hides it on both outcomes. Success
     * toasts, removes the deleted comic from the adapter's list and refreshes it. Failure shows an
     * error dialog with the exception's description.
     */
    private void internalDeleteSelectedItems(final UserSingleComic data) {
        RepositoryProvider.getComicRepository().delComic(data.getSingle_id())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        ToastUtils.show(R.string.gugu_ga_toast_succeed);
                        if (mAdapter != null) {
                            List<Object> list = mAdapter.getData();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) instanceof UserSingleComic) {
                                    // The deleted item's single_id must be non-null here, because
                                    // equals is called on it.
                                    if (data.getSingle_id().equals(((UserSingleComic)list.get(i)).getSingle_id())) {
                                        // The loop breaks right after the removal, so later
                                        // indices never shift under it; only the first matching
                                        // entry is removed.
                                        list.remove(list.get(i));
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            // When the removal leaves the list empty, the first page is loaded
                            // again to fill it with the next comics from the server.
                            if (list.size() <= 0) {
                                // 重新刷新数据
                                loadFirstPageData(true);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // doOnTerminate already hides the loading dialog on error; this call
                        // repeats that before the error dialog opens.
                        dismissLoadingDialog();
                        showDelComicErrorDialog(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void showDelComicErrorDialog(String msg) {
        ComicClubQuitDialog comicClubQuitDialog = new ComicClubQuitDialog(getContext());
        comicClubQuitDialog.setDialogMsg(R.drawable.icon_jinggao_100, msg, "", ResourcesUtils.getString(R.string.i_known));
        comicClubQuitDialog.show();
    }
}
