/*
 * Base controller for the add-blog screen. It holds the view handler, the shared attachment list
 * and a publish guard flag, and gives every IAddBlogController callback a default, many of them
 * empty, so subclasses override only what they use. setIAddBlogViewHandler must be called before
 * any method that reaches mViewHandler, such as onBackPressed or onClickArtSerial.
 */
package com.evneren.gugu.modules.conference.controller;

import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.conference.interfaces.IAddBlogController;
import com.evneren.gugu.modules.conference.interfaces.IAddBlogViewHandler;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.BaseAttachmentData;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAddBlogController extends AbsActivityLife implements IAddBlogController {

    protected IAddBlogViewHandler mViewHandler;
    /**
     * Subclasses clear and refill this same list and pass it to the view handler each time it
     * changes.
     */
    protected List<BaseAttachmentData> attachmentDatas = new ArrayList<>();
    /**
     * Publish guard: the first onPublish call sets it, and it stays set until a subclass clears it
     * when its request ends.
     */
    protected boolean postClickFlag = false;
    protected int maxCount = 500;

    protected HtmlStringBuilder builder;

    @Override
    public int setTitleBarRes() {
        return 0;
    }

    @Override
    public void setIAddBlogViewHandler(IAddBlogViewHandler handler) {
        this.mViewHandler = handler;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        builder = new HtmlStringBuilder();
    }

    @Override
    public boolean onBackPressed() {
        mViewHandler.closeKeyboard();
        // The finish is scheduled through the view handler with a delay of 300 after the keyboard
        // close is requested, not run at once; the method returns true in every case.
        mViewHandler.delayed(300, new Runnable() {
            @Override
            public void run() {
                mViewHandler.getActivity().finish();
            }
        });
        return true;
    }

    /**
     * Returns true only when postClickFlag was false, so a second tap while a post is pending gets
     * false; subclasses call this first and stop when it returns false.
     */
    @Override
    public boolean onPublish() {
        if (postClickFlag) {
            return false;
        }
        postClickFlag = true;
        return true;
    }

    @Override
    public void onPreviewImg(int position) {

    }

    @Override
    public void onAddSerial(AddBlogBtn btn) {

    }

    @Override
    public void onContentChanged(String string) {

    }

    @Override
    public void onReload() {

    }

    @Override
    public void onAddImg() {

    }

    @Override
    public void onAddPlan() {

    }

    @Override
    public void onAddComic() {

    }

    @Override
    public void onAddSerial() {

    }

    @Override
    public void onClickComic(String comic_id) {

    }

    @Override
    public void onClickPlan(String sy_tiltle) {

    }

    /**
     * Routes by type: 3 opens ComicSerialsActivity, 13 DramaSerialsActivity and 21 the movie
     * serials reader, each with serials_id; any other type, 0 for example, only shows the
     * message_update toast.
     */
    @Override
    public void onClickArtSerial(int type, String serials_id) {
        switch (type) {
            case 3:
                ComicSerialsActivity.read(mViewHandler.getActivity(), serials_id);
                break;
            case 13:
                DramaSerialsActivity.openDetail(new ContextProxy(mViewHandler.getActivity()), serials_id);
                break;
            case 21:
                MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()), serials_id);
                break;
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    @Override
    public void onClickReport() {

    }

    @Override
    public void onClickSerial(String serials_id) {

    }
}
