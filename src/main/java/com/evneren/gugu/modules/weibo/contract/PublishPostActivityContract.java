/*
 * Declares the view and presenter sides of the post-publishing screen. The view exposes the title
 * and content text, hints, the owning type, the post bar id and the list adapter. The presenters
 * drive the view from activity lifecycle calls and user actions. ComicSerializePresenter extends
 * the image presenter with per-position accessors for the serialize entries shown in the list.
 */
package com.evneren.gugu.modules.weibo.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;

import java.util.List;

public interface PublishPostActivityContract {
    interface View {
        void setPostTitleEditTextHint(String hint);
        String getPostTitle();
        void setPostContentEditTextHint(String hint);
        String getPostContent();
        void setVipHint(boolean isVerify);
        int getBelongType();
        CheckPublishPostResult getPublishPostCheckData();
        void switchAdapter(int type);
        HeadFootRecyclerAdapter getAdapter();
        String getPostBarId();
    }

    interface ImgPresenter {
        void onCreate(@Nullable Bundle savedInstanceState);
        void onSaveInstanceState(@NonNull Bundle outState);
        void setAttachmentList(List<ImageItem> list);
        boolean isVip();
        boolean isContentEmpty();
        //添加作品
        void onAddWorks(int worksType);
        //点击标题栏的操作按钮
        void onTitleActionClick();
        void onBackPressed();
        //预览图片
        void onPreviewImg(int position);
        //删除图片
        void onDeleteImg(int deleteIndex);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        boolean isCheckPublish();
        int getImgMaxCount();
        /**
         * The count getters give the limits for title length, content length and image count.
         * getPostContentMaxCountFormatter returns a string resource id rather than text.
         */
        int getPostTitleMaxCount();
        int getPostTitleMinCount();
        int getPostTitleLimitMode();
        int getPostContentMaxCount();
        int getPostContentMinCount();
        @StringRes int getPostContentMaxCountFormatter();
    }

    interface ComicSerializePresenter extends ImgPresenter {
        /**
         * Each accessor takes a list position, so callers must keep positions below getItemCount.
         */
        int getWorksType(int position);
        String getComicSerializeImg(int position);
        String getComicSerializeTitle(int position);
        String getComicSerializeContent(int position);
        void onClickComicSerialize(int position);
        void onDeleteComicSerialize(int position);
        void onClickDredgeVip();
        int getItemCount();
    }
}
