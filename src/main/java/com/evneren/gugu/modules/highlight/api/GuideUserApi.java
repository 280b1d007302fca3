/*
 * Asks the server whether the current user is a guide user and stores the answer as the fresh-user
 * flag. When the HL_45 setting is on, it then fetches the user's comic group count and sets the
 * HL_45 key from it. If the first request fails, the flag is cleared; if the count request fails,
 * nothing is written.
 */
package com.evneren.gugu.modules.highlight.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.production.MyComicGroupCountApi;
import com.evneren.gugu.common.model.production.MyComicGroupCount;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TypeParseUtil;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;

public class GuideUserApi {
    /**
     * Holds the most recent request; each call to getGuideUser replaces it.
     */
    private Request guideUserRequesh;

    public void getGuideUser() {
        guideUserRequesh = Request.build("?m=Api&c=User&a=is_guide_user");
        guideUserRequesh.sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                // Reads data.result as an int, and only the value 1 counts as fresh, so 0 or any
                // other number stores false.
                int result = apiResult.getData().getAsJsonObject().get("result").getAsInt();
                Settings.setFreshUser(result == 1);
                if (HighLightSettings.getHL45()) {
                    new MyComicGroupCountApi(null, new MyComicGroupCountApi.MyComicGroupCountCallback() {
                        @Override
                        public void onMyComicGroupCountSuccess(MyComicGroupCount.MyComicGroupCountData groupCountData) {
                            // The key is true when the count is empty: a count parsing to 0 stores
                            // true, while one parsing to 5 stores false.
                            HighLightSettings.setHighLightKey("HL_45", TypeParseUtil.parseInt(groupCountData.getMycomic_count()) <= 0);
                        }

                        @Override
                        public void onMyComicGroupCountError(String msg) {

                        }
                    }).initData();
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                // A failed request is treated as not fresh.
                Settings.setFreshUser(false);
            }
        });
    }
}
