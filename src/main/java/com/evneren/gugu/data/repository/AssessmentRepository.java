package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.assessment.CommentArt;
import com.evneren.gugu.data.remote.api.AssessmentApi;

public class AssessmentRepository {

    public AssessmentRepository(AssessmentApi assessmentApi) {
        // MANUAL
    }

    public Object assessmentHomeInfo() {
        // MANUAL
    }

    public Object convertToMajorEditor() {
        // MANUAL
    }

    public Object getCommentTaskArtList(CommentArt commentArt) {
        // MANUAL
    }

    public Object getPrestigeRecordList(int value, int value1) {
        // MANUAL
    }

    public Object getQuestionList(int value) {
        // MANUAL
    }

    public Object uploadAssessmentResult(int value, int value1) {
        // MANUAL
    }
}
