/*
 * Each method calls the matching AssessmentApi endpoint, unwraps the data from its wrapper, then
 * applies process. convertToMajorEditor is the exception: it widens its data to Object and
 * supplies a placeholder, so a reply with no data still emits.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.assessment.AssessmentHomeInfo;
import com.evneren.gugu.data.model.assessment.AssessmentResult;
import com.evneren.gugu.data.model.assessment.CommentArt;
import com.evneren.gugu.data.model.assessment.PrestigeRecordWrapper;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.gugu.data.remote.api.AssessmentApi;
import com.evneren.lib.data.response.ResponseRepository;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Editor assessment calls on AssessmentApi: home info, questions and results, prestige records and
 * the comment task list.
 */
public class AssessmentRepository extends ResponseRepository<AssessmentApi> {

    public AssessmentRepository(AssessmentApi api) {
        super(api);
    }

    public Observable<AssessmentHomeInfo> assessmentHomeInfo() {
        return api.assessmentHomeInfo()
                .compose(ResponseRepository.<AssessmentHomeInfo>unwrap())
                .compose(ResponseRepository.<AssessmentHomeInfo>process());
    }

    /**
     * Emits once on success, whatever the reply carries.
     */
    public Observable<Object> convertToMajorEditor() {
        // The convert field is always 1. The map only widens JsonElement to Object so that
        // defaultIfEmpty can accept a plain new Object(). If unwrap completes with no item,
        // subscribers still get one onNext before process.
        return api.convertToMajorEditor(1)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .map(new Function<JsonElement, Object>() {
                    @Override
                    public Object apply(JsonElement data) {
                        return data;
                    }
                })
                .defaultIfEmpty(new Object())
                .compose(ResponseRepository.process());
    }

    /**
     * The page after lastItem; null for the first page.
     */
    public Observable<List<CommentArt>> getCommentTaskArtList(@Nullable CommentArt lastItem) {
        // A null lastItem sends both query values as null, which Retrofit leaves out of the URL.
        // Otherwise the previous page's last artId and artType are sent, so the two values always
        // go together.
        return api.getCommentTaskArtList(lastItem == null ? null : lastItem.artId,
                lastItem == null ? null : lastItem.artType)
                .compose(ResponseRepository.<List<CommentArt>>unwrap())
                .compose(ResponseRepository.<List<CommentArt>>process());
    }

    /**
     * page and pageSize pass straight through. Unlike getCommentTaskArtList, this list pages by
     * number rather than by the last item.
     */
    public Observable<PrestigeRecordWrapper> getPrestigeRecordList(int page, int pageSize) {
        return api.getPrestigeRecordList(page, pageSize)
                .compose(ResponseRepository.<PrestigeRecordWrapper>unwrap())
                .compose(ResponseRepository.<PrestigeRecordWrapper>process());
    }

    /**
     * type is the same int that uploadAssessmentResult sends with the score.
     */
    public Observable<List<Question>> getQuestionList(int type) {
        return api.getQuestionList(type)
                .compose(ResponseRepository.<List<Question>>unwrap())
                .compose(ResponseRepository.<List<Question>>process());
    }

    /**
     * rightNum is passed as given; nothing here checks it against the number of questions.
     */
    public Observable<AssessmentResult> uploadAssessmentResult(int rightNum, int type) {
        return api.uploadAssessmentResult(rightNum, type)
                .compose(ResponseRepository.<AssessmentResult>unwrap())
                .compose(ResponseRepository.<AssessmentResult>process());
    }
}
