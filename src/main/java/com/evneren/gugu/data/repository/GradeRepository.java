/*
 * Requests grade info, task awards, upgrade awards and track lists for a work group. findInfo,
 * gainTaskAward and listTrack pick one of three GradeApi endpoints from the WorksClassify value.
 * Every method then composes unwrap() and process() to expose the payload type. listTrack pages
 * with a fixed size of 30.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.grade.GainAwardResult;
import com.evneren.gugu.data.model.grade.SerialsGradeInfo;
import com.evneren.gugu.data.model.track.SerialsTrack;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.remote.api.GradeApi;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

public class GradeRepository extends ResponseRepository<GradeApi> {
    private static final int DEFAULT_PAGE_SIZE = 30;

    public GradeRepository(GradeApi api) {
        super(api);
    }

    public Observable<SerialsGradeInfo> findInfo(WorksClassify classify, String groupId) {
        final Observable<ResponseWrapper<SerialsGradeInfo>> observable;

        // Comic and Plays select their own endpoints; any other value, including null since only
        // == is used, falls through to the movie endpoint.
        if (classify == WorksClassify.Comic) {
            observable = api.findInfoByComic(groupId);
        } else if (classify == WorksClassify.Plays) {
            observable = api.findInfoByDrama(groupId);
        } else {
            observable = api.findInfoByMovie(groupId);
        }

        return observable
                .compose(ResponseRepository.<SerialsGradeInfo>unwrap())
                .compose(ResponseRepository.<SerialsGradeInfo>process());
    }

    /**
     * All four task arguments are forwarded unchanged to whichever endpoint the classify value
     * selects, by the same three-way rule as findInfo.
     */
    public Observable<GainAwardResult> gainTaskAward(WorksClassify classify, String groupId, String taskId, int level, String challengeToken) {
        final Observable<ResponseWrapper<GainAwardResult>> observable;

        if (classify == WorksClassify.Comic) {
            observable = api.gainTaskAwardByComic(groupId, taskId, level, challengeToken);
        } else if (classify == WorksClassify.Plays) {
            observable = api.gainTaskAwardByDrama(groupId, taskId, level, challengeToken);
        } else {
            observable = api.gainTaskAwardByMovie(groupId, taskId, level, challengeToken);
        }

        return observable
                .compose(ResponseRepository.<GainAwardResult>unwrap())
                .compose(ResponseRepository.<GainAwardResult>process());
    }

    /**
     * Uses one endpoint keyed by WorksType's code field instead of separate endpoints, so type
     * must be non-null; the payload is an untyped Object.
     */
    public Observable<Object> gainUpgradeAward(WorksType type, String groupId) {
        return api.gainUpgradeAward(type.code, groupId)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<List<SerialsTrack>> listTrack(WorksClassify classify, String groupId, int page) {
        // The wildcard lets this variable hold any of the three endpoints' results, whose wrapper
        // types only need to extend ResponseWrapper<List<SerialsTrack>>.
        final Observable<? extends ResponseWrapper<List<SerialsTrack>>> observable;

        if (classify == WorksClassify.Comic) {
            observable = api.listTrackByComic(groupId, page, DEFAULT_PAGE_SIZE);
        } else if (classify == WorksClassify.Plays) {
            observable = api.listTrackByDrama(groupId, page, DEFAULT_PAGE_SIZE);
        } else {
            observable = api.listTrackByMovie(groupId, page, DEFAULT_PAGE_SIZE);
        }

        return observable
                .compose(ResponseRepository.<List<SerialsTrack>>unwrap())
                .compose(ResponseRepository.<List<SerialsTrack>>process());
    }
}
