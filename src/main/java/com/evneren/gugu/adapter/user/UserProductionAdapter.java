/*
 * Shows the user's own comics, treating state "1" as released and any other state as a draft.
 * Tapping a released comic opens its web page. Tapping a draft opens the editor, first running the
 * DIY import if Settings says it has not been done, and onDIYImportSuccess resumes from mComics. A
 * long press on a released comic opens a menu to share, unpublish or edit it; on a draft it asks
 * to confirm deletion. mComics is shared by goToEdit, share and the callbacks, so it always names
 * the comic most recently chosen for editing or sharing. Deleting and unpublishing update the list
 * locally as soon as their requests are sent.
 */
package com.evneren.gugu.adapter.user;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.comics.ComicDeleteComicApi;
import com.evneren.gugu.api.comics.ComicShareApi;
import com.evneren.gugu.api.comics.ComicUnPublishComicApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.interfaces.IProductionDialog;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.NewLoadingDialog;
import com.evneren.gugu.widget.adapterView.UserProductionItemView;

import java.util.List;

public class UserProductionAdapter extends BucketListAdapter<comics> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IOnekeyShare, ComicUnPublishComicApi.ComicUnPublishCallback,
        NewLoadingDialog.OnDIYImportSuccess, ComicShareApi.ComicShareCallback
{
    private Context mContext;
    private List<comics> datas;
    private ShareDialog _shareDialog;
    /**
     * Set by goToEdit and share; read by onShareComplete and onDIYImportSuccess, which run later
     * and have no comic argument of their own.
     */
    private comics mComics;
    private UserProductionAdapterCallBack mCallBack;
    private ComicUnPublishComicApi comicUnPublishComicApi;
    private ComicDeleteComicApi comicDeleteComicApi;
    private ComicShareApi comicShareApi;
    private OnProductionDeleteSuccessListener onProductionDeleteSuccessListener;

    public UserProductionAdapter(Context ctx, List<comics> elements) {
        super(ctx, elements);
        datas = elements;
        mContext = ctx;

        comicUnPublishComicApi = new ComicUnPublishComicApi(mContext);
        comicDeleteComicApi = new ComicDeleteComicApi(mContext);
        comicShareApi = new ComicShareApi(mContext);
    }

    public UserProductionAdapterCallBack getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(UserProductionAdapterCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * 设置删除监听器
     * @param onProductionDeleteSuccessListener
     */
    public void setOnProductionDeleteSuccessListener(OnProductionDeleteSuccessListener onProductionDeleteSuccessListener) {
        this.onProductionDeleteSuccessListener = onProductionDeleteSuccessListener;
    }

    @Override
    protected View newView(int position, comics element) {
        UserProductionItemView v = new UserProductionItemView(mContext);
        return v;
    }

    @Override
    protected void bindView(View v, int position, comics element) {
        UserProductionItemView itemView = (UserProductionItemView) v;
        String imgUrl = element.getTitle_image();
        imgUrl = TPUtil.spliting(imgUrl);
        itemView.getIcon().setImageURI(Uri.parse(imgUrl));

        itemView.getTitle().setText(element.getTitle());

        // Drafts get a cover drawn over the item; released comics have it hidden.
        if (isRelease(element)) {
            itemView.hideCover();
        } else {
            itemView.showCover();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        comics item = datas.get(position);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A312);
        if (isRelease(item)) {
            goToH5(item);
        } else {
            goToEdit(item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 显示分享删除或编辑删除
        comics item = datas.get(position);
        CreateUtils.trace(this, "comics = " + item.toString());
        if (isRelease(item)) {
            showDialog(item);
        } else {
            // 显示是否删除
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A313);
            comics data = datas.get(position);
            delectComic(data);
        }
        return true;
    }

    // 分享完成后的回调
    @Override
    public void onShareComplete() {
        CreateUtils.trace(this, "onShareComplete");
        // Reports the share for mComics, which share() set before showing the dialog; a goToEdit
        // in between would replace it.
        comicShareApi.shareComic("" + mComics.getComic_id(), this);
    }

    private void goToH5(comics comics) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A160);
        H5Activity.open(mContext, comics);
    }

    public void goToEdit(comics comics) {
        mComics = comics;
        CreateUtils.trace(this, "comics path = " + comics.getData_json());
        // Without a finished DIY import the editor is not opened here; opening it waits until
        // onDIYImportSuccess.
        if (Settings.hasDIYImported()) {
            CreateUtils.trace(this, "id = " + comics.getId() + " , title = " + comics.getTitle() + " , dataJson = " + comics.getData_json());
            CreateActivity.open(mContext, comics.getId(), comics.getTitle(), comics.getData_json(), false);
        } else {
            importDIY();
        }
    }

    private void importDIY() {
        // The dialog reports completion through this adapter's onDIYImportSuccess.
        new NewLoadingDialog(mContext, this);
    }

    private void delectComic(final comics data) {
        String message = TPUtil.parseResString(mContext, R.string.gugu_customdialog_message_deletecomics);
        DialogUtil.createCustomDialog(mContext,
                mContext.getResources().getString(R.string.gugu_customdialog_deletetitle),
                message,
                2, new ICustomDialog() {
                    @Override
                    public void onPositiveButton() {
                        delect(data);
                        // The success toast is shown as soon as delect has issued the request,
                        // since delComic is given no callback to report a result.
                        CreateUtils.trace(UserProductionAdapter.this, "delect():comicsId = " + data.getId() + "删除成功", UserProductionAdapter.this.mContext, R.string.gugu_ga_toast_succeed);
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A314);
                    }

                    @Override
                    public void onNegativeButton() {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A315);
                    }
                });
    }

    private void showDialog(final comics comics) {
        DialogUtil.createProductionDialog(mContext, 0, new IProductionDialog() {
            @Override
            public void onProductionShared() {
                share(comics);
            }

            @Override
            public void onProductionBrowse() {
                // The menu's browse action is wired to ban, which asks whether to move the comic
                // back to drafts.
                ban(comics);
            }

            @Override
            public void onProductionEdit() {
                // The draft manager is updated with this comic before the editor opens.
                UserDraftManager.getInstance().updateComic(comics);
                goToEdit(comics);
            }
        });
    }

    private void ban(final comics comics) {
        String message = TPUtil.parseResString(mContext, R.string.gugu_customdialog_message_comicstodraft);
        DialogUtil.createCustomDialog(mContext,
                mContext.getResources().getString(R.string.gugu_customdialog_deletetitle),
                message,
                2,
                new ICustomDialog() {
                    @Override
                    public void onPositiveButton() {
                        removeToDraft(comics);
                    }

                    @Override
                    public void onNegativeButton() {

                    }
                });
    }

    private void removeToDraft(comics comics) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A159);
        comicUnPublishComicApi.unPublishComic("" + comics.getId(), this);
        // The state changes locally at once, so isRelease becomes false: the row gets its cover,
        // and taps now go to the editor.
        comics.setState("0");
        this.notifyDataSetChanged();
    }

    private void share(comics comics) {
        mComics = comics;
        // The dialog is created once and reused; its mode and share listener are set only when it
        // is first built.
        if (_shareDialog == null) {
            _shareDialog = new ShareDialog(mContext);
            _shareDialog.setMode("mine");
            _shareDialog.setmIOneKeyShare(this);
        }
        _shareDialog.onShowShare(ShareUtil.getComicShareModel(comics));
        _shareDialog.show();
    }

    private void delect(comics data) {
        String comicId = String.valueOf(data.getId());
        // The result is ignored, and the comic is removed from datas right after the request is
        // sent.
        comicDeleteComicApi.delComic(comicId, null);
        datas.remove(data);
        this.notifyDataSetChanged();
        if (onProductionDeleteSuccessListener!=null) {
            // The listener gets the count after removal: with 3 comics, deleting one reports 2.
            onProductionDeleteSuccessListener.onDeleteSeccess(datas.size());
        }
    }

    private boolean isRelease(comics element) {
        // Only an exact "1" counts as released; a null or other state is a draft, because equals
        // is called on the literal.
        return "1".equals(element.getState());
    }

    @Override
    public void getComicTagData(List<comics> list_data) {

    }

    @Override
    public void onDIYImportSuccess() {
        // Uses the comic stored by goToEdit before the import started.
        CreateActivity.open(mContext, this.mComics.getId(), this.mComics.getTitle(), this.mComics.getData_json(), false);
    }

    @Override
    public void onComicShareAlerts(Alerts alerts) {

    }

    /**
     * 适配器回调接口
     */
    public interface UserProductionAdapterCallBack {
        void onUserProductionAdapterUpdate();
    }

    /**
     * 删除监听器接口
     */
    public interface OnProductionDeleteSuccessListener {
        void onDeleteSeccess(int comicsCount);
    }
}
