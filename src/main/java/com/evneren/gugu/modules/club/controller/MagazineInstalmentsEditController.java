/*
 * Shows a paged list of a magazine's instalments with a count header row, and lets the user open
 * or delete an instalment. The constructor builds one paging request whose listener fills the
 * shared mDataList, always inserting a blank item at index 0 after a refresh; later pages are
 * appended. Position 0 is drawn by TagHolder and every other row by InstalmentHolder. A long press
 * opens a reused confirm dialog that sends a delete request; on success the item is removed and
 * the shared instalmentsSize counter drops, so the header count shown by TagHolder falls by one.
 */
package com.evneren.gugu.modules.club.controller;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.activity.ComicClubMagazineVolReadActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageMgrActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineInstalment;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

/**
 * Supplies the view types, layouts, holders and refresh/load-more hooks that the base fragment
 * controller calls; the list data lives in the inherited mDataList.
 */
public class MagazineInstalmentsEditController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<MagazineInstalment> {

    /**
     * Created once in the constructor; onRefresh and onLoadMore both go through it, so its page
     * size also drives the load-more decisions in the listener.
     */
    private PagingRequest instalmentsRequest;
    /**
     * Built lazily on the first long press and then shared by every InstalmentHolder.
     */
    private ComicClubQuitDialog deleteDialog;
    /**
     * Built on the first confirmed delete; its single callback cannot capture a particular row, so
     * it reads deletingInstalment to know what to remove.
     */
    private Request deleteRequest;
    private MagazineInstalment deletingInstalment;
    /**
     * Starts from the fragment argument "instalments_num" and is only shown in the header row, so
     * it must be decremented by hand when a delete succeeds.
     */
    private int instalmentsSize;


