/*
 * Shows the serials of one magazine instalment as a fixed list that has no paging. On each resume,
 * initData reads the MagazineStageDetail stored under "list" in the fragment arguments and
 * replaces the data list with its group list. When that list is empty, the null_data empty view is
 * shown. Refresh and load-more are switched off, so the rows are exactly what the parent
 * controller passed in. Each row is a MagazineVolReadHolder that shows a cover, a title and a
 * formatted author line, and opens the serial's reader when tapped.
 */
package com.evneren.gugu.modules.club.controller;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.club.model.MagazineStageDetail;

public class MagazineVolReadListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<MagazineStageComicGroup> {

    public MagazineVolReadListController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the arguments on every resume; the clear inside initData keeps repeated
        // resumes from duplicating rows.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private void initData() {
        // Both gestures are disabled because the rows come only from the fragment arguments, not
        // from a request.
        mViewHandler.setLoadMoreEnable(false);
        mViewHandler.setRefreshEnable(false);

        // The "list" argument must be present; a missing key yields null, and the getGroup_list()
        // call below then throws.
        MagazineStageDetail magazineStageDetail =(MagazineStageDetail) fragment.getArguments().getSerializable("list");
        // Clearing before addAll makes this a full replacement rather than an append.
        mDataList.clear();
        mDataList.addAll(magazineStageDetail.getGroup_list());
        if(mDataList.size()==0){
            // The empty view is shown, but the adapter is still notified below so that any old
            // rows disappear.
            mViewHandler.emptyData(0,R.string.null_data);
        }
        // A single notify covers both the filled case and the empty case.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.view_magazine_serial_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new MagazineVolReadHolder(view);
    }

    public class MagazineVolReadHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineStageComicGroup> implements View.OnClickListener {

        private SimpleDraweeView comicSerialIcon;
        private TextView serialTitle;
        private TextView serialAuthor;
        private View banView;

        public MagazineVolReadHolder(View itemView) {
            super(itemView);

            comicSerialIcon = (SimpleDraweeView) itemView.findViewById(R.id.comic_club_magazine_serial_icon);
            serialTitle = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_title);
            serialAuthor = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_author);
            banView = itemView.findViewById(R.id.comic_club_magazine_serial_ban);

            // The ban marker from the shared row layout is always hidden in this list.
            banView.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(MagazineStageComicGroup data) {
            // The bound item is kept in the tag so that onClick reads the current row's data after
            // the view is recycled.
            itemView.setTag(data);

            // The cover is requested at 112 by 71 dp, converted to pixels.
            String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(data.getTitle_image()), ScreenUtil.dpToPx(112), ScreenUtil.dpToPx(71), 90);
            comicSerialIcon.setImageURI(Uri.parse(img));

            serialTitle.setText(data.getTitle());

            // The string resource is used as a format pattern, with the author as its only
            // argument.
            String author = mViewHandler.getActivity().getResources().getString(R.string.comic_club_add_magazine_serial_author);
            author = String.format(author, data.getAuthor());
            serialAuthor.setText(author);

        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // The instanceof check skips taps on a row that has not been bound yet, when the
                // tag is still null.
                if (itemView.getTag() instanceof MagazineStageComicGroup) {
                    // Opens the serial by its group id, using the activity from the view handler.
                    ComicSerialsActivity.read( mViewHandler.getActivity(), ((MagazineStageComicGroup) itemView.getTag()).getGroup_id());
                }
            }
        }
    }
}
