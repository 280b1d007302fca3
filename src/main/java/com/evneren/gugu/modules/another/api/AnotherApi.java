/*
 * Fetches a user's person page data (drama groups and single dramas) through Request and
 * rebroadcasts the outcome as an AnotherEvent on the default EventBus instead of returning it. The
 * event's type is the endpoint constant, so subscribers can filter on it. Success carries the
 * parsed data with action true. Failure sends action false with no data and does not forward the
 * message.
 */
package com.evneren.gugu.modules.another.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.another.domain.AnotherPersonPageList;
import com.evneren.gugu.modules.another.event.AnotherEvent;

import org.greenrobot.eventbus.EventBus;

public class AnotherApi extends AbsApi {

    /**
     * Serves both as the request path and as the event type tag that subscribers compare against.
     */
    public static final String GET_PERSON_PAGE_LIST = "?m=Api&c=ChumanDramaGroup&a=get_person_page_list";


    public AnotherApi(Activity context) {
        super(context);
    }


    /**
     * The user id goes out as a URL parameter; the result reaches callers only through EventBus.
     */
    public void getPersonPageListRequest(String user_id){
        Request.build(GET_PERSON_PAGE_LIST)
                .setMethod(0)
                .addUrlParams("user_id",user_id)
                .sendRequest(new SingleTypeCallback<AnotherPersonPageList>(null) {
                    @Override
                    public void onSuccess(AnotherPersonPageList data) {
                        AnotherEvent event = new AnotherEvent();
                        event.type = GET_PERSON_PAGE_LIST;
                        event.data = data;
                        event.action = true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFail(String msg) {
                        // The failure message is dropped and data stays null, so subscribers must
                        // check action before reading data.
                        AnotherEvent event = new AnotherEvent();
                        event.type = GET_PERSON_PAGE_LIST;
                        event.action = false;
                        EventBus.getDefault().post(event);
                    }
                });
    }
}
