/*
 * Asks the server to add a new comic and hands the returned Comics object to the caller's
 * callback, after a decorator has filled in a default title if the response had none.
 */
package com.evneren.gugu.modules.create.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.interfaces.IResultDecorator;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comic.Comics;

/**
 * 创建动漫api
 */

public class CreateApi {

    private static final String ADD_COMIC_DATA = "?m=Api&c=Comic&a=comic_add";

    /**
     * The decorator is set on the callback before the request is sent, so it is in place when the
     * response arrives and the caller receives the decorated Comics.
     */
    public static void createNewDraft(SingleTypeCallback<Comics> callback) {
        callback.setResultDecorator(new IResultDecorator<Comics>() {
            @Override
            public Comics decorateResult(Comics result) {
                // When TPUtil reports the returned title as empty, it is replaced with the same
                // default title that the request body sent.
                if(TPUtil.isStrEmpty(result.getTitle())){
                	result.setTitle(Constants.DEFAULT_COMIC_TITLE);
                }
                return result;
            }
        });
        // This method takes no arguments, so every draft is requested with the default title and
        // the fixed value "tmp" for both data_json and font_face.
        Request.build(ADD_COMIC_DATA)
                .setMethod(1)
                .addBodyParams("title", Constants.DEFAULT_COMIC_TITLE)
                .addBodyParams("data_json", "tmp")
                .addBodyParams("font_face", "tmp")
                .sendRequest(callback);
    }
}
