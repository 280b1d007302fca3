/*
 * Shows one question of a stage: its position as "n/count", its title, its images in a vertical
 * list, and an AnswerView with the answers. All values come from the arguments bundle built in
 * newInstance. Pressing next reads whether the chosen answer was right from the clicked view's tag
 * and passes that to next on the host AssessmentStageActivity. Opening the answer drawer shows a
 * mask over the images.
 */
package com.evneren.gugu.module.assessment.stage;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.gugu.data.model.assessment.QuestionImage;
import com.evneren.gugu.module.assessment.stage.view.AnswerDrawer;
import com.evneren.gugu.module.assessment.stage.view.AnswerView;

import java.util.ArrayList;
import java.util.List;

public class ImageStageFragment extends BaseFragment {
    private static final String ARG_TYPE = "arg_type_";
    private static final String ARG_INDEX = "arg_index_";
    private static final String ARG_COUNT = "arg_count_";
    private static final String ARG_DATA = "arg_data_";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_stage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Question question = getQuestion();
        // Without a question, the inflated view is left as it is, with no text and no listeners.
        if (question == null) {
            return;
        }
        TextView curIndexBox = (TextView) view.findViewById(R.id.current_index);
        TextView countBox = (TextView) view.findViewById(R.id.count_text);
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        // The stored index is already 1-based, so the third of five questions shows "3/" followed
        // by "5".
        curIndexBox.setText(getQuestionIndex() + "/");
        countBox.setText(String.valueOf(getQuestionCount()));
        titleView.setText(question.title);

        final View drawerMask = view.findViewById(R.id.image_mask);

        ImageAdapter adapter = new ImageAdapter(question.images);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        AnswerView answerView = (AnswerView) view.findViewById(R.id.answer_view);
        answerView.setAnswerNpcType(getStateType());
        answerView.setAnswerNpcMessage(question.npcMessage);
        answerView.setAnswerList(question.answers);
        // Because the stored index is 1-based, it equals the count only on the last question. For
        // example, position 4 of 5 is stored as 5.
        answerView.setIsLastQuestion(getQuestionIndex() == getQuestionCount());
        // A question with a null or empty image list keeps the answer view always open.
        answerView.setIsAlwaysOpen(question.images == null || question.images.isEmpty());
        answerView.setDrawerStateListener(new AnswerDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int state) {
                // state 1: drawer opened, mask the images behind it
                if (state == 1) {
                    drawerMask.setVisibility(View.VISIBLE);
                } else {
                    drawerMask.setVisibility(View.GONE);
                }
            }
        });

        answerView.setOnNextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a host that is an AssessmentStageActivity receives the answer. With any
                // other host, or none, the click does nothing.
                if (getActivity() == null || !(getActivity() instanceof AssessmentStageActivity)) {
                    return;
                }
                // A missing tag counts as a wrong answer.
                boolean isRight = v.getTag() != null && (boolean) v.getTag();
                ((AssessmentStageActivity) getActivity()).next(isRight);
            }
        });
    }

    public static Fragment newInstance(int stateType, int index, int count, @NonNull Question question) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, stateType);
        // The index is shifted to 1-based here, and the display and the last-question check rely
        // on that.
        bundle.putInt(ARG_INDEX, index + 1);
        bundle.putInt(ARG_COUNT, count);
        bundle.putParcelable(ARG_DATA, question);
        ImageStageFragment fragment = new ImageStageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private int getStateType() {
        // Without arguments, the type is 1, the index and count are 0, and the question is null.
        return getArguments() != null ? getArguments().getInt(ARG_TYPE) : 1;
    }

    private int getQuestionIndex() {
        return getArguments() != null ? getArguments().getInt(ARG_INDEX) : 0;
    }

    private int getQuestionCount() {
        return getArguments() != null ? getArguments().getInt(ARG_COUNT) : 0;
    }

    @Nullable
    private Question getQuestion() {
        return getArguments() != null ? (Question) getArguments().getParcelable(ARG_DATA) : null;
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
        private List<QuestionImage> imageList = new ArrayList<>();

        /**
         * A null or empty list leaves the adapter with its own empty list, so it shows zero items.
         */
        ImageAdapter(@Nullable List<QuestionImage> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            imageList = list;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_question_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindData(position, imageList.get(position));
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView simpleDraweeView;

            public ViewHolder(View itemView) {
                super(itemView);
                simpleDraweeView = (SimpleDraweeView) itemView;
            }

            void bindData(int position, QuestionImage data) {
                if (data != null) {
                    // The aspect ratio is width over height. For example, a 600 by 400 image gives
                    // 1.5, so the view's height is two thirds of its width.
                    float ratio =  data.width * 1.0f / (data.height * 1.0f);
                    simpleDraweeView.setAspectRatio(ratio);
                    Uri uri = null;
                    // The URL is normalized by fixQiniuServerUrl and then passed to
                    // getImagePressUrlByPx with the image's own pixel size and 100. An empty URL
                    // leaves uri null, and null is what setImageURI receives.
                    if (!TextUtils.isEmpty(data.url)) {
                        uri = Uri.parse(QiniuUtil.getImagePressUrlByPx(QiniuUtil.fixQiniuServerUrl(data.url), data.width, data.height, 100));
                    }
                    simpleDraweeView.setImageURI(uri);
                }
            }
        }
    }
}
