/*
 * Shows a user's comics as a list with thumbnail and title, and handles taps and long presses on
 * them. A normal tap opens the comic in CreateActivity. If Settings reports that the DIY import
 * has not been done, the import dialog runs first, with this adapter as its callback. Once
 * showCheckBox turns on selection mode, taps instead toggle each item's selected flag and keep
 * mDelectDatas in step, reporting through OnSelectClickListener whether any item is selected. A
 * long press asks for confirmation, then deletes the comic on the server and from the shared list,
 * calling OnAllDeleteSuccessListener when the list becomes empty.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.comics.ComicDeleteComicApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.model.Comic;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.NewLoadingDialog;
import com.evneren.gugu.widget.adapterView.ProductionItemView;

import java.util.ArrayList;
import java.util.List;

public class ProductionAdapter extends BucketListAdapter<Comic>
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        NewLoadingDialog.OnDIYImportSuccess {

    /**
     * Same list object passed to the superclass, so removals made here change the list the adapter
     * was built with.
     */
    private List<Comic> mDatas;
    /**
     * Items the user has selected in selection mode, in tap order; getmDelectDatas hands out this
     * live list, not a snapshot.
     */
    private List<Comic> mDelectDatas;
    private Context mContext;
    private ComicDeleteComicApi comicDeleteComicApi;

    private OnSelectClickListener onListener;
    private OnAllDeleteSuccessListener onDeleteSuccessListener;


    /**
     * Comic waiting to be opened; goToEdit sets it so onDIYImportSuccess can open the same comic
     * after the import dialog reports success.
     */
    private comics mComics;

    public ProductionAdapter(Context ctx, List<Comic> elements) {
        super(ctx, elements);
        mContext = ctx;
        mDatas = elements;
        mDelectDatas = new ArrayList<Comic>();
        comicDeleteComicApi = new ComicDeleteComicApi(mContext);
    }

    @Override
    protected View newView(int index, Comic element) {
        ProductionItemView productionItemView = new ProductionItemView(mContext);
        return productionItemView;
    }

    @Override
    protected void bindView(View view, int index, Comic element) {

        comics comic = element.getComics();

        ProductionItemView productionItemView = (ProductionItemView) view;

        // A stored path without "http" is treated as relative and gets the Qiniu server base
        // prepended, so "a/b.jpg" becomes that base followed by "a/b.jpg"; full URLs pass through
        // unchanged.
        String url = comic.getTitle_image();
        if (!url.contains("http")) {
            url = API.getQiniuServerURL() + url;
        }
        Uri uri = Uri.parse(url);
        productionItemView.getmImg().setImageURI(uri);
        productionItemView.getmTitle().setText(comic.getTitle());

        // selectNormal is applied before select, so an unselected item shows the unselected
        // checkbox state rather than whatever the view showed before.
        if (element.isCheckBoxShow()) {
            productionItemView.selectNormal();
            if (element.isSelectItem()) {
                productionItemView.select();
            }
        } else {
            productionItemView.getmCcheckBox().setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, so it must match the row order of the list this
        // adapter shows.
        Comic element = mDatas.get(position);
        comics comic = element.getComics();

        int comicsId = comic.getComic_id();
        CreateUtils.trace(this, "comicsId = " + comicsId);

        // Outside selection mode a tap opens the comic and sends receiver event 7 through
        // ReceiverUtils; in selection mode it only flips the selected flag.
        if (!element.isCheckBoxShow()) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A309);
            goToEdit(comic);
            ReceiverUtils.sendReceiver(7, null);
        } else {
            boolean flag = element.isSelectItem();
            element.setIsSelectItem(!flag);
            // flag is the state before the tap: a newly selected item is added to mDelectDatas and
            // a deselected one removed, so the list mirrors the flags.
            if (!flag) {
                mDelectDatas.add(element);
            } else {
                mDelectDatas.remove(element);
            }
            notifyDataSetChanged();
            checkIsSelect();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of mDatas are ignored, e.g. position 5 in a 5-item list;
        // returning false leaves the long press unconsumed.
        if (position + 1 > mDatas.size()) return false;
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A306);
        Comic comic = mDatas.get(position);
        delectComic(comic);
        return true;
    }

    private void goToEdit(comics comics) {
        mComics = comics;
        // Without a completed DIY import the editor is not opened here; the import dialog later
        // calls onDIYImportSuccess, which opens mComics instead.
        if (Settings.hasDIYImported()) {
            CreateUtils.trace(this, "id = " + comics.getId() + " ,"
                    + " title = " + comics.getTitle() + " ,"
                    + " dataJson = " + comics.getData_json());
            CreateActivity.open(mContext, comics.getId(), comics.getTitle(), comics.getData_json(), false);
        } else {
            importDIY();
        }
    }

    private void importDIY() {
        new NewLoadingDialog(mContext, this);
    }

    private void delectComic(final Comic comics) {

        String resIdMessage = TPUtil.parseResString(mContext, R.string.gugu_customdialog_message_deletecomics);
        DialogUtil.createCustomDialog(
                mContext,
                mContext.getResources().getString(R.string.gugu_customdialog_deletetitle),
                resIdMessage,
                2,
                new ICustomDialog() {
                    @Override
                    public void onPositiveButton() {

                        // Dropped from the selection first, so mDelectDatas never keeps a comic
                        // that delect removes from mDatas.
                        mDelectDatas.remove(comics);
                        delect(comics);

                        CreateUtils.trace(ProductionAdapter.this, "delect():comicsId = " + comics.getComics().getComic_id() + "删除成功",
                                mContext, R.string.gugu_ga_toast_succeed);

                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A307);
                    }

                    @Override
                    public void onNegativeButton() {
                        // Cancel only records the analytics event; nothing is removed.
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A308);
                    }
                }
        );
    }

    /**
     * Called from the confirm dialog and public for other callers. It calls delComic with null as
     * its second argument, then removes the item locally and refreshes right after that call.
     */
    public void delect(Comic element) {
        String comicId = String.valueOf(element.getComics().getComic_id());
        comicDeleteComicApi.delComic(comicId, null);
        mDatas.remove(element);
        notifyDataSetChanged();
        // onDeleteSuccessListener must be set before a deletion can empty the list, since it is
        // called here without a null check.
        if (mDatas.size() == 0) {
            onDeleteSuccessListener.onAllDeleteSuccess();
        }
    }

    private void checkIsSelect() {
        // The loop stops at the first selected item, so isSelect ends true if any item is selected
        // and false for none or an empty list. The listener is told only when one is registered.
        boolean isSelect = false;
        for (Comic comics : mDatas) {
            if (comics.isSelectItem()) {
                isSelect = comics.isSelectItem();
                break;
            }
        }
        if (onListener != null) {
            onListener.onSelect(isSelect);
        }
    }

    /**
     * Switches selection mode on or off for every item; selected flags and mDelectDatas are left
     * as they are.
     */
    public void showCheckBox(boolean isSelect) {
        for (Comic element : mDatas) {
            element.setIsCheckBoxShow(isSelect);
        }
        notifyDataSetChanged();
    }

    public List<Comic> getmDelectDatas() {
        return mDelectDatas;
    }

    public List<Comic> getmDatas() {
        return mDatas;
    }

    public void setOnListener(OnSelectClickListener onListener) {
        this.onListener = onListener;
    }

    public void setOnAllDeleteSuccessListener(OnAllDeleteSuccessListener onAllDeleteSuccessListener) {
        this.onDeleteSuccessListener = onAllDeleteSuccessListener;
    }

    @Override
    public void onDIYImportSuccess() {
        CreateActivity.open(mContext, mComics.getId(), mComics.getTitle(), mComics.getData_json(), false);
    }

    /**
     * Receives whether at least one item is selected after each selection-mode tap.
     */
    public interface OnSelectClickListener {

        public void onSelect(boolean isSelect);
    }

    public interface OnAllDeleteSuccessListener {
        public void onAllDeleteSuccess();
    }

}
