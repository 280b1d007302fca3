/*
 * Sends an edited comic to the server and reports the outcome to the callback given at
 * construction. updateComicData copies the Comics fields into the request body and adds a draft
 * state or group id when they apply. The response handler turns the returned JSON into a Comics
 * and passes it to onUpdateComicSuccess with a publish flag. Network failures and unreadable
 * responses go to two separate error methods.
 */
package com.evneren.gugu.common.api.create;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.libraries.common.StringUtils;

public class UpdateComicApi extends AbsApi {

    private static final String UPDATE_COMIC_DATA = "?m=Api&c=Comic&a=comic_edit";

    /**
     * The response handlers read this field when the reply arrives, not when the request is built.
     */
    private IUpdateComicCallback mIUpdateComicDelegate;


    public UpdateComicApi(Activity act, IUpdateComicCallback callback) {
        super(act);
        this.mIUpdateComicDelegate = callback;
    }

    /**
     * 更新作品数据
     *
     * @param comicData
     * @param isPublish
     * @param isDraft
     */
    public void updateComicData(final Comics comicData, final boolean isPublish, boolean isDraft) {
        Request request = Request.build(UPDATE_COMIC_DATA)
                .setMethod(1)
                .addBodyParams("title", comicData.getTitle())
                .addBodyParams("title_image", comicData.getTitle_image())
                .addBodyParams("data_json", comicData.getData_json())
                .addBodyParams("font_face", comicData.getFont_face())
                .addBodyParams("tags", comicData.getTags())
                .addBodyParams("category", "manga")
                .addBodyParams("allow_edit", comicData.getAllow_edit())
                .addBodyParams("auto", isPublish ? "1" : "0")
                .addBodyParams("id", comicData.getId() + "")
                .addBodyParams("topic_id", comicData.getTopic_id() + "")
                .addBodyParams("block_count", String.valueOf(comicData.getBlock_count()))
                .addBodyParams("version", "1");
        //草稿模式下加入 -state 参数
        if (isDraft) {
            // Only draft saves send state. A normal save leaves the field out of the body.
            request.addBodyParams("state", "0");
        }
        //团队作品 加上group_id
        if (!StringUtils.isUnsetID(comicData.getGroup_id())) {
            // StringUtils.isUnsetID decides this, so works with an unset group id never send
            // group_id.
            request.addBodyParams("group_id", comicData.getGroup_id());
        }
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                IUpdateComicCallback delegate = mIUpdateComicDelegate;
                try {
                    // With no delegate or no data payload, nothing is reported, not even an error.
                    if (delegate != null && result.getData() != null) {
                        JsonObject jsonObject = result.getData().getAsJsonObject();
                        // The payload is either the comic itself, recognised by a top-level "id",
                        // or a wrapper whose "data" member holds it. getAsJsonObject throws when
                        // either one is not an object, and that ends in the catch below.
                        if (jsonObject.get("id") == null) {
                            JsonElement element = jsonObject.get("data");
                            if (element == null) {
                                // With neither id nor data, the comic as it was sent is reported
                                // back. The flag is false whenever the group id is unset and
                                // otherwise equals isPublish. For example, an unset group with
                                // isPublish true gives false, and a set group with isPublish true
                                // gives true.
                                mIUpdateComicDelegate.onUpdateComicSuccess(
                                        comicData, StringUtils.isUnsetID(comicData.getGroup_id()) ? false : isPublish ? true : false);
                                return;
                            }
                            jsonObject = element.getAsJsonObject();
                        }
                        Comics comic = JSONHelper.fromJson(jsonObject, Comics.class);
                        mIUpdateComicDelegate.onUpdateComicSuccess(
                                comic, StringUtils.isUnsetID(comicData.getGroup_id()) ? false : isPublish ? true : false);
                    }
                } catch (Exception e) {
                    // Any parse or conversion failure in the success path ends here instead of
                    // reaching onUpdateComicSuccess.
                    mIUpdateComicDelegate.onUpdateComicDataError();
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                if (mIUpdateComicDelegate != null) {
                    // Transport failures use their own method, so callers can tell them apart from
                    // bad data.
                    mIUpdateComicDelegate.onUpdateComicNetworkError();
                }
            }
        });
    }


    public interface IUpdateComicCallback {
        /**
         * @param group         当前保存图组
         * @param isPublishMode 当前保存是否是正常作品
         */
        public void onUpdateComicSuccess(Comics group, boolean isPublishMode);

        public void onUpdateComicNetworkError();

        public void onUpdateComicDataError();
    }
}
