/*
 * Lists the comics of a group with a selection mode and a drag mode, both stored as flags on each
 * Comic so bindView can show checkboxes, checked state and drag handles from them. In selection
 * mode a tap flips an item's selected flag, mirrors it in mDelectDatas, and reports through
 * OnSelectClickListener whether any item is selected. Outside selection mode a tap opens the
 * comic's page. delect sends a ComicToGroup request for the comic with "0" and removes the item
 * from the list right away; the API callbacks do nothing.
 */
package com.evneren.gugu.adapter.user;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.production.ComicToGroupApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.model.Comic;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.adapterView.UserComicStripDetailItemView;

import java.util.ArrayList;
import java.util.List;

public class UserComicStripDetailAdapter extends BucketListAdapter<Comic> implements AdapterView.OnItemClickListener, ComicToGroupApi.IComicToGroupApiCallback {
    private Context mContext;
    private List<Comic> datas;
    /**
     * Comics picked in selection mode, kept in the order they were picked; it is cleared when
     * checkboxes are hidden.
     */
    private List<Comic> mDelectDatas;
    private OnSelectClickListener onListener;
    private ComicToGroupApi mComicToGroupApi;

    public UserComicStripDetailAdapter(Context ctx, List<Comic> elements) {
        super(ctx, elements);
        datas = elements;
        mContext = ctx;

        mDelectDatas = new ArrayList<Comic>();
        mComicToGroupApi = new ComicToGroupApi(mContext);
    }

    @Override
    protected View newView(int position, Comic element) {
        UserComicStripDetailItemView v = new UserComicStripDetailItemView(mContext);
        return v;
    }

    @Override
    protected void bindView(View v, int position, Comic element) {
        UserComicStripDetailItemView itemView = (UserComicStripDetailItemView) v;
        comics comicsInfo = element.getComics();
        String imgUrl = comicsInfo.getTitle_image();
        imgUrl = TPUtil.spliting(imgUrl);
        itemView.getmIcon().setImageURI(Uri.parse(imgUrl));

        itemView.getmTitle().setText(comicsInfo.getTitle());

        itemView.getmDes().setText(comicsInfo.getCreated());

        // Page labels count down from the list size: with 5 comics, position 0 shows "5" and
        // position 4 shows "1".
        itemView.getmPage().setText(String.valueOf(getList().size() - position));

        itemView.isShowHint(element.isCheckBoxShow(), element.isShowDragView());

        itemView.isShowCheckBox(element.isCheckBoxShow());
        // The checked state is applied only while checkboxes are shown, so a hidden checkbox keeps
        // whatever state the item view last had.
        if (element.isCheckBoxShow()) {
            itemView.isSelectCheckBox(element.isSelectItem());
        }
        itemView.isShowDragView(element.isShowDragView());
    }

    /**
     * Stops at the first selected item; with no selection or an empty list the listener gets
     * false.
     */
    private void checkIsSelect() {
        boolean isSelect = false;
        for (Comic data : datas) {
            if (data.isSelectItem()) {
                isSelect = data.isSelectItem();
                break;
            }
        }
        if (onListener != null) {
            onListener.onSelect(isSelect);
        }
    }

    public void isShowCheckBox(boolean isShowCheckBox) {
        for (Comic comic : datas) {
            comic.setIsCheckBoxShow(isShowCheckBox);
        }
        // Hiding checkboxes also clears every item's selection and the picked list, so the next
        // selection mode starts empty.
        if (!isShowCheckBox) {
            for (Comic comic : datas) {
                comic.setIsSelectItem(false);
            }
            mDelectDatas.clear();
        }
        this.notifyDataSetChanged();
    }

    public void isShowDragView(boolean isShowDragView) {
        for (Comic comic : datas) {
            comic.setIsShowDragView(isShowDragView);
        }
        this.notifyDataSetChanged();
    }

    public void delect(Comic comic) {
        String comicId = String.valueOf(comic.getComics().getComic_id());
        // The local list is changed right after the request is issued without waiting for a
        // result, because the callbacks below are empty.
        mComicToGroupApi.ComicToGroup(comicId, "0", this);
        datas.remove(comic);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the adapter are visible to the caller.
     */
    public List<Comic> getmDelectDatas() {
        return mDelectDatas;
    }

    public void setOnListener(OnSelectClickListener onListener) {
        this.onListener = onListener;
    }

    public interface OnSelectClickListener {
        public void onSelect(boolean isSelect);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Comic comic = datas.get(position);
        if (comic.isCheckBoxShow()) {
            boolean select = comic.isSelectItem();
            comic.setIsSelectItem(!select);
            // select holds the state before the flip: an item that was unselected is added, and
            // one that was selected is removed.
            if (!select) {
                mDelectDatas.add(comic);
            } else {
                mDelectDatas.remove(comic);
            }
            this.notifyDataSetChanged();
            checkIsSelect();
        } else {
            CreateUtils.trace(this, "onItemClock() , 跳转漫画详情");
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A326);
            H5Activity.open(mContext,comic.getComics());
        }
    }

    @Override
    public void onComicToGroupSucceed() {

    }

    @Override
    public void onComicToGroupServiceError() {

    }

    @Override
    public void onComicToGroupNetworkError() {

    }
}
