/*
 * Wraps the YW and IM endpoints of YWApi as Observables, each passing the API response through the
 * shared unwrap and process transformers. getIMUser also converts the returned UserRef list into
 * IMUser objects. getContact builds the comma-separated id string the API takes from a list of
 * ids.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.component.im.chuman.domain.ContactRef;
import com.evneren.gugu.data.component.im.chuman.domain.GroupRef;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationWrap;
import com.evneren.gugu.data.component.im.chuman.domain.UserRef;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.yw.YWAuthInfo;
import com.evneren.gugu.data.remote.api.YWApi;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class YWRepository extends ResponseRepository<YWApi> {

  public YWRepository(YWApi api) {
    super(api);
  }

  public Observable<YWAuthInfo> getYMAccountInfo(String userId) {
    return api.getYMAccountInfo(userId)
        .compose(ResponseRepository.<YWAuthInfo>unwrap())
        .compose(ResponseRepository.<YWAuthInfo>process());
  }

  public Observable<List<IMUser>> getIMUser(final String userIds) {
    return api.getIMUser(userIds)
        .compose(ResponseRepository.<List<UserRef>>unwrap())
        .compose(ResponseRepository.<List<UserRef>>process())
        .map(new Function<List<UserRef>, List<IMUser>>() {
          @Override
          public List<IMUser> apply(@NonNull List<UserRef> userRefs) {
            // Builds a new list in the same order as the response, one IMUser per UserRef via
            // parseIMUser; an empty response yields an empty list.
            List<IMUser> list = new ArrayList<>();
            for (UserRef userRef : userRefs) {
              list.add(userRef.parseIMUser());
            }
            return list;
          }
        });
  }

  public Observable<SysConversationWrap> getSysConversation() {
    return api.getSysConversation()
        .compose(ResponseRepository.<SysConversationWrap>unwrap())
        .compose(ResponseRepository.<SysConversationWrap>process());
  }

  /**
   * ids is passed to the API unchanged, whereas getContact joins a list itself.
   */
  public Observable<List<GroupRef>> getIMGroup(final String ids) {
    return api.getIMGroup(ids)
        .compose(ResponseRepository.<List<GroupRef>>unwrap())
        .compose(ResponseRepository.<List<GroupRef>>process());
  }

  /**
   * userIds must not be null, because Observable.just rejects null items; the join runs inside
   * flatMap so it happens when the Observable is subscribed.
   */
  public Observable<List<ContactRef>> getContact(List<String> userIds) {
    return Observable.just(userIds).flatMap(
        new Function<List<String>, ObservableSource<AutoResponseWrapper<List<ContactRef>>>>() {
          @Override
          public ObservableSource<AutoResponseWrapper<List<ContactRef>>> apply(
              @NonNull List<String> userIds) {
            StringBuilder userIdsStr = new StringBuilder();
            for (String userId : userIds) {
              // The comma goes before every id except the first, so ["a", "b", "c"] becomes
              // "a,b,c"; an empty list sends an empty string.
              if (userIdsStr.length() > 0) userIdsStr.append(",");
              userIdsStr.append(userId);
            }
            // unwrap is applied after flatMap because api.getContact returns the wrapped response
            // type.
            return api.getContact(userIdsStr.toString());
          }
        }).compose(ResponseRepository.<List<ContactRef>>unwrap())
        .compose(ResponseRepository.<List<ContactRef>>process());
  }

  public Observable<List<GroupRef>> getIMGroupWithType(final String type) {
    return api.getIMGroupWithType(type)
        .compose(ResponseRepository.<List<GroupRef>>unwrap())
        .compose(ResponseRepository.<List<GroupRef>>process());
  }
}
