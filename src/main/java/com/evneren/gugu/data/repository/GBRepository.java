/*
 * Fetches IM user, group and contact records from GBApi as RxJava Observables. Each request goes
 * through the unwrap overload given the key "list" and a TypeToken, which yields a typed list of
 * UserRef, GroupRef or ContactRef, and then through process(). getIMUser and getIMGroup also
 * convert each ref into its IMUser or IMGroup form, while the Ref variants hit the same endpoints
 * and return the refs as they are. getContact joins two id lists into comma-separated strings
 * before calling the API.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.im.chuman.domain.ContactRef;
import com.evneren.gugu.data.component.im.chuman.domain.GroupRef;
import com.evneren.gugu.data.component.im.chuman.domain.UserRef;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.remote.api.GBApi;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class GBRepository extends ResponseRepository<GBApi> {
    public GBRepository(GBApi api) {
        super(api);
    }


    /**
     * ids is sent as one string untouched; the mapper builds a new list with one parseIMUser()
     * result per ref, keeping server order, so an empty response gives an empty list.
     */
    public Observable<List<IMUser>> getIMUser(String ids) {
        return api.getIMUser(ids)
                .compose(ResponseRepository.<List<UserRef>>unwrap("list", new TypeToken<List<UserRef>>() {
                }))
                .compose(ResponseRepository.<List<UserRef>>process())
                .map(new Function<List<UserRef>, List<IMUser>>() {
                    @Override
                    public List<IMUser> apply(@NonNull List<UserRef> userRefs) {
                        List<IMUser> list = new ArrayList<>();
                        for (UserRef ref : userRefs) {
                            list.add(ref.parseIMUser());
                        }
                        return list;
                    }
                });
    }


    /**
     * Same request and unwrapping as getIMUser, stopping before the IMUser conversion.
     */
    public Observable<List<UserRef>> getIMUserRef(String ids) {
        return api.getIMUser(ids)
                .compose(ResponseRepository.<List<UserRef>>unwrap("list", new TypeToken<List<UserRef>>() {
                }))
                .compose(ResponseRepository.<List<UserRef>>process());
    }


    /**
     * Mirrors getIMUser for groups, converting each GroupRef with parseIMGroup() in order.
     */
    public Observable<List<IMGroup>> getIMGroup(String ids) {
        return api.getIMGroup(ids)
                .compose(ResponseRepository.<List<GroupRef>>unwrap("list", new TypeToken<List<GroupRef>>() {
                }))
                .compose(ResponseRepository.<List<GroupRef>>process())
                .map(new Function<List<GroupRef>, List<IMGroup>>() {
                    @Override
                    public List<IMGroup> apply(@io.reactivex.annotations.NonNull List<GroupRef> groupRefs) {
                        List<IMGroup> list = new ArrayList<>();
                        for (GroupRef ref : groupRefs) {
                            list.add(ref.parseIMGroup());
                        }
                        return list;
                    }
                });
    }


    public Observable<List<GroupRef>> getIMGroupRef(String ids) {
        return api.getIMGroup(ids)
                .compose(ResponseRepository.<List<GroupRef>>unwrap("list", new TypeToken<List<GroupRef>>() {
                }))
                .compose(ResponseRepository.<List<GroupRef>>process());
    }


    /**
     * Queries groups by a type string instead of by ids and returns the refs unconverted.
     */
    public Observable<List<GroupRef>> getIMGroupWithType(String type) {
        return api.getIMGroupWithType(type)
                .compose(ResponseRepository.<List<GroupRef>>unwrap("list", new TypeToken<List<GroupRef>>() {
                }))
                .compose(ResponseRepository.<List<GroupRef>>process());
    }


    /**
     * Both lists must be non-null because they are iterated; the joining happens inside flatMap,
     * so it runs when the stream is subscribed rather than when this method is called.
     */
    public Observable<List<ContactRef>> getContact(final List<Long> gbUserIds, final List<Long> gbGroupIds) {
        return Observable.just(new StringBuilder())
                .flatMap(new Function<StringBuilder, ObservableSource<ResponseWrapper<JsonElement>>>() {
                    @Override
                    public ObservableSource<ResponseWrapper<JsonElement>> apply(StringBuilder stringBuilder) {
                        // A comma is added only before the second and later ids, so [3, 7] becomes
                        // "3,7" and an empty list becomes an empty string.
                        for (Long l : gbUserIds) {
                            if (stringBuilder.length() > 0) stringBuilder.append(",");
                            stringBuilder.append(l);
                        }
                        String gbUserIds = stringBuilder.toString();
                        // A new builder is needed here, otherwise the group ids would be appended
                        // after the user ids already in the buffer.
                        stringBuilder = new StringBuilder();
                        for (Long l : gbGroupIds) {
                            if (stringBuilder.length() > 0) stringBuilder.append(",");
                            stringBuilder.append(l);
                        }
                        String gbGroupIds = stringBuilder.toString();
                        // The locals gbUserIds and gbGroupIds shadow the parameters and hold the
                        // joined strings sent to the API.
                        return api.getContact(gbUserIds, gbGroupIds);
                    }
                })
                .compose(ResponseRepository.<List<ContactRef>>unwrap("list", new TypeToken<List<ContactRef>>() {
                }))
                .compose(ResponseRepository.<List<ContactRef>>process());
    }

}
