/*
 * Fetches the second-level column list for one category from the CloudPackage get_category_column
 * action and hands it to an IListCallback. The Request and its callback are built on the first
 * initData call and reused afterwards, and each call adds the category_id URL parameter and sends
 * again. On success the server list gets two local entries in front before delivery; on failure
 * only the message reaches the callback.
 */
package com.evneren.gugu.modules.create.views.android.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.views.android.model.CategoryColumnModel;

import java.util.List;

/**
 * 获取二级菜单分类
 *
 */

public class GetCategoryColumnApi extends AbsApi {

    /**
     * Category id values kept as strings, the type initData takes for category_id.
     */
    public static final String CATEGORY_ID_BG = "1";
    public static final String CATEGORY_ID_CHARACTER = "2";
    public static final String CATEGORY_ID_DIALOG = "3";
    public static final String CATEGORY_ID_PROP = "4";
    public static final String CATEGORY_ID_FG = "5";
    private IListCallback<CategoryColumnModel> mCallback;

    public GetCategoryColumnApi(Activity context, IListCallback<CategoryColumnModel> callback) {
        super(context);
        mCallback = callback;
    }

    private final String ACTION = "?m=Api&c=CloudPackage&a=get_category_column";

    private Request request;

    /**
     * Only the category id differs between calls; the success and failure handling is fixed when
     * the request is first built, and it reports to the mCallback given to the constructor.
     */
    public void initData(String categoryId) {
        if (request == null) {
            request = Request.build(ACTION)
                    .setMethod(0)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (mCallback != null) {
                                // Entries are parsed from the column_list field of the result into
                                // CategoryColumnModel objects.
                                List<CategoryColumnModel> list = result.getSuccessList(new TypeToken<List<CategoryColumnModel>>() {
                                }.getType(), "column_list");
                                //添加两个item 1，最近使用，2全部
                                CategoryColumnModel categoryColumnModel;
                                // Two passes insert at index 0, then index 1, so the list ends as
                                // [recent use (id -1), all (id 0, selected), server columns...];
                                // the returned list must accept insertions.
                                for (int i = 0; i < 2; i++) {
                                    categoryColumnModel = new CategoryColumnModel();
                                    if (i == 0) {
                                        categoryColumnModel.setColumn_id("-1");
                                        categoryColumnModel.setName(ContextUtil.getApplication().getString(R.string.create_menu_category_history));
                                    } else {
                                        categoryColumnModel.setColumn_id("0");
                                        categoryColumnModel.setName(ContextUtil.getApplication().getString(R.string.weibo_tab_all));
                                        // Only the "all" entry starts selected.
                                        categoryColumnModel.setSelect(true);
                                    }
                                    list.add(i, categoryColumnModel);
                                }
                                mCallback.onGetListSuccess(list);
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (mCallback != null) {
                                mCallback.onGetListFail(msg);
                            }
                        }
                    });
        }

        request.addUrlParams("category_id", categoryId).sendRequest();
    }
}
