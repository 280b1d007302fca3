/*
 * Controller side of the blog-composing screen. It is handed its view through
 * setIAddBlogViewHandler and set up from a Bundle by init, then reacts to user actions such as
 * adding, previewing, opening and deleting attachments, text edits, reloading, publishing and
 * backing out, alongside the activity lifecycle of IActivityLife.
 */
package com.evneren.gugu.modules.conference.interfaces;

import android.os.Bundle;

import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;

public interface IAddBlogController extends IActivityLife {
    void setIAddBlogViewHandler(IAddBlogViewHandler iAddBlogViewHandler);

    void init(Bundle bundle);

    int setTitleBarRes();

    int getMaxCount();

    void onAddImg();

    void onAddComic();

    void onAddSerial();

    void onPreviewImg(int position);

    void onClickSerial(String serial_id);

    void onClickArtSerial(int index_in_laqu, String serial_id);

    void onAddSerial(AddBlogBtn addBlogBtn);

    void onAddPlan();

    void onDelete(int position);

    void onContentChanged(String content);

    void onReload();

    boolean onPublish();

    void onShowBackDialog();

    void onClickPlan(String planId);

    void onClickComic(String comic_id);

    void onClickReport();
}