    public MagazineInstalmentsEditController(Fragment fragment) {
        super(fragment);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        instalmentsSize = fragment.getArguments().getInt("instalments_num");
        CreateUtils.trace(this, "zhiwei instalmentsSize = " + instalmentsSize);
        if (instalmentsRequest == null) {
            // Pages hold 20 items and each request is scoped to the magazine id stored in Settings
            // when the constructor runs.
            instalmentsRequest = new PagingRequest(fragment.getActivity(), "?m=Api&c=Magazine&a=instalments_list")
                    .setMethod(0)
                    .setPageSize(20)
                    .addUrlParams("magazine_id", Settings.getMagazineId())
                    .setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                        @Override
                        public void onStartRefresh() {
                            // Shows the loading state on the empty view while the first page is in
                            // flight.
                            mViewHandler.setEmptyViewLoading(0, 0);
                        }

                        @Override
                        public void onStartLoadMore() {

                        }

                        @Override
                        public void onRefreshSuccess(ApiResult data) {
                            if (data.isSuccess()) {
                                JsonObject object = data.getData().getAsJsonObject();
                                String json = object.get("instalments_list").toString();
                                ArrayList<MagazineInstalment> instalmentses = JSONHelper.getList(json, MagazineInstalment.class);

                                // Placeholder item shown as the header tag row
                                MagazineInstalment tagMagazine = new MagazineInstalment();

                                instalmentses.add(0, tagMagazine);

                                // A refresh replaces the whole list, so the header placeholder
                                // ends up at index 0 again.
                                mDataList.clear();
                                mDataList.addAll(instalmentses);
                                mAdapter.notifyDataSetChanged();
                                mViewHandler.finishRefreshData();
                                // This count includes the placeholder, so it is taken off before
                                // comparing with the page size.
                                if (instalmentses.size() - 1 < instalmentsRequest.getPageSize()) {
                                    mViewHandler.setLoadMoreEnable(false);
                                } else {
                                    mViewHandler.setLoadMoreEnable(true);
                                }
                            }
                        }

                        @Override
                        public void onLoadMoreSuccess(ApiResult data) {
                            if (data.isSuccess()) {
                                JsonObject object = data.getData().getAsJsonObject();
                                String json = object.get("instalments_list").toString();
                                ArrayList<MagazineInstalment> instalmentses = JSONHelper.getList(json, MagazineInstalment.class);

                                // Later pages are appended after the placeholder and earlier rows,
                                // and no extra placeholder is added.
                                mDataList.addAll(instalmentses);
                                mAdapter.notifyDataSetChanged();
                                mViewHandler.finishLoadMoreData();
                                // No placeholder is counted in a later page, so the raw size is
                                // compared: fewer than 20 items means the last page was reached.
                                if (instalmentses.size() < instalmentsRequest.getPageSize()) {
                                    mViewHandler.setLoadMoreEnable(false);
                                } else {
                                    mViewHandler.setLoadMoreEnable(true);
                                }
                            }
                        }

                        @Override
                        public void onFail(Exception e, String msg) {
                            // Both loading indicators are stopped because the same listener serves
                            // refresh and load more, and it is not told which one failed.
                            mViewHandler.finishRefreshData();
                            mViewHandler.finishLoadMoreData();
                            mViewHandler.refreshDataFail();
                        }

                        @Override
                        public void onFinally() {

                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, the placeholder added on refresh, uses type 0; that type selects the
        // tag layout and TagHolder in the next two methods.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return (viewType == 0) ? R.layout.listview_user_production_tag :
                R.layout.view_magazine_instalments_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return (viewType == 0) ? new TagHolder(view) :
                new InstalmentHolder(view);
    }


    @Override
    public void onRefresh() {
        // Reloads from the first page; results arrive in the listener's onRefreshSuccess.
        instalmentsRequest.refresh();
    }

    @Override
    public void onLoadMore() {
        instalmentsRequest.loadMore();
    }


    /**
     * Binds a real instalment row; a click opens it and a long press starts the delete
     * confirmation.
     */
    public class InstalmentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineInstalment> implements View.OnClickListener, View.OnLongClickListener {

        private SimpleDraweeView sdvTitleImg;
        private TextView tvTitle;
        private TextView tvDes;
        private TextView tvLike;
        private TextView tvViews;
        private View viewLabel;

        public InstalmentHolder(View itemView) {
            super(itemView);
            sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.comic_club_magazine_serial_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_title);
            tvDes = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_author);
            tvViews = (TextView) itemView.findViewById(R.id.tv_views);
            tvLike = (TextView) itemView.findViewById(R.id.tv_like);
            viewLabel = itemView.findViewById(R.id.tv_label);
            // The label view is hidden on every row of this list.
            viewLabel.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void setData(MagazineInstalment data) {
            mData = data;

            // The cover image is requested at 132x82 dp, turned into pixels for this screen and
            // passed with 90 to the image helper along with the corrected URL.
            int w = ScreenUtil.dpToPx(132);
            int h = ScreenUtil.dpToPx(82);
            String url = data.getTitle_image();
            String fixUrl = QiniuApi.fixImgUrl(url);
            String newUrl = QiniuApi.getImagePressUrl(fixUrl, w, h, 90);
            sdvTitleImg.setImageURI(Uri.parse(newUrl));

            tvTitle.setText(data.getTitle());
            // Fills the row's description with the instalment number through a format string
            // resource.
            String strInstalmentss = String.format(mViewHandler.getActivity().getResources().getString(R.string.magazine_edit_instalments), data.getNum());
            tvDes.setText(strInstalmentss);
            tvLike.setText(String.valueOf(data.getLike()));
            tvViews.setText(String.valueOf(data.getViews()));
        }

        @Override
        public void onClick(View v) {
            // Looks the item up by its current adapter position rather than mData.
            MagazineInstalment vol = mDataList.get(getAdapterPosition());
            CreateUtils.trace(this, "onItemClick() vol = VOL." + vol.getInstalments_id());
            // With a club post value of 1 the instalment opens in the stage editor for the stored
            // magazine id; any other value opens the read-only reader.
            if (Settings.getComicClubPost() == 1) {
                MagazineStageMgrActivity.editMagazineStage(mViewHandler.getActivity(), Settings.getMagazineId(), vol.getInstalments_id());
            } else {
                ComicClubMagazineVolReadActivity.open(mViewHandler.getActivity(), vol.getInstalments_id());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Captured now so the confirm button deletes the row that was long-pressed, even after
            // this holder is rebound.
            final MagazineInstalment vol = mData;
            CreateUtils.trace(this, "onItemLongClick() 长按提示删除");
            if (deleteDialog == null) {
                deleteDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
            }
            String title = "";

            String msg = mViewHandler.getActivity().getResources().getString(R.string.magazine_delete_instalments);
            String buttonLeft = mViewHandler.getActivity().getResources().getString(R.string.confirm);
            String buttonRight = mViewHandler.getActivity().getResources().getString(R.string.comic_club_member_management_setting_quit_left);

            deleteDialog.setDialogMsg(title, msg, buttonLeft, buttonRight);
            deleteDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
                @Override
                public void onLeftBtn() {
                    // With a club post value of 2 the confirm only logs a message and sends
                    // nothing.
                    if (Settings.getComicClubPost() == 2) {
                        CreateUtils.trace(InstalmentHolder.this, "onLongClick() 删除分期，当前身份为普通成员，权限不足",
                                mViewHandler.getActivity().getResources().getString(R.string.magazine_apply_member));
                        return;
                    }
                    CreateUtils.trace(InstalmentHolder.this, "onLongClick() 开始删除分期");
                    if (null == deleteRequest) {
                        deleteRequest = Request.build("?m=Api&c=Magazine&a=instalments_del").setMethod(0)
                                .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                                    @Override
                                    protected void onSuccess(ApiResult data) {
                                        if (data.isSuccess()) {
                                            CreateUtils.trace(MagazineInstalmentsEditController.this, "onLongClick() deleteFile success", "删除成功");
                                            // Removing the row and lowering instalmentsSize, then
                                            // notifying the adapter, also rebinds the header so it
                                            // shows the new count.
                                            mDataList.remove(deletingInstalment);
                                            instalmentsSize--;
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    protected void onFail(Exception e, String msg) {
                                        CreateUtils.trace(MagazineInstalmentsEditController.this, "onLongClick() deleteFile fail", "删除失败");
                                    }
                                });
                    }

                    // Must be set before sending because the shared callback removes whatever this
                    // field holds when the response arrives.
                    deletingInstalment = vol;
                    // The instalment id is added again on each send because one request object is
                    // reused for every delete.
                    deleteRequest.addUrlParams("instalments_id", String.valueOf(vol.getInstalments_id()));
                    deleteRequest.sendRequest();
                }
            });
            deleteDialog.show();
            // Returning true consumes the long press so no click is delivered as well.
            return true;
        }
    }

    /**
     * Binds the header row at position 0; it ignores its data item and reads the controller's
     * instalmentsSize instead.
     */
    public class TagHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineInstalment> {

        private TextView textView;

        public TagHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tagName);
            // Fixes the header to a white background with grey text, whatever the layout defines.
            itemView.setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
            textView.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
        }

        @Override
        public void setData(MagazineInstalment data) {
            // Uses instalmentsSize rather than mDataList.size(), so the header shows the total
            // from the fragment arguments, not the number of rows loaded so far.
            String strInstalmentss = String.format(mViewHandler.getActivity().getResources().getString(R.string.magazine_edit_instalments_tag), instalmentsSize);
            textView.setText(strInstalmentss);
        }
    }
}
