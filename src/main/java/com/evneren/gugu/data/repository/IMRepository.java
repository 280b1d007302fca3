/*
 * Wraps IMApi calls for group member ids, system conversations, greeting messages, friend
 * acceptance and CP matching as RxJava Observables. Each method composes unwrap() then process();
 * getSysConversation and getGreetMessages add a map step that reshapes the payload.
 * getSysConversation also writes a flag into the user settings inside its mapper, so subscribing
 * to it updates that setting.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.chuman.SysConversationProxy;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationRef;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationWrap;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.model.im.greet.ApplyDetail;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.gugu.data.remote.api.IMApi;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class IMRepository extends ResponseRepository<IMApi> {
    public IMRepository(IMApi api) {
        super(api);
    }

    /**
     * page is forwarded unchanged; the payload is a plain list of id strings.
     */
    public Observable<List<String>> getAllGroupMemberIDs(@NonNull String groupId, int page) {
        return api.getAllGroupMemberIDs(groupId, page)
                .compose(ResponseRepository.<List<String>>unwrap())
                .compose(ResponseRepository.<List<String>>process());
    }


    public Observable<List<IMConversation>> getSysConversation() {
        return api.getSysConversation()
                .compose(ResponseRepository.<SysConversationWrap>unwrap())
                .compose(ResponseRepository.<SysConversationWrap>process())
                .map(new Function<SysConversationWrap, List<IMConversation>>() {
                    @Override
                    public List<IMConversation> apply(@io.reactivex.annotations.NonNull SysConversationWrap sysConversationWrap) {
                        List<IMConversation> list = new ArrayList<>();
                        // Stores KEY_HAS_FRIEND as true only when hasFriend equals 1; any other
                        // value, such as 0 or 2, stores false.
                        SettingsManagement.user().put("KEY_HAS_FRIEND", sysConversationWrap.getHasFriend() == 1);
                        // A null list yields an empty conversation list rather than an error.
                        if (sysConversationWrap.getList() != null) {
                            for (SysConversationRef ref : sysConversationWrap.getList()) {
                                // The ref is changed in place before wrapping: a lastUpdate of
                                // 1500 becomes 1500000, and mapping the same ref again would
                                // multiply it again.
                                ref.setLastUpdate(ref.getLastUpdate() * 1000L);
                                list.add(new SysConversationProxy(ref));
                            }
                        }
                        return list;
                    }
                });
    }


    public Observable<ApplyDetail> getGreetMessages(String ID, int page) {
        return api.getGreetMessages(ID, page)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .map(new Function<JsonElement, ApplyDetail>() {
                    @Override
                    public ApplyDetail apply(JsonElement jsonElement) {
                        // Only a JSON object is parsed; null, arrays and primitives fall through
                        // to an empty ApplyDetail.
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            return JsonUtils.fromJson(jsonElement, ApplyDetail.class);
                        }
                        ApplyDetail detail = new ApplyDetail();
                        // chatList is set to an empty list so callers can iterate it without a
                        // null check in the fallback case.
                        detail.chatList = new ArrayList<>();
                        return detail;
                    }
                });
    }

    /**
     * pageIndex is sent alongside the message content unchanged; the reply stays a raw
     * JsonElement.
     */
    public Observable<JsonElement> sendGreetMessage(String ID, String content, int pageIndex) {
        return api.sendGreetMessage(ID, content, pageIndex)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    // 获取打招呼详情(单独获取)
    public Observable<MatchResult> getGreetInfo(String ID, int type) {
        return api.getGreetInfo(ID, type)
                .compose(ResponseRepository.<MatchResult>unwrap())
                .compose(ResponseRepository.<MatchResult>process());
    }

    // 通过好友申请
    public Observable<JsonElement> acceptAsFriend(String ID) {
        return api.acceptAsFriend(ID)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    // 开始CP匹配
    public Observable<MatchResult> startCPMatch(int matchType) {
        // matchType is forwarded unchanged and the result arrives as a MatchResult, the same model
        // getGreetInfo returns.
        return api.startCPMatch(matchType)
                .compose(ResponseRepository.<MatchResult>unwrap())
                .compose(ResponseRepository.<MatchResult>process());
    }
}
