/*
 * Lets the user pick one of two card types, comic or drama, through two block views that act as a
 * single choice, then passes the type (1 or 2) to CreateCardActivity.nextStepToSelectTags. In edit
 * mode, the card given to newInstances preselects a block from its userType. A count request fills
 * the vertical counters under each block. In create mode, if nothing is chosen yet, it also
 * selects the type with more works.
 */
package com.evneren.gugu.module.cooperation.card.create;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.cooperation.CardInfo;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SelectCardTypeFragment extends BaseFragment {

    private TextView comicNum;
    private TextView dramaNum;
    /**
     * One builder is shared by both counters and cleared before each use, so each text starts
     * empty.
     */
    private HtmlStringBuilder htmlStringBuilder;
    private View dramaBlock;
    private View comicBlock;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_card_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        htmlStringBuilder = new HtmlStringBuilder();
        comicNum = view.findViewById(R.id.comic_art_num);
        dramaNum = view.findViewById(R.id.drama_art_num);
        // The counters show 0 until the count request succeeds or falls back.
        setComicNum(0);
        setDramaNum(0);

        comicBlock = view.findViewById(R.id.comic_block);
        // Clicking a block selects it and clears the other. Clicking a block that is already
        // selected changes nothing, so a selection can be moved but never cleared.
        comicBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!comicBlock.isSelected()) {
                    comicBlock.setSelected(true);
                    if (dramaBlock.isSelected()) {
                        dramaBlock.setSelected(false);
                    }
                }
            }
        });
        dramaBlock = view.findViewById(R.id.drama_block);
        dramaBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dramaBlock.isSelected()) {
                    dramaBlock.setSelected(true);
                    if (comicBlock.isSelected()) {
                        comicBlock.setSelected(false);
                    }
                }
            }
        });
        // The saved userType preselects a block: 1 for comic, 2 for drama. Any other value leaves
        // both blocks unselected.
        CardInfo cardInfo = getCardInfo();
        if (cardInfo != null) {
            if (cardInfo.userType == 1) {
                comicBlock.setSelected(true);
            } else if (cardInfo.userType == 2) {
                dramaBlock.setSelected(true);
            }
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the selection to the type passed on: 1 for the comic block and 2 for the
                // drama block. A value of 0 means nothing is chosen, so a toast is shown and the
                // step stops.
                int type = 0;
                if (comicBlock.isSelected()) {
                    type = 1;
                } else if (dramaBlock.isSelected()) {
                    type = 2;
                }

                if (type == 0) {
                    ToastUtil.makeToast("请选择名片类型");
                    return;
                }

                ((CreateCardActivity) getActivity()).nextStepToSelectTags(type);
            }
        });

        // No error consumer is given because getArtNum turns every failure into (0, 0). Results
        // are observed on the main thread because the callback updates views and the selection.
        getArtNum()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Integer, Integer>>() {
                    @Override
                    public void accept(Pair<Integer, Integer> numPair) {
                        setComicNum(numPair.first);
                        setDramaNum(numPair.second);
                        // Only in create mode and while nothing is selected yet: ties and the
                        // (0, 0) fallback on error select comic.
                        if (!isEditMode() && !comicBlock.isSelected() && !dramaBlock.isSelected()) {
                            // 对话剧作品多默认选择对话剧
                            if (numPair.first < numPair.second) {
                                dramaBlock.setSelected(true);
                            } else {
                                comicBlock.setSelected(true);
                            }
                        }
                    }
                });
    }

    /**
     * Puts a line break after each character, so the label reads top to bottom with the count in
     * the middle in the given color. For num 12, "12" stays together as a single colored piece
     * between the prefix and the suffix.
     */
    private void setComicNum(int num) {
        // Clearing is required because setDramaNum uses the same builder; without it, one
        // counter's markup would carry into the other.
        htmlStringBuilder.clear();
        comicNum.setText(
                htmlStringBuilder
                        .appendStr("已<br/>创<br/>作<br/>")
                        .appendColorStr("#fc6970", String.valueOf(num))
                        .appendStr("<br/>部<br/>漫<br/>画")
                        .build());
    }

    private void setDramaNum(int num) {
        htmlStringBuilder.clear();
        dramaNum.setText(
                htmlStringBuilder
                        .appendStr("已<br/>创<br/>作<br/>")
                        .appendColorStr("#fc6970", String.valueOf(num))
                        .appendStr("<br/>部<br/>对<br/>话<br/>剧")
                        .build());
    }

    /**
     * Requests the per-type counts and maps them to (comic, drama), counting a missing key as 0.
     * Any error in the request or in this mapping is replaced by (0, 0), including data that is
     * not a JSON object, so subscribers never receive onError.
     */
    private Observable<Pair<Integer, Integer>> getArtNum() {
        return Request.build("?m=Api&c=Cooperation&a=cooperation_group_count")
                .setMethod(1)
                .rx()
                .map(new Function<ApiResult, Pair<Integer, Integer>>() {
                    @Override
                    public Pair<Integer, Integer> apply(@NonNull ApiResult apiResult) {
                        JsonObject data = apiResult.getData().getAsJsonObject();
                        int comicGroupCount = 0;
                        int dramaGroupCount = 0;
                        if (data.has("comic_group_count")) {
                            comicGroupCount = data.get("comic_group_count").getAsInt();
                        }

                        if (data.has("drama_group_count")) {
                            dramaGroupCount = data.get("drama_group_count").getAsInt();
                        }
                        return new Pair<>(comicGroupCount, dramaGroupCount);
                    }
                })
                .onErrorReturnItem(new Pair<>(0, 0));
    }

    @Nullable
    private CardInfo getCardInfo() {
        if (getArguments() != null) {
            return getArguments().getParcelable("extra_data_card");
        }
        return null;
    }

    /**
     * Create mode applies when newInstances received no card.
     */
    private boolean isEditMode() {
        return getCardInfo() != null;
    }

    public static Fragment newInstances(CardInfo cardInfo) {
        Bundle bundle = new Bundle();
        if (cardInfo != null) {
            bundle.putParcelable("extra_data_card", cardInfo);
        }
        SelectCardTypeFragment fragment = new SelectCardTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
