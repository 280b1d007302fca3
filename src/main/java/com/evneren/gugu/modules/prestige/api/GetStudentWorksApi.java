/*
 * Loads a paged list of student homework comics through one FlowPageRequest built in the
 * constructor. loadStudentWorks refreshes from the start, and loadStudentWorksMore continues from
 * where the last page ended. Both store the caller's Callback in mCallback, and the shared
 * listener later reports to it, so only the most recent callback receives results. After each
 * successful page, the listener parses homework_list into ExpertCorrectionComic items. It records
 * the last item's comic_id and month as the cursor, which the next load-more sends back.
 */
package com.evneren.gugu.modules.prestige.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.prestige.api.vo.ExpertCorrectionComic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStudentWorksApi extends AbsApi {

    private static final String STUDENT_WORKS_ACTION = "?m=Api&c=Tribe&a=get_tutor_homework_list";

    /**
     * onFirstPage receives a refresh result. onSuccess receives a load-more result, with a flag
     * saying whether the list has ended. onFailed receives either the request error message or the
     * server error code.
     */
    public interface Callback {
        void onFirstPage(List<ExpertCorrectionComic> list);

        void onSuccess(boolean isFinish, List<ExpertCorrectionComic> mProList);

        void onFailed(String errMsg);
    }

    /**
     * Cursor taken from the last item of the latest non-empty page. Both fields stay unchanged
     * when a page comes back empty or cannot be parsed, so the next load-more sends the same
     * values again.
     */
    private String mLastId = null;
    private String mLastMonth = null;
    private FlowPageRequest mStudentWorksRequest;
    private Callback mCallback;

    /**
     * Returns mLastId as it stands at the moment of the call, so the request sees cursor updates
     * made after construction.
     */
    private IFlowPageLastID mFlowPageLastId = new IFlowPageLastID() {
        @Override
        public String getLastID() {
            return mLastId;
        }
    };

    private final IRefreshAndLoadMoreData<ApiResult> mListener = new IRefreshAndLoadMoreData<ApiResult>() {
        @Override
        public void onStartRefresh() {

        }

        @Override
        public void onStartLoadMore() {

        }

        @Override
        public void onRefreshSuccess(ApiResult apiResult) {

            if (apiResult.isSuccess()) {
                JsonObject data = apiResult.getData().getAsJsonObject();
                String expertListSData = data.get("homework_list").toString();
                List<ExpertCorrectionComic> session = parseResult(expertListSData);
                // An empty or null page leaves the cursor as it was. Otherwise the last element
                // supplies both the id and the month.
                if (session != null && session.size() > 0) {
                    ExpertCorrectionComic expertCorrectionComic = session.get(session.size() - 1);
                    mLastId = String.valueOf(expertCorrectionComic.getComic_id());
                    mLastMonth = expertCorrectionComic.getMonth();
                }

                if (mCallback != null) {
                    mCallback.onFirstPage(session);
                }
            } else {
                if (mCallback != null) {
                    // A server-side failure passes the error code, not a message, to onFailed.
                    mCallback.onFailed(apiResult.getError().getError_code());
                }
            }
        }

        @Override
        public void onLoadMoreSuccess(ApiResult apiResult) {

            if (apiResult.isSuccess()) {
                JsonObject data = apiResult.getData().getAsJsonObject();
                String expertListSData = data.get("homework_list").toString();
                List<ExpertCorrectionComic> session = parseResult(expertListSData);
                if (session != null && session.size() > 0) {
                    ExpertCorrectionComic expertCorrectionComic = session.get(session.size() - 1);
                    mLastId = String.valueOf(expertCorrectionComic.getComic_id());
                    mLastMonth = expertCorrectionComic.getMonth();
                }

                if (mCallback != null) {

                    // Example: with a page size of 10, a page of 4 items reports isFinish = true
                    // and a page of 10 reports false. A null list also reports false.
                    if (session != null && session.size() < mStudentWorksRequest.getPageSize()) {
                        mCallback.onSuccess(true, session);
                    } else {
                        mCallback.onSuccess(false, session);
                    }

                }


            } else {
                if (mCallback != null) {
                    mCallback.onFailed(apiResult.getError().getError_code());
                }
            }
        }

        @Override
        public void onFail(Exception e, String errMsg) {

            if (mCallback != null) {
                mCallback.onFailed(errMsg);
            }
        }

        @Override
        public void onFinally() {

        }

        // Builds each item field by field with the opt getters, so a missing key becomes 0 or an
        // empty string instead of failing. Returns null for empty input or for any JSON error, and
        // an empty list for an empty array.
        private List<ExpertCorrectionComic> parseResult(String result) {
            List<ExpertCorrectionComic> session = null;
            if (!TextUtils.isEmpty(result)) {
                session = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(result.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        ExpertCorrectionComic item = new ExpertCorrectionComic();
                        item.setComic_id(jsonObject.optInt("comic_id"));
                        item.setTitle(jsonObject.optString("title"));
                        item.setTitle_image(jsonObject.optString("title_image"));
                        item.setNickname(jsonObject.optString("nickname"));
                        item.setLimit_time(jsonObject.optInt("limit_time"));
                        item.setFame_value(jsonObject.optInt("fame_value"));
                        item.setMonth(jsonObject.optString("month"));
                        item.setStatus(jsonObject.optInt("status"));

                        // Must run after setLimit_time, because it turns the remaining seconds
                        // into an absolute deadline based on the current clock.
                        item.setLocalTime();

                        session.add(item);
                    }
                } catch (JSONException e) {
                    CreateUtils.traceError(GetStudentWorksApi.class, "parseResult() error ", e);
                    session = null;
                }

            }
            return session;
        }
    };

    public GetStudentWorksApi(Activity act, int page_size) {
        super(act);
        // The last_month parameter is added here while mLastMonth is still null.
        // loadStudentWorksMore adds it again with the current value.
        mStudentWorksRequest = new FlowPageRequest(getActivity(),
                STUDENT_WORKS_ACTION,
                mFlowPageLastId)
                .setMethod(0)
                .addUrlParams("last_month", mLastMonth)
                .setPageSize(page_size)
                .setListener(mListener);
    }


    /**
     * Starts over from the first page. Results arrive through onRefreshSuccess and then
     * onFirstPage.
     */
    public void loadStudentWorks(Callback callback) {
        mCallback = callback;
        this.mStudentWorksRequest.refresh();
    }

    /**
     * The cursor is set only after a page with items has arrived. This method adds the last item's
     * month before asking for the next page.
     */
    public void loadStudentWorksMore(Callback callback) {
        mCallback = callback;

        mStudentWorksRequest.addUrlParams("last_month", mLastMonth);

        mStudentWorksRequest.loadMore();
    }

}
