/*
 * Shows the user's own Comics in a bucket list. Each card has more, edit and share buttons, and
 * tapping a row opens the work's H5 detail page. Edit opens CreateActivity. Share shows a reused
 * ShareDialog that reports finished shares to the server. The more button opens a three-option
 * dialog that publishes or unpublishes (chosen by state 1 versus any other value) or, after a
 * confirmation, deletes. The API objects are built in the constructor and reused. A successful
 * publish or unpublish changes the local state and redraws the list, while a delete is only passed
 * to an optional listener. Failures appear in one shared warning dialog.
 */
package com.evneren.gugu.modules.another.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ShareComicApi;
import com.evneren.gugu.common.api.comics.ComicDeleteComicApi;
import com.evneren.gugu.common.api.comics.ComicPublishComicApi;
import com.evneren.gugu.common.api.comics.ComicUnPublishComicApi;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.interfaces.IProductionDialog;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.adapterView.UserProductionItemViewV2;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.highlight.view.GuideDialog;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.List;

/**
 * Receives both the per-card button callbacks and, through AdapterView.OnItemClickListener, row
 * taps. Row taps arrive only if the hosting list registers this adapter as its item click
 * listener.
 */
public class UserProductionAdapterV2 extends BucketListAdapter<Comics> implements UserProductionItemViewV2.OnBtnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created on the first share and reused after that.
     */
    private ShareDialog _shareDialog;
    private OnProductionDeleteSuccessListener onProductionDeleteSuccessListener;
    /**
     * Warning dialog shared by delete failures and publish or unpublish failures. It is created
     * the first time either one needs it.
     */
    private ComicClubQuitDialog dialog;
    private ComicDeleteComicApi comicDeleteComicApi;
    private ComicUnPublishComicApi comicUnPublishComicApi;
    private ComicPublishComicApi comicPublishComicApi;
    private ShareComicApi shareComicApi;

    public UserProductionAdapterV2(Activity ctx, List<Comics> elements) {
        super(ctx, elements);
        comicDeleteComicApi = new ComicDeleteComicApi(ctx);
        comicUnPublishComicApi = new ComicUnPublishComicApi(ctx);
        comicPublishComicApi = new ComicPublishComicApi(ctx);
        shareComicApi = new ShareComicApi(ctx);

    }

    @Override
    protected View newView(int position, Comics element) {
        // Each call makes a fresh card. bindView fills it in.
        return new UserProductionItemViewV2(getmContext());
    }

    @Override
    protected void bindView(View view, int position, Comics element) {

        UserProductionItemViewV2 itemViewItem = (UserProductionItemViewV2) view;
        String titleImg = element.getTitle_image();

        //加载图片
        itemViewItem.setIcon(Uri.parse(QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(titleImg), ScreenUtil.dpToPx(132), ScreenUtil.dpToPx(82), 90)));
        // The numeric state is passed as text, so a state of 1 becomes "1".
        itemViewItem.setPublish(String.valueOf(element.getState()));
        itemViewItem.setTitle(element.getTitle());
        itemViewItem.setDes(element.getLast_updated());
        itemViewItem.setLike(element.getLikes());
        // Passes this adapter as the button listener, so taps come back to onMoreClick,
        // onEditClick or onShareClick along with the position and comic.
        itemViewItem.setOnClick(position, element, this);

    }

    public void setOnProductionDeleteSuccessListener(OnProductionDeleteSuccessListener onProductionDeleteSuccessListener) {
        this.onProductionDeleteSuccessListener = onProductionDeleteSuccessListener;
    }

    public interface OnProductionDeleteSuccessListener {
        void onDeleteSuccess(Comics comics);
    }

    //漫画编辑
    public void comicEdit(Comics comic) {
        CreateUtils.trace(this, "comicEdit() " + "comicPath = " + comic.getId());
        int comicId = comic.getComic_id();
        // A comic_id of 0 falls back to id, the same rule getComicId applies.
        if (comicId == 0) {
            comicId = comic.getId();
        }

        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A533);

        CreateActivity.open(getmContext(), comicId, comic.getTitle(), comic.getData_json(), false);

    }

    //跳转到详情
    private void goToH5(Comics comics) {
        // State 0 uses the four-argument open with true and null. Any other state uses the plain
        // form.
        if (comics.getState() == 0) {
            H5Activity.open(getmContext(), comics, true, null);
        } else {
            H5Activity.open(getmContext(), comics);
        }
    }

    //漫画分享
    private void shareComic(final Comics comic) {
        if (_shareDialog == null) {
            _shareDialog = new ShareDialog(getmContext());
            // The mode is set only when the dialog is created, and it stays on the reused
            // instance.
            _shareDialog.setMode("mine");
        }
        // A null comic leaves the dialog hidden.
        if (comic != null) {
            _shareDialog.onShowShare(ShareUtil.getComicShareModel(comic));
            // The completion callback is replaced on every share, so the report names the comic
            // being shared now. It reports getId, not getComicId.
            _shareDialog.setmIOneKeyShare(new IOnekeyShare() {
                @Override
                public void onShareComplete() {
                    shareComicApi.shareComic(String.valueOf(comic.getId()), null);
                }
            });
            _shareDialog.show();
        }
    }

    //漫画删除
    private void delect(final Comics data) {
        // Deletion uses id directly, while publish and unpublish go through getComicId.
        String comicId = String.valueOf(data.getId());
        comicDeleteComicApi.delComic(comicId, new ComicDeleteComicApi.ComicDeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                CreateUtils.trace(UserProductionAdapterV2.this, "delect():comicsId = " + data.getId() + "删除成功", getmContext(), R.string.gugu_ga_toast_succeed);
                if (onProductionDeleteSuccessListener != null) {
                    onProductionDeleteSuccessListener.onDeleteSuccess(data);
                }
            }

            @Override
            public void onDeleteFail(Exception e, String msg) {
                // An ApiException keeps the server's message. Any other error has its message
                // replaced by the generic api_failure text.
                if (e instanceof ApiException) {
                    CreateUtils.trace(UserProductionAdapterV2.this, "haoran " + "onDeleteFail msg = " + msg);
                } else {
                    msg = getmContext().getResources().getString(R.string.api_failure);
                }
                if (dialog == null) {
                    dialog = new ComicClubQuitDialog(getmContext());
                }
                dialog.setDialogMsg(R.drawable.icon_jinggao_100, msg, "", getmContext().getResources().getString(R.string.i_known));
                dialog.show();
            }
        });
    }

    //漫画下架
    private void removeToDraft(final Comics comics) {
        // The API object is normally built in the constructor. This branch rebuilds it with the
        // context only when that context is an Activity, and with null otherwise.
        if (comicUnPublishComicApi == null) {
            Activity act = null;
            if (getmContext() instanceof Activity) {
                act = (Activity) getmContext();
            }
            comicUnPublishComicApi = new ComicUnPublishComicApi(act);
        }
        comicUnPublishComicApi.unPublishComic(String.valueOf(getComicId(comics)), new IStatusCallback() {
            @Override
            public void onSuccess() {
                // On success only the local state is changed and the list redrawn; nothing is
                // reloaded. Failures show the warning dialog.
                comics.setState(0);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(String msg) {
                showFailDialog(msg);
            }
        });
    }

    //漫画发布
    private void publishProduction(final Comics comics) {
        if (comicPublishComicApi == null) {
            Activity activity = null;
            if (getmContext() != null && getmContext() instanceof Activity) {
                activity = (Activity) getmContext();
            }
            comicPublishComicApi = new ComicPublishComicApi(activity);
        }
        comicPublishComicApi.publishComic(String.valueOf(getComicId(comics)), new IStatusCallback() {
            @Override
            public void onSuccess() {
                // Setting state to 1 is what makes isPublish treat the comic as published on the
                // next menu.
                comics.setState(1);
                notifyDataSetChanged();
                //提示
                if (BeginnerSettings.isShowFirstWorks()) {
                    GuideDialog.setView(getmContext(), ((BaseActivity) getmContext()).getSupportFragmentManager(), 0, null);
                }
            }

            @Override
            public void onFail(String msg) {
                showFailDialog(msg);
            }
        });
    }

    //失败提示
    private void showFailDialog(String msg) {
        // A null or empty message is replaced by the generic api_failure text.
        if (msg == null || msg.length() == 0) {
            msg = getmContext().getResources().getString(R.string.api_failure);
        }
        if (dialog == null) {
            dialog = new ComicClubQuitDialog(getmContext());
        }
        dialog.setDialogMsg(R.drawable.icon_jinggao_100, msg, "", getmContext().getResources().getString(R.string.i_known));
        dialog.show();
    }

    //自定义dialog item的点击监听
    private void showDialog(final Comics comic) {
        String title1;
        String title2;
        String title3;
        Resources resources = getmContext().getResources();
        // The first menu label toggles between unpublish and publish according to the comic's
        // current state.
        if (isPublish(comic)) {
            title1 = resources.getString(R.string.dialog_production_unpublish);
        } else {
            title1 = resources.getString(R.string.dialog_production_publish);
        }
        title2 = resources.getString(R.string.dialog_production_cancel);
        title3 = resources.getString(R.string.dialog_production_delete);
        // The callback names do not match the options. onProductionShared handles publish or
        // unpublish, onProductionEdit handles delete, and onProductionBrowse is the cancel option.
        DialogUtil.createProductionDialog(getmContext(), title1, title2, title3, new IProductionDialog() {
            @Override
            public void onProductionShared() {
                //点击发布/下架
                CreateUtils.trace(UserProductionAdapterV2.this, "showDialog() onProductionShared()" + " 发布/下架");
                if (isPublish(comic)) {//下架
                    removeToDraft(comic);
                } else {//发布
                    publishProduction(comic);
                }
            }

            @Override
            public void onProductionEdit() {
                //点击删除
                CreateUtils.trace(UserProductionAdapterV2.this, "showDialog() onProductionBrowse()" + " 删除");
                delectComic(comic);
            }

            @Override
            public void onProductionBrowse() {
                //点击取消
                CreateUtils.trace(UserProductionAdapterV2.this, "showDialog() onProductionEdit()" + " 取消");
            }
        });
    }

    //删除
    private void delectComic(final Comics data) {
        // Asks for confirmation before anything is deleted.
        String message = TPUtil.parseResString(getmContext(), R.string.gugu_customdialog_message_deletecomics);

        DialogUtil.createCustomDialog(getmContext(), getmContext().getResources().getString(R.string.gugu_customdialog_deletetitle), message, 2, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                // Only the positive button starts the delete request. The negative button does
                // nothing.
                delect(data);
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    private boolean isPublish(Comics comics) {
        // Only state 1 counts as published. Every other value, including 0, is treated as
        // unpublished.
        return comics.getState() == 1;
    }

    //获取一个要操作的漫画ID
    private int getComicId(Comics comics) {
        // For example, comic_id 0 with id 42 gives 42, and comic_id 7 gives 7 whatever the id is.
        return comics.getComic_id() == 0 ? comics.getId() : comics.getComic_id();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Umeng统计
        UmengTrackUtils.clickUserComic(4);
        // The AdapterView position is used directly as the index into the backing list.
        goToH5(getList().get(position));
    }

    @Override
    public void onMoreClick(final int position, final Comics c) {
        CreateUtils.trace(UserProductionAdapterV2.this, "onMoreClick()" + " more");
        // Only the comic is used here; the position is ignored.
        showDialog(c);
    }

    //漫画编辑
    @Override
    public void onEditClick(final int position, final Comics comic) {
        CreateUtils.trace(UserProductionAdapterV2.this, "onEditClick()" + " edit ");

        comicEdit(comic);
    }

    @Override
    public void onShareClick(final int position, final Comics c) {
        CreateUtils.trace(UserProductionAdapterV2.this, "onShareClick()" + " share");
        shareComic(c);
    }

}
