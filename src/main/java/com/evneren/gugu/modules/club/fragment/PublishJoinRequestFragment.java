/*
 * Lets the user write and publish a join request with optional tags. When the view is created, the
 * last successfully published text is shown as a history shortcut, or the shortcut is hidden when
 * none is stored, and the publish button is wired through a one-second throttle. Tags are fetched
 * again on every resume. Publishing sends the text and the comma-joined tag ids through the
 * edit-recruit API, with this fragment as its callback. On success the text becomes the new stored
 * history and the host activity finishes.
 */
package com.evneren.gugu.modules.club.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.club.api.ComicClubEditRecruitApi;
import com.evneren.gugu.modules.club.api.ComicClubTagApi;
import com.evneren.gugu.modules.club.widget.JoinRequestInputHistoryView;
import com.evneren.gugu.modules.club.widget.RequestJoinTagLibView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 发布求职
 */
public class PublishJoinRequestFragment extends BaseFragment implements ComicClubEditRecruitApi.ComicClubEditRecruitApiCallBack {

    /**
     * Filled by queryJoinRequestTag and read back by getSelectedTagIds when publishing.
     */
    private RequestJoinTagLibView mTabLibView;
    private JoinRequestInputHistoryView mInputHistoryView;
    private EditText mEtInput;

    /**
     * 创建发布求职页面
     */
    public static PublishJoinRequestFragment newInstance() {
        PublishJoinRequestFragment fragment = new PublishJoinRequestFragment();
        return fragment;
    }

    private ComicClubEditRecruitApi mComicClubEditRecruitApi;
    private ComicClubTagApi mClubTagApi;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_join_request, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLibView = (RequestJoinTagLibView) view.findViewById(R.id.tag_select_view);
        mInputHistoryView = (JoinRequestInputHistoryView) view.findViewById(R.id.input_history_view);
        mEtInput = (EditText) view.findViewById(R.id.et_input);
        // The history shortcut appears only when a previously published text has been stored.
        if (TextUtils.isEmpty(Settings.getJoinRequestHistory())) {
            mInputHistoryView.setVisibility(View.GONE);
        } else {
            mInputHistoryView.setVisibility(View.VISIBLE);
            mInputHistoryView.setText(Settings.getJoinRequestHistory());
            mInputHistoryView.setOnHistoryClickListener(new JoinRequestInputHistoryView.OnHistoryClickListener() {
                @Override
                public void onClick(String content) {
                    // Tapping the history puts the stored history text into the input field.
                    mEtInput.setText(Settings.getJoinRequestHistory());
                }
            });
        }

        // throttleFirst lets only the first tap in any one-second window through, and
        // bindToLifecycle ties the subscription to the fragment's lifecycle.
        RxView.clicks(view.findViewById(R.id.btn_publish))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onClickPublish();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags are requested on every resume, so returning to the page reloads the tag library.
        queryJoinRequestTag();
    }

    private void queryJoinRequestTag() {
        // The tag API is created on first use and reused afterwards.
        if (mClubTagApi == null) {
            mClubTagApi = new ComicClubTagApi(getActivity());
        }
        mClubTagApi.getJoinRequestTags(new ComicClubTagApi.Callback() {
            @Override
            public void onSuccess(List<Tag> data) {
                mTabLibView.setTagData(data);
            }

            @Override
            public void onFailed(String message) {
                LogUtils.e(message);
            }
        });
    }

    /**
     * 点击发布按钮
     */
    public void onClickPublish(){
        CreateUtils.trace(this, "onClickBottomBtn()");
        // Only non-empty input is published; otherwise the prompt string is passed to
        // CreateUtils.trace and nothing is sent.
        if(!TPUtil.isStrEmpty(mEtInput.getText().toString())){//发布求职
            if(mComicClubEditRecruitApi == null) {
                // Created once and reused; this fragment receives its success and error callbacks.
                mComicClubEditRecruitApi = new ComicClubEditRecruitApi(getActivity(), this);
            }
            // Sends the input text with "2" as the second argument, empty strings for the first
            // and fourth, and the joined tag ids, which may be null.
            mComicClubEditRecruitApi.initData("", "2", mEtInput.getText().toString(), "", getSelectedTagIds());
        }else{//不能为空
            CreateUtils.trace(this, "onClickBottomBtn()", ResourcesUtils.getString(R.string.activity_edit_intro_recruitment_center_toast));
        }
    }

    private String getSelectedTagIds() {
        List<Tag> selectedTags = mTabLibView.getSelectedTags();
        // Joins ids with commas and no trailing separator: tags 4, 7 and 9 give "4,7,9", and a
        // single tag 5 gives "5".
        if (selectedTags != null && selectedTags.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < selectedTags.size(); i++) {
                ids.append(selectedTags.get(i).id);
                if (i != selectedTags.size() - 1) {
                    ids.append(",");
                }
            }
            return ids.toString();
        }
        // Returns null, not an empty string, when no tag is selected or the view returns null.
        return null;
    }

    @Override
    public void onComicClubEditRecruitApiSucceed() {
        AnalyticsUtil.trackEvent("gc380");
        // Saving the published text makes it the history shortcut the next time this page opens.
        Settings.setJoinRequestHistory(mEtInput.getText().toString());
        getActivity().finish();
    }

    @Override
    public void onComicClubEditRecruitApiError() {

    }
}
