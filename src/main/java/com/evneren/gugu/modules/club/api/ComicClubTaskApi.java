/*
 * Fetches the club task page, prepends a summary item to today's task list, and then hands the
 * whole ComicClubTask to the listener. The summary copies today's awards and today's active value,
 * and takes its total from the active value of the last award tier. A failure calls
 * onComicClubTaskApiError. A result whose isSuccess is false, or that parses to null, produces no
 * callback.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClubTask;

import java.lang.ref.WeakReference;

public class ComicClubTaskApi {

    private static final String ACTION = "?m=Api&c=Club&a=club_task_page";
    /**
     * Held weakly so this object does not keep the Activity alive. get() returns null once the
     * Activity is gone, and that null is passed to RequestCallback.
     */
    private WeakReference<Activity> mAct;
    private IComicClubTaskApi mCallback;

    public ComicClubTaskApi(Activity context, IComicClubTaskApi comicListCallback) {
        mCallback = comicListCallback;
        mAct = new WeakReference<>(context);
    }

    public void initData() {
        Request.build(ACTION)
                .addUrlParams("version", "1")
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            ComicClubTask comicClubTask = result.getSuccess(ComicClubTask.class);
                            if (comicClubTask != null && null != mCallback) {
                                ComicClubTask.ComicClubTaskItem item = new ComicClubTask.ComicClubTaskItem();
                                item.setAward_today(comicClubTask.getAward_today());
                                item.setActive_today_value(comicClubTask.getActive_today_value());
                                // The total comes from the last award entry. With three tiers the
                                // index is 2, and that tier's active value is used.
                                int lastIndex = comicClubTask.getAward_today().size() -1;
                                item.setActive_total_value(comicClubTask.getAward_today().get(lastIndex).getActive_value());
                                // Inserting at index 0 puts the summary before the server's tasks
                                // and shifts each of them up by one.
                                comicClubTask.getTask_today().add(0,item);
                                mCallback.onComicClubTaskApiSuccess(comicClubTask);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (null != mCallback) {
                            mCallback.onComicClubTaskApiError();
                        }
                    }
                });
    }

    public interface IComicClubTaskApi {

        void onComicClubTaskApiSuccess(ComicClubTask comicClubTask);

        void onComicClubTaskApiError();
    }
}
