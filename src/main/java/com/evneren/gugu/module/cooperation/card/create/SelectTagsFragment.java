/*
 * Loads the tag list from the server and lets the user choose tags, with a limit of 6 set on the
 * TagView and a minimum of 2 checked by the next button; the chosen tags go to
 * CreateCardActivity.nextStepToSelectArts. A ComicLoadingWidget covers the request: it is shown on
 * subscribe, hidden on success, and left visible on failure with a retry that reruns fetch. On
 * success, an edit-mode card's saved tags are passed to the TagView along with the categories, and
 * then the tag guide may be shown.
 */
package com.evneren.gugu.module.cooperation.card.create;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.cooperation.CardInfo;
import com.evneren.gugu.modules.home.category.data.Category;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class SelectTagsFragment extends BaseFragment {

    private TagView tagsView;
    private ComicLoadingWidget loadingWidget;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_card_tags, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingWidget = view.findViewById(R.id.loading_view);
        // The retry button reruns the whole fetch, loading state included.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                fetch();
            }
        });
        tagsView = view.findViewById(R.id.tags);
        // Sets 6 as the limit, paired with a hint that names the same number.
        tagsView.setMaxContract(6, "选择你最擅长的 6 个吧！");
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least 2 tags are required here; the upper bound is left to the limit set on
                // the TagView.
                List<Category> tags = tagsView.getSelectedTags();
                if (tags.size() < 2) {
                    ToastUtil.makeToast("我不信！你擅长的至少有 2 个！");
                } else {
                    ((CreateCardActivity) getActivity()).nextStepToSelectArts(tags);
                }
            }
        });
        fetch();
    }

    private void fetch() {
        getCategory()
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        loadingWidget.setComicLoading(0, 0, 0);
                        loadingWidget.setVisibility(View.VISIBLE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Category>>() {
                    @Override
                    public void accept(List<Category> categories) {
                        loadingWidget.setVisibility(View.GONE);
                        CardInfo cardInfo = getCardInfo();
                        // In edit mode the card's saved tags are passed as the second argument; in
                        // create mode, or when the card has no tags, null is passed.
                        tagsView.setData(categories, cardInfo != null && cardInfo.tags != null ? cardInfo.tags : null);
                        // The guide is only attempted after the tags are on screen.
                        showGuideView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the widget stays visible, called with 1 as its first argument
                        // instead of 0, and its retry listener calls fetch again.
                        throwable.printStackTrace();
                        loadingWidget.setComicLoading(1, 0, 0);
                        loadingWidget.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Waits 300 ms before showing the guide. The view is checked again when the delay ends because
     * the fragment's view may have been destroyed in the meantime.
     */
    private void showGuideView() {
        if (BeginnerSettings.shouldShowSelectTagGuide() && getView() != null) {
            getView().postDelayed(() -> {
                if (getView() != null) {
                    showGuide(new SelectTagGuide(getView()));
                }
            }, 300);
        }
    }

    /**
     * Fetches the tags and reads the list stored under "tag_list"; any failure reaches the error
     * consumer in fetch.
     */
    private Observable<List<Category>> getCategory() {
        return Request.build("?m=Api&c=Share&a=get_tag_list")
                .setMethod(0)
                .rx()
                .map(new Function<ApiResult, List<Category>>() {
                    @Override
                    public List<Category> apply(@io.reactivex.annotations.NonNull ApiResult apiResult) {
                        return apiResult.getSuccessList(new TypeToken<List<Category>>(){}.getType(), "tag_list");
                    }
                });
    }

    @Nullable
    private CardInfo getCardInfo() {
        if (getArguments() != null) {
            return getArguments().getParcelable("extra_data_card");
        }
        return null;
    }

    /**
     * Uses the same argument key as the other step fragments, so a single CardInfo switches all of
     * them into edit mode.
     */
    public static Fragment newInstances(CardInfo cardInfo) {
        Bundle bundle = new Bundle();
        if (cardInfo != null) {
            bundle.putParcelable("extra_data_card", cardInfo);
        }
        SelectTagsFragment fragment = new SelectTagsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
