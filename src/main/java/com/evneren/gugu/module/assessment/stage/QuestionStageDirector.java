/*
 * Loads the question list for a stage type from the assessment repository and opens the start
 * screen with it, showing a loading dialog while the request runs. The request is composed with
 * the activity's bindToLifecycle and observed on the main thread. Both the success and error
 * consumers dismiss the dialog first and then notify the optional Callback, so a caller can react
 * after the start screen is launched or after the error toast. The shorter overloads fix the type
 * to 1 or 2, which AssessmentStartActivity maps to the screen or comment intro page.
 */
package com.evneren.gugu.module.assessment.stage;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.stage.start.AssessmentStartActivity;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 关卡调度员
 */
public class QuestionStageDirector {

    /**
     * The caller must pass an activity that can show a dialog, since the loading dialog opens
     * before the request is built; callback may be null when no follow-up is needed.
     */
    public static void newStage(final BaseActivity activity, final int questionType, @Nullable final Callback callback){
        activity.showLoadingDialog();
        // observeOn moves both consumers onto the main thread, which they need because they touch
        // dialogs, toasts and start an activity.
        RepositoryProvider.providerAssessmentRepository().getQuestionList(questionType)
                .compose(activity.<List<Question>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Question>>() {
                    @Override
                    public void accept(List<Question> questions) {
                        activity.dismissLoadingDialog();
                        // The list is copied into an ArrayList because
                        // AssessmentStartActivity.open takes that type for
                        // putParcelableArrayListExtra.
                        AssessmentStartActivity.open(activity, questionType, new ArrayList<>(questions));
                        // Runs only after the start screen has been launched; StageEndActivity
                        // uses this to finish itself.
                        if (callback != null){
                            callback.onSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        activity.dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                        if (callback != null){
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Same as the three-argument form with no callback.
     */
    public static void newStage(BaseActivity activity, int questionType){
        newStage(activity, questionType, null);
    }

    /**
     * Type 1 makes AssessmentStartActivity show ScreenStartFragment.
     */
    public static void newStateForScreen(BaseActivity activity){
        newStage(activity, 1);
    }

    /**
     * Type 2, or any value other than 1, makes AssessmentStartActivity show CommentStartFragment.
     */
    public static void newStateForComment(BaseActivity activity){
        newStage(activity, 2);
    }

    /**
     * At most one of these is called per newStage request, always after the loading dialog is
     * dismissed.
     */
    public interface Callback {
        void onSuccess();
        void onError();
    }

    /**
     * Emits a question list parsed from an inline JSON array on the computation scheduler, with
     * the same element type that getQuestionList delivers.
     */
    @VisibleForTesting
    private static Observable<List<Question>> mockQuestionList(){
        String json = "[{\"question_id\":1,\"title\":\"Q1\",\"title_image\":[{\"url\":\"app/users/avatars/tem_1492689997294.jpg\",\"width\":100,\"height\":200},{\"url\":\"app/users/avatars/tem_1492689997294.jpg\",\"width\":100,\"height\":200},{\"url\":\"app/users/avatars/tem_1492689997294.jpg\",\"width\":100,\"height\":200}],\"fame_value\":5,\"title_npc\":\"what ?\",\"answer_list\":[{\"answer_id\":1,\"serial\":\"A\",\"content\":\"answer 1\",\"is_correct\":0},{\"answer_id\":1,\"serial\":\"B\",\"content\":\"answer 2\",\"is_correct\":0},{\"answer_id\":3,\"serial\":\"C\",\"content\":\"answer 3\",\"is_correct\":0},{\"answer_id\":4,\"serial\":\"D\",\"content\":\"answer 4\",\"is_correct\":1}]},{\"question_id\":2,\"title\":\"Q2\",\"title_image\":[{\"url\":\"app/users/avatars/tem_1492689997294.jpg\",\"width\":100,\"height\":200}],\"fame_value\":5,\"title_npc\":\"what ?\",\"answer_list\":[{\"answer_id\":1,\"serial\":\"A\",\"content\":\"answer 1\",\"is_correct\":0},{\"answer_id\":1,\"serial\":\"B\",\"content\":\"answer 2\",\"is_correct\":0},{\"answer_id\":3,\"serial\":\"C\",\"content\":\"answer 3\",\"is_correct\":0},{\"answer_id\":4,\"serial\":\"D\",\"content\":\"answer 4\",\"is_correct\":1}]}]";
        return Observable.just(json).subscribeOn(Schedulers.computation()).map(new Function<String, List<Question>>() {
            @Override
            public List<Question> apply(String s) {
                // The anonymous TypeToken subclass keeps the generic List<Question> type at
                // runtime, which Gson needs because erasure would otherwise leave a raw List.
                return JSONHelper.fromJson(s, new TypeToken<List<Question>>() {
                }.getType());
            }
        });
    }
}
